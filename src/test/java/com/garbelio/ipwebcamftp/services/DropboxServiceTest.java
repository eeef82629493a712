package com.garbelio.ipwebcamftp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import android.content.Intent;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;
import com.garbelio.ipwebcamftp.activities.DropboxFileworksAuth;
import com.garbelio.webcam.pro.R;

import dropbox.DropboxApiStandIn;

import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;
import fileworks.rpc.FileStat;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import support.TokenCodec;

/** The Dropbox uploader set up on its screen, then bound by a plug-in that writes a recording; Dropbox's API is the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxServiceTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	DropboxApiStandIn dropbox;

	@Before
	public void start() throws Exception {
		dropbox = new DropboxApiStandIn(dir.getRoot(), "sl.token", 443);
		dropbox.trustIt();
	}

	/** What Dropbox's sign-in (AuthActivity) hands back. */
	static void signIn() {
		AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "sl.token")
				.putExtra("UID", "7");
	}

	/** Edits the upload folder on the setup screen (list row 3) and answers its prompt. */
	static void setFolder(ListView list, String folder) {
		list.performItemClick(null, 3, 0);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText(folder);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		AuthActivity.result = null;
		dropbox.stop();
	}

	@Test
	public void recordingUploadedWithTheSetupScreensTokenIsStoredUnderTheSetFolderAndListed() throws Exception {
		ActivityController<DropboxFileworksAuth> setup = Robolectric.buildActivity(DropboxFileworksAuth.class).setup();
		View ok = setup.get().findViewById(R.id.button_ok);
		assertFalse("no linked account yet", ok.isEnabled());
		ListView list = setup.get().findViewById(android.R.id.list);
		list.performItemClick(null, 2, 0);
		assertEquals(AuthActivity.class.getName(), shadowOf(setup.get()).getNextStartedActivity().getComponent().getClassName());
		signIn();
		setup.pause().resume();
		assertTrue(ok.isEnabled());
		setFolder(list, "/cam");
		ok.performClick();
		Intent answer = shadowOf(setup.get()).getResultIntent();
		assertEquals(DropboxService.class.getName(), answer.getStringExtra("com.garbelio.fileworks.SERVICE_CLASS"));

		byte[] clip = new byte[20000];
		for (int i = 0; i < clip.length; i++)
			clip[i] = (byte) (i * 7);
		FileManager box = Plugin.open(DropboxService.class, answer.getStringExtra("com.garbelio.fileworks.TOKEN"));
		FileOperations file = box.openOperations(new String[] { "2026", "clip.mp4" }, 2);
		file.write(clip, 0, clip.length);
		file.close();

		assertArrayEquals(clip, Files.readAllBytes(new File(dir.getRoot(), "cam/2026/clip.mp4").toPath()));
		FileStat entry = box.openLister(new String[] { "2026" }).next();
		assertArrayEquals(new String[] { "2026", "clip.mp4" }, entry.getPaths());
		assertEquals(clip.length, entry.getSize());
		byte[] back = new byte[clip.length];
		FileOperations download = entry.openStream(1);
		for (int n = 0, got; (got = download.read(back, n, back.length - n)) > 0; n += got) {
		}
		assertArrayEquals(clip, back);
	}

	@Test
	public void forbiddenFolderNameIsRefusedAndAnotherUploadersTokenOpensNothing() throws Exception {
		signIn();
		DropboxFileworksAuth setup = Robolectric.buildActivity(DropboxFileworksAuth.class).setup().get();
		setFolder(setup.findViewById(android.R.id.list), "a:b");

		assertEquals(setup.getString(R.string.invalid_characters_in_filename), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		assertEquals("", setup.dropbox.pathHolder.value);
		assertNull(Plugin.open(DropboxService.class, TokenCodec.encode("[{\"path\":\"/cam\",\"tt\":\"email\"}]")));
	}
}

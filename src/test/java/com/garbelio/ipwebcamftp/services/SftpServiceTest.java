package com.garbelio.ipwebcamftp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garbelio.webcam.ServerStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.garbelio.ipwebcamftp.activities.SftpFileworksAuth;
import com.garbelio.webcam.pro.R;

import app.dropbox.SftpPreferenceFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The SFTP setup screen logs in with the password and installs the device's generated key; the
 * uploader bound as a plug-in binds it then uploads with that key. Apache MINA SSHD on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SshServer sshd;
	File keys;
	ActivityController<SftpFileworksAuth> screen;

	@Before
	public void start() throws Exception {
		keys = new File(tmp.newFolder(".ssh"), "authorized_keys");
		keys.createNewFile();
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> "cam".equals(user) && "secret".equals(password));
		sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(keys.toPath()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(tmp.getRoot().toPath()));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.start();
		screen = Robolectric.buildActivity(SftpFileworksAuth.class).setup();
		SftpPreferenceFragment page = screen.get().sftpSession;
		page.settings.set(0, SftpPreferenceFragment.HOST, "127.0.0.1");
		page.settings.set(0, SftpPreferenceFragment.PORT, sshd.getPort());
		page.settings.set(0, SftpPreferenceFragment.USER, "cam");
		page.settings.set(0, SftpPreferenceFragment.WORKDIR, tmp.newFolder("up").getName());
	}

	@After
	public void stop() throws Exception {
		sshd.stop(true);
	}

	/**
	 * Clicks Authenticate, accepts the server's host key and the known_hosts file it is kept in,
	 * and answers the password prompt; the progress dialog is returned.
	 */
	Dialog authenticate(String password) throws InterruptedException {
		ListView list = screen.get().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (screen.get().getString(R.string.authenticate).equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle())))
				list.performItemClick(null, i, i);
		Dialog progress = ShadowDialog.getLatestDialog();
		answer(answer(answer(progress, ""), ""), password);
		return progress;
	}

	/** Waits for the prompt after previous and answers it: OK (with password unless empty), else Cancel. */
	static AlertDialog answer(Dialog previous, String password) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		if (password != null && !password.isEmpty())
			((EditText) shadowOf(prompt).getView()).setText(password);
		prompt.getButton(password != null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		return prompt;
	}

	static String message(Dialog progress) {
		return String.valueOf(shadowOf((ProgressDialog) progress).getMessage());
	}

	@Test
	public void passwordInstallsTheKeyThatTheUploaderUses() throws Exception {
		Dialog progress = authenticate("secret");
		waitFor(() -> screen.get().getString(R.string.test_connection_successful).equals(message(progress)));
		assertTrue(new String(Files.readAllBytes(keys.toPath())).startsWith("ssh-rsa "));

		byte[] data = "recording 2".getBytes();
		Plugin.upload(Plugin.open(SftpService.class, Plugin.token(screen.get())), data);
		assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "up/rec.mp4").toPath()));
	}

	/** The uploader connects only to the host key accepted at Authenticate. */
	@Test
	public void aServerWithAnotherHostKeyGetsNoUpload() throws Exception {
		Dialog progress = authenticate("secret");
		waitFor(() -> screen.get().getString(R.string.test_connection_successful).equals(message(progress)));
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		assertNull(Plugin.open(SftpService.class, Plugin.token(screen.get())));
	}

	@Test
	public void wrongPasswordEndsInTheLoginFailureAndInstallsNoKey() throws Exception {
		Dialog progress = authenticate("wrong");
		answer(ShadowAlertDialog.getLatestAlertDialog(), null);
		waitFor(() -> message(progress).startsWith(screen.get().getString(R.string.cannot_connect_to_sftp)));
		assertEquals(0, keys.length());
	}

	@Test
	public void refusingToCreateTheKeyListKeepsTheKeyOnTheDevice() throws Exception {
		keys.delete();
		keys.getParentFile().delete();
		Dialog progress = authenticate("secret");
		answer(ShadowAlertDialog.getLatestAlertDialog(), null);
		waitFor(() -> message(progress).equals(screen.get().getString(R.string.unable_to_store_file)));
		File saved = new File(screen.get().getExternalFilesDir("pubkey"), "sftp_pubkey.txt");
		assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("ssh-rsa "));
	}
}

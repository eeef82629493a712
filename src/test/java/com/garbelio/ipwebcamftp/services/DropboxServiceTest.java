package com.garbelio.ipwebcamftp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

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
import org.robolectric.RobolectricTestRunner;

import support.TokenCodec;

/** A plug-in binds the Dropbox uploader and writes a recording; Dropbox's API is the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxServiceTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	DropboxApiStandIn dropbox;

	@Before
	public void start() throws Exception {
		dropbox = new DropboxApiStandIn(dir.getRoot(), "sl.token", 443);
		dropbox.trustIt();
		// What Dropbox's sign-in (AuthActivity) hands back.
		AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "sl.token")
				.putExtra("UID", "7");
	}

	@After
	public void stop() {
		AuthActivity.result = null;
		dropbox.stop();
	}

	static FileManager open(String folder) throws Exception {
		return Bound.service(DropboxService.class).openManager(TokenCodec.encode("[{\"path\":\"" + folder + "\",\"tt\":\"dbox\"}]"));
	}

	@Test
	public void uploadedRecordingIsStoredUnderTheSetFolderAndListed() throws Exception {
		byte[] clip = new byte[20000];
		for (int i = 0; i < clip.length; i++)
			clip[i] = (byte) (i * 7);
		FileManager box = open("/cam");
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
	public void managerNeedsADropboxTokenAndAValidFolder() throws Exception {
		assertNull(open("a:b"));
		assertNull(Bound.service(DropboxService.class).openManager(TokenCodec.encode("[{\"path\":\"/cam\",\"tt\":\"email\"}]")));
	}
}

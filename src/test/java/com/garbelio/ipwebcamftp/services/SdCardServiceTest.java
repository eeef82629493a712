package com.garbelio.ipwebcamftp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.provider.DocumentsContract;

import com.garbelio.ipwebcamftp.activities.SdCardFileworksAuth;

import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SD card setup screen takes the picked tree; the uploader bound as a plug-in writes into it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FolderDocumentsProvider.DeviceQuery.class)
public class SdCardServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadWritesIntoTheGrantedTree() throws Exception {
		FolderDocumentsProvider.base = tmp.getRoot();
		File tree = tmp.newFolder("tree");
		ProviderInfo info = new ProviderInfo();
		info.authority = "test.documents";
		info.exported = info.grantUriPermissions = true;
		info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Activity screen = Robolectric.buildActivity(SdCardFileworksAuth.class).setup().get();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.documents", "tree")));
		FileManager manager = Plugin.open(SdCardService.class, Plugin.token(screen));
		byte[] data = "recording 3".getBytes();
		Plugin.upload(manager, data);
		assertArrayEquals(data, Files.readAllBytes(new File(tree, "rec.mp4").toPath()));
		// an existing file is opened again only with the rewrite bit, and a shorter rewrite leaves no old tail
		assertNull(manager.openOperations(new String[] {"rec.mp4"}, 2));
		FileOperations upload = manager.openOperations(new String[] {"rec.mp4"}, 2 | 4);
		byte[] shorter = "rec 4".getBytes();
		assertEquals(shorter.length, upload.write(shorter, 0, shorter.length));
		upload.close();
		assertArrayEquals(shorter, Files.readAllBytes(new File(tree, "rec.mp4").toPath()));
	}
}

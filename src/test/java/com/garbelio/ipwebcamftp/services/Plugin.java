package com.garbelio.ipwebcamftp.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;

import com.garbelio.webcam.pro.R;

import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;
import fileworks.rpc.FileService;
import fileworks.rpc.FileStat;

import org.robolectric.Robolectric;

/** What a plug-in script does with an uploader, through the binder interfaces it gets. */
final class Plugin {
	/** Presses OK on an uploader's setup screen and returns the settings token it answers. */
	static String token(Activity screen) {
		screen.findViewById(R.id.button_ok).performClick();
		return shadowOf(screen).getResultIntent().getStringExtra("com.garbelio.fileworks.TOKEN");
	}

	/** Binds service and opens a file manager on the settings token. */
	static FileManager open(Class<? extends Service> service, String token) throws RemoteException {
		return FileService.Stub.asInterface(Robolectric.buildService(service).create().get().onBind(new Intent()))
				.openManager(token);
	}

	/** Uploads data as the new file rec.mp4 and checks the listing shows it with its size. */
	static void upload(FileManager manager, byte[] data) throws RemoteException {
		FileOperations upload = manager.openOperations(new String[] {"rec.mp4"}, 2);
		assertEquals(data.length, upload.write(data, 0, data.length));
		upload.close();
		FileStat listed = manager.openLister(new String[0]).next();
		assertEquals("rec.mp4", listed.getPaths()[0]);
		assertEquals(data.length, listed.getSize());
	}
}

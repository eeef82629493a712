package com.garbelio.ipwebcamftp.services;

import android.app.Service;
import android.content.Intent;

import fileworks.rpc.FileService;

import org.robolectric.Robolectric;

/** Binds an upload service as a plug-in script's connection does (PluginServiceConnection: FileService.Stub.asInterface). */
final class Bound {
	static FileService service(Class<? extends Service> type) {
		return FileService.Stub.asInterface(Robolectric.buildService(type).create().get().onBind(new Intent()));
	}
}

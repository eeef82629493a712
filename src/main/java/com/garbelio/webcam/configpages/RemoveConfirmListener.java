/*
 * Removes an installed plugin once confirmed: deletes its ScriptHost config file and its three
 * plugin files, then the directory, and rebuilds the installer list from the stored index.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.content.DialogInterface;

import androidx.navigation.s_2;

import app.plugin.ScriptHost;

import java.io.File;

public final class RemoveConfirmListener implements DialogInterface.OnClickListener {
	public final RemoveClickListener listener;

	public RemoveConfirmListener(RemoveClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Context ctx = listener.binder.context;
		String pluginName = listener.pluginName;
		File pluginDir = new File(s_2.m(), pluginName);
		ScriptHost.pluginConfigFile(ctx, pluginName).delete();
		new File(pluginDir, "description.json").delete();
		new File(pluginDir, "config.html").delete();
		new File(pluginDir, "plugin.js").delete();
		// A directory deletes only when empty, so the files must go first; any other file left
		// inside keeps the directory.
		pluginDir.delete();
		listener.binder.installer.populateList(listener.binder.pluginIndex);
	}
}

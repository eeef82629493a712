/*
 * Starts the installer's DownloadTask for one plugin name when clicked, using the binder's context
 * for the task.
 */
package com.garbelio.webcam.configpages;

import android.view.View;

public final class DownloadClickListener implements View.OnClickListener {

	public final ScriptViewBinder binder;
	public final String pluginName;

	public DownloadClickListener(ScriptViewBinder binder, String pluginName) {
		this.binder = binder;
		this.pluginName = pluginName;
	}
	
	@Override
	public final void onClick(View v) {
		binder.installer.new DownloadTask(binder.context).execute(new String[] { pluginName });
	}
}

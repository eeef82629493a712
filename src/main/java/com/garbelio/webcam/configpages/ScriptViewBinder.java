/*
 * Binds installer rows: marker values set a button's visibility, and the row view gets download
 * and remove listeners for its plugin key.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.garbelio.webcam.pro.R;

public final class ScriptViewBinder implements SimpleAdapter.ViewBinder {

	public final Context context;
	public final String pluginIndex;
	public final ScriptInstaller installer;

	public ScriptViewBinder(ScriptInstaller installer, Context context, String pluginIndex) {
		this.installer = installer;
		this.context = context;
		this.pluginIndex = pluginIndex;
	}
	
	@Override
	public final boolean setViewValue(View view, Object data, String textRepresentation) {
		// Compared by identity, so only the installer's own two marker objects match.
		if(data == installer.visibleMarker) {
			view.setVisibility(View.VISIBLE);
			return true;
		}
		if(data == installer.hiddenMarker) {
			view.setVisibility(View.GONE);
			return true;
		}
		// For a LinearLayout the text is the plugin key bound under button_binder, and both of its
		// buttons get listeners for that key.
		if(LinearLayout.class.isAssignableFrom(view.getClass())) {
			view.findViewById(R.id.btn_download)
				.setOnClickListener(new DownloadClickListener(this, textRepresentation));
			view.findViewById(R.id.btn_remove)
				.setOnClickListener(new RemoveClickListener(this, textRepresentation));
			return true;
		}
		return false;
	}

}

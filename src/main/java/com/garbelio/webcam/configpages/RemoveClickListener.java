/*
 * Asks for confirmation before removing a plugin.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.view.View;

import com.garbelio.webcam.pro.R;

public final class RemoveClickListener implements View.OnClickListener {

	public final ScriptViewBinder binder;
	public final String pluginName;

	public RemoveClickListener(ScriptViewBinder binder, String pluginName) {
		this.binder = binder;
		this.pluginName = pluginName;
	}
	
	@Override
	public final void onClick(View v) {
		// Yes hands this listener to RemoveConfirmListener, which reads the binder and plugin name
		// from it; No only closes the dialog.
		new AlertDialog.Builder(binder.context)
			.setMessage(R.string.are_you_sure_you_want_to_remove_this_script)
			.setPositiveButton(R.string.yes, new RemoveConfirmListener(this))
			.setNegativeButton(R.string.no, new CancelClickListener())
			.show();
	}

}

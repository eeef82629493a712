/*
 * Final step of a login: shows the ready-to-stream dialog, with $ACCOUNT replaced by the email
 * still in the login field. Context and strings are reached through the roster result, the session
 * result and the runnable that started the chain.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;

import com.garbelio.webcam.pro.R;

public final class ReadyDialogRunnable implements Runnable
{
	public final RosterLoginResultRunnable rosterResult;

	public ReadyDialogRunnable(RosterLoginResultRunnable rosterResult)
	{
		this.rosterResult = rosterResult;
	}

	@Override
	public final void run()
	{
		new AlertDialog.Builder(rosterResult.sessionResult.validate.context)
			.setTitle(R.string.zentarix_ready_to_stream)
			.setMessage(rosterResult.sessionResult.validate.configuration.getString(R.string.zentarix_logged_in)
					.replace("$ACCOUNT",
							rosterResult.sessionResult.validate.loginText.getText().toString()))
			.setPositiveButton(R.string.ok, new ReadyDialogOkListener())
			.show();
	}
}

/*
 * Handles the roster result after a successful session login. On success it saves the returned uin
 * and password and the typed email, refreshes the page, and runs chooseResolution, which ends with
 * the ready dialog. On failure, the login dialog reopens with the roster failure text, with $ERROR
 * replaced by the request's error code.
 */
package com.garbelio.webcam.configpages;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

public final class RosterLoginResultRunnable implements Runnable
{
	public final SessionLoginResultRunnable sessionResult;
	public final CloudStreamingConfiguration.RosterLoginTask rosterTask;

	public RosterLoginResultRunnable(SessionLoginResultRunnable sessionResult,
			final CloudStreamingConfiguration.RosterLoginTask rosterTask)
	{
		this.sessionResult = sessionResult;
		this.rosterTask = rosterTask;
	}

	@Override
	public final void run()
	{
		if (rosterTask.resultCode == CloudStreamingConfiguration.RESULT_SUCCESS)
		{
			Prefs.putString(PrefKey.ZentarixUid, rosterTask.uin);
			Prefs.putString(PrefKey.ZentarixPass, rosterTask.password);
			Prefs.putString(PrefKey.ZentarixEmail, sessionResult.validate.loginText.getText().toString());
			
			// Refreshes now so the summary shows the saved email while the resolution step runs.
			sessionResult.validate.configuration.refreshPreferences();
			
			sessionResult.validate.configuration.chooseResolution(new ReadyDialogRunnable(this));
		}
		else
		{
			CloudStreamingConfiguration.Credentials kk = new CloudStreamingConfiguration.Credentials(false);
			kk.email = sessionResult.validate.loginText.getText().toString();
			kk.password = sessionResult.validate.passwordText.getText().toString();
			// Every non-success code, including RESULT_NOT_REGISTERED, gets the same roster
			// failure message.
			kk.error = rosterTask.resultCode != CloudStreamingConfiguration.RESULT_SUCCESS ?
					(rosterTask.context.getString(R.string.cloud_roster_failed))
						.replace("$ERROR", rosterTask.request.errorCode) :
					null;
			sessionResult.validate.configuration.showCredentialsDialog(kk);
		}
	}
}

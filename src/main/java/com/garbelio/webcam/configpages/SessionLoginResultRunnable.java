/*
 * Handles the session login result. A failed login reopens the login dialog with a message chosen
 * by error number. A successful one starts a RosterLoginTask for the typed email, whose result
 * goes to RosterLoginResultRunnable.
 */
package com.garbelio.webcam.configpages;

import com.garbelio.webcam.pro.R;

public final class SessionLoginResultRunnable implements Runnable
{
	public final ValidateAndLoginRunnable validate;
	public final CloudStreamingConfiguration.SessionLoginTask sessionTask;

	public SessionLoginResultRunnable(ValidateAndLoginRunnable v, CloudStreamingConfiguration.SessionLoginTask s)
	{
		validate = v;
		sessionTask = s;
	}

	@Override
	public final void run()
	{
		if (!sessionTask.loggedIn)
		{
			CloudStreamingConfiguration.Credentials kk = new CloudStreamingConfiguration.Credentials(false);
			kk.email = validate.loginText.getText().toString();
			kk.password = validate.passwordText.getText().toString();
			// 10001 picks the login-failed text and 10016 the too-frequent text. Any other number
			// picks the unknown-error text with $ERROR replaced by the error code.
			kk.error = sessionTask.request.errorNumber == 10001 ?
					sessionTask.context.getString(R.string.cloud_login_failed) :
					sessionTask.request.errorNumber == 10016 ?
							validate.configuration.getString(R.string.cloud_login_too_frequent) :
							validate.configuration.getString(R.string.unknown_error)
								.replace("$ERROR", sessionTask.request.errorCode);
			validate.configuration.showCredentialsDialog(kk);
		}
		else
		{
			// RosterLoginTask is an inner class, so it is created on the configuration instance
			// whose streaming it will enable.
			CloudStreamingConfiguration.RosterLoginTask rosterLogin = validate.configuration.new RosterLoginTask(
					validate.context, validate.loginText.getText().toString());
			rosterLogin.onFinished = new RosterLoginResultRunnable(this, rosterLogin);
			rosterLogin.execute(new String[0]);
		}
	}
}

/*
 * Handles the end of an account-creation request. On success it runs the registration listener's
 * follow-up action. On failure it reopens the create-account dialog with the typed email and
 * password and an error message chosen from the request's result.
 */
package com.garbelio.webcam.configpages;

import com.garbelio.webcam.pro.R;

public final class AccountCreateResultRunnable implements Runnable
{
	public final RegisterClickListener registration;
	public final CloudStreamingConfiguration.AccountCreateTask task;

	public AccountCreateResultRunnable(RegisterClickListener r, CloudStreamingConfiguration.AccountCreateTask t)
	{
		registration = r;
		task = t;
	}

	@Override
	public final void run()
	{
		// The dialog is rebuilt in create mode and keeps what the user typed, so they can retry
		// without re-entering it.
		if (!task.created)
		{
			CloudStreamingConfiguration.Credentials cc = new CloudStreamingConfiguration.Credentials(true);
			cc.email = registration.loginText.getText().toString();
			cc.password = registration.passwordText.getText().toString();
			// A connection-error result picks the connection message. Otherwise errorNumber 10005
			// picks the already-exists message, and any other number picks the failure message
			// with $ERROR replaced by the request's errorCode.
			cc.error = (task.resultCode != CloudStreamingConfiguration.RESULT_SUCCESS) ?
					(task.resultCode == CloudStreamingConfiguration.RESULT_CONNECTION_ERROR ?
							task.context.getString(R.string.connection_error) :
							task.request.errorNumber == 10005 ?
									task.context.getString(R.string.cloud_account_already_exists) :
									task.context.getString(R.string.cloud_new_user_failed)
										.replace("$ERROR", task.request.errorCode)) :
					null;
			// accountExists makes the rebuilt dialog add a button that switches to login mode.
			cc.accountExists = task.request.errorNumber == 10005;
			registration.configuration.showCredentialsDialog(cc);
		}
		else
			registration.onSuccess.run();
	}
}

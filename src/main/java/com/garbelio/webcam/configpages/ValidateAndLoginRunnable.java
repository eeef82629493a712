/*
 * Starts a login from the credentials dialog: checks the typed values, then runs a
 * SessionLoginTask handled by SessionLoginResultRunnable. It holds the dialog's fields, context
 * and page, and later steps read them back through this object.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.widget.EditText;

public final class ValidateAndLoginRunnable implements Runnable
{
	public final EditText loginText;
	public final EditText passwordText;
	public final Context context;
	public final CloudStreamingConfiguration.Credentials credentials;
	public final CloudStreamingConfiguration configuration;

	public ValidateAndLoginRunnable(CloudStreamingConfiguration self, final CloudStreamingConfiguration.Credentials c, final EditText l, final EditText p, Context ctx)
	{
		configuration = self;
		credentials = c;
		loginText = l;
		passwordText = p;
		context = ctx;
	}

	@Override
	public final void run()
	{
		// On a failed check, the dialog has already been reopened with an error.
		if (!configuration.validateCredentials(credentials.isCreateMode,
				loginText.getText().toString(), passwordText.getText().toString()))
			return;
		
		CloudStreamingConfiguration.SessionLoginTask login = configuration.new SessionLoginTask(context);
		login.onFinished = new SessionLoginResultRunnable(this, login);
		// Login and password are passed in that order; SessionLoginTask reads them as index 0 and
		// 1.
		login.execute(new String[] {loginText.getText().toString(), passwordText.getText().toString()});		
	}
}

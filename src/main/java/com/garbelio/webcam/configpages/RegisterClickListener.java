/*
 * Create-account button handler. It validates the typed email and password, then runs an
 * AccountCreateTask whose result goes to AccountCreateResultRunnable. onSuccess runs after a
 * successful creation, and the fields are kept so that handler can reread them.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public final class RegisterClickListener implements DialogInterface.OnClickListener
{
	public final CloudStreamingConfiguration configuration;
	public final CloudStreamingConfiguration.Credentials credentials;
	public final EditText loginText;
	public final EditText passwordText;
	public final Context context;
	public final Runnable onSuccess;

	public RegisterClickListener(CloudStreamingConfiguration me,
			final CloudStreamingConfiguration.Credentials cc, final EditText logine, final EditText pass, Context c,
			Runnable run)
	{
		configuration = me;
		credentials = cc;
		loginText = logine;
		passwordText = pass;
		context = c;
		onSuccess = run;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// A failed check has already reopened the dialog with an error, so nothing more is done.
		if (!configuration.validateCredentials(credentials.isCreateMode,
				loginText.getText().toString(), passwordText.getText().toString()))
			return;
		
		CloudStreamingConfiguration.AccountCreateTask task = new CloudStreamingConfiguration.AccountCreateTask(context,
				loginText.getText().toString(), passwordText.getText().toString());
		task.onFinished = new AccountCreateResultRunnable(this, task);
		// The task takes email and password from its constructor; the empty params array is not
		// used.
		task.execute(new String[0]);
	}
}

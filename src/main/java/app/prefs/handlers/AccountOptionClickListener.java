package app.prefs.handlers;

import android.content.Context;
import android.content.DialogInterface;

import com.garbelio.webcam.configpages.CloudStreamingConfiguration;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.PrefKey;

/**
 * The account dialog shown while an account is valid; its one entry logs out: the stored device
 * credentials and email are dropped and streaming is turned off.
 */
public final class AccountOptionClickListener implements DialogInterface.OnClickListener
{
	public final CloudStreamingConfiguration configuration;
	public final Context context;

	public AccountOptionClickListener(CloudStreamingConfiguration configuration, Context context)
	{
		this.configuration = configuration;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Prefs.setBool(BoolKey.ZentarixValid, false);
		Prefs.putString(PrefKey.ZentarixUid, "");
		Prefs.putString(PrefKey.ZentarixPass, "");
		Prefs.putString(PrefKey.ZentarixEmail, "");
		configuration.setZentarixEnabled(false);
	}
}

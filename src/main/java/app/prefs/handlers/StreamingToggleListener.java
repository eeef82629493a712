package app.prefs.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.prefs.BasePrefsFragment;

import com.garbelio.webcam.configpages.CloudStreamingConfiguration;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

/**
 * The cloud streaming checkbox. Without a valid account, checking it is taken back and the account
 * options open instead; a successful login enables streaming itself.
 */
public final class StreamingToggleListener implements BasePrefsFragment.CheckedCallback
{
	public final CloudStreamingConfiguration configuration;
	public final Context context;

	public StreamingToggleListener(CloudStreamingConfiguration configuration, Context context)
	{
		this.configuration = configuration;
		this.context = context;
	}

	@Override
	public final void onChecked(BasePrefsFragment.EmptyMarker value, boolean status)
	{
		if (status && !Prefs.getBool(BoolKey.ZentarixValid))
		{
			// The box is ticked after this returns, so the page is refreshed once the click is done.
			Prefs.setBool(BoolKey.ZentarixEnabled, false);
			new Handler(Looper.getMainLooper()).post(configuration::refreshPreferences);
			CloudStreamingConfiguration.showLoginOptions(configuration);
		}
		else
			configuration.setZentarixEnabled(status);
	}
}

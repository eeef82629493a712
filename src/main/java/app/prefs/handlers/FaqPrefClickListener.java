package app.prefs.handlers;

import android.content.Context;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.CloudStreamingConfiguration;

/**
 * The FAQ entry of the cloud page: shows the list of questions.
 */
public final class FaqPrefClickListener implements Preference.OnPreferenceClickListener
{
	public final Context context;

	public FaqPrefClickListener(Context context)
	{
		this.context = context;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		CloudStreamingConfiguration.showFaq(context);
		return true;
	}
}

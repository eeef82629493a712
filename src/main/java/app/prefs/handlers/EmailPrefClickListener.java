package app.prefs.handlers;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.CloudStreamingConfiguration;

/**
 * The account entry of the cloud page: opens the account options (log in, create, or log out).
 */
public final class EmailPrefClickListener implements Preference.OnPreferenceClickListener
{
	public final CloudStreamingConfiguration configuration;

	public EmailPrefClickListener(CloudStreamingConfiguration configuration)
	{
		this.configuration = configuration;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		CloudStreamingConfiguration.showLoginOptions(configuration);
		return true;
	}
}

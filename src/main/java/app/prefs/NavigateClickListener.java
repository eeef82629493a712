/*
 * Navigates to a fixed destination when a preference is tapped.
 */
package app.prefs;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.Preference;

public final class NavigateClickListener implements Preference.OnPreferenceClickListener {
    public final BasePrefsFragment fragment;
    public final int destinationId;

    public NavigateClickListener(BasePrefsFragment fragment, int destinationId) {
        this.fragment = fragment;
        this.destinationId = destinationId;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The fragment's view must exist and sit inside a navigation host; otherwise
        // Navigation.findNavController throws.
        NavController controller = Navigation.findNavController(fragment.getView());
        controller.navigate(destinationId);
        return true;
    }
}

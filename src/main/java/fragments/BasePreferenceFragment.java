package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * An androidx Fragment that shows a framework (android.preference) PreferenceScreen in the
 * ListView with id android.R.id.list of its view. The framework PreferenceManager has no public
 * constructor; it is made and given its screen through the hidden members that
 * android.preference.PreferenceFragment itself uses.
 */
@SuppressWarnings("deprecation")
public abstract class BasePreferenceFragment extends Fragment {
	public PreferenceManager preferenceManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			preferenceManager = c.newInstance(getActivity(), 100);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public final void setPreferenceScreen(PreferenceScreen screen) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
			m.setAccessible(true);
			m.invoke(preferenceManager, screen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		screen.bind((ListView) getView().findViewById(android.R.id.list));
	}
}

/*
 * Checked-state callback that ignores every call, for switches that need no reaction.
 */
package app.prefs.handlers;

import app.prefs.BasePrefsFragment.CheckedCallback;
import app.prefs.BasePrefsFragment.EmptyMarker;

public final class NoOpStateListener implements CheckedCallback {
    @Override
    public final void onChecked(EmptyMarker prefs, boolean isChecked) {}
}

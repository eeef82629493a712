package handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.Preference;

import com.garbelio.webcam.configpages.OverlayConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import ui.widget.ColorPicker;

/**
 * Shows a colour picker for one overlay colour. OK hands the colour to the page the way its
 * onActivityResult takes it: request code 1 for the text colour, 2 for the background.
 */
public final class ColorPickerClick implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
    public final OverlayConfiguration configuration;
    public final Prefs.PrefKey key;
    public final int titleId;
    public ColorPicker picker;

    public ColorPickerClick(OverlayConfiguration configuration, Prefs.PrefKey key, int titleId) {
        this.configuration = configuration;
        this.key = key;
        this.titleId = titleId;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Context context = configuration.getPrefContext();
        picker = new ColorPicker(context);
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(picker.scrollView)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent result = new Intent().putExtra("result", true).putExtra("color", picker.alphaSlider.currentColor());
        configuration.onActivityResult(key == Prefs.PrefKey.TextColor ? 1 : 2, Activity.RESULT_OK, result);
    }
}

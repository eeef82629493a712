/*
 * Builds the text overlay screen, with a link to the night vision page, and receives colour picker
 * results. The text format, position, macro pixel size and two colours are edited here. Colours
 * are written by onActivityResult as red, green, blue and an alpha marker, under TextColor or
 * TextBgColor depending on the request code.
 */
package com.garbelio.webcam.configpages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.prefs.BasePrefsFragment;
import app.prefs.NavigateClickListener;
import handlers.ColorPickerClick;
import app.prefs.handlers.MacroPixelSizeChangeListener;
import app.prefs.handlers.OverlayPositionClick;
import handlers.TextFormatSummaryProvider;
import handlers.TextFormatValidator;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

public class OverlayConfiguration extends BasePrefsFragment {

    /**
     * Being zero, it makes the default of the result extra false, so a result without that extra
     * counts as a cancel.
     */
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void buildScreen() {
        final Context ctx = getPrefContext();
        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(ctx);
        PreferenceCategory pc;
        pc = new PreferenceCategory(ctx, null);

        ps.addPreference(createPreferenceScreen(R.string.night_vision, R.string.enable_night_vision_desc, new NavigateClickListener(this, R.id.nightVisionConfiguration)));

        pc.setTitle(R.string.overlay_title);
        ps.addPreference(pc);

        pc.addPreference(createCheckBoxPreferenceSimple(Prefs.BoolKey.RenderText, false, R.string.text_overlay, R.string.overlay_desc));

        //  Text format
        EditTextPreference preference;
        preference = new EditTextPreference(ctx, null);
        initPreference(preference);
        preference.setText(String.valueOf(Prefs.getString(Prefs.PrefKey.TextFormat)));
        preference.setOnBindEditTextListener(new TextFormatValidator());
        preference.setTitle(R.string.text_format);
        // Doubled percent signs in the help string become single ones, because the string is shown
        // as it is rather than formatted.
        preference.setDialogMessage(getString(R.string.text_format_help).replaceAll("%%", "%"));
        preference.setSummary(R.string.text_format_desc);
        preference.setOnPreferenceChangeListener(new TextFormatSummaryProvider());
        pc.addPreference(preference);

        pc.addPreference(createPreferenceScreen(R.string.text_position, -1, new OverlayPositionClick(this, ctx)));

        // Offers macro pixel sizes of 2, 4 and 8, starting on the stored size.
        pc.addPreference(createListPreferenceFromArrays(R.string.macropixel_size, R.string.macropixel_size_desc, Prefs.getInt(Prefs.IntPref.MacroPixelSize), -1,
                new Integer[]{2, 4, 8}, new String[]{"2", "4", "8"}, new MacroPixelSizeChangeListener()));

        Prefs.PrefKey pkey = Prefs.PrefKey.TextColor;
        pc.addPreference(createPreferenceScreen(R.string.text_color, -1, new ColorPickerClick(this, pkey, R.string.text_color)));

        pkey = Prefs.PrefKey.TextBgColor;
        pc.addPreference(createPreferenceScreen(R.string.text_bg_color, -1, new ColorPickerClick(this, pkey, R.string.text_bg_color)));

        setPreferenceScreen(ps);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        int i;
        int alpha;
        int color;

        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data returns before any preference is written.
        if(data == null)
            return;
        if(!data.getBooleanExtra("result", DEFAULT_FLAG != 0)) //  Do nothing if receive a cancel
            return;

        // Other request codes are ignored.
        if(requestCode == 1 || requestCode == 2){
            color = data.getIntExtra("color", Color.BLACK);
            // The alpha marker is 1 only when the colour's top byte is zero; 0x80FF8000 gives red
            // 255, green 128, blue 0 and marker 0.
            alpha = (color & 0xff000000) == 0? 1: 0;
            // Request code 1 stores under TextColor and request code 2 stores under TextBgColor.
            i = requestCode == 1? 0: 1;
            Prefs.putInts(i != 0? Prefs.PrefKey.TextBgColor:Prefs.PrefKey.TextColor,
                    new int[]{(color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, alpha});
            return;
        }
    }

}

package com.garbelio.webcam.configpages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.prefs.handlers.BasePreferenceFragment;
import handlers.ColorPickerClick;
import app.prefs.handlers.MacroPixelSizeChangeListener;
import handlers.NightVisionClick;
import app.prefs.handlers.OverlayPositionClick;
import handlers.TextFormatSummaryProvider;
import handlers.TextFormatValidator;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

public class OverlayConfiguration extends BasePreferenceFragment {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void buildScreen() {
        final Context ctx = m();
        PreferenceScreen ps = o.a(ctx);
        PreferenceCategory pc;
        // The category is created here but added after the night vision action, so that action
        // sits above it.
        pc = new PreferenceCategory(ctx, null);

        ps.K(actionPreference(R.string.night_vision, R.string.enable_night_vision_desc, new NightVisionClick(this)));

        pc.E(R.string.overlay_title);
        ps.K(pc);

        pc.K(flagPreference(Prefs.BoolKey.RenderText, false, R.string.text_overlay, R.string.overlay_desc));

        //  Text format
        EditTextPreference preference;
        preference = new EditTextPreference(ctx, null);
        setupEditText(preference);
        preference.M(String.valueOf(Prefs.getString(Prefs.PrefKey.TextFormat)));
        preference.h0 = new TextFormatValidator();
        preference.E(R.string.text_format);
        // Collapses "%%" in the help text, so "%%d" is shown as "%d".
        preference.b0 = getString(R.string.text_format_help).replaceAll("%%", "%");
        preference.C(R.string.text_format_desc);
        preference.r = new TextFormatSummaryProvider();
        pc.K(preference);

        pc.K(actionPreference(R.string.text_position, -1, new OverlayPositionClick(this, ctx)));

        // Values 2, 4 and 8 pair with labels of the same text, and the current choice comes from
        // MacroPixelSize.
        pc.K(choicePreference(R.string.macropixel_size, R.string.macropixel_size_desc, Prefs.getInt(Prefs.IntPref.MacroPixelSize), -1,
                new Integer[]{2, 4, 8}, new String[]{"2", "4", "8"}, new MacroPixelSizeChangeListener()));

        Prefs.PrefKey pkey = Prefs.PrefKey.TextColor;
        pc.K(actionPreference(R.string.text_color, -1, new ColorPickerClick(this, pkey, R.string.text_color)));

        pkey = Prefs.PrefKey.TextBgColor;
        pc.K(actionPreference(R.string.text_bg_color, -1, new ColorPickerClick(this, pkey, R.string.text_bg_color)));

        d(ps);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        int i;
        int alpha;
        int color;

        super.onActivityResult(requestCode, resultCode, data);
        if(data == null)
            return;
        // DEFAULT_FLAG != 0 is false, so a missing "result" extra is treated as a cancel.
        if(!data.getBooleanExtra("result", DEFAULT_FLAG != 0)) //  Do nothing if receive a cancel
            return;

        // Request code 1 writes TextColor and 2 writes TextBgColor. Other codes are ignored.
        if(requestCode == 1 || requestCode == 2){
            // Black is used if the colour extra is missing.
            color = data.getIntExtra("color", Color.BLACK);
            // Stores 1 only when the alpha byte is zero. For example, 0x00FF0000 gives {255,0,0,1}
            // and 0xFF336699 gives {51,102,153,0}.
            alpha = (color & 0xff000000) == 0? 1: 0;
            i = requestCode == 1? 0: 1;
            Prefs.putInts(i != 0? Prefs.PrefKey.TextBgColor:Prefs.PrefKey.TextColor,
                    new int[]{(color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, alpha});
            return;
        }
    }

}

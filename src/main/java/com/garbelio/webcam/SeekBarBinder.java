/*
 * Positions a seek bar on the option index of one camera parameter's current value.
 */
package com.garbelio.webcam;

import android.content.Context;
import android.widget.SeekBar;

import com.garbelio.webcam.utils.CameraSettings;

import options.ChoiceDialog;

public final class SeekBarBinder extends Rolling.SeekBarBinding{

    public final Context context;
    public final SettingsKeys.CameraParam fallback;

    public SeekBarBinder(Rolling rolling, SeekBar seekBar, SettingsKeys.CameraParam fallback, Context context) {
        super(seekBar);
        this.fallback = fallback;
        this.context = context;
    }

    @Override
    public final boolean bind(Object st, SettingsKeys.CameraParam paramKey) {
        ChoiceDialog range;
        Object value;
        CameraSettings settings = (CameraSettings)st;
        // Only a null key or the bound fallback key is handled; any other parameter returns false
        // without touching the target.
        if(paramKey != null && paramKey != fallback)
            return false;

        range = settings.buildOption(context, fallback);
        value = settings.getDisplayValue(context, fallback);
        this.targetProgress = range.indexOf(value, CameraSettings.OPTION_VALUES_KEY);
        // A value missing from the option list (index -1) moves the bar to the first position, 0.
        if(targetProgress < 0)
            this.targetProgress = 0;
        return true;
    }
}

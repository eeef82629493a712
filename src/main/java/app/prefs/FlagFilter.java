package app.prefs;

import com.garbelio.webcam.utils.CameraSettings;

import options.ChoiceDialog;

/**
 * Rejects any setting whose flag bits include hidden, single-choice (read-only) or disabled (no
 * options, unsupported).
 */
public final class FlagFilter implements ChoiceDialog.ItemFilter {
    // keeps only settings that carry none of the excluding flags
    @Override
    public boolean accept(Object bit) {
        int value = (Integer) bit;
        return ((value & CameraSettings.FLAG_HIDDEN) == 0 && (value & CameraSettings.FLAG_SINGLE_CHILD) == 0
                && (value & CameraSettings.FLAG_DISABLED) == 0);
    }
}

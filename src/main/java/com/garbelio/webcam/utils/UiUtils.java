package com.garbelio.webcam.utils;

import android.content.Context;

import java.util.List;

/**
 * The UI half of CheatUtils under the name some callers use: its statics (configStore, showToast,
 * setActionBarTitleRes) are CheatUtils' own.
 */
public final class UiUtils extends CheatUtils {

    /** Display names for the given names, from a string array of "name|display" entries. */
    public static List<String> resolveStrings(Context context, int stringArrayRes, String[] names) {
        return translateNames(context, stringArrayRes, names);
    }
}

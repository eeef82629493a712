package compat;

import com.garbelio.webcam.utils.Prefs;

/**
 * A gate on the app's build flags (Prefs.flags): check(mask, value) holds when the flag bits in
 * mask equal value.
 */
public final class BuildGate {

    public static boolean check(int mask, int value) {
        return (Prefs.flags & mask) == value;
    }
}

/*
 * Interprets short text commands that report on or change the app's settings, plus a few helpers
 * for frames, the action bar and name translation. applyCheat walks the tokens from
 * CommandTokenizer and dispatches each plain word to a branch. For set, reset and sets, it matches
 * the key by enum name across the Prefs enums. The iteration argument gates the keys in cheatKeys
 * and also dumpcfg, which act only when it is 1. Results are reported through showToast and the
 * returned flag.
 */
package com.garbelio.webcam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.garbelio.webcam.App;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.pro.R;

import options.ChoiceDialog;
import com.garbelio.webcam.utils.CommandTokenizer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CheatUtils {
    public static ChoiceDialog configStore;

    // Keys that can only be changed when iteration is 1
    public static Enum[] cheatKeys = {
            Prefs.PrefKey.HtmlPath,
            Prefs.PrefKey.Login,
            Prefs.PrefKey.Password,
            Prefs.IntPref.Port,
            Prefs.IntPref.HttpsPort,
            Prefs.PrefKey.HttpsPublicCert,
            Prefs.PrefKey.HttpsPrivateKey,
            Prefs.BoolKey.AllowPublic,
            Prefs.PrefKey.OnvifUsers,
            Prefs.PrefKey.OnvifRolePermissions,
            Prefs.BoolKey.RunOnBootup,
            Prefs.PrefKey.EnabledScripts,
            Prefs.BoolKey.RunUnsignedScripts,
    };

    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Enum equality is identity, so a constant from another enum type never matches just because
     * it has the same name.
     */
    public static boolean isCheatKey(Enum prefKey) {
        for (Enum e : cheatKeys) {
            if (e.equals(prefKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carries a yes/no outcome; applyCheat hands it to the license check wrapped in a
     * LicenseCallback.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    /**
     * A null message is dropped; any other is logged at once and shown later on the main looper,
     * where a toast must be created. It is skipped if App.context is still null when the post
     * runs.
     */
    public static void showToast(final String message) {
        if (message == null)
            return;

        Log.w("IPWebcam", "IPWebcam: " + message);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Context context = App.context;
                if (context == null)
                    return;

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Knuth-Morris-Pratt search that returns the first index where b occurs in a, or -1. The first
     * loop builds t, the length of the longest proper prefix of b ending at each position; for b =
     * "abab" that gives t = [0,0,1,2]. The second loop passes over a once, falling back through t
     * on a mismatch, so searching "xabab" ends at i = 4 and returns 4 - 4 + 1 = 1.
     */
    public static int indexOfPattern(byte[] a, byte[] b) {
        int[] t = new int[b.length];
        for (int i = 1, j = 0; i < b.length; i++) {
            while (j > 0 && b[j] != b[i]) {
                j = t[j-1];
            }
            if (b[j] == b[i]) j++;
            t[i] = j;
        }
        for (int i = 0, j = 0; a.length != 0 && i < a.length; i++) {
            while (j > 0 && b[j] != a[i]) {
                j = t[j-1];
            }
            if (b[j] == a[i]) j++;
            if (j == b.length) return (i-b.length + 1);
        }
        return -1;
    }

    /**
     * Returns true only if every plain word was handled. An unknown word, an unmatched key or an
     * unparsable value makes it false and shows the not-recognized toast once, after all later
     * words have still run. A null ctx falls back to App.context.
     */
    public static boolean applyCheat(Context ctx, String command, int iteration, final BooleanCallback callback) {
        if (ctx == null)
            ctx = App.context;

        CommandTokenizer t = CommandTokenizer.parse(command);

        boolean allRecognized = true;

        for (;;) {
            t.next();
            // token type 3 marks the end of input, 1 a plain word
            if (t.type == 3) break;
            if (t.type != 1) continue;

            boolean recognized = false;

            String command_ = t.word();

            // A leading semicolon is tolerated, so ";ver" acts like "ver"; an empty remainder is
            // skipped without affecting the result.
            if (command_.startsWith(";")) {
                command_ = command_.substring(1);
            }

            if (command_.length() == 0) {
                continue;
            } else if (command_.equals("ver")) {
                recognized = true;
                showToast("IP Webcam version code 885");
            } else if (command_.equals("+debug")) {
                recognized = true;
                try {
                    DebugLog.setEnabled(true);
                    showToast("Logging debug data to sdcard/ipwebcam.log");
                } catch (IOException e) {
                    showToast("Cannot start logging! Is your sdcard mounted? Error was: " + e.toString());
                }
            } else if (command_.equals("-debug")) {
                recognized = true;
                try {
                    DebugLog.setEnabled(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (command_.equals("dumpcamera")) {
                recognized = true;
                // The dump itself is produced and saved by CameraDumpWriter's callback methods,
                // not in this loop.
                CameraFactory factory = new CameraFactory(ctx);
                factory.callback = new CameraDumpWriter(ctx);
                factory.openCamera(CameraFactory.defaultCameraId());
            } else if (command_.equals("logcat")) {
                recognized = true;
                try {
                    FileInputStream inputStream = new FileInputStream("/dev/log/main");
                    FileOutputStream fileStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/ipwebcam.logcat", false);

                    long startMillis = System.currentTimeMillis();
                    byte[] buffer = new byte[65536];

                    // A random marker is logged just before reading, so the copy can stop where
                    // the marker appears, which is the point when this command ran.
                    String sentinel = "---" + Long.toString(new Random().nextLong()) + "---";
                    byte[] sentinelBytes = sentinel.getBytes();

                    Log.w("IPWebcam", sentinel);

                    // Stops at whichever comes first: two seconds elapsed, end of stream, or the
                    // marker found in the buffer.
                    while ((System.currentTimeMillis() - startMillis) < 2000) {
                        int readN = inputStream.read(buffer, 0, buffer.length);
                        if (readN < 0) break;
                        fileStream.write(buffer, 0, readN);
                        if (indexOfPattern(buffer, sentinelBytes) != -1) {
                            break;
                        }
                    }

                    fileStream.close();

                    showToast("Logcat saved into /sdcard/ipwebcam.logcat");
                } catch (IOException e) {
                    Log.e("IPWebcam", "Cannot write file", e);
                }
            } else if (command_.equals("dumpcfg")) {
                recognized = true;

                // dumpcfg counts as recognized even when skipped, so on other iterations it does
                // not trigger the not-recognized toast.
                if (iteration != 1)
                    continue;

                // Builds one set(Name,value); entry per setting. String values pass through
                // androidx.navigation.s_2.k, with null written as empty, and sizes with no stored
                // value are left out.
                String cfg = "";

                for (Prefs.IntPref i : Prefs.IntPref.values())
                    cfg = new StringBuilder().append(cfg).append("set(").append(i.name()).append(",")
                            .append(Prefs.getInt(i)).append(");")
                            .toString();

                for (Prefs.BoolKey i : Prefs.BoolKey.values())
                    cfg = new StringBuilder().append(cfg).append("set(").append(i.name()).append(",")
                            .append(Prefs.getBoolean(i)).append(");")
                            .toString();

                for (Prefs.PrefKey i : Prefs.PrefKey.values()) {
                    String value = Prefs.getString(i);
                    cfg = new StringBuilder().append(cfg).append("set(").append(i.name()).append(",")
                            .append(androidx.navigation.s_2.k(value == null ? "" : value)).append(");")
                            .toString();
                }

                for (Prefs.FrameKind i : Prefs.FrameKind.values()) {
                    Size2 sz = Prefs.getSize(i);
                    if (sz != null) {
                        cfg = new StringBuilder().append(cfg).append("set(").append(i.name()).append(",")
                                .append(sz.width).append(",").append(sz.height).append(");")
                                .toString();
                    }
                }

                ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // Drops the last ';' so that semicolons separate the entries rather than end them.
                String cfgFinal = cfg.substring(0, cfg.length() - 1);

                cm.setText(cfgFinal);

                try {
                    FileWriter ofstream = new FileWriter(Environment.getExternalStorageDirectory() + "/ipwebcam.cfg", false);
                    ofstream.write(cfgFinal);
                    ofstream.close();
                } catch (IOException e) {
                    Log.e("IPWebcam", "Cannot write file", e);
                }

                showToast("Config copied into clipboard and to /sdcard/ipwebcam.cfg");
            } else if (command_.equals("rmads")) {
                recognized = true;

                // The token after rmads is taken whole through text() as the license code; it is
                // consumed even when a license already exists.
                t.next();
                String licenseCode = t.text();

                // With a license already present, the check is skipped and the callback is never
                // called.
                if (Prefs.hasLicense(ctx)) {
                    continue;
                }


                try {
                    // The outcome reaches the caller's callback through LicenseCallback, which
                    // shows a toast first; a thrown exception is shown as its class name and
                    // message.
                    Prefs.checkLicense(licenseCode, ctx, new LicenseCallback(callback));
                } catch (Exception e) {
                    showToast(e.getClass().getName() + " " + e.getMessage());
                }

            } else if (command_.equals("set") || command_.equals("reset")) {
                boolean reset = command_.equals("reset");

                // Key and value come from the tokenizer that inner() returns for the token after
                // the command word; reset reads only the key.
                t.next();

                CommandTokenizer t2 = t.inner();
                t2.next();

                String key = t2.word();
                String val = null;

                if (!reset) {
                    t2.next();
                    val = t2.word();
                }

                // Keys are looked up in IntPref, BoolKey, PrefKey and FrameKind, in that order. A
                // key listed in cheatKeys matches only when iteration is 1; otherwise it counts as
                // unknown. Each loop stops at its first match, but the later loops still run.
                for (Prefs.IntPref i : Prefs.IntPref.values()) {
                    if ((!isCheatKey(i) || (iteration == 1)) && i.name().equals(key)) {
                        if (reset) {
                            // Resets write the default straight through the SharedPreferences
                            // editor under the entry's key, not through the Prefs setters.
                            Prefs.PrefEntry d = Prefs.getPrefEntry(Prefs.intDefaults, i);

                            SharedPreferences.Editor ed = Prefs.sharedPrefs.edit();
                            ed.putInt(d.key, (Integer) d.defaultValue);
                            ed.apply();
                        } else {
                            try {
                                Prefs.setInt(i, Integer.valueOf(val));
                            } catch (NumberFormatException e) {
                                // An unparsable number leaves recognized false, so the word counts
                                // as unknown unless a later enum has the same name.
                                break;
                            }
                        }
                        recognized = true;
                        break;
                    }
                }

                for (Prefs.BoolKey i : Prefs.BoolKey.values()) {
                    if ((!isCheatKey(i) || (iteration == 1)) && i.name().equals(key)) {
                        if (reset) {
                            Prefs.PrefEntry d = Prefs.getPrefEntry(Prefs.boolDefaults, i);

                            SharedPreferences.Editor ed = Prefs.sharedPrefs.edit();
                            ed.putBoolean(d.key, (Boolean) d.defaultValue);
                            ed.apply();
                        } else {
                            // Boolean.valueOf never throws: any value other than a
                            // case-insensitive "true" stores false.
                            Prefs.setBoolean(i, Boolean.valueOf(val));
                        }
                        recognized = true;
                        break;
                    }
                }

                for (Prefs.PrefKey i : Prefs.PrefKey.values()) {
                    if ((!isCheatKey(i) || (iteration == 1)) && i.name().equals(key)) {
                        if (reset) {
                            Prefs.PrefEntry d = Prefs.getPrefEntry(Prefs.stringDefaults, i);

                            SharedPreferences.Editor ed = Prefs.sharedPrefs.edit();
                            ed.putString(d.key, (String) d.defaultValue);
                            // Only the string reset also bumps Prefs.stringChangeCount.
                            Prefs.stringChangeCount++;
                            ed.apply();
                        } else {
                            Prefs.setString(i, val);
                        }
                        recognized = true;
                        break;
                    }
                }

                for (Prefs.FrameKind i : Prefs.FrameKind.values()) {
                    if ((!isCheatKey(i) || (iteration == 1)) && i.name().equals(key)) {
                        if (reset) {
                            Prefs.PrefEntry d = Prefs.getPrefEntry(Prefs.sizeDefaults, i);

                            Size2 x = (Size2) d.defaultValue;

                            // A missing default is stored as width -1 and height -1, under the
                            // entry key with W and H appended.
                            if (x == null) {
                                x = new Size2(-1, -1);
                            }

                            SharedPreferences.Editor ed = Prefs.sharedPrefs.edit();
                            ed.putInt(d.key + "W", x.width);
                            ed.putInt(d.key + "H", x.height);
                            ed.apply();
                        } else {
                            try {
                                // The value is the width and the next word is the height, so key,
                                // 640, 480 gives 640 by 480.
                                int width = Integer.valueOf(val);
                                t2.next();
                                int height = Integer.valueOf(t2.word());
                                Prefs.setSize(i, width, height);
                            } catch (NumberFormatException e) {
                                break;
                            }
                        }
                        recognized = true;
                        break;
                    }
                }

                // An unmatched set or reset falls through to the sets test below, which cannot
                // match, so it counts as unrecognized.
                if (recognized) {
                    continue;
                }

            }

            // sets writes string prefs only, and reads the value with text() rather than word().
            if (command_.equals("sets")) {
                t.next();

                CommandTokenizer t2 = t.inner();

                t2.next();
                String key = t2.word();

                t2.next();
                String val = t2.text();

                for (Prefs.PrefKey i : Prefs.PrefKey.values()) {
                    if ((!isCheatKey(i) || (iteration == 1)) && i.name().equals(key)) {
                        Prefs.setString(i, val);
                        recognized = true;
                        break;
                    }
                }

                if (recognized) {
                    continue;
                }
            }

            if (!recognized) {
                allRecognized = false;
            }
        }

        if (!allRecognized) {
            showToast(ctx.getString(R.string.cheat_is_not_recognized));
        }

        return allRecognized;
    }

    /**
     * With no context, App.context supplies the resources and services.
     */
    public static boolean applyCheatNoContext(String command, int iteration, BooleanCallback callback) {
        return applyCheat(null, command, iteration, callback);
    }

    public static void pushFrameData(int width, int height, byte[] data) {
        // Frames shorter than width*height*8/12 bytes are ignored; for 640x480 the bound is
        // 307200*8/12 = 204800.
        if (data == null || data.length < (width * height * 8 / 12))
            return;

        // The offsets describe the NV21 layout: a full Y plane, then V and U bytes interleaved. So
        // V starts at the plane end and U one byte later, with pixel stride 2 and row stride equal
        // to width.
        final int planeSz = width * height;
        final int uvRowStride = width;
        final int uvPixelStride = 2;
        final int uPlaneOffset = planeSz + 1;
        final int vPlaneOffset = planeSz;

        // elapsedRealtime milliseconds times 1000 gives the timestamp in microseconds.
        Interop.frameDataSingleBuf(width, height, ByteBuffer.wrap(data), 0, uPlaneOffset,
                vPlaneOffset, uvRowStride, uvRowStride, uvPixelStride, uvRowStride,
                uvPixelStride, SystemClock.elapsedRealtime() * 1000);
    }

    /**
     * A titleRes of -1 leaves the title alone but still turns on the home-as-up arrow.
     */
    public static void setActionBarTitleRes(Activity activity, int titleRes) {
        String title = (titleRes == -1) ? null : activity.getString(titleRes);
        setupActionBar(activity, title);
    }

    /**
     * Calls getActionBar, setTitle and setDisplayHomeAsUpEnabled by reflection. A null bar returns
     * early, and any failure is swallowed, leaving the bar unchanged or only partly set.
     */
    public static void setupActionBar(Activity activity, String title) {
        try {
            Object ab = Activity.class.getMethod("getActionBar").invoke(activity);
            if (ab == null)
                return;
            if (title != null) {
                ab.getClass().getMethod("setTitle", CharSequence.class).invoke(ab, title);;
            }
            ab.getClass().getMethod("setDisplayHomeAsUpEnabled", boolean.class).invoke(ab, true);
        } catch (Exception e) {
        }
    }

    public static boolean containsResolution(List<Size2> list, int width, int height) {
        for (Size2 sz : list) {
            if (sz.width == width && sz.height == height)
                return true;
        }
        return false;
    }

    /**
     * Each array entry is split on a literal pipe into original and translation, so
     * "Auto|Automatic" maps Auto to Automatic. The result keeps the order and length of orig, and
     * names without an entry pass through unchanged.
     */
    public static List<String> translateNames(Context context, int stringArrayRes, String[] orig) {
        Map<String, String> m = new HashMap<String, String>();

        for (String t : context.getResources().getStringArray(stringArrayRes)) {
            String k[] = t.split("\\|");
            m.put(k[0], k[1]);
        }

        List<String> translated = new ArrayList<String>();

        for (String s : orig) {
            String s2 = m.get(s);
            translated.add(s2 != null ? s2 : s);
        }

        return translated;
    }

}

/*
 * Connects a native interop layer to a video server. start() picks a media format from
 * preferences, opens the native socket bridge, regenerates the server JSON config when needed, and
 * launches the server with that file. stop() tears these down in reverse order. The shared running
 * flag makes each call a no-op when already in that state. getState() starts and reports success,
 * getCapabilities() stops, and pause() pushes the media format that start() stored in the config
 * singleton to the native side.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;

import com.zentarix.server.LibVideoServer;
import com.garbelio.webcam.App;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Prefs.PrefKey;

import io.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import zentarix.ZentarixConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import webcam.dispatch.StorageUtilDispatcher;

public final class ZentarixImpl extends StorageUtilDispatcher {
    /**
     * Set by every constructor call, so it refers to the most recently created instance.
     */
    public static ZentarixImpl instance;
    /**
     * True only after start() has finished every step; stop() clears it before shutting anything
     * down.
     */
    public boolean running;

    public ZentarixImpl() {
        super(1);
        instance = this;
    }

    @Override
    public final void pause() {
        // Sends the mediaFormat string that start() last chose, as raw bytes with an explicit
        // length.
        byte[] cfg = ZentarixConfig.getInstance().mediaFormat.getBytes();
        Interop.configureZentarix(cfg, cfg.length);
    }

    @Override
    public final ByteBuffer getState() {
        // Because start() returns early while running, repeated calls report 1 as long as the
        // server stays up; a failed start writes 0.
        boolean ok = start();
        return Interop.prepareBuffer(4)
            .putInt(ok ? 1: 0);
    }

    @Override
    public final ByteBuffer getCapabilities() {
        // Reports 1 whether or not anything was running to stop.
        stop();
        return Interop.prepareBuffer(4)
            .putInt(1);
    }

    /**
     * Builds the server JSON config from the template and writes it out. Returns null if JSON
     * parsing, the asset copy or a file write fails, and start() checks the result for null.
     */
    public final File writeConfigFile(String preferredPath) {
        Context context = App.context;
        // Same socket base path that start() hands to the native layer, so the URLs built below
        // match it.
        final String path = App.context.getApplicationInfo().dataDir + "/zentarix.sock";
        try {
            // default server config template, filled in below
            final JSONObject config = (JSONObject)new JSONTokener("{\n   \"extendedStreamsCtrl\" : {\n      \"forceAllStreamsAsActive\" : true,\n      \"runForcedStreamsOnDetection\" : true\n   },   \"account\" :\n   {\n      \"uin\" : 0,\n      \"password\" : \"\",\n      \"serverName\" : \"IP Webcam\",\n      \"email\": \"\"\n   },\n   \"cameras\":\n   [\n      {\n         \"id\" : 0,\n         \"name\": \"android-camera\",\n         \"urlHigh\" : \"irsp-local:///com.zentarix.server.sock?abstract=true\",\n         \"urlPreview\" : \"irsp-local:///com.zentarix.server.sock_preview?abstract=true\",\n         \"useMotionDetector\" : true,\n         \"mdType\" : \"irsp-local\",\n         \"eventUrl\" : \"irsp-local:///data/user/0/com.garbelio.webcam/zentarix.sockmodet?abstract=true\",\n         \"recordType\" : \"motion\"\n      }\n   ],\n    \"system\" : {\n        \"cloudConfig\" : false,\n        \"cwd\" : \"/home/user/.ZentarixServer\",\n        \"timezone\" : \"\",\n        \"certFile\" : \":cacert.pem\",\n        \"strictCertVerification\" : false,\n        \"suppressCertVerification\": false     \n    }\n}\n").nextValue();

            JSONObject section = config.getJSONObject("account");
            // Long.parseLong throws NumberFormatException, which is not caught here, when the
            // stored uid is not numeric. An empty uid keeps the template's value.
            String uid = Prefs.getString(PrefKey.ZentarixUid);
            if (!"".equals(uid))
                section.put("uin", Long.parseLong(uid));
            section.put("password", Prefs.getString(PrefKey.ZentarixPass));
            section.put("email", Prefs.getString(PrefKey.ZentarixEmail));

            // The CA bundle asset is copied over files/cacert.pem on every call, and certFile
            // below points at that absolute path instead of the template's relative name.
            File dir = context.getFilesDir();
            File pem = new File(dir, "cacert.pem");
            FileOutputStream os = new FileOutputStream(pem);
            InputStream is = context.getAssets().open("cacert.pem");
            StreamUtils.copy(is, os);
            is.close();
            os.close();

            section = config.getJSONObject("system");
            section.put("certFile", pem.getAbsolutePath());
            section.put("cwd", dir.getAbsolutePath());
            // Only the first camera entry of the template is filled in.
            section = config.getJSONArray("cameras").getJSONObject(0);
            section.put("name", Prefs.getDeviceName() + " \u2014 IP Webcam");
            // The three local socket URLs share the base path that start() passes to
            // Interop.startZentarix, so the preview and event sockets are that path with "preview"
            // and "modet" appended.
            section.put("urlHigh", "irsp-local://" + path + "?abstract=true");
            section.put("urlPreview", "irsp-local://" + path + "preview?abstract=true");
            section.put("useMotionDetector", true);
            section.put("eventUrl", "irsp-local://" + path + "modet?abstract=true");


            File f;
            // A null or empty preferredPath falls back to files/zentarix.conf.
            if (preferredPath != null && !"".equals(preferredPath)) {
                f = new File(preferredPath);
            }
            else {
                f = new File(dir, "zentarix.conf");
            }
            os = new FileOutputStream(f);
            // Written as compact JSON in the platform default charset, replacing any existing file
            // at that path.
            os.write(config.toString().getBytes());
            os.close();
            return f;
        }
        catch (JSONException e) {
            Log.wtf("ZentarixImpl", e);
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            Log.wtf("ZentarixImpl", e);
            e.printStackTrace();
        }
        catch (IOException e) {
            Log.wtf("ZentarixImpl", e);
            e.printStackTrace();
        }
        return null;
    }

    public final boolean start() {
        if (running)
            return true;
        Log.i("IPWebcam", "Starting zentarix");
        String audio = "\"audio\":{\"codec\":\"aac\", \"channels\": 1, \"sample_format\": \"fltp\", \"sample_rate\": 44100}";
        // Format 4 switches from mono AAC at 44.1 kHz to PCMA at 8 kHz with 16-bit samples; the
        // audio string is unused when the audio mode is 1.
        if (Prefs.getInt(IntPref.VideoFormat) == 4)
            audio = "\"audio\":{\"codec\":\"pcma\", \"channels\": 1, \"sample_format\": \"pcms16le\", \"sample_rate\": 8000}";

        // Mode 1 sends video only, mode 0 sends video plus audio, and any other value sends audio
        // only; all three request motion and sound events. Example: mode 0 with format 4 gives an
        // h264 video entry followed by the PCMA audio entry.
        int amode = Prefs.getInt(IntPref.AudioMode);
        if (amode == 1) {
            ZentarixConfig.getInstance().mediaFormat = "{\"video\":{\"codec\":\"h264\"}, \"events\": {\"types\": [\"motion\", \"sound\"]}}\n";
        }
        else if (amode == 0) {
            ZentarixConfig.getInstance().mediaFormat = "{\"video\":{\"codec\":\"h264\"},"+audio+",\"events\": {\"types\": [\"motion\", \"sound\"]}}\n";
        }
        else {
            ZentarixConfig.getInstance().mediaFormat = "{"+audio+",\"events\": {\"types\": [\"motion\", \"sound\"]}}\n";
        }

        byte[] b = (App.context.getApplicationInfo().dataDir + "/zentarix.sock").getBytes();

        // The native bridge is started before the config and server, so a negative result aborts
        // before either is touched.
        if (Interop.startZentarix(b, b.length) < 0)
            return false;

        String file = Prefs.getString(PrefKey.ZentarixConfigPathOverride);
        // The config is regenerated when no override path is set or the overwrite flag is on.
        // Otherwise the override file goes to the server unchanged. Example: an empty override
        // yields files/zentarix.conf, while a set override with the flag off skips writing.
        if ("".equals(file) || Prefs.getBoolean(BoolKey.ZentarixConfigOverwrite)) {
            File written = writeConfigFile(file);
            if (written == null)
                return false;
            file = written.getAbsolutePath();
        }

        LibVideoServer server = LibVideoServer.b;
        boolean started;
        // Both monitors are held, outer before inner, for the whole startWithConfigFile call.
        synchronized (server) {
            synchronized (server.a) {
                started = server.startWithConfigFile(file);
            }
        }
        if (!started)
            return false;

        // Set only after the server reports success, so a failure at any earlier step leaves
        // running false.
        running = true;

        return true;
    }

    public final void stop() {
        if (!running)
            return;
        // Cleared first so a second stop() returns at once; the server is stopped before the
        // native bridge, the reverse of start().
        running = false;
        Log.i("IPWebcam", "Stopping zentarix");
        LibVideoServer.b.stop();
        Interop.stopZentarix();
    }

}

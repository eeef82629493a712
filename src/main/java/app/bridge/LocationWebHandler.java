/*
 * Serves bundled web assets by request path and reports the device's last known GPS and network
 * fixes, both through overrides of WebserverDispatcher. Path requests go to getDeviceName, which
 * returns either the plugin script bytes or a raw resource, each paired with its MIME type.
 * Tracking is switched on by setPort(1) or setActive(true), which post work to the main looper;
 * there the inner GpsLocator registers for updates and sets the shared active flag, and setPort(0)
 * posts the reverse. getLocation, getHostname and getPreviewFrame read last known fixes only while
 * active is true, and each read is taken under lock.
 */
package app.bridge;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.garbelio.webcam.App;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import webcam.dispatch.WebserverDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LocationWebHandler extends WebserverDispatcher {
    /**
     * Must be assigned before any table path is requested, since getDeviceName opens raw resources
     * through it.
     */
    public static Resources appResources;
    /**
     * Maps request paths to raw resource ids and MIME types, searched linearly so the first
     * matching path wins. Several paths share one resource: "/" serves the same page as
     * "/greet.html", and the hyphenated font paths alias the underscored ones.
     */
    public static ResourceEntry[] resourceTable = new ResourceEntry[] {
            new ResourceEntry("/css/bootstrap.css", R.raw.css__bootstrap, "text/css"),
            new ResourceEntry("/js/ipwebcam.js", R.raw.js__ipwebcam, "text/javascript"),
            new ResourceEntry("/cancel.png", R.raw.cancel, "image/png"),
            new ResourceEntry("/greet.html", R.raw.greet, "text/html"),
            new ResourceEntry("/settings_window.html", R.raw.settings_window, "text/html"),
            new ResourceEntry("/speaker.png", R.raw.speaker, "image/png"),
            new ResourceEntry("/fonts/glyphicons_halflings_regular_svg.svg", R.raw.fonts__glyphicons_halflings_regular_svg, "image/svg+xml"),
            new ResourceEntry("/swfobject.js", R.raw.swfobject, "text/javascript"),
            new ResourceEntry("/loader.gif", R.raw.loader, "image/gif"),
            new ResourceEntry("/camera_icon.png", R.raw.camera_icon, "image/png"),
            new ResourceEntry("/fonts/glyphicons_halflings_regular_ttf.ttf", R.raw.fonts__glyphicons_halflings_regular_ttf, "font/ttf"),
            new ResourceEntry("/collage.png", R.raw.collage, "image/png"),
            new ResourceEntry("/videomgr.html", R.raw.videomgr, "text/html"),
            new ResourceEntry("/flash.html", R.raw.flash, "text/html"),
            new ResourceEntry("/common.js", R.raw.common, "text/javascript"),
            new ResourceEntry("/tinycam2.png", R.raw.tinycam2, "image/png"),
            new ResourceEntry("/jquery_flot.js", R.raw.jquery_flot, "text/javascript"),
            new ResourceEntry("/js/bootstrap.js", R.raw.js__bootstrap, "text/javascript"),
            new ResourceEntry("/jsfs.html", R.raw.jsfs, "text/html"),
            new ResourceEntry("/style.css", R.raw.style, "text/css"),
            new ResourceEntry("/video.png", R.raw.video, "image/png"),
            new ResourceEntry("/cambozola.jar", R.raw.cambozola, "application/java-archive"),
            new ResourceEntry("/ipwebcam.css", R.raw.ipwebcam, "text/css"),
            new ResourceEntry("/fonts/glyphicons_halflings_regular_eot.eot", R.raw.fonts__glyphicons_halflings_regular_eot, "application/vnd.ms-fontobject"),
            new ResourceEntry("/lang.js", R.raw.lang, "text/javascript"),
            new ResourceEntry("/webcamxp2.png", R.raw.webcamxp2, "image/png"),
            new ResourceEntry("/videochat.html", R.raw.videochat, "text/html"),
            new ResourceEntry("/sensors.html", R.raw.sensors, "text/html"),
            new ResourceEntry("/mjp.swf", R.raw.mjp, "application/vnd.adobe.flash.movie"),
            new ResourceEntry("/js/ipwebcam_override.js", R.raw.js__ipwebcam_override, "text/javascript"),
            new ResourceEntry("/ok.png", R.raw.ok, "image/png"),
            new ResourceEntry("/viewers.html", R.raw.viewers, "text/html"),
            new ResourceEntry("/magicam.jpg", R.raw.magicam, "image/jpeg"),
            new ResourceEntry("/tinycamqr.png", R.raw.tinycamqr, "image/png"),
            new ResourceEntry("/ico/favicon.png", R.raw.ico__favicon, "image/png"),
            new ResourceEntry("/tinycam1.png", R.raw.tinycam1, "image/png"),
            new ResourceEntry("/javafs.html", R.raw.javafs, "text/html"),
            new ResourceEntry("/webcamxp1.png", R.raw.webcamxp1, "image/png"),
            new ResourceEntry("/ic_switch_camera_front_normal.png", R.raw.ic_switch_camera_front_normal, "image/png"),
            new ResourceEntry("/roundabout.png", R.raw.roundabout, "image/png"),
            new ResourceEntry("/ic_switch_camera_back_normal.png", R.raw.ic_switch_camera_back_normal, "image/png"),
            new ResourceEntry("/fonts/glyphicons_halflings_regular_woff.woff", R.raw.fonts__glyphicons_halflings_regular_woff, "font/woff"),
            new ResourceEntry("/crossdomain.xml", R.raw.crossdomain, "application/xml"),
            new ResourceEntry("/recordbtn.png", R.raw.recordbtn, "image/png"),
            new ResourceEntry("/browserfs.html", R.raw.browserfs, "text/html"),
            new ResourceEntry("/js/jquerymin.js", R.raw.js__jquerymin, "text/javascript"),
            new ResourceEntry("/rec_blink8.gif", R.raw.rec_blink8, "image/gif"),
            new ResourceEntry("/mic.png", R.raw.mic, "image/png"),
            new ResourceEntry("/vlc_hint.jpg", R.raw.vlc_hint, "image/jpeg"),
            new ResourceEntry("/js/jquery.js", R.raw.js__jquery, "text/javascript"),
            new ResourceEntry("/js/html5shiv.js", R.raw.js__html5shiv, "text/javascript"),
            new ResourceEntry("/", R.raw.greet, "text/html"),
            new ResourceEntry("/jquery.min.js", R.raw.js__jquery, "text/javascript"),
            new ResourceEntry("/fonts/glyphicons-halflings-regular.eot", R.raw.fonts__glyphicons_halflings_regular_eot, "application/vnd.ms-fontobject"),
            new ResourceEntry("/fonts/glyphicons-halflings-regular.svg", R.raw.fonts__glyphicons_halflings_regular_svg, "image/svg+xml"),
            new ResourceEntry("/fonts/glyphicons-halflings-regular.woff", R.raw.fonts__glyphicons_halflings_regular_woff, "font/woff"),
            new ResourceEntry("/fonts/glyphicons-halflings-regular.ttf", R.raw.fonts__glyphicons_halflings_regular_ttf, "font/ttf"),

    };
    /**
     * Guards active and locator. Java monitors are reentrant, so getHostname can call
     * GpsLocator.getLastLocation, which locks it again, without deadlocking.
     */
    public final Object lock = new Object();
    /**
     * True only from a completed GpsLocator.startUpdates until stopUpdates; it changes on the main
     * thread, not when setPort returns.
     */
    public boolean active = false;
    /**
     * Created lazily by the first start runnable; until then getLocation returns null.
     */
    public GpsLocator locator;
    /**
     * Receives the requested updates but ignores them; every fix returned here comes from
     * getLastKnownLocation.
     */
    public NoOpLocationListener listener = new NoOpLocationListener();
    /**
     * Last constructed handler; isEnabled and setActive act on it rather than on the receiver.
     */
    public static LocationWebHandler instance;
    public static ByteArrayOutputStream pluginStream = new ByteArrayOutputStream(0);
    /**
     * Backs "/js/ipwebcam_plugins.js"; it wraps an empty array, so it has capacity 0 until
     * replaced.
     */
    public static ByteBuffer pluginBuffer = ByteBuffer.wrap(pluginStream.toByteArray());
    /**
     * getDeviceName holds this lock while it encodes pluginBuffer.
     */
    public static final Object pluginLock = new Object();
    /**
     * Built on the first start from the application context's main looper, and both start and stop
     * work run there. Because active can only become true inside a runnable posted after this is
     * built, the stop branch never sees it null.
     */
    public static Handler mainHandler = null;
    public LocationWebHandler() {
        super();
        instance = this;

        // Starts tracking at once when the start-on-launch preference is set; with DisableGps also
        // set, setPort still does nothing.
        if (Prefs.getBool(Prefs.BoolKey.EnableGpsOnStart))
            instance.setPort(1);
    }

    /**
     * Returns the encoded bytes and MIME type for a path, checking the plugin script first and
     * then the table. Any other path gets the same empty encoding as a read failure.
     */
    @Override
    public ByteBuffer getDeviceName(String filename) {
        if ("/js/ipwebcam_plugins.js".equals(filename)) {
            synchronized (pluginLock)
            {
                return encodeOptionalBufferAndString(pluginBuffer, "application/javascript");
            }
        }

        ResourceEntry entry = null;
        for (ResourceEntry e : resourceTable) {
            if (e.path.equals(filename)) {
                entry = e;
                break;
            }
        }

        if (entry != null) {
            try {
                InputStream is = appResources.openRawResource(entry.resId);
                // Sizes the buffer from available(), then reads until available() reports 0,
                // advancing the position by each read count, so the position ends at the number of
                // bytes copied.
                ByteBuffer buffer = ByteBuffer.allocate(is.available());
                while (is.available() > 0)
                    buffer.position(buffer.position() + is.read(buffer.array(), buffer.position(), is.available()));
                return encodeOptionalBufferAndString(buffer, entry.mimeType);
            }
            catch (IOException e) {
                // An unreadable resource gives the same result as an unknown path.
                return encodeOptionalBufferAndString(null, "");
            }
        }
        else
            return encodeOptionalBufferAndString(null, "");
    }

    /**
     * Returns a last known fix for provider 1 (GPS), 2 (network) or 3 (the more accurate of both).
     * Any other value, or no locator yet, gives null.
     */
    @Override
    public Location getLocation(int provider) {
        Location gpsLocation = null;
        Location networkLocation = null;
        if (locator == null)
            return null;

        if (provider == 1 || provider == 3) {
            try {
                gpsLocation = locator.getLastLocation(LocationManager.GPS_PROVIDER);
                // In mode 3 a GPS fix older than 10 seconds is dropped; for example, one taken
                // 12000 ms ago becomes null. With no GPS fix at all, getTime on null throws, the
                // catch swallows it, and gpsLocation stays null.
                if (provider == 3 && System.currentTimeMillis() - gpsLocation.getTime() > 10 * 1000)
                    gpsLocation = null;
            }
            catch (Exception e) {
            }
        }

        // Any exception from the network lookup leaves that fix null.
        if (provider == 2 || provider == 3) {
            try {
                networkLocation = locator.getLastLocation(LocationManager.NETWORK_PROVIDER);
            }
            catch (Exception e) {
            }
        }

        if (provider == 1) {
            return gpsLocation;
        }
        else if (provider == 2) {
            return networkLocation;
        }
        else if (provider == 3) {
            // A missing fix or missing accuracy counts as Float.MAX_VALUE, and network wins only
            // when it is strictly more accurate. GPS 25 m against network 12 m returns network;
            // equal values, or both unknown, return the GPS fix, which may be null.
            if ((gpsLocation != null && gpsLocation.hasAccuracy() ? gpsLocation.getAccuracy() : Float.MAX_VALUE) >
                    (networkLocation != null && networkLocation.hasAccuracy() ? networkLocation.getAccuracy() : Float.MAX_VALUE))
                return networkLocation;
            else
                return gpsLocation;
        }

        return null;
    }

    /**
     * Wraps the getHostname JSON as a 4-byte length, the encoded bytes and a 0 terminator. The
     * length counts the terminator, so a 2-byte encoding gives a 7-byte buffer whose length field
     * is 3.
     */
    @Override
    public ByteBuffer getPreviewFrame() {
        ByteBuffer name = Interop.encodeString(getHostname());
        return Interop.prepareBuffer(4 + name.limit() + 1).putInt(name.limit() + 1).put(name).put((byte)0);
    }

    /**
     * Builds {"gps":...,"network":...} from last known fixes, or returns "{}" while tracking is
     * off. On a RuntimeException it logs, closes the text built so far with "}" and returns it.
     */
    @Override
    public String getHostname() {
        synchronized (lock) {
            if (active == false)
                return "{}";

            StringBuilder b = new StringBuilder();
            b.append("{");
            try {
                Location gps = locator.getLastLocation(LocationManager.GPS_PROVIDER);
                Location network = locator.getLastLocation(LocationManager.NETWORK_PROVIDER);
                b.append("\"gps\":");
                appendLocation(b, gps);
                b.append(",\"network\":");
                appendLocation(b, network);
            }
            catch (RuntimeException e) {
                Log.e("Webserver", "Error getting location data", e);
            }

            return b.append("}").toString();
        }
    }

    /**
     * Port 1 starts tracking only when inactive, and port 0 stops it only when active. The work is
     * posted to the main looper, so active changes later, not on return, and with DisableGps set
     * both requests are ignored.
     */
    @Override
    public void setPort(int port) {
        if (Prefs.getBool(Prefs.BoolKey.DisableGps))
            return;

        synchronized (lock) {
            if (port == 1 && active == false) {
                if (mainHandler == null)
                    mainHandler = new Handler(App.context.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (locator == null)
                                locator = new GpsLocator(App.context);

                            // Holding lock here makes readers wait until startUpdates has set
                            // active.
                            locator.startUpdates();
                        }
                    }

                });
            }
            if (port == 0 && active == true) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            locator.running = false;
                            locator.stopUpdates();
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends a fix as a JSON object, or {} for null. Altitude and accuracy appear only when the
     * fix has them, e.g. {"latitude":1.5,"longitude":2.0,"accuracy":8.0}.
     */
    public void appendLocation(StringBuilder b, Location l) {
        if (l == null) {
            b.append("{}");
            return;
        }

        b.append("{\"latitude\":");
        b.append(l.getLatitude());
        b.append(",\"longitude\":");
        b.append(l.getLongitude());
        if (l.hasAltitude()) {
            b.append(",\"altitude\":");
            b.append(l.getAltitude());
        }
        if (l.hasAccuracy()) {
            b.append(",\"accuracy\":");
            b.append(l.getAccuracy());
        }
        b.append("}");
    }

    /**
     * Wraps the system LocationManager. As an inner class it shares the outer lock, active flag
     * and listener.
     */
    public final class GpsLocator {
        public boolean disabled = false, running = false;
        public final LocationManager locationManager;

        public GpsLocator(Context context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(String provider) {
            synchronized (lock) {
                // With a null manager or tracking off, it returns null without asking the manager.
                if (locationManager == null || active == false)
                    return null;

                return locationManager.getLastKnownLocation(provider);
            }
        }

        /**
         * Unregisters the listener, swallowing any error, and clears active whatever the outcome.
         * It writes active without locking, so it is called under lock from the stop runnable.
         */
        public void stopUpdates() {
            try {
                locationManager.removeUpdates(listener);
                locationManager.removeUpdates(listener);
            }
            catch (Exception e) {
            }

            active = false;
        }

        /**
         * Requests network and then GPS updates with no minimum time or distance, each in its own
         * try so that one failing provider does not block the other. active becomes true even if
         * both requests fail, but stays false when disabled is set.
         */
        public void startUpdates() {
            running = true;

            if (disabled)
                return;

            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, listener);
            }
            catch (Exception e) {
            }

            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, listener);
            }
            catch (Exception e) {
            }

            active = true;
        }
    }

    /**
     * One table row: a request path, a raw resource id and the MIME type sent with it.
     */
    public final static class ResourceEntry {
        public String path, mimeType;
        public int resId;

        public ResourceEntry(String path, int resId, String mimeType) {
            this.path = path;
            this.resId = resId;
            this.mimeType = mimeType;
        }
    }

    /**
     * Reports the static instance's active flag, not the receiver's.
     */
    @Override
    public boolean isEnabled() {
        return instance.active;
    }

    /**
     * Maps true to setPort(1) and false to setPort(0), both on the static instance.
     */
    @Override
    public void setActive(boolean activate) {
        instance.setPort(activate ? 1 : 0);
    }
}

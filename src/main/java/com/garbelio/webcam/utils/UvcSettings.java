/*
 * Builds the settings model for a USB camera. The constructor reads the camera's configurations,
 * keeps those whose type is in fpsOptions, and turns them into a distinct list of sizes, largest
 * first. It then seeds the video and photo sizes, computes the fps cap and zoom levels, and builds
 * fieldTable, which maps each CameraParam to a SettingHandler. Every value lives in row 0 of
 * store, under the static column keys declared below. The handlers fill UI options, report current
 * values and apply new ones, and attach replays the stored values through them.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import androidx.navigation.s_2;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.pro.R;
import com.serenegiant.usb.Size;

import options.Choice;
import options.ChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public final class UvcSettings extends CameraSettings {
    public UsbCamera camera;

    public List<Size> supportedConfigs;
    public List<Size2> supportedSizes;

    public UvcSettings(UsbCamera camera, CameraSettings oldSettings) {
        // This runs before this.camera is assigned, so nothing it does can use the camera.
        toJsonTable();
        this.camera = camera;
        Log.i("UsbCam", "Getting supported modes");
        this.supportedConfigs = this.camera.cam.getSupportedConfigurations();

        for (Size camera_props : supportedConfigs)
            Log.i("UsbCam", camera_props.toString());

        // Keep only configurations whose type value is listed in fpsOptions
        List<Integer> supportedfps = Arrays.asList(fpsOptions);
        List<Size> sconfs = supportedConfigs;
        ArrayList<Size> filter2 = new ArrayList<>();
        for (int i = 0; i < sconfs.size(); i++)
            if (supportedfps.contains(sconfs.get(i).type))
                filter2.add(sconfs.get(i));
        List<Size> filter = filter2;

        // Sizes that are equal compare as 0, so several configurations with the same resolution
        // collapse into one entry. Sizes with equal area but different dimensions are both kept.
        TreeSet<Size2> res = new TreeSet<>(new AreaComparator());

        for (int i = 0; i < filter.size(); i++) {
            Size s = (Size) filter.get(i);
            if (!supportedfps.contains(s.type))
                continue;
            res.add(new Size2(s.width, s.height));
        }

        // Index 0 is the largest size, and it becomes the starting video and photo size. A camera
        // with no configuration of an accepted type is unsupported, which CameraFactory reports.
        supportedSizes = Arrays.asList(res.toArray(new Size2[res.size()]));
        if (supportedSizes.isEmpty())
            throw new UnsupportedOperationException("No supported USB camera format");
        store.set(0, videoSizeSetting, supportedSizes.get(0));
        store.set(0, photoSizeSetting, supportedSizes.get(0));

        // The cap is the largest 1e7 / frameInterval over all configurations, not only the filtered
        // ones, and it is never below 1. For example, 333333 gives 30 and 666666 gives 15.
        maxFps = 1;
        for (Size cfg : supportedConfigs)
            maxFps = Math.max(maxFps, (int) (1e7 / cfg.frameInterval));

        // Entry i holds the value i. An index passed to setZoom therefore reaches the camera as
        // the same number, and zoomBy moves one unit per step.
        zoomLevels = new ArrayList<>(101);
        for (int i = 0; i <= 100; i++)
            zoomLevels.add(i);

        // Only the video size is carried over from an earlier UvcSettings; the photo size stays at
        // the largest size. The carried value is not checked against the new supportedSizes.
        if (oldSettings != null
                && UvcSettings.class.isAssignableFrom(oldSettings.getClass())
                && oldSettings.store.rowCount() >= 1)
            store.set(0, videoSizeSetting, oldSettings.store.get(0, videoSizeSetting));
        // The zoom row is appended after the shared SETTINGS_TABLE rows. The VideoSize row then
        // gets flags 0 and this class's own handler in place of the shared one.
        fieldTable = ChoiceDialog.create(null, null, SETTINGS_TABLE.keys);
        fieldTable.add(SETTINGS_TABLE.data);
        fieldTable.add(new Object[]{SettingsKeys.CameraParam.Zoom, R.string.zoom, 0, new ZoomSetting()});
        int i = fieldTable.find(SettingsKeys.CameraParam.VideoSize, PARAM_LIST_KEY);
        fieldTable.set(i, FLAGS_SOURCE_KEY, 0);
        fieldTable.set(i, HANDLER_KEY, new VideoSizeSetting());

        // The antibanding row exists only when supportsProc(10) is true. Without it, attach finds
        // no handler for Antibanding and skips that setting.
        if (camera.cam.supportsProc(10)) {
            String[] antibandingValues = new String[]{"off", "50hz", "60hz", "auto"};
            ChoiceDialog.RowBuilder row = fieldTable.newRow();
            row.put(PARAM_LIST_KEY, SettingsKeys.CameraParam.Antibanding);
            row.put(ORDER_SOURCE_KEY, R.string.antibanding);
            row.put(FLAGS_SOURCE_KEY, 0);
            row.put(HANDLER_KEY, new SettingHandler() {
                        @Override
                        public void fillOptions(CameraSettings settings, Context ctx, Options o) {
                            o.entries = antibandingValues;
                            o.values = antibandingValues;
                            // Values and entries keep the raw strings; only the labels shown to
                            // the user are translated.
                            o.labels = CheatUtils.translateNames(ctx, R.array.antibanding_modes, antibandingValues).toArray(new String[0]);
                        }

                        @Override
                        public String currentValue(CameraSettings settings, Context context) {
                            int it = ((UvcSettings) settings).camera.cam.getPowerlineFrequency();
                            // The camera reports an index into antibandingValues: 0 is "off", 1 is
                            // "50hz", 2 is "60hz" and 3 is "auto". Any index of 4 or more is shown
                            // as "off".
                            return it >= antibandingValues.length ? "off" : antibandingValues[it];
                        }

                        @Override
                        public boolean setValue(CameraSettings settings, SettingsKeys.CameraParam key, String value) {
                            UvcSettings uvcs = (UvcSettings) settings;
                            UsbDevice d = uvcs.camera.cam.getDevice();
                            // This device is reported as applied without changing anything
                            if (d.getVendorId() == 0x058f && d.getProductId() == 0x3822)
                                return true;

                            // The position of the string is the value sent to the camera. For
                            // example, "60hz" sends 2 and stores "60hz". An unknown string changes
                            // nothing and returns false.
                            for (int ind = 0; ind < antibandingValues.length; ind++) {
                                if (antibandingValues[ind].equals(value)) {
                                    uvcs.camera.cam.setPowerlineFrequency(ind);
                                    store.set(0, antibandingSetting, antibandingValues[ind]);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
        }
    }

    @Override
    public void attach(CameraHandle handler) {
        // Only the params listed in settingDefinitions are replayed, and that table holds just
        // Antibanding. A stored "off" therefore calls setPowerlineFrequency(0), provided the
        // antibanding row exists.
        for (int i = 0; i < settingDefinitions.rowCount(); i++) {
            SettingsKeys.CameraParam k = (SettingsKeys.CameraParam) settingDefinitions.get(i, settingKeyClass);
            int ind = fieldTable.find(k, PARAM_LIST_KEY);
            if (ind >= 0) {
                SettingHandler h =
                        (SettingHandler) fieldTable.get(ind, HANDLER_KEY);
                h.setValue(this, k, store.get(0, settingDefinitions.get(i, settingValueClass)));
            }
        }
    }

    @Override
    public void initDefaults() {
        // Groups of four: param, store column, preference key and default. Both sizes default to
        // -1x-1, zoom to 100, antibanding to "off" and fps to 0.
        defaults.add(new Object[]{
                SettingsKeys.CameraParam.VideoSize, videoSizeSetting, Prefs.FrameKind.Video, new Size2(-1, -1),
                SettingsKeys.CameraParam.PhotoSize, photoSizeSetting, Prefs.FrameKind.Photo, new Size2(-1, -1),
                SettingsKeys.CameraParam.Zoom, zoomSetting, Prefs.IntPref.Zoom, 100,
                SettingsKeys.CameraParam.Antibanding, antibandingSetting, Prefs.PrefKey.Antibanding, "off",
                SettingsKeys.CameraParam.Fps, fpsSetting, Prefs.IntPref.Fps, 0});
    }

    @Override
    public Size2 getPhotoSize() {
        return store.get(0, photoSizeSetting);
    }

    @Override
    public Size2 getPreviewSize() {
        return store.get(0, videoSizeSetting);
    }

    public int maxFps;

    @Override
    public int getMaxFps() {
        // Scales frames per second by 1000, so 30 becomes 30000.
        return maxFps * 1000;
    }

    @Override
    public List<Integer> getFpsList() {
        // No fixed fps list is offered for USB cameras.
        return Arrays.asList();
    }

    @Override
    public List<Size2> getVideoSizes() {
        return supportedSizes;
    }

    @Override
    public List<Size2> getPreviewSizes() {
        return supportedSizes;
    }

    public ArrayList zoomLevels;

    @Override
    public int getZoom() {
        return store.get(0, zoomSetting);
    }

    @Override
    public void zoomBy(int delta) {
        // If the stored zoom is not in zoomLevels, nothing changes. Otherwise, zoom 40 with delta
        // 5 calls setZoom(45), and a result outside 0..100 is rejected there.
        int i = zoomLevels.indexOf(store.get(0, zoomSetting));
        if (i != -1)
            setZoom(i + delta);
    }

    @Override
    public boolean setZoom(int value) {
        // value is an index into zoomLevels, and the level found there is what reaches the camera
        // and the store.
        if (value < 0 || value >= zoomLevels.size())
            return false;
        int i = (int) zoomLevels.get(value);
        camera.cam.setZoom(i);
        store.set(0, zoomSetting, i);
        return true;
    }

    @Override
    public List<Integer> getZoomRatios() {
        return zoomLevels;
    }

    public static final class ZoomSetting extends SettingHandler {
        @Override
        public void fillOptions(CameraSettings settings,
                                Context context,
                                Options o) {
            // With one level or none, the options stay unset. Labels are the level divided by 100,
            // so 100 shows as "1.0" and 50 as "0.5".
            if (settings.getZoomLevels().size() > 1) {
                List<Integer> levels = settings.getZoomLevels();

                o.values = new String[levels.size()];
                o.labels = new String[levels.size()];
                o.entries = new String[levels.size()];

                for (int i = 0; i < levels.size(); i++) {
                    int it = levels.get(i);
                    o.values[i] = Integer.toString(it);
                    o.entries[i] = Integer.toString(i);
                    o.labels[i] = Double.toString(it / 100.0);
                }
            }
        }

        @Override
        public String currentValue(CameraSettings settings, Context context) {
            if (isUnavailable())
                return null;

            return Integer.toString(settings.getZoom());
        }

        @Override
        public boolean setValue(CameraSettings settings, SettingsKeys.CameraParam key, String value) {
            try {
                int zoom = Integer.parseInt(value);
                // Only 2 through 100 get through. Since each index holds its own number, setZoom
                // receives the same value as its index. Values of 0 or 1 and non-numbers return
                // false.
                if (zoom > 1 && zoom <= 100)
                    return settings.setZoom(zoom);
            } catch (NumberFormatException e) {
            }
            return false;
        }
    }

    /**
     * Only configurations whose type is one of these are offered as sizes.
     */
    public static final Integer[] fpsOptions = new Integer[]{4, 6};
    public static final Integer[] fpsOptionsReversed = new Integer[]{fpsOptions[1], fpsOptions[0]};

    public static final class VideoSizeSetting extends SettingHandler {
        @Override
        public void fillOptions(CameraSettings settings,
                                Context context,
                                Options o) {
            // Each size becomes a "WxH" string, used alike as value, label and entry, in
            // supportedSizes order, largest first.
            List<Size2> ss = settings.getPreviewSizes();

            String[] sz = new String[ss.size()];
            for (int i = 0; i < ss.size(); i++) {
                Size2 s = ss.get(i);
                sz[i] = s.width + "x" + s.height;
            }

            o.values = sz;
            o.labels = sz;
            o.entries = sz;
        }

        @Override
        public String currentValue(CameraSettings settings, Context context) {
            if (isUnavailable())
                return null;

            Size2 sz = settings.getVideoSize();
            return sz.width + "x" + sz.height;
        }

        @Override
        public boolean setValue(CameraSettings settings, SettingsKeys.CameraParam key, String value) {
            List<Size2> ss = settings.getPreviewSizes();

            // The given string is matched against the same "WxH" form, for example "1280x720". An
            // unknown size returns false and leaves the store unchanged.
            for (int i = 0; i < ss.size(); i++) {
                Size2 s = ss.get(i);
                String its = s.width + "x" + s.height;
                if (its.equals(value)) {
                    settings.store.set(0, videoSizeSetting, s);

                    // When a camera is bound, motion detection is inhibited and the preview is
                    // re-attached so that the new size is used.
                    if (settings.cameraRef != null) {
                        Interop.inhibitMotionDetection();
                        ((Rolling) settings.cameraRef).attachPreview();
                    }
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * These are column keys into store, and every instance shares them; the values are held per
     * store.
     */
    public static final SizeConverter videoSizeSetting = new SizeConverter();
    public static final SizeConverter photoSizeSetting = new SizeConverter();
    public static final Choice<Integer> zoomSetting = s_2.c();
    public static final Choice<String> antibandingSetting = s_2.e();
    public static final Choice<Integer> fpsSetting = s_2.c();

    // Largest area first
    public static final class AreaComparator implements Comparator {
        @Override
        public int compare(Object l, Object r) {
            Size2 left = (Size2) l;
            Size2 right = (Size2) r;
            if (left.equals(right))
                return 0;

            // For example, 1920x1080 gives 2073600 and 1280x720 gives 921600. The result is
            // negative, so the larger size sorts first.
            int ll = left.width * left.height;
            int lr = right.width * right.height;

            // For sizes with the same area but different dimensions, returning 1 keeps the TreeSet
            // from merging them.
            if (ll == lr)
                return 1;

            return lr - ll;
        }
    }

    public static Choice<SettingsKeys.CameraParam> settingKeyClass = new Choice<>(SettingsKeys.CameraParam.class);
    public static Choice<Choice<String>> settingValueClass = new Choice<>(Choice.class);
    /**
     * Pairs each param with the store column its value is read from. Antibanding is the only row,
     * so attach replays only antibanding.
     */
    public static ChoiceDialog settingDefinitions =
        ChoiceDialog.create(
            null,
            new Object[]{
                SettingsKeys.CameraParam.Antibanding, antibandingSetting
            },
            new Choice[]{
                settingKeyClass,
                settingValueClass
            });
}

/*
 * Opens a camera from an id string and hands the result to CameraCallback. It uses the old camera
 * API for "primary", "ffc" and "legacy|N", Camera2 for "C2|..." and UVC USB devices for
 * "usb|vid|pid[|num]". Settings objects are cached per camera in cameraList, cameraById and
 * usbCameras, so a reopen passes the earlier settings back and loadValues runs only on the first
 * open. A USB open without permission is asynchronous: it registers usbPermissionReceiver and
 * requests permission, and the receiver then calls connectUsbDevice, which uses the shared static
 * USBMonitor whose listener builds the UsbCamera. openCamera calls callback with no null check, so
 * callback must be set before any open.
 */
package com.garbelio.webcam.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidException;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.garbelio.webcam.pro.R;
import com.serenegiant.usb.USBMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

@TargetApi(14)
public final class CameraFactory {
    /**
     * Adding hashCode gives each factory its own broadcast action, so a receiver only reacts to
     * permission results requested by its own instance.
     */
    public final String permissionAction = "com.garbelio.USB_PERMISSION." + hashCode();
    /**
     * Column key in the dialog built by buildCameraOptions; it holds the id string that openCamera
     * accepts.
     */
    public static options.Choice<String> cameraIdKey = androidx.navigation.s_2.e();
    /**
     * Column key in the same dialog; it holds the label shown to the user.
     */
    public static options.Choice<String> cameraNameKey = androidx.navigation.s_2.e();

    public final Context context;
    /**
     * Set only on API 21 and above, where it holds the CameraManager; it stays null below that, so
     * every Camera2 path checks the SDK level before casting it.
     */
    public app.holder.ValueHolder cameraApi;
    /**
     * Created by registerUsbReceiver and passed to UsbManager.requestPermission, so the result
     * comes back to usbPermissionReceiver.
     */
    public PendingIntent permissionIntent;
    // Last attached USB camera within the app process.
    public static String lastUsbCameraId;
    /**
     * Guards against registering usbPermissionReceiver twice; the receiver clears it after it
     * unregisters itself.
     */
    public boolean receiverRegistered;
    /**
     * Old-API settings indexed by camera index; missing indexes are padded with null by
     * openCamera.
     */
    public ArrayList<CameraSettings> cameraList = new ArrayList<>();
    /**
     * Camera2 settings keyed by the real Camera2 id, after "C2|" is stripped and "0"/"1" are
     * remapped.
     */
    public ArrayMap<String, CameraSettings> cameraById = new ArrayMap<>();
    /**
     * Shared by every factory in the process; connectUsbDevice creates it once and reuses it.
     */
    public static USBMonitor usbMonitor;
    /**
     * Replaced on each connectUsbDevice call, so it holds the listener of the most recent connect.
     */
    public static USBMonitor.OnDeviceConnectListener usbConnectListener;
    /**
     * Instance reference to usbMonitor, used by the listener to unregister on detach or cancel.
     */
    public USBMonitor monitor;
    /**
     * USB settings keyed by the full id string given to connectUsbDevice.
     */
    public HashMap<String, CameraSettings> usbCameras = new HashMap<>();

    /**
     * A USB device attached earlier in this process wins over the PrimaryCamera preference.
     */
    public static String defaultCameraId() {
        return lastUsbCameraId != null ? lastUsbCameraId
                : Prefs.getString(Prefs.PrefKey.PrimaryCamera);
    }

    /**
     * Vendor and product ids are lower-case hex without padding and num is decimal, e.g. vid 4660,
     * pid 22136, num 0 gives "usb|1234|5678|0".
     */
    public static String usbCameraKey(int vid, int pid, int num) {
        return "usb|"+ Integer.toHexString(vid) + "|"
                + Integer.toHexString(pid) + "|" + Integer.toString(num);
    }

    /**
     * Receives the result of openCamera: exactly one opened handle or an error for most ids,
     * delivered later for USB devices that need permission.
     */
    public interface CameraCallback {
        void onCameraOpened(CameraHandle handle);
        void onError(Exception e);
    }

    /**
     * The view a camera asks to refresh after it fails (CamPreview); the camera casts it to the
     * view it needs.
     */
    public interface EmptyListener {
    }

    /**
     * Only the attach action is handled; it stores the device as num 0, so defaultCameraId opens
     * the first device with that vendor and product id.
     */
    public static void rememberAttachedUsb(Intent intent) {
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (null == extras) {
                return;
            }

            Object deviceExtra = extras.get(UsbManager.EXTRA_DEVICE);
            if(null != deviceExtra) {
                UsbDevice device = (UsbDevice) deviceExtra;
                lastUsbCameraId = usbCameraKey(device.getVendorId(), device.getProductId(), 0);
            }
        }
    }

    /**
     * Returns at once when both sizes are valid and fps is positive; otherwise a temporary factory
     * opens the default camera only to copy its video size, photo size and fps into preferences,
     * then releases the handle.
     */
    public static void initCameraSettings(Context context) {
        Size2 videoSize = Prefs.getSize(Prefs.FrameKind.Video);
        Size2 photoSize = Prefs.getSize(Prefs.FrameKind.Photo);
        int fps = Prefs.getInt(Prefs.IntPref.Fps);
        if(null != videoSize && null != photoSize && videoSize.isValid() && photoSize.isValid() && fps > 0) {
            return; // All set!
        }
        CameraFactory factory = new CameraFactory(context);
        factory.callback = new CameraCallback() {
            @Override
            public void onCameraOpened(CameraHandle handle) {
                Size2 videoSize = handle.getSettings().getVideoSize();
                Prefs.setSize(Prefs.FrameKind.Video, videoSize.width, videoSize.height);
                Size2 photoSize = handle.getSettings().getPhotoSize();
                Prefs.setSize(Prefs.FrameKind.Photo, photoSize.width, photoSize.height);
                int fps = handle.getSettings().getPreviewFps();
                Prefs.setInt(Prefs.IntPref.Fps, fps);
                handle.release();
            }

            @Override
            public void onError(Exception e) {
                android.util.Log.e("CameraFactory", "Cannot create camera", e);
            }
        };
        factory.openCamera(CameraFactory.defaultCameraId());
    }

    /**
     * cameraApi is filled only on API 21 and above; older devices can use only the old-API and USB
     * paths.
     */
    public CameraFactory(Context context) {
        this.context = context;
        if(Build.VERSION.SDK_INT >= 21) {
            cameraApi = new app.holder.ValueHolder(5);
            cameraApi.value = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    public CameraCallback callback;

    /**
     * Dispatches on the id prefix; unrecognised ids fall back to "primary", and a null id reports
     * an error without opening anything.
     */
    public void openCamera(String id) {
        if(null == id) {
            callback.onError(new IOException("Null camera specified"));
            return;
        }
        // "none" reports an error and then still opens "primary", so the callback can get onError
        // followed by onCameraOpened.
        if("none".equals(id)) {
            callback.onError(new IOException("No camera requested"));
            openCamera("primary");
        } else if("primary".equals(id) || "ffc".equals(id) || id.startsWith("legacy|")) {
            // "ffc" maps to index 1 and "primary" to 0; "legacy|3" gives 3, while "legacy|x" or a
            // bare "legacy|" keeps 0 because the parse failure is ignored.
            int index = "ffc".equals(id) ? 1 : 0;
            if(id.startsWith("legacy|")) {
                String[] parts = id.split("\\|");
                if(parts.length > 1) {
                    try {
                        index = Integer.parseInt(parts[1]);
                    } catch(NumberFormatException e) {
                    }
                }
            }
            // Checked before the handle is built so that loadValues runs only the first time this
            // index is seen.
            boolean isNew = null == getCameraByIndex(index);
            Camera1Source cam;
            try {
                 // Passing the cached settings (null on first open) lets the source reuse values
                 // from an earlier open of this index.
                 cam = new Camera1Source(index, getCameraByIndex(index));
            } catch(IOException e) {
                callback.onError(e);
                return;
            }
            android.hardware.Camera camera = cam.camera;
            Size2 videoSize  = Prefs.getSize(Prefs.FrameKind.Video);
            Size2 photoSize = Prefs.getSize(Prefs.FrameKind.Photo);
            int fps = Prefs.getInt(Prefs.IntPref.Fps);
            // Preferences missing or invalid are seeded from the camera's current parameters; the
            // frame rate is stored multiplied by 1000, e.g. 30 becomes 30000.
            if (videoSize == null || photoSize == null || !videoSize.isValid() || !photoSize.isValid() || fps <= 0) {
                android.hardware.Camera.Parameters params = camera.getParameters();
                if (null != params) {
                    if(videoSize == null || !videoSize.isValid()) {
                        android.hardware.Camera.Size v = params.getPreviewSize();
                        if(null != v) {
                            Prefs.setSize(Prefs.FrameKind.Video, v.width, v.height);
                        }
                    }
                    if(photoSize == null || !photoSize.isValid()) {
                        android.hardware.Camera.Size v = params.getPictureSize();
                        if(null != v) {
                            Prefs.setSize(Prefs.FrameKind.Photo, v.width, v.height);
                        }
                    }
                    if(fps <= 0) {
                        Prefs.setInt(Prefs.IntPref.Fps, params.getPreviewFrameRate() * 1000);
                    }
                }
            }

            CameraParameters settings = cam.settings;
            // Pads with nulls so set(index) is in range, e.g. an empty list and index 2 becomes
            // [null, null, settings].
            while(cameraList.size() <= index)
                cameraList.add(null);
            cameraList.set(index, settings);
            if(isNew) {
                getCameraByIndex(index).loadValues();
            }
            callback.onCameraOpened(cam);
        } else if(id.startsWith("C2|") && Build.VERSION.SDK_INT >= 21) {
            // "C2|0" becomes "0"; the remaining text is used as the Camera2 id.
            id = id.substring(3);
            boolean isNew = null == findCamera2(id);
            List<String> real_cams = listCamera2Ids();
            // Example: listed ids ["2","5"] map "0" to "2" and "1" to "5"; with one listed id "1"
            // falls back to "ffc", and with none "0" falls back to "primary".
            if("0".equals(id) || "1".equals(id)) {
                // Ids "0" and "1" that are not real Camera2 ids are mapped onto the listed ones
                boolean found = false;
                for(String real: real_cams) {
                    found = found || id.equals(real);
                }
                if(!found) {
                    if("0".equals(id) && real_cams.size() > 0 && real_cams.get(0) != null) {
                        id = real_cams.get(0);
                    } else if("1".equals(id) && real_cams.size() > 1 && real_cams.get(1) != null) {
                        id = real_cams.get(1);
                    } else if ("1".equals(id)) {
                        openCamera("ffc");
                        return;
                    } else {
                        openCamera("primary");
                        return;
                    }
                }
            }
            Camera2Source cam;
            try {
                // The SDK check in the branch condition ensures cameraApi holds the CameraManager
                // here.
                cam = new Camera2Source((CameraManager) cameraApi.value, id, findCamera2(id));
            } catch (IOException e) {
                callback.onError(e);
                return;
            }
            Camera2Parameters settings = cam.settings;
            // Stored under the possibly remapped id, so findCamera2 finds it on the next open of
            // the same real camera.
            cameraById.put(id, settings);
            if(isNew) {
                findCamera2(id).loadValues();
            }
            callback.onCameraOpened(cam);
        } else if(id.startsWith("usb|")) {
            UsbManager usbManager = null;
            try {
                Object o = context.getSystemService(Context.USB_SERVICE);
                if(null != o) {
                    usbManager = (UsbManager) o;
                }
            } catch(RuntimeException e) {
            }
            // Without a UsbManager no USB id can be opened, so the error is reported before
            // parsing the id.
            if(null == usbManager) {
                callback.onError(new IOException("No USB support for this Android"));
                return;
            }

            // "usb|1234|5678|1" splits into four parts: vendor 0x1234, product 0x5678, and the
            // second matching device.
            String[] parts = id.split("\\|");
            try {
                int vid = Integer.parseInt(parts[1], 16);
                int pid = Integer.parseInt(parts[2], 16);
                // The optional fourth part is the zero-based index among attached devices with the
                // same vendor and product id; a missing part means index 0.
                int num = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
                UsbDevice dev = null;
                // Only the three- and four-part forms are looked up; other lengths fall through to
                // the generic error below.
                if(parts.length == 3 || parts.length == 4) {
                    Collection<UsbDevice> if_set = usbManager.getDeviceList().values();
                    // Each matching device decrements num until it reaches 0, so num 1 skips the
                    // first match and picks the second in the order getDeviceList returns.
                    for (UsbDevice d : if_set) {
                        if ((d.getVendorId() == vid) && (d.getProductId() == pid)) {
                            if (0 == num) {
                                dev = d;
                                break;
                            }
                            num--;
                        }
                    }
                    if(null == dev) {
                        callback.onError(new IOException("UVC camera not present"));
                        return;
                    } else {
                        // With permission already granted the device is connected right away
                        // through USBMonitor.
                        if(usbManager.hasPermission(dev)) {
                            connectUsbDevice(context, dev, id);
                            return;
                        }
                        // The receiver must be registered first, because it creates the
                        // permissionIntent that requestPermission delivers to.
                        registerUsbReceiver();
                        usbManager.requestPermission(dev, permissionIntent);
                        // Will be asynchronous!
                        return;
                    }
                }
            } catch(NumberFormatException e) {
                callback.onError(e);
            }
            // Reached for ids with a part count other than three or four, and after a number parse
            // failure.
            callback.onError(new IOException("Something went wrong"));
        } else {
            openCamera("primary");
            return;
        }
    }

    /**
     * Captures id, cached settings and isNew in a new listener, then asks the shared monitor for
     * the device; onConnect later builds the camera and reports it through callback.
     */
    public void connectUsbDevice(Context context, UsbDevice dev, final String id) {
        // Earlier settings for this id are passed to the new UsbCamera so a reconnect keeps them;
        // loadValues runs only on the first connect.
        boolean isNew = !usbCameras.containsKey(id);
        CameraSettings settings = isNew ? null : usbCameras.get(id);
        usbConnectListener = new USBMonitor.OnDeviceConnectListener() {
            public UsbCamera camera;
            @Override
            public void onDettach(UsbDevice device) {
                android.util.Log.w("CameraFactory", "Detach USB");
                monitor.unregister();
                if(null != camera) {
                    camera.reportError(new UsbCamera.CameraException());
                }
            }

            @Override
            public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
                android.util.Log.w("CameraFactory", "Connect USB");
                try {
                    // The cached settings are passed in so a reconnect keeps earlier values; an
                    // unsupported device is reported as a camera error instead of throwing.
                    camera = new UsbCamera(ctrlBlock, settings);
                } catch(UnsupportedOperationException e) {
                    callback.onError(new UsbCamera.CameraException(e));
                    return;
                }
                CameraSettings cameraSettings = camera.settings;
                // Caching under id makes the next connect with the same id reuse these settings
                // and skip loadValues.
                usbCameras.put(id, cameraSettings);
                if(isNew)
                    cameraSettings.loadValues();
                callback.onCameraOpened(camera);
            }

            @Override
            public void onCancel(UsbDevice device) {
                android.util.Log.w("CameraFactory", "Cancel USB");
                monitor.unregister();
            }

            @Override
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                android.util.Log.w("CameraFactory", "Disconnect USB");
            }

            @Override
            public void onAttach(UsbDevice device) {
                android.util.Log.w("CameraFactory", "Attach USB");
            }
        };
        // The monitor is created only once with a forwarding listener; register must run before
        // requestPermission so that the connect events are delivered.
        if (usbMonitor == null)
            usbMonitor = new USBMonitor(context, new DeviceListenerForwarder());
        monitor = usbMonitor;
        usbMonitor.register();
        monitor.requestPermission(dev);
    }

    /**
     * Returns null for ids never opened, which openCamera reads as a first open.
     */
    public CameraSettings findCamera2(String id) {
        if (cameraById.containsKey(id)) {
            return cameraById.getOrDefault(id, null);
        }
        return null;
    }

    /**
     * Returns null past the end of the list and for padded slots, both treated as a first open.
     */
    public CameraSettings getCameraByIndex(int index) {
        if(index < cameraList.size()) {
            return cameraList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Keeps only Camera2 ids that have a stream configuration map and at least one YUV_420_888
     * output size; an id whose query fails is skipped, and a failed id list gives an empty result.
     */
    public List<String> listCamera2Ids() {
        List<String> cams = new ArrayList<>();
        String[] ids;
        try {
            ids = ((CameraManager) cameraApi.value).getCameraIdList();
        } catch(AndroidException e) {
            androidx.navigation.fragment.b_2.t(e);
            return cams;
        }
        for(String id: ids) {
            try {
                CameraCharacteristics characteristics = ((CameraManager) cameraApi.value).getCameraCharacteristics(id);
                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if(null == map) {
                    continue;
                }
                characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                if(!map.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
                    continue;
                }
                if(map.getOutputSizes(ImageFormat.YUV_420_888).length == 0) {
                    continue;
                }
                cams.add(id);
            } catch(AndroidException|RuntimeException e) {
                androidx.navigation.fragment.b_2.t(e);
            }
        }
        return cams;
    }

    /**
     * Runs only while FirstCameraRun is set and clears it at the end, so the preference rewrite
     * happens once.
     */
    public void migrateCameraSettings() {
        if(!Prefs.getBool(Prefs.BoolKey.FirstCameraRun))
            return;
        if(Build.VERSION.SDK_INT >= 21) {
            // Becomes true if any usable Camera2 camera reports a hardware level other than
            // legacy; cameras without a level are ignored.
            boolean hasHighGrade = false;
            for(String id: listCamera2Ids()) {
                try {
                    CameraCharacteristics characteristics = ((CameraManager) cameraApi.value).getCameraCharacteristics(id);
                    Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if(level != null) {
                        if(level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                            continue;
                        hasHighGrade = true;
                    }
                } catch(AndroidException e) {
                    e.printStackTrace();
                }
            }
            // Rewrites only when both preferences still hold "C2|0" and "C2|1", so a camera the
            // user picked is kept.
            if(!hasHighGrade && "C2|0".equals(Prefs.getString(Prefs.PrefKey.PrimaryCamera))
            && "C2|1".equals(Prefs.getString(Prefs.PrefKey.SecondaryCamera))) {
                // Only legacy-level Camera2 devices: use the old camera API instead.
                Prefs.setString(Prefs.PrefKey.PrimaryCamera, "primary");
                Prefs.setString(Prefs.PrefKey.SecondaryCamera, "ffc");
            }
        } else {
            // Camera2 is not available before API 21.
            Prefs.setString(Prefs.PrefKey.PrimaryCamera, "primary");
            Prefs.setString(Prefs.PrefKey.SecondaryCamera, "ffc");
        }
        Prefs.setBool(Prefs.BoolKey.FirstCameraRun, false);
    }

    /**
     * Rows come in this order: Camera2 cameras, old-API cameras, then USB devices; each row holds
     * an id that openCamera accepts and a label.
     */
    public options.ChoiceDialog buildCameraOptions() {
        options.ChoiceDialog ch = options.ChoiceDialog.create(context, new Object[0],
                new options.Choice[] { cameraIdKey, cameraNameKey });
        if(Build.VERSION.SDK_INT >= 21 && (null != (CameraManager) cameraApi.value)) {
            List<String> ids = listCamera2Ids();
            // Indexed by the LENS_FACING value (front 0, back 1, external 2); null or out-of-range
            // values are forced to external to keep the index in bounds.
            int cnt[] = new int[3]; // There are only three lens face options.
            for(String id: ids) {
                try {
                    CameraCharacteristics characteristics = ((CameraManager) cameraApi.value).getCameraCharacteristics(id);

                    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if(null == lensFacing) {
                        lensFacing = CameraMetadata.LENS_FACING_EXTERNAL;
                    }
                    if(lensFacing > CameraMetadata.LENS_FACING_EXTERNAL || lensFacing < 0) {
                        lensFacing = CameraMetadata.LENS_FACING_EXTERNAL;
                    }
                    String name = id;
                    if (lensFacing == CameraMetadata.LENS_FACING_FRONT) {
                        name = context.getString(R.string.front_camera);
                    } else if(lensFacing == CameraMetadata.LENS_FACING_BACK) {
                        name = context.getString(R.string.primary_camera);
                    } else if(lensFacing == CameraMetadata.LENS_FACING_EXTERNAL) {
                        name = context.getString(R.string.external_camera);
                    }
                    // The first camera of each facing keeps the plain label; later ones get a
                    // count, e.g. a second back camera is named with " 2" appended.
                    cnt[lensFacing]++;
                    if(cnt[lensFacing] != 1) {
                        name = name + " " + Integer.toString(cnt[lensFacing]);
                    }
                    options.ChoiceDialog.Builder b = ch.newRow();
                    b.set(cameraIdKey, "C2|" + id);
                    b.set(cameraNameKey,
                            context.getString(R.string.advanced_camera).replace("$CAM", name));
                } catch(AndroidException e) {
                    e.printStackTrace();
                }
            }
        }
        // Index 0 becomes "primary", 1 becomes "ffc", and from 2 on "legacy|i", matching the ids
        // openCamera parses.
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        for(int i = 0; i < numberOfCameras; ++i) {
            if(i == 0) {
                ch.addRow(new Object[]{"primary", context.getString(R.string.primary_camera)});
            } else if (i == 1) {
                ch.addRow(new Object[]{"ffc", context.getString(R.string.front_camera)});
            } else {
                ch.addRow(new Object[]{"legacy|" + Integer.toString(i),
                        context.getString(R.string.legacy_camera_number)
                                .replace("$N", Integer.toString(i))});
            }
        }
        UsbManager usbManager = null;
        try {
            Object o = context.getSystemService(Context.USB_SERVICE);
            if(null != o) {
                usbManager = (UsbManager)o;
            }
        } catch(RuntimeException e) {
        }
        if(usbManager == null)
            return ch;
        // Any failure while listing USB devices is logged and the dialog is returned without USB
        // rows.
        try { // Just in case
            HashMap<String, UsbDevice> list = usbManager.getDeviceList();
            HashMap<String, Integer> counts = new HashMap<>();
            for (String key : list.keySet()) {
                // Try to find USB camera by checking UVC class...
                UsbDevice dev = list.get(key);
                int klass = dev.getDeviceClass();
                // From API 28 on every USB device is listed, marked as unverified
                boolean unverified = Build.VERSION.SDK_INT >= 28;
                // Devices of class 239 with subclass 2 are listed on every level; from API 28 on,
                // all devices are listed instead.
                if (unverified || (klass == 239 && dev.getDeviceSubclass() == 2)) {
                    // Number devices sharing the same vendor and product id
                    String baseKey = usbCameraKey(dev.getVendorId(), dev.getProductId(), 0);
                    // The first device with a given vendor and product id gets 0 and the next gets
                    // 1, e.g. two identical cameras become "...|0" and "...|1".
                    int num = counts.containsKey(baseKey)
                            ? (1 + counts.get(baseKey)) : 0;
                    counts.put(baseKey, num);
                    String id = usbCameraKey(dev.getVendorId(), dev.getProductId(), num);
                    // Unverified devices get "(?)" appended after the product id in the label.
                    String name = context.getString(R.string.usb_camera_by)
                            .replace("$VENDOR", Integer.toHexString(dev.getVendorId()))
                            .replace("$PID",
                            Integer.toHexString(dev.getProductId())
                                    + (unverified ? "(?)" : ""));
                    ch.addRow(new Object[]{id, name});
                }
            }
        } catch(Exception e) {
            Log.e("CameraFactory", "Cannot get USB camera list", e);
        }
        return ch;
    }

    public interface EmptyCallback {
    }

    /**
     * Registers once per factory and creates the permission intent; FLAG_MUTABLE on API 31 and
     * above lets the system add the device and granted extras to the broadcast.
     */
    public void registerUsbReceiver() {
        if(!receiverRegistered && null != context) {
            Intent intent = new Intent(permissionAction);
            permissionIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter filter = new IntentFilter(permissionAction);
            context.registerReceiver(usbPermissionReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Handles only this factory's action: on a grant it connects the device under the id
     * "override", otherwise it reports a cancellation error. It then unregisters itself, so each
     * permission request needs a new registration.
     */
    public final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (permissionAction.equals(action)) {
                synchronized (CameraFactory.this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(null != device) {
                            connectUsbDevice(context, device, "override");
                        }
                    } else {
                        callback.onError(new IOException("Cancelled by user"));
                    }
                }
                if(receiverRegistered) {
                    CameraFactory.this.context.unregisterReceiver(usbPermissionReceiver);
                    receiverRegistered = false;
                }
            }
        }
    };
}

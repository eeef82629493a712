/*
 * Turns dispatcher control calls into numbered messages for the CameraThread held in core, and
 * answers read requests with JSON built on that thread. Writes go either straight to sendMessage
 * or through invokeAsync. Reads use invokeSync, which queues a QueryCallback and blocks on a latch
 * until the camera thread runs or stops it; when no result arrives, the reply falls back to
 * DeviceInfo JSON or "[]". The constructor leaves core null, so it must be assigned before any
 * method that uses it. The static battery counters are shared by all instances and read by
 * getFrame.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.garbelio.webcam.CameraThread;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.DeviceInfo;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.SettingNames;
import com.garbelio.webcam.utils.WakeLockManager;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import options.ChoiceDialog;

import org.json.JSONException;
import org.json.JSONObject;

import webcam.dispatch.MediaDispatcher;
import webcam.dispatch.ModuleType;

public final class ControlEndpoint extends MediaDispatcher {
    /**
     * A bit set decoded in getFrame: 1 means ac, 2 usb and 4 wireless.
     */
    public static AtomicInteger chargeSource = new AtomicInteger(0);
    public static AtomicInteger batteryLevel = new AtomicInteger(100);
    public static AtomicInteger batteryScale = new AtomicInteger(100);
    /**
     * getFrame divides temperature by 10 and voltage by 1000, so the initial -9999 reports as
     * -999.9 until the value is updated.
     */
    public static AtomicInteger batteryTemperature = new AtomicInteger(-9999);
    public static AtomicInteger batteryVoltage = new AtomicInteger(0);
    public Context context;
    public CameraThread core;
    public DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Evaluated on the camera thread against that thread's CameraSettings.
     */
    public interface Query<T> {
        T evaluate(CameraSettings cameraSettings);
    }

    /**
     * done is set before the query is evaluated, so an exception during evaluation leaves done
     * true and value null.
     */
    public static final class Holder<T> {
        public boolean done;
        public T value;
    }

    public ControlEndpoint(Context context) {
        super(1);
        this.context = context;
    }

    public final void attachPreview(SurfaceHolder surfaceHolder) {
        CameraThread cameraThread = this.core;
        // Clears busy before the restart; stopVideo is what sets it.
        cameraThread.busy = false;
        cameraThread.restart(surfaceHolder, null);
    }

    @Override
    public final void bindName(int i, String str) {
        SettingsKeys.CameraParam cameraParam = SettingNames.idToSetting.get(i);
        if (cameraParam == null) {
            return;
        }
        setSetting(cameraParam, str);
    }

    @Override
    public final void enable(int i) {
        // Only 1 selects message 11; any other value sends message 3.
        int i2 = i != 1 ? 0 : 1;
        this.core.sendMessage(i2 != 0 ? 11 : 3, null);
        WakeLockManager.onUserActivity();
    }

    @Override
    public final void setVolume(int i) {
        this.core.sendMessage(14, Integer.valueOf(i));
    }

    @Override
    public final void resetSensor() {
    }

    @Override
    public final void initialize() {
        // Sends the same message as setVolume(0).
        this.core.sendMessage(14, 0);
    }

    @Override
    public final void setMode(int i) {
        CameraThread cameraThread = this.core;
        boolean z = i == 1;
        // Holding flagLock keeps the static recording flag and the recording setting in step. The
        // change is also queued to the camera thread as message 19.
        synchronized (CameraThread.flagLock) {
            CameraThread.videoRecording = z;
            if (z) {
                WakeLockManager.onUserActivity();
            }
            cameraThread.settings.recording.active = z;
            cameraThread.sendMessage(19, new CameraThread.SettingChange(SettingsKeys.CameraParam.VideoRecording, z ? "on" : "off"));
        }
    }

    @Override
    public final void setGain(int i) {
        CameraThread cameraThread = this.core;
        boolean z = i == 1;
        synchronized (CameraThread.flagLock) {
            if (z) {
                WakeLockManager.onUserActivity();
            }
            // Unlike setMode, this writes straight into the camera thread's settings instead of
            // queueing a message.
            SettingsKeys.CameraParam cameraParam = SettingsKeys.CameraParam.ZentarixActive;
            String str = z ? "on" : "off";
            CameraSettings cameraSettings = cameraThread.settings;
            cameraSettings.setValue(cameraParam, str);
        }
    }

    @Override
    public final ByteBuffer getInfo() {
        Object stopLock = CameraThread.stopLock;
        // Always answers with a 4-byte buffer holding 25.
        return Interop.prepareBuffer(4).putInt(25);
    }

    @Override
    public final ByteBuffer getFrame() {
        VideoStorageBridge videoStorageBridge = (VideoStorageBridge) Interop.getEndpoint(ModuleType.Storage);
        String str = "";
        // The device info fragment is produced only when a storage endpoint is registered;
        // otherwise the reply is an empty length-prefixed string.
        if (videoStorageBridge != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                // A failure here only leaves out freeSpaceBytes; the remaining fields are still
                // added.
                jSONObject.put("freeSpaceBytes", Long.toString(videoStorageBridge.getFreeSpace()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jSONObject.put("userSuppliedId", Prefs.getString(Prefs.PrefKey.UserSuppliedId));
                int scale = batteryScale.get();
                // A zero scale is replaced by 1 so the division stays defined. For example, level
                // 50 with scale 200 gives 25.0 percent.
                int i = scale == 0 ? 1 : scale;
                jSONObject.put("batteryPercent", batteryLevel.get() * 100.0f / i);
                jSONObject.put("batteryVoltage", batteryVoltage.get() / 1000.0f);
                jSONObject.put("batteryTemperatureC", batteryTemperature.get() / 10.0f);
                // Known bits become names and unknown bits are appended as a number. For example,
                // flags 3 gives "|ac|usb", which becomes "ac|usb"; flags 9 gives "ac|8"; flags 0
                // gives "".
                int flags = chargeSource.get();
                if ((flags & 1) != 0) {
                    flags &= ~1;
                    str = "|ac";
                }
                if ((flags & 2) != 0) {
                    flags &= ~2;
                    str = str + "|usb";
                }
                if ((flags & 4) != 0) {
                    flags &= ~4;
                    str = str + "|wireless";
                }
                if (flags != 0) {
                    str = str + "|" + flags;
                }
                jSONObject.put("batteryCharging", str.startsWith("|") ? str.substring(1) : str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns a fragment that starts with a comma rather than a complete JSON document.
            return encodeLengthPrefixedString(", \"deviceInfo\": " + jSONObject.toString());
        }
        return encodeLengthPrefixedString("");
    }

    @Override
    public final void setBrightness(int i) {
        boolean z = i == 1;
        synchronized (CameraThread.flagLock) {
            CameraThread.streamingActive = z;
            if (z) {
                WakeLockManager.onUserActivity();
            }
        }
    }

    public final void setSecondaryCamera(boolean z) {
        // Sends message 22. true selects the default camera id and false the SecondaryCamera
        // preference.
        this.core.sendMessage(22, z ? CameraFactory.defaultCameraId() : Prefs.getString(Prefs.PrefKey.SecondaryCamera));
    }

    @Override
    public final void setSpeed(int i) {
        boolean z = i == 1;
        synchronized (CameraThread.flagLock) {
            CameraThread.timelapseActive = z;
            if (z) {
                WakeLockManager.onUserActivity();
            }
        }
    }

    @Override
    public final void selectSource(int i) {
        this.core.sendMessage(15, Integer.valueOf(i));
    }

    public final void setSetting(SettingsKeys.CameraParam cameraParam, String str) {
        CameraThread.SettingChange settingChange = new CameraThread.SettingChange(cameraParam, str);
        // Going through invokeAsync means that if the camera thread is stopping, the change is
        // applied to deviceInfo instead.
        invokeAsync(new ControlEndpoint$InvokeCallback(this, settingChange));
    }

    public final void startPreview(SurfaceHolder surfaceHolder) {
        CameraThread cameraThread = this.core;
        cameraThread.busy = false;
        // Message 7 carries only the surface holder; task and listener stay null.
        CameraThread.PreviewRequest previewRequest = new CameraThread.PreviewRequest();
        previewRequest.task = null;
        previewRequest.listener = null;
        previewRequest.holder = surfaceHolder;
        cameraThread.sendMessage(7, previewRequest);
    }

    /**
     * Calls startTask to get the task's Stoppable. If the camera thread is stopping, it stops the
     * task at once and returns false. Otherwise it records the Stoppable in pendingTasks, sends
     * message 77 and returns true.
     */
    public final boolean invokeAsync(CameraThread.CameraTask cameraTask) {
        CameraThread cameraThread = this.core;
        CameraThread.PendingTask pendingTask = new CameraThread.PendingTask(cameraTask);
        if (!pendingTask.done) {
            pendingTask.stoppable = cameraTask.startTask();
            pendingTask.done = true;
        }
        CameraThread.Stoppable stoppable = pendingTask.stoppable;
        if (CameraThread.stopping) {
            Log.d("IPWebcam", "Invoke while stopping");
            if (stoppable != null) {
                stoppable.stop();
            }
            return false;
        }
        if (stoppable != null) {
            try {
                // If put is interrupted, the Stoppable is not recorded, but message 77 is still
                // sent.
                cameraThread.pendingTasks.put(stoppable);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cameraThread.sendMessage(77, pendingTask);
        return true;
    }

    /**
     * Blocks the caller until the query's latch is counted down, either by run or by the premature
     * stop. Returns null when invokeAsync refuses the task, when the task was stopped before
     * running, or when evaluation threw or returned null.
     */
    public final Object invokeSync(Query query) {
        Holder holder = new Holder();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (invokeAsync(new QueryCallback(holder, query, countDownLatch))) {
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // done being false means only the stop path released the latch, so no value exists.
            if (holder.done) {
                return holder.value;
            }
        }
        return null;
    }

    @Override
    public final ByteBuffer getStatus() {
        String str = (String) invokeSync(new Query<String>() {
            @Override
            public final String evaluate(CameraSettings cameraSettings) {
                return cameraSettings.getStatusJson(ControlEndpoint.this.context);
            }
        });
        // Falls back to the DeviceInfo status and then to "[]", so the reply always carries some
        // JSON.
        if (str == null) {
            str = this.deviceInfo.getStatusJson(this.context);
            if (str == null) {
                str = "[]";
            }
        }
        ByteBuffer encodeString = Interop.encodeString(str);
        // Layout: a 4-byte length that counts the text plus a trailing zero byte, then the text,
        // then the zero. For example, "[]" gives length 3 in a 7-byte buffer.
        return Interop.prepareBuffer(encodeString.limit() + 4 + 1).putInt(encodeString.limit() + 1).put(encodeString).put((byte) 0);
    }

    @Override
    public final ByteBuffer getSnapshot() {
        String str = (String) invokeSync(new Query<String>() {
            @Override
            public final String evaluate(CameraSettings cameraSettings) {
                return cameraSettings.getSnapshotJson(ControlEndpoint.this.context);
            }
        });
        if (str == null) {
            str = this.deviceInfo.getSnapshotJson(this.context);
            if (str == null) {
                str = "[]";
            }
        }
        ByteBuffer encodeString = Interop.encodeString(str);
        return Interop.prepareBuffer(encodeString.limit() + 4 + 1).putInt(encodeString.limit() + 1).put(encodeString).put((byte) 0);
    }

    @Override
    public final void sendCommand(int i, int i2) {
        // A nonzero second argument always sends message 18. Otherwise, 1 sends 5 and any other
        // value sends 6.
        if (i2 != 0) {
            this.core.sendMessage(18, null);
        } else {
            this.core.sendMessage(i == 1 ? 5 : 6, null);
        }
        WakeLockManager.onUserActivity();
    }

    public final void stopVideo() {
        CameraThread cameraThread = this.core;
        if (cameraThread != null) {
            cameraThread.sendMessage(4, null);
            // busy is set after the stop message is queued; attachPreview and startPreview clear
            // it.
            this.core.busy = true;
        }
    }

    @Override
    public final ByteBuffer getThumbnail(int i) {
        ByteBuffer encodeString = Interop.encodeString(getSettingsJson(i));
        return Interop.prepareBuffer(encodeString.limit() + 4 + 1).putInt(encodeString.limit() + 1).put(encodeString).put((byte) 0);
    }

    /**
     * Builds a fragment without outer braces: "curvals":{...}, followed by ,"avail":{...} only
     * when i is 1. For example, "curvals":{"a":"b"},"avail":{"x":["1","2"]}.
     */
    public final String getSettingsJson(final int i) {
        StringBuilder sb = (StringBuilder) invokeSync(new Query<StringBuilder>() {
            @Override
            public final StringBuilder evaluate(CameraSettings cameraSettings) {
                StringBuilder sb2;
                StringBuilder sb3 = new StringBuilder();
                Context context = ControlEndpoint.this.context;
                boolean z = i == 1;
                boolean z2 = false;
                // With AudioMode 2, the avail part is written as an empty object, ,"avail":{}.
                if (Prefs.getInt(Prefs.IntPref.AudioMode) == 2) {
                    z2 = true;
                }
                sb3.append("\"curvals\":{");
                boolean z3 = true;
                for (int i2 = 0; i2 < cameraSettings.values.size(); i2++) {
                    String g = cameraSettings.formatValue(context, (SettingsKeys.CameraParam) cameraSettings.values.get(i2, CameraSettings.PARAM));
                    // Settings whose formatted value is null are skipped. z3 marks the first
                    // written entry so commas go only between entries.
                    if (g != null) {
                        if (!z3) {
                            sb3.append(",");
                        }
                        sb3.append("\"" + SettingNames.nameOf((SettingsKeys.CameraParam) cameraSettings.values.get(i2, CameraSettings.PARAM)) + "\":");
                        sb3.append('\"');
                        sb3.append(g);
                        sb3.append('\"');
                        z3 = false;
                    }
                }
                sb3.append("}");
                if (z) {
                    sb3.append(",\"avail\":{");
                    if (!z2) {
                        ChoiceDialog available = cameraSettings.getAvailableSettings(context);
                        boolean z4 = true;
                        for (int i3 = 0; i3 < available.size(); i3++) {
                            // Entries carrying the hidden flag are skipped, and so are entries
                            // without a choice list.
                            if ((((Integer) available.get(i3, CameraSettings.FLAGS)).intValue() & CameraSettings.HIDDEN_FLAG) == 0) {
                                ChoiceDialog choices = (ChoiceDialog) available.get(i3, CameraSettings.CHOICES);
                                if (choices != null) {
                                    if (!z4) {
                                        sb3.append(',');
                                    }
                                    sb3.append("\"" + ((String) available.get(i3, CameraSettings.NAME)) + "\":[");
                                    boolean z5 = true;
                                    for (int i4 = 0; i4 < choices.size(); i4++) {
                                        if (!z5) {
                                            sb3.append(',');
                                        }
                                        sb3.append("\"" + ((String) choices.get(i4, CameraSettings.VALUE)) + "\"");
                                        z5 = false;
                                    }
                                    z4 = false;
                                    sb3.append("]");
                                }
                            }
                        }
                    }
                    sb3.append("}");
                    sb2 = sb3;
                } else {
                    sb2 = sb3;
                }
                return sb2;
            }
        });
        // A failed or stopped query yields an empty string rather than null.
        return (sb == null ? new StringBuilder() : sb).toString();
    }

    @Override
    public final void setLabel(int i, String str) {
        // i equal to 1 sends message 10 and any other value sends 9; both carry i and the text.
        this.core.sendMessage(i == 1 ? 10 : 9, new CameraThread.PhotoSettings(i, str));
        WakeLockManager.onUserActivity();
    }
}

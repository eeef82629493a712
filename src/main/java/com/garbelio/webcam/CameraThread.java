/*
 * Runs one camera by posting numbered Message objects to MessageHandler, either through a Handler
 * or directly on the caller's thread when no Handler is set. Start (7), stop (4), restart (8),
 * camera kind (22) and storage reset (13) run at once. Other messages are copied into
 * pendingMessages and replayed only when a later message finds a camera present and cameraStarted
 * false. Each preview frame goes to frameListener, which throttles by the Fps preference, keeps
 * the wake lock alive while timelapse, recording, streaming or a stall is flagged, fans out to
 * previewCallbacks and hands a pending photo request to PhotoCallback. Static flags are read under
 * flagLock, photoRequest is guarded by photoLock, and timeoutToken ties each periodic timeout
 * check to the start or stop that scheduled it.
 */
package com.garbelio.webcam;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import com.garbelio.webcam.SettingsKeys.CameraParam;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.DebugLog;
import com.garbelio.webcam.utils.FinishListener;
import com.garbelio.webcam.utils.Listener;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Size2;
import com.garbelio.webcam.utils.WakeLockManager;
import options.ChoiceDialog;

public final class CameraThread {
    public static boolean videoRecording;
    public static boolean streamingActive;
    public static boolean previewStalled;
    public static boolean stopping;
    /**
     * Time of the latest frame, start or stop, from SystemClock.elapsedRealtime in milliseconds;
     * the timeout check (message 24) measures idleness against it.
     */
    public static long lastActivity = 0;
    public static long lastFrame;
    /**
     * The frame listener throttles only when the Fps preference is below this value; at or above
     * it every frame is forwarded.
     */
    public static int maxFps=25;
    /**
     * Highest rate seen, taken from the tracker's value divided by 100; nothing in this class
     * lowers it.
     */
    public static int peakFps=25;
    public static boolean timelapseActive;
    /**
     * Notified after a stop releases a camera, so a thread waiting on it can proceed once the
     * device is free.
     */
    public static final Object stopLock = new Object();
    public static final Object flagLock = new Object();
    /**
     * Replaced by every start and stop, so a timeout message carrying an older object is
     * discarded.
     */
    public static Object timeoutToken = new Object();

    /**
     * When null, dispatch runs each message synchronously on the calling thread and ignores any
     * delay.
     */
    public Handler handler;
    public CameraHandle camera;
    public CameraSettings settings;
    public Size2 previewSize;
    public String cameraKind = "primary";
    // Set while a camera is being opened
    public static boolean cameraStarted = false;
    // Camera state the running screen resets when it starts.
    public static boolean cameraOpened, cameraFailed;
    // Whether the running screen shows the video preview.
    public static boolean videoPreviewActive;
    /**
     * When set, the next deferred message clears it and posts a restart unless busy is true.
     */
    public boolean restartPending = false;
    public boolean busy = false;
    public ArrayList<Listener> previewCallbacks;
    public PhotoSettings photoRequest = null;
    /**
     * Stoppables that stop() drains; a start replaces the queue with one sized by the Threads
     * preference, which must be positive or the queue constructor throws.
     */
    public ArrayBlockingQueue<Stoppable> pendingTasks = new ArrayBlockingQueue<>(400);
    public PhotoCallback photoCallback = new PhotoCallback();
    public FrameRateTracker previewFps = new FrameRateTracker();
    public FrameRateTracker photoFps = new FrameRateTracker();

    /**
     * Earliest elapsedRealtime at which a throttled frame is forwarded again.
     */
    public long nextFrameTime = 0;

    public final Object photoLock = new Object();

    public final FinishListener frameListener = new FinishListener() {

        private int fpsTarget;

        @Override
        public void onFinished() {
            // Reloaded on each finish so that a changed preference takes effect on the next frames
            // without a restart.
            fpsTarget = Prefs.getInt(Prefs.IntPref.Fps);
            Prefs.getBool(Prefs.BoolKey.MotionDetect);
        }

        @Override
        public void setSizeListener(CameraHandle.FrameWriter frame) {
            boolean srv;
            // Both stamps are refreshed for every frame, including skipped ones, so the timeout
            // check sees the camera as alive.
            lastFrame = lastActivity = SystemClock.elapsedRealtime();
            synchronized (flagLock) {
                srv = timelapseActive || videoRecording || streamingActive;
            }
            if (srv)
                WakeLockManager.onUserActivity();
            // A stalled preview forces this frame to be forwarded even when no consumer flag is
            // set.
            synchronized (flagLock) {
                if (previewStalled) {
                    WakeLockManager.onUserActivity();
                    srv = true;
                }
            }
            long t = SystemClock.elapsedRealtime();
            // Throttling only applies when a positive target lies below maxFps; otherwise the
            // frame is only timed.
            if (fpsTarget>0) {
                if (fpsTarget<maxFps) {
                    if (nextFrameTime<t) {
                        previewFps.recordFrameWithStats(t);
                        photoFps.recordFrameWithStats(t);
                        // Jitter of the last three intervals shortens the wait, and a gap between
                        // target and measured rate shortens it further. For example, with
                        // fpsTarget 10, measured 2500, jitter 20 and t 5000: extraDelay = 20 +
                        // 100000/2490 = 60, so nextFrameTime = 5000 + 100000 - 60 = 104940.
                        long extraDelay = (previewFps.maxInterval - previewFps.minInterval);
                        if (fpsTarget!=previewFps.fps)
                            extraDelay+=100000L/Math.abs(fpsTarget-previewFps.fps);
                        if (fpsTarget==0)
                            fpsTarget=9999;
                        nextFrameTime=t+1000000/fpsTarget-extraDelay;
                    } else {
                        previewFps.recordFrame(t);
                        Log.v("IPWebcam","Next frame is in future. Ignoring.");
                        srv = false;
                    }
                } else {
                    previewFps.recordFrame(t);
                }
            } else {
                previewFps.recordFrame(t);
            }
            peakFps=Math.max(peakFps,(int)(previewFps.fps/100L));
            if (srv) {
                // Returning here also skips the photo hand-off below, so a pending photo request
                // waits for the next non-null frame.
                if (frame == null) {
                    Log.wtf("IPW", "Frame is null!");
                    return;
                }
                frame.setFrameSize(previewSize.width,previewSize.height);
                for (Listener cb : previewCallbacks)
                    cb.onEvent();
            } else DebugLog.log("Skipping");
            // The request is moved, not copied, and cleared under the lock, so each photo request
            // reaches photoCallback exactly once.
            synchronized (photoLock) {
                if (photoRequest!=null) {
                    photoCallback.photoSettings = photoRequest;
                    photoRequest = null;
                    Log.v("CameraThread", "Set photo preview callback");
                    CameraSettings.finish(camera, photoCallback);
                }
            }
        }
    };

    public MessageHandler messageHandler = new MessageHandler();
    // What a Handler on the camera thread dispatches messages to.
    public final Handler.Callback callback = messageHandler;
    public StateListener listener = null;
    /**
     * Copies of deferred messages, replayed first-in first-out by handleMessage.
     */
    public ArrayDeque pendingMessages = new ArrayDeque<>();
    public CameraFactory cameraDevice;

    public CameraThread(Context ctx) {
        previewCallbacks = new ArrayList<>();
        cameraDevice = new CameraFactory(ctx);
    }

    public final void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj  = obj;
        dispatch(msg,0);
    }

    /**
     * A delay is honoured only through the Handler; without one even a delayed message such as the
     * timeout check runs at once.
     */
    public final void dispatch(Message msg,int delay) {
        if (handler!=null)
            if (delay>0)
                handler.sendMessageDelayed(msg, delay);
            else
                handler.sendMessage(msg);
        else
            messageHandler.handleMessage(msg);
    }

    /**
     * Posts message 8 with no task; null holder and listener make the start path keep the ones it
     * already holds.
     */
    public final void restart(SurfaceHolder h,CameraFactory.EmptyListener listener) {
        PreviewRequest r = new PreviewRequest();
        r.task=null;
        r.listener=listener;
        r.holder=h;
        sendMessage(8, r);
    }

    /**
     * Posts message 12; the task runs only if a camera is open when the message is processed.
     */
    public final void startPreview(SurfaceHolder h,CameraTask t,CameraFactory.EmptyListener listener) {
        PreviewRequest r = new PreviewRequest();
        r.task=t;
        r.listener=listener;
        r.holder = h;
        sendMessage(12,r);
    }

    /**
     * Stops all pending tasks.
     */
    public final void stopTasks() {
        // The flag is raised before draining so code polling it can tell that a stop is under way.
        stopping = true;
        if (pendingTasks == null) return;
        // size() is checked before each take(), so take() is reached only while an element is
        // queued.
        while (pendingTasks.size() != 0) {
            try {
                pendingTasks.take().stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any field may be null; message 12 keeps the previously stored listener or holder for a null
     * field.
     */
    public static final class PreviewRequest {
        public CameraTask task;
        public CameraFactory.EmptyListener listener;
        public SurfaceHolder holder;
    }

    /**
     * Message 77 calls run with the current settings, then calls startTask once and drops the
     * returned Stoppable from pendingTasks.
     */
    public interface CameraTask {
        Stoppable startTask();
        void run(CameraSettings ps);
    }

    public static final class PhotoSettings {
        public String savedFlashMode;
        public final boolean needsFocus;
        public String tempFlashMode;

        public PhotoSettings(int focusMode, String flashMode) {
            // Only focus mode 1 requests an autofocus pass before the picture.
            needsFocus = focusMode == 1;
            tempFlashMode = flashMode;
        }
    }

    /**
     * Per-photo state machine driven by preview frames: skip warm-up frames, optionally autofocus,
     * then set the temporary flash mode and take the picture.
     */
    public final class PhotoCallback implements FinishListener {
        public final CameraThread thread = CameraThread.this;
        public int frameCount;
        public PhotoSettings photoSettings;
        public boolean takePhoto=false,waitingFocus=false;
        // Number of preview frames to let pass before focusing or taking the picture
        public int warmupFrames;

        public PhotoCallback() {
            warmupFrames=Prefs.getInt(Prefs.IntPref.PhotoSkip);
            // Clamped to at least one, so at least one frame always passes before focusing or
            // shooting.
            if (warmupFrames < 1) warmupFrames = 1;
        }

        @Override
        public void onFinished() {
            Log.v("CameraThread", "Binding photo previewCallback");
            frameCount = 0;
            takePhoto=false;
            waitingFocus=false;
            warmupFrames=Prefs.getInt(Prefs.IntPref.PhotoSkip);
            if (warmupFrames < 1) warmupFrames = 1;
            // Without camera settings no flash change is possible, so both flash fields are
            // cleared.
            if (settings==null) {
                photoSettings.tempFlashMode=null;
                photoSettings.savedFlashMode=null;
            } else {
                Log.v("CameraThread", "Finding temp flash mode");
                ChoiceDialog choices = settings.buildOption(App.context, CameraParam.FlashMode);
                // The temporary flash mode is kept only when it appears among the camera's flash
                // choices, and the current flash value is then saved in savedFlashMode.
                if (choices != null && choices.indexOf(photoSettings.tempFlashMode, CameraSettings.OPTION_VALUES_KEY) != -1) {
                    photoSettings.savedFlashMode = settings.getDisplayValue(App.context, CameraParam.FlashMode);
                } else {
                    photoSettings.tempFlashMode = null;
                    photoSettings.savedFlashMode = null;
                }
                Log.v("CameraThread", "Found temp flash mode");
            }
        }

        @Override
        public void setSizeListener(CameraHandle.FrameWriter frame) {
            lastFrame = lastActivity = SystemClock.elapsedRealtime();
            Log.v("CameraThread", "Photo preview frame captured");
            WakeLockManager.onUserActivity();
            // The preview callback is removed first so later frames cannot trigger a second
            // capture.
            if (takePhoto) {
                Log.v("CameraThread", "Set null preview callback");
                camera.setPreviewCallback(null);
                if (photoSettings.tempFlashMode != null) {
                    Log.v("CameraThread", "Setting temp flashmode");
                    settings.applyValue(CameraParam.FlashMode, photoSettings.tempFlashMode);
                    settings.attach(camera);
                }
                Log.v("CameraThread", "Taking picture");
                // This is the package-level PhotoCallback class, not this inner class; it receives
                // this instance.
                camera.takePicture(new com.garbelio.webcam.PhotoCallback(this));
            }
            else if (waitingFocus) {
                // Give up waiting for focus after 100 frames
                if ((++frameCount)>100) takePhoto=true;
            }
            else {
                // With PhotoSkip 3, frames one to three count down, frame four starts autofocus or
                // sets takePhoto, and the frame after that takes the picture when no focus is
                // needed.
                if (warmupFrames>0)
                    --warmupFrames;
                else if (photoSettings.needsFocus) {
                    settings.flags.focusHoming = true;
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.FocusHoming);
                    camera.autoFocus(new AutoFocusHomingCallback(this));
                    waitingFocus=true;
                }
                else takePhoto=true;
            }
        }
    }

    /**
     * Keeps the last four frame timestamps; fps is scaled by 100.
     */
    public final class FrameRateTracker {
        /**
         * Intervals and the rate derive from timestamps; fps is 400000 divided by the span of four
         * intervals in milliseconds.
         */
        public long maxInterval,minInterval,fps;
        public long[] timestamps = new long[4];
        public int index=0;

        /**
         * The loop cancels term by term, so sum equals t minus the oldest stored stamp. With
         * frames 40 ms apart, sum is 160 and fps is 2500, meaning 25 frames per second. Adding 4
         * keeps the modulo operands non-negative. The stamps start at zero, so the first readings
         * are low, and a zero span yields 0.
         */
        public final void recordFrame(long t) {
            int base = index + 4;
            long sum = t - timestamps[index];
            for (int i=0;i<3;i++)
                sum += timestamps[(base - i) % 4]-timestamps[(base - i - 1) % 4];
            index = (index + 1) % 4;
            timestamps[index]=t;
            fps = (sum != 0) ? (400000L / sum) : (sum);
        }

        /**
         * Same as recordFrame, but also records the largest and smallest of the three stored
         * intervals. The new interval from the latest stamp to t is not among them.
         */
        public final void recordFrameWithStats(long t) {
            maxInterval = 0;
            minInterval = Integer.MAX_VALUE;
            int base = index + 4;
            long sum = t - timestamps[index];
            for (int i=0;i<3;i++) {
                long l=timestamps[(base-i)%4]-timestamps[(base-i-1)%4];
                maxInterval = Math.max(maxInterval, l);
                minInterval = Math.min(minInterval, l);
                sum += l;
            }
            // The index is advanced before storing, so t overwrites the oldest stamp and index
            // always points at the newest.
            index = (index + 1) % 4;
            timestamps[index]=t;
            fps = (sum != 0) ? (400000L / sum) : (sum);
        }
    }

    public final class MessageHandler implements Handler.Callback {
        public final CameraThread thread = CameraThread.this;

        public SurfaceHolder holder;
        public CameraFactory.EmptyListener previewListener;
        public final Object lock = new Object();
        /**
         * Read once at construction: with AudioMode 2, handleMessage returns false for every
         * message and nothing is processed.
         */
        public boolean audioEnabled;

        public MessageHandler() {
            audioEnabled = Prefs.getInt(Prefs.IntPref.AudioMode)==2;
        }

        /**
         * Settings are pushed to the camera before motion detection is inhibited, so the change is
         * not seen as motion.
         */
        public final void applySettings()
        {
            settings.attach(camera);
            Interop.inhibitMotionDetection();
        }

        public final boolean processMessage(Message msg)
        {
            switch(msg.what) {
                case 24:
                {
                    Log.i("CameraThread", "Checking for camera timeout");
                    // A newer start or stop has replaced the token; this check is stale
                    if (msg.obj != timeoutToken) return true;
                    long elapsed = SystemClock.elapsedRealtime() - lastActivity;
                    // Restarts only after more than 10 s and less than a day without frames. For
                    // example, 12000 ms idle restarts, but 8000 ms does not.
                    if (elapsed > 10000L && elapsed < 86400000L) {
                        if (Prefs.getBool(Prefs.BoolKey.TimedRestart)) {
                            androidx.navigation.fragment.b_2.s("CameraThread", "Camera timed out. Restarting.");
                            Log.i("CameraThread", "Camera timed out. Restarting.");
                            restart(null, null);
                        } else {
                            Log.i("CameraThread", "Camera timed out, but restart disabled.");
                        }
                    }
                    // Rescheduled even after a restart; the restart's start path replaces the
                    // token, so this check is then discarded and only one chain of checks remains.
                    scheduleTimeout();
                    break;
                }
                // Runs a posted PendingTask; done guards startTask against a second run, and any
                // exception is logged rather than thrown.
                case 77:
                    try {
                        PendingTask t = (PendingTask)msg.obj;
                        t.task.run(settings);
                        if (!t.done) {
                            t.stoppable = t.task.startTask();
                            t.done = true;
                        }
                        if (t.stoppable!=null)
                            pendingTasks.remove(t.stoppable);
                    } catch (Exception e) {
                        Log.e("IPWebcam","Invoke failed",e);
                    }
                    break;
                // The holder is stored even without a camera, so a later start or preview can use
                // it.
                case 2:
                    DebugLog.log("Setting preview");
                    androidx.navigation.fragment.b_2.s("CameraThread","Setting preview");
                    try {
                        holder = (SurfaceHolder) msg.obj;
                        if (camera!=null) camera.setPreviewDisplay(holder);
                    } catch (IOException ignored) { }
                    break;
                // An ongoing focus is cancelled before a new autofocus begins, and listeners hear
                // about focus homing before focusing starts.
                case 3:
                    DebugLog.log("Focusing");
                    androidx.navigation.fragment.b_2.s("CameraThread","Focusing");
                    camera.cancelFocus();
                    settings.flags.focusHoming = true;
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.FocusHoming);
                    camera.autoFocus(new FocusHomingCallback(this));
                    settings.applyValue(CameraParam.Focus, "on");
                    break;
                // The new token ends the current chain of timeout checks, and pending tasks are
                // stopped before the camera is torn down.
                case 4:
                    DebugLog.log("Stopping");
                    androidx.navigation.fragment.b_2.s("CameraThread","Stopping");
                    timeoutToken = new Object();
                    lastActivity=SystemClock.elapsedRealtime();
                    try {
                        stopTasks();
                    } catch (RuntimeException ignored) { }
                    if (camera != null) {
                        try {
                            CameraSettings.finish(camera, null);
                            camera.stopPreview();
                            if (previewSize != null)
                                camera.applyPreviewSize(previewSize.width, previewSize.height, 0);
                            camera.release();
                        } catch (RuntimeException ignored) { }
                        // Waiters on stopLock are woken only when a camera was actually released.
                        synchronized (stopLock) {
                            stopLock.notifyAll();
                        }
                    }
                    // Cleared unconditionally, so a failed release still leaves the next start
                    // free to open a new camera.
                    camera = null;
                    break;
                case 5:
                    DebugLog.log("Enabling torch");
                    settings.applyValue(CameraParam.Torch, "on");
                    applySettings();
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.Torch);
                    break;
                case 6:
                    DebugLog.log("Disabling torch");
                    settings.applyValue(CameraParam.Torch, "off");
                    applySettings();
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.Torch);
                    break;
                // Runs the stop synchronously through handleMessage (4 is never deferred), then
                // falls through into start with msg.what still 8, which forces a fresh open.
                case 8:
                {
                    Log.i("CameraThread", "Restarting");
                    androidx.navigation.fragment.b_2.s("CameraThread","Restarting camera");
                    Message m = new Message();
                    m.what=4;
                    handleMessage(m);
                }
                // fall through: start the camera again
                case 7:
                {
                    androidx.navigation.fragment.b_2.s("CameraThread","Starting camera");
                    timeoutToken = new Object();
                    lastActivity=SystemClock.elapsedRealtime();
                    scheduleTimeout();
                    // A start with an open camera only refreshes the timeout; a restart always
                    // reopens.
                    if (camera==null || msg.what == 8) {
                        stopping=false;
                        pendingTasks = new ArrayBlockingQueue<>(Prefs.getInt(Prefs.IntPref.Threads));
                        // The cameraStarted flag blocks a second open while one is already under
                        // way.
                        if (!cameraStarted) {
                            DebugLog.log("Boot camera");
                            if (camera!=null) {
                                androidx.navigation.fragment.b_2.s("CameraThread","Releasing old camera");
                                try {
                                    camera.release();
                                    camera=null;
                                } catch (Exception e) { DebugLog.log("Camera failure",e); }
                            }
                            cameraStarted = true;
                            // A restart posted with no holder keeps the stored one.
                            PreviewRequest req = (PreviewRequest) msg.obj;
                            if (req != null) {
                                if (req.holder != null) holder = req.holder;
                            }
                            // The previous settings' cameraRef is passed on to the open callback,
                            // or null on the first open.
                            Marker params = settings!=null?settings.cameraRef:null;
                            final int what = msg.what;
                            androidx.navigation.fragment.b_2.s("CameraThread","Creating new camera");
                            // The callback is assigned before openCamera so it is in place when
                            // the open reports back.
                            cameraDevice.callback=new CameraOpenCallback(this, params,what);
                            cameraDevice.openCamera(cameraKind);
                        }
                    }
                }
                break;
                // Message 9 falls through into 10; both store the photo request, which the frame
                // listener picks up on the next forwarded frame.
                case 9:
                    androidx.navigation.fragment.b_2.s("CameraThread","Starting FRAF");
                    DebugLog.log("Starting FRAF");
                case 10:
                    androidx.navigation.fragment.b_2.s("CameraThread","Starting FR");
                    DebugLog.log("Starting FR");
                    synchronized (photoLock) {photoRequest = (PhotoSettings) msg.obj;}
                    DebugLog.log("FRAF OK");
                    break;
                case 11:
                    androidx.navigation.fragment.b_2.s("CameraThread","Cancel focus");
                    if (camera!=null) camera.cancelFocus();
                    settings.applyValue(CameraParam.Focus, "off");
                    settings.flags.focusHoming = false;
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.FocusHoming);
                    break;
                // Null request fields keep the stored listener and holder. A camera preview size
                // that differs from the recorded one is stored and triggers a restart, so
                // setFrameSize in the frame listener reports the current size.
                case 12:
                {
                    Log.v("CameraThread","Starting preview");
                    androidx.navigation.fragment.b_2.s("CameraThread","Starting preview");
                    PreviewRequest r = (PreviewRequest) msg.obj;
                    if (r != null) {
                        if (r.listener != null)
                            previewListener = r.listener;
                        if (r.holder != null)
                            holder = r.holder;
                    }
                    if (camera!=null) {
                        if (holder != null)
                            try {
                                camera.setPreviewDisplay(holder);
                            } catch (IOException e) {
                                Log.e("CameraThread", "setPreviewDisplay", e);
                            }
                        camera.setPreviewListener(previewListener);
                        Size2 previewSize = camera.getParameters().getPreviewSize();
                        if (!previewSize.equals(CameraThread.this.previewSize)) {
                            CameraThread.this.previewSize = previewSize;
                            restart(holder, previewListener);
                        }
                        if (r!=null && r.task!=null)
                            r.task.run(settings);
                    }
                    break;
                }
                // Selects the default camera; settings are reloaded and reapplied only when both a
                // camera and settings exist, otherwise they are dropped.
                case 13:
                    androidx.navigation.fragment.b_2.s("CameraThread","RESET_TO_STORAGE");
                    cameraKind = CameraFactory.defaultCameraId();
                    if (camera!=null && settings!=null) {
                        settings.loadValues();
                        applySettings();
                        if (listener!=null)
                            listener.onStateChanged(settings, null);
                    } else settings=null;
                    break;
                // Message 14 sets an absolute zoom and 15 changes it by a relative amount; in
                // both, msg.obj must be an Integer.
                case 14:
                    androidx.navigation.fragment.b_2.s("CameraThread","Zoom");
                    settings.setZoom((Integer)msg.obj);
                    applySettings();
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.Zoom);
                    break;
                case 15:
                    androidx.navigation.fragment.b_2.s("CameraThread","Rel Zoom");
                    settings.zoomBy((Integer)msg.obj);
                    applySettings();
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.Zoom);
                    break;
                case 16:
                    previewCallbacks.add((Listener)msg.obj);
                    break;
                case 17:
                    previewCallbacks.remove((Listener)msg.obj);
                    break;
                // Flips the torch based on its current display value: "on" becomes "off", and
                // anything else becomes "on".
                case 18:
                {
                    DebugLog.log("Toggling torch");
                    String v = "on".equals(settings.getDisplayValue(App.context, CameraParam.Torch))?"off":"on";
                    settings.applyValue(CameraParam.Torch, v);
                    applySettings();
                    if (listener!=null)
                        listener.onStateChanged(settings, CameraParam.Torch);
                    break;
                }
                // Changes are applied to the camera only when one is open; listeners hear the
                // changed key either way.
                case 19:
                {
                    SettingChange ss = (SettingChange) msg.obj;
                    if (ss!=null) androidx.navigation.fragment.b_2.s("CameraThread", String.format("SCS: %s = %s",ss.key,ss.value));
                    if (settings != null) settings.applyChange(ss);
                    if (camera!=null) applySettings();
                    if (listener!=null) {
                        listener.onStateChanged(settings, ss.key);
                    }
                    break;
                }
                case 20:
                    listener = (StateListener)msg.obj;
                    break;
                // Asks the listener to refresh both address entries without changing any camera
                // state.
                case 21:
                    if (listener!=null) {
                        listener.onStateChanged(settings, CameraParam.IpAddress);
                        listener.onStateChanged(settings, CameraParam.Ipv6Address);
                    }
                    break;
                // The new kind is used by the next openCamera.
                case 22:
                    cameraKind = (String)msg.obj;
                    androidx.navigation.fragment.b_2.s("CameraThread",String.format("Set camera kind %s",cameraKind));
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * Each check carries the token current at scheduling time and fires 7000 ms later.
         */
        public final void scheduleTimeout() {
            Message q = new Message();
            q.obj = timeoutToken;
            q.what = 24;
            dispatch(q, 7000);
        }

        @Override
        public final boolean handleMessage(Message msg) {
            if (audioEnabled) return false;
            // Deferred messages are replayed only once a camera exists and no open is in progress;
            // a failure in one is reported to the camera and does not stop the others.
            if (!cameraStarted && camera!=null) {
                Message m = (Message)pendingMessages.pollFirst();
                while (m!=null) {
                    try {
                        processMessage(m);
                    } catch (RuntimeException e) {
                        camera.reportError(e);
                    }
                    m = (Message) pendingMessages.pollFirst();
                }
            } else if (shouldDefer(msg.what)) {
                if (restartPending) {
                    restartPending =false;
                    if (!busy) restart(null,null);
                }
                Message m = new Message();
                m.what = msg.what;
                m.obj = msg.obj;
                pendingMessages.add(m);
                return true;
            }
            // Only deferred kinds have their RuntimeException routed to camera.reportError;
            // exceptions from start, stop and restart propagate.
            if (shouldDefer(msg.what))
                try {
                    processMessage(msg);
                } catch (RuntimeException e) {
                    camera.reportError(e);
                }
            else  processMessage(msg);
            return true;
        }

        // Start, stop, restart, camera kind and storage reset run at once; everything else waits for a ready camera
        public final boolean shouldDefer(int what) {
            return (what!=7 && what!=4 && what!=8 && what!=22 && what!=13);
        }
    }

    /**
     * Message 13 passes null as what, meaning every setting may have changed.
     */
    public interface StateListener {
        void onStateChanged(CameraSettings s,CameraParam what);
    }

    /**
     * Wraps a CameraTask for message 77; done ensures startTask runs once even if the same wrapper
     * is posted again.
     */
    public static final class PendingTask {
        public Stoppable stoppable;
        public boolean done;
        public CameraTask task;

        public PendingTask(CameraTask task) {
            this.task = task;
        }
    }

    public interface Stoppable {
        void stop();
    }

    /**
     * Payload of message 19, carried to CameraSettings.applyChange and reported to listeners by
     * key.
     */
    public static final class SettingChange
    {
        public String value;
        public CameraParam key;

        public SettingChange(SettingsKeys.CameraParam k,String v)
        {
            value=v;
            key=k;
        }
    }
}

/*
 * Relays web-server and detector events from MediaDispatcher to every script loaded in Rolling.
 * Each callback first reloads the script list through loadListeners. When that list is null it
 * returns early, or replies with a 4-byte zero; otherwise it calls the matching WebServerListener
 * method on each script in list order. The auth queries build an AuthRequest, wait on each
 * script's latch, close the request and reply 1 or 0 for access. getRecord stops at the first
 * script that handles the response, and the audio and motion setters update SensorAlertManager
 * even with no scripts loaded.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.script.AuthRequest;
import com.garbelio.webcam.script.ServerRequest;
import com.garbelio.webcam.script.ServerResponse;
import com.garbelio.webcam.utils.SensorAlertManager;

import webcam.dispatch.MediaDispatcher;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WebServerEventDispatcher extends MediaDispatcher {

    /**
     * Declared as MarkerInterface, but it must be a Rolling, since loadListeners casts it.
     */
    public final MarkerInterface rolling;
    /**
     * Reassigned from Rolling.scripts at the start of every callback, so each dispatch uses the
     * list Rolling holds at that moment.
     */
    public ArrayList listeners;

    public WebServerEventDispatcher(MarkerInterface rolling) {
        super(2);
        this.rolling = rolling;
    }

    /**
     * Calls run on every loaded script.
     */
    @Override
    public void clearState() {
        boolean available = this.loadListeners();
        if (!available)
            return;

        List loadedListeners_1 = this.listeners;
        Iterator iterator = loadedListeners_1.iterator();
        while (iterator.hasNext()) {
            ((WebServerListener) iterator.next()).run();
        }
    }

    @Override
    public void close() {

    }

    @Override
    public void release(long item) {
        boolean available = this.loadListeners();
        if (!available)
            return;

        // One ServerRequest wraps the native item for all scripts and is closed only after the
        // last script has seen it.
        ServerRequest request = new ServerRequest(item);

        List listenerList = this.listeners;
        Iterator iterator_1 = listenerList.iterator();

        while (iterator_1.hasNext()) {
            ((WebServerListener) iterator_1.next()).onRequest(request);
        }

        request.close();
    }

    @Override
    public void startStream(String tag, int state, long value) {
        boolean available = this.loadListeners();
        if (!available)
            return;

        List listenerList = this.listeners;
        Iterator iterator = listenerList.iterator();

        while (iterator.hasNext()) {
            WebServerListener listener_2 = (WebServerListener) iterator.next();
            // A state of 1 is passed on as true; any other value is passed on as false.
            listener_2.onVideoRecordingStarted(tag, state == 1, value);
        }
    }

    @Override
    public void removeItem(long item) {
        boolean available = this.loadListeners();
        if (!available)
            return;

        List listenerList = this.listeners;
        Iterator iterator_0 = listenerList.iterator();

        // Broadcast item
        while (iterator_0.hasNext()) {
            ((WebServerListener) iterator_0.next()).onVideoRecorded(item);
        }
    }

    @Override
    public void flush() {
        boolean available = this.loadListeners();
        if (!available)
            return;

        List listenerList = this.listeners;
        Iterator iterator_0 = listenerList.iterator();

        // Broadcast web security initializing
        while (iterator_0.hasNext()) {
            WebServerListener listener_1 = (WebServerListener) iterator_0.next();
            listener_1.onWebSecurityInitializing();
        }
    }

    /**
     * Returns false while Rolling has no script list; each caller then dispatches nothing.
     */
    public boolean loadListeners() {
        this.listeners = ((Rolling) rolling).scripts;
        return this.listeners != null;
    }

    @Override
    public void setFlag(int brightNext) {
        int i = 0;
        // Any nonzero value turns the audio alert on. Since i is 0, scripts receive the same flag.
        SensorAlertManager.setAlertActive(SensorAlertManager.audioAlert, brightNext != 0 ? true : false);
        boolean available = this.loadListeners();
        if (!available)
            return;

        List listenerList = this.listeners;
        Iterator iterator_0 = listenerList.iterator();

        while (iterator_0.hasNext()) {
            WebServerListener listener_0 = (WebServerListener) iterator_0.next();
            listener_0.onAudioDetected(brightNext != i);
        }
    }

    /**
     * Replies in a 4-byte buffer: 0 with no scripts loaded, otherwise 1 if the AuthRequest grants
     * access after every script has answered.
     */
    @Override
    public ByteBuffer queryInfo(long param1, String param2, String param3) {
        boolean available = this.loadListeners();
        if (!available)
            return Interop.prepareBuffer(4).putInt(0);
        // Auth req
        AuthRequest queryInfo = new AuthRequest(param1, param2, param3);

        List listenerList = this.listeners;
        Iterator iterator_0 = listenerList.iterator();

        // Access checks
        while (iterator_0.hasNext()) {
            WebServerListener var_4 = (WebServerListener) iterator_0.next();
            // The calling thread blocks until each script counts down its latch. An interrupt is
            // only printed, and the loop moves on to the next script.
            try {
                var_4.requestAuth(queryInfo).await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The request is closed before getHasAccess is read, and after every script has been
        // asked.
        queryInfo.close();
        int result_3 = queryInfo.getHasAccess() ? 1 : 0;
        return Interop.prepareBuffer(4).putInt(result_3);
    }

    /**
     * Same flow as queryInfo, with the item and eight string fields carried in the AuthRequest.
     */
    @Override
    public ByteBuffer queryDetails(long item, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9) {
        boolean available = this.loadListeners();
        if (!available)
            return Interop.prepareBuffer(4).putInt(0);
        // Auth req
        AuthRequest queryDetails = new AuthRequest(item, param2, param3, param4, param5, param6, param7, param8, param9);

        List listenerList = this.listeners;
        Iterator iterator_2 = listenerList.iterator();

        // Access checks
        while (iterator_2.hasNext()) {
            WebServerListener wtf_0 = (WebServerListener) iterator_2.next();
            try {
                wtf_0.requestAuth(queryDetails).await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        queryDetails.close();
        int result_3 = queryDetails.getHasAccess() ? 1 : 0;
        return Interop.prepareBuffer(4).putInt(result_3);
    }

    @Override
    public ByteBuffer getRecord(long param1) {
        boolean available = this.loadListeners();
        if (!available)
            return Interop.prepareBuffer(4).putInt(0);
        ServerResponse getRecord = new ServerResponse(param1);
        boolean handled_0 = false;

        List listenerList = this.listeners;
        Iterator iterator_1 = listenerList.iterator();

        // The first script whose onServerResponse returns true ends the loop, so later scripts
        // never see that response. The reply is 1 if any script handled it.
        while (iterator_1.hasNext()) {
            WebServerListener what_1 = (WebServerListener) iterator_1.next();
            if (what_1.onServerResponse(getRecord)) {
                handled_0 = true;
                break;
            }
        }

        getRecord.close();
        return Interop.prepareBuffer(4).putInt(handled_0 ? 1 : 0);
    }

    @Override
    public void setContrast(int securityModeNext) {
        // The motion alert is updated before the null check, as in setFlag.
        SensorAlertManager.setAlertActive(SensorAlertManager.motionAlert, securityModeNext != 0);
        boolean available = this.loadListeners();
        if (!available)
            return;

        List listenerList = this.listeners;
        Iterator iterator = listenerList.iterator();

        while (iterator.hasNext()) {
            WebServerListener concurrentMode = (WebServerListener) iterator.next();
            // Any nonzero value reaches scripts as motion detected, the same flag given to the
            // motion alert.
            concurrentMode.onMotionDetected(securityModeNext != 0);
        }
    }

    @Override
    public void setTitle(String titleNext) {
        boolean available = this.loadListeners();
        if (!available)
            return;

        List listenerList = this.listeners;
        Iterator iterator = listenerList.iterator();

        while (iterator.hasNext()) {
            WebServerListener title = (WebServerListener) iterator.next();
            // Each script's onPhotoSaved receives exactly the string passed to setTitle.
            title.onPhotoSaved(titleNext);
        }
    }

}

package com.garbelio.webcam;

import com.garbelio.webcam.script.AuthRequest;
import com.garbelio.webcam.script.ServerRequest;
import com.garbelio.webcam.script.ServerResponse;

import java.util.concurrent.CountDownLatch;

/**
 * Callbacks the dispatcher fans out to each loaded script; the dispatcher waits on the latch that
 * requestAuth returns.
 */
public interface WebServerListener {

    boolean onServerResponse(ServerResponse response);

    void onAudioDetected(boolean active);

    void onPhotoSaved(String path);

    void onVideoRecorded(long id);

    void onWebSecurityInitializing();

    void onMotionDetected(boolean active);

    void onRequest(ServerRequest request);

    void onVideoRecordingStarted(String path, boolean active, long id);

    CountDownLatch requestAuth(AuthRequest request);

    void run();
}

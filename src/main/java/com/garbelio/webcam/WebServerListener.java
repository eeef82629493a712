package com.garbelio.webcam;

import com.garbelio.webcam.script.AuthRequest;
import com.garbelio.webcam.script.ServerRequest;
import com.garbelio.webcam.script.ServerResponse;

import java.util.concurrent.CountDownLatch;

/**
 * Callbacks the dispatcher fans out to each loaded script; the dispatcher waits on the latch that
 * onAuthRequest returns.
 */
public interface WebServerListener {

    boolean handleResponse(ServerResponse response);

    void onMotionToggle(boolean active);

    void onMessage(String text);

    void onTimeTick(long time);

    void onClosed();

    void onSecurityChanged(boolean active);

    void onServerRequest(ServerRequest request);

    void onEvent(String text, boolean active, long time);

    CountDownLatch onAuthRequest(AuthRequest request);

    void run();
}

package com.serenegiant.usb;

import java.nio.ByteBuffer;

/**
 * Stand-in for the UVC USB camera library's frame callback (com.serenegiant.usb, not served
 * anywhere); no USB camera is ever found, so it is never called.
 */
public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}

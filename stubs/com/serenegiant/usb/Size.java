package com.serenegiant.usb;

/**
 * Stand-in for one configuration a UVC camera lists (com.serenegiant.usb, not served anywhere):
 * frame format (4 uncompressed, 6 MJPEG), size and frame interval in 100 ns units. No USB camera
 * is ever found, so none is made.
 */
public final class Size {
    public int type, width, height, frameInterval;

    /** The frame interval to ask for at fps: this configuration lists one. */
    public int intervalFor(double fps) {
        return frameInterval;
    }
}

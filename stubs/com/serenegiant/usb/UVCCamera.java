package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for UVCCamera of the UVC USB camera library (com.serenegiant.usb), whose native driver
 * is not served anywhere: open always fails, so no USB camera is ever found and the other
 * members are never reached. Only the members the app calls.
 */
public final class UVCCamera {

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        throw new UnsupportedOperationException("No UVC driver");
    }

    public List<Size> getSupportedConfigurations() {
        return new ArrayList<Size>();
    }

    public boolean supportsProc(int proc) {
        return false;
    }

    public UsbDevice getDevice() {
        return null;
    }

    public int getPowerlineFrequency() {
        return 0;
    }

    public void setPowerlineFrequency(int frequency) {
    }

    public void setZoom(int zoom) {
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public void setPreviewSize(int width, int height, int minFps, int mjpeg, int frameInterval, float bandwidth) {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void close() {
    }

    public void destroy() {
    }
}

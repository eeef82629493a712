package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

/**
 * Stand-in for USBMonitor of the UVC USB camera library (com.serenegiant.usb), a device library
 * with a native driver that is not served anywhere. No USB camera is ever found: a device handed
 * to requestPermission reaches onConnect, and UVCCamera.open then fails. Only the members the
 * app calls.
 */
public final class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** The opened device a UVCCamera is given. */
    public static final class UsbControlBlock {
        public final UsbDevice device;

        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }
    }

    private final OnDeviceConnectListener listener;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.listener = listener;
    }

    public void register() {
    }

    public void unregister() {
    }

    /** The caller holds the permission already, so the device is connected at once. */
    public void requestPermission(UsbDevice device) {
        listener.onConnect(device, new UsbControlBlock(device), true);
    }
}

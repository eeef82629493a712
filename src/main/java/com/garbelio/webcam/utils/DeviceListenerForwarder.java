/*
 * Passes every USB monitor event, with its arguments unchanged, to the static
 * CameraFactory.usbConnectListener. The field is read again on each event, so a listener assigned
 * to it later receives all later events. This class holds no state of its own.
 */
package com.garbelio.webcam.utils;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.USBMonitor;

public final class DeviceListenerForwarder implements USBMonitor.OnDeviceConnectListener {
        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            CameraFactory.usbConnectListener.onDisconnect(device, ctrlBlock);
        }

        @Override
        public void onAttach(UsbDevice device) {
            CameraFactory.usbConnectListener.onAttach(device);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            CameraFactory.usbConnectListener.onConnect(device, ctrlBlock, createNew);
        }

        @Override
        public void onDettach(UsbDevice device) {
            CameraFactory.usbConnectListener.onDettach(device);
        }

        @Override
        public void onCancel(UsbDevice device) {
            CameraFactory.usbConnectListener.onCancel(device);
        }
    }

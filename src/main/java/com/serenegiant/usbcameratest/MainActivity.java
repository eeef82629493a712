/*
 * Binds a UVCCamera preview to the activity lifecycle through a monitor object that onCreate
 * builds with a callback. onResume calls the monitor's a() and restarts the preview if a camera is
 * held, and onPause undoes both in reverse order. onDestroy destroys the camera, calls b() on the
 * monitor, empties the monitor's b map while calling b() on each value, then drops its references.
 */
package com.serenegiant.usbcameratest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.b;
import com.serenegiant.usb.i;
import com.serenegiant.usb.j;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MainActivity extends Activity {
    Surface previewSurface;
    /**
     * Package-visible and only ever set to null in this class, so each use here checks it first.
     */
    UVCCamera camera;
    private final View.OnClickListener clickListener = new e(this);
    private SurfaceView surfaceView;
    private ImageButton button;
    private final i monitorCallback = new f(this);
    b usbMonitor;
    /**
     * Shared by every instance: one core thread, at most four threads, extra idle threads end
     * after ten seconds, and waiting tasks go into an unbounded queue.
     */
    protected static final ThreadPoolExecutor th = new ThreadPoolExecutor(1, 4, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    public MainActivity() {
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.button = null;
        this.button.setOnClickListener(this.clickListener);
        this.surfaceView = null;
        this.usbMonitor = new b(this, this.monitorCallback);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.usbMonitor.a();

        if(this.camera != null) {
            this.camera.startPreview();
        }

    }

    @Override
    public final void onPause() {
        // Stopping the preview before the monitor's b() reverses the order used in onResume.
        if(this.camera != null) {
            this.camera.stopPreview();
        }

        this.usbMonitor.b();

        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if(this.camera != null) {
            this.camera.destroy();
            this.camera = null;
        }

        if (this.usbMonitor != null) {
            this.usbMonitor.b();
            Set<?> keys = this.usbMonitor.b.keySet();
            if (keys != null) {
                // Remove and release every entry still held by the monitor
                try {
                    Iterator<?> iterator = keys.iterator();

                    while(iterator.hasNext()) {
                        Object key = iterator.next();
                        j block = (j) this.usbMonitor.b.remove(key);
                        block.b();
                    }
                } catch (Exception ex) {
                    Log.e("USBMonitor", "destroy:", ex);
                }

                // This still runs when the loop fails partway, because the catch only logs, so the
                // map ends up empty either way.
                this.usbMonitor.b.clear();
            }

            this.usbMonitor = null;
        }

        this.surfaceView = null;
        this.button = null;
        super.onDestroy();
    }
}

package com.garbelio.webcam.utils;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Common handle over a camera backend. Frames arrive as ByteBuffers through FrameListener, and
 * size changes reach a FrameWriter registered on a FrameConsumer.
 */
public interface CameraHandle {
    public interface FrameListener {
        void onFrame(ByteBuffer bb);
    }
    public interface FrameWriter {
        void onSize(int width, int height);
    }
    public interface FrameConsumer {
        void setSizeListener(FrameWriter callback);
    }

    public interface PreviewTask {
        void onReady();
    }

    public void configure(int width, int height, int format);
    public void setFrameListener(FrameListener listener);
    public void reportError(Throwable ex);
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException;
    public void startPreview();
    public void release();
    public void stopPreview();
    /**
     * The task's onReady is the hook for work that needs a running preview.
     */
    public void setReadyCallback(PreviewTask task);
    public CameraSettings getSettings();
    public void setSizeListenerRegistrar(FrameConsumer callback);
    public void setStateListener(CameraFactory.EmptyListener listener);
}

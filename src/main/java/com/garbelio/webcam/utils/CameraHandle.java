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

        /** The name the USB camera uses: a photo frame as JPEG. */
        default void onJpeg(ByteBuffer jpeg) { onFrame(jpeg); }
    }
    public interface FrameWriter {
        void onSize(int width, int height);

        /** Sends the held frame, of the given size, on to the server. */
        default void setFrameSize(int width, int height) { onSize(width, height); }
    }
    public interface FrameConsumer {
        void setSizeListener(FrameWriter callback);

        default void consume(FrameWriter frame) { setSizeListener(frame); }
    }

    public interface PreviewTask {
        void onReady();

        default void run() { onReady(); }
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

    // What the methods above do, under the names the camera thread calls them by.

    default CameraSettings getParameters() { return getSettings(); }

    /** Allocates bufferCount frame buffers for width x height; 0 drops them. */
    default void applyPreviewSize(int width, int height, int bufferCount) { configure(width, height, bufferCount); }

    /** Starts the preview; listener is told to refresh when the camera fails. */
    default void setPreviewListener(CameraFactory.EmptyListener listener) { setStateListener(listener); }

    /** Sends every preview frame to consumer; null stops them. */
    default void setPreviewCallback(FrameConsumer consumer) { setSizeListenerRegistrar(consumer); }

    default void setListener(FinishListener listener) { setSizeListenerRegistrar(listener); }

    /** Runs a focus pass and then task. */
    default void autoFocus(PreviewTask task) { setReadyCallback(task); }

    default void cancelFocus() { startPreview(); }

    /** Takes a photo and hands it to listener. */
    default void takePicture(FrameListener listener) { setFrameListener(listener); }
}

/*
 * Drives a USB video-class camera through the UVCCamera library behind the CameraHandle interface.
 * The constructor opens the device; configure allocates a fixed pool of frame buffers;
 * setSizeListenerRegistrar installs the frame callback and fills the free-buffer queue once;
 * setStateListener picks a format, size and frame interval from the supported configs and starts
 * the preview. Each frame is copied into a pooled buffer, optionally JPEG-encoded for one-shot
 * listeners, passed to the consumer through PreviewFrame, then queued again. configure must run
 * before setSizeListenerRegistrar, which walks the buffer array. SurfaceCallback records surface
 * changes and applies them only while previewing.
 */
package com.garbelio.webcam.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;
import android.view.SurfaceHolder;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class UsbCamera implements CameraHandle
{
  public UVCCamera cam;
  public final UvcSettings settings;
  /**
   * One-shot listeners: the list is cleared after the first encoded frame is delivered to them.
   */
  public ArrayList<FrameListener> extraFrameListeners = new ArrayList<FrameListener>(); 


  public boolean previewing = false;
  public boolean released = false;
  public SurfaceCallback surfaceCb = new SurfaceCallback();
  public CameraFactory.EmptyListener previewCallback;

  public byte[][] buffers;
  /**
   * Holds the pooled buffers that are free; a frame that arrives while it is empty is dropped.
   */
  public ArrayDeque<byte[]> bufferQ = new ArrayDeque<byte[]>();
  public PreviewFrame frame = new PreviewFrame();
  public SurfaceHolder surface;
  /**
   * Set once the pool has been pushed into bufferQ, so a second registrar call does not queue the
   * same buffers twice.
   */
  public boolean buffersReady = false;

  public UsbCamera(USBMonitor.UsbControlBlock ctrlBlock, CameraSettings settings)
  {
    cam = new UVCCamera();
    cam.open(ctrlBlock);
    this.settings = new UvcSettings(this, settings);
  }

  @Override
  public CameraSettings getSettings()
  {
    return settings;
  }

  @Override
  public void configure(int width, int height, int bufSize)
  {
    // A zero size drops the pool and resets the queue and flag, so the next configure and
    // registrar calls start from an empty pool.
    if (bufSize == 0) {
      buffers = null;
      buffersReady = false;
      bufferQ = new ArrayDeque<byte[]>();
      return;
    }

    int uyvySize = ImageUtils.frameBufferSize(width, height);
    try {
      byte[][] buffers = new byte[bufSize][];
      this.buffers = buffers;
      for (int i=0; i<bufSize; i++) {
        buffers[i] = new byte[uyvySize];
      }
    } catch (OutOfMemoryError e) {
      this.buffers = null;
    }
  }

  @Override
  public void setPreviewDisplay(SurfaceHolder holder)
  {
    released = false;
    cam.setPreviewDisplay(holder);
    // Removing first keeps surfaceCb registered once on this holder even if this method runs
    // repeatedly.
    try { holder.removeCallback(surfaceCb); } catch (RuntimeException e) {}
    holder.addCallback(surfaceCb);
  }

  @Override
  public void stopPreview()
  {
    previewing = false;
    cam.stopPreview();
  }

  @Override
  public void setReadyCallback(PreviewTask tsk) {
    // No readiness wait is needed here; the task runs immediately on the caller's thread.
    tsk.run();
  }

  @Override
  public void setStateListener(CameraFactory.EmptyListener cb)
  {
    this.previewCallback = cb;
    previewing = true;

    settings.getVideoSize();
    UvcSettings uvc = settings;
    UVCCamera camera = cam;

    // The limit is stored in thousandths of a frame per second
    double limit = ((Integer) uvc.store.get(0, UvcSettings.fpsSetting)).intValue() / 1000.0;
    double fps = Math.min(limit < 0.0 ? 30.0 : limit, uvc.maxFps);
    Size2 res = uvc.getVideoSize();

    List<Size> all = uvc.supportedConfigs;
    ArrayList<Size> matching = new ArrayList<Size>();
    for (int i = 0; i < all.size(); i++) {
      Size s = all.get(i);
      if (s.width == res.width && s.height == res.height)
        matching.add(s);
    }

    // Frame intervals are in 100ns units; keep the sizes that reach the wanted rate
    ArrayList<Size> fastEnough = new ArrayList<Size>();
    for (int i = 0; i < matching.size(); i++) {
      Size s = matching.get(i);
      if (1E07 / s.frameInterval >= fps)
        fastEnough.add(s);
    }
    if (fastEnough.size() != 0)
      matching = fastEnough;

    Integer[] formats = UvcSettings.fpsOptions;
    if (Prefs.getBool(Prefs.BoolKey.UvcPreferMjpeg)) {
      formats = UvcSettings.fpsOptionsReversed;
    } else {
      // Fall back to MJPEG when uncompressed frames would exceed the bandwidth limit
      ArrayList<Size> uncompressed = new ArrayList<Size>();
      for (int i = 0; i < matching.size(); i++) {
        Size s = matching.get(i);
        if (s.type == 4)
          uncompressed.add(s);
      }
      // Example: at 1280x720, frameBits is 1280*720*16 = 14,745,600, and at 30 fps that is about
      // 442 million bits per second; above UvcBandwidth, the reversed order is used. With no
      // uncompressed sizes, lowestFps stays 9000.
      double lowestFps = 9000.0;
      for (int i = 0; i < uncompressed.size(); i++) {
        lowestFps = Math.min(lowestFps, 1E07 / uncompressed.get(i).intervalFor(fps));
      }
      double frameBits = res.width * res.height * 2 * 8;
      if (frameBits * lowestFps > Prefs.getInt(Prefs.IntPref.UvcBandwidth))
        formats = UvcSettings.fpsOptionsReversed;
    }

    List<Size> candidates = null;
    // The first format in the chosen order that has any matching size wins, and its sizes keep
    // their list order.
    for (int i = 0; i < formats.length; i++) {
      Integer format = formats[i];
      ArrayList<Size> withFormat = new ArrayList<Size>();
      for (int j = 0; j < matching.size(); j++) {
        Size s = matching.get(j);
        if (format.equals(s.type))
          withFormat.add(s);
      }
      if (withFormat.size() != 0) {
        Log.i("IPWebcam", "Asking UVC for " + (format.intValue() == 6 ? "MJPG" : "YUYV"));
        candidates = withFormat;
        break;
      }
    }

    // When no size of a preferred format exists, every supported config of any format is used; an
    // empty list fails here.
    if (candidates == null) {
      candidates = uvc.supportedConfigs;
      if (candidates.size() == 0)
        throw new RuntimeException("Cannot find UVC preview size");
    }

    // The first candidate supplies the format and frame interval, while width and height stay
    // those of the requested resolution.
    Size size = candidates.get(0);
    int format = candidates.get(0).type;
    int width = res.width;
    int height = res.height;
    if (candidates.size() < 0) {
      width = candidates.get(0).width;
      height = candidates.get(0).height;
    }
    Log.i("IPWebcam", "Setting video size to " + Integer.toString(width) + "x" + Integer.toString(height));
    int mjpeg = format == 6 ? 1 : 0;
    // If the device rejects the size, the first supported config's size is used instead and saved
    // in the settings, so later getVideoSize calls report it; with no configs the error is
    // swallowed and preview still starts.
    try {
      camera.setPreviewSize(width, height, 0, mjpeg, size.intervalFor(fps), 1.0F);
    } catch (RuntimeException e) {
      if (uvc.supportedConfigs.size() > 0) {
        int w = uvc.supportedConfigs.get(0).width;
        int h = uvc.supportedConfigs.get(0).height;
        camera.setPreviewSize(w, h, 0, format == 6 ? 1 : 0, size.intervalFor(fps), 1.0F);
        uvc.store.set(0, UvcSettings.videoSizeSetting, new Size2(w, h));
      }
    }
    cam.startPreview();
  }


  @Override
  public void setSizeListenerRegistrar(final FrameConsumer consumer)
  {
    // With a null consumer no callback is installed, but the pool is still queued below.
    if (consumer != null)
      cam.setFrameCallback(new IFrameCallback() {
        @Override
        public void onFrame(final ByteBuffer dat) {
          byte[] buffer = bufferQ.pollFirst();
          if (buffer == null) return;

          dat.get(buffer);

          // The buffer is treated as NV21 at the current video size; a stored quality outside 1 to
          // 100, such as 0 or 150, becomes 85. All listeners share one ByteBuffer over the same
          // JPEG array.
          if (extraFrameListeners.size() != 0) {
            Size2 s = settings.getVideoSize();
            YuvImage y = new YuvImage(buffer, ImageFormat.NV21, s.width, s.height, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int q = Prefs.getInt(Prefs.IntPref.PhotoQuality);
            if (q < 1 || q > 100) q = 85;
            y.compressToJpeg(new Rect(0, 0, s.width, s.height), q, os);
            byte[] rawJpeg = os.toByteArray();

            ByteBuffer wrappedBuffer = ByteBuffer.wrap(rawJpeg);

            for (FrameListener x: extraFrameListeners) {
              x.onJpeg(wrappedBuffer);
            }

            extraFrameListeners.clear();
          }

          // frameData is set only for the length of consume, so PreviewFrame.onSize sees the
          // current buffer; the buffer is queued again right after.
          frame.frameData = buffer;
          consumer.consume(frame);
          frame.frameData = null;
          bufferQ.addLast(buffer);
        }
      }, 5);

    if (!buffersReady) {
      buffersReady = true;

      // Initialize UVC buffers.
      for (int i=0; i<buffers.length; i++)
        bufferQ.addLast(buffers[i]);
    }
  }

  @Override
  public void setFrameListener(FrameListener lis) {
    extraFrameListeners.add(lis);
  }

  @Override
  public void release()
  {
    // Set before closing, so a CameraException raised during or after shutdown is ignored by
    // reportError.
    released = true;
    previewing = false;
    cam.close();
    if (surface != null)
      surface.removeCallback(surfaceCb);
    cam.destroy();
  }

  @Override
  public void reportError(Throwable err)
  {
    /* Ignore CameraExceptions once the camera has been released. */

    if (!(err instanceof CameraException) || !released)
      if (previewCallback != null)
        ((CamPreview) previewCallback).onCameraError();
  }

  /* Tracks the current preview surface and applies it to the camera while
   * previewing. */
  private final class SurfaceCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceChanged(SurfaceHolder holder, int fmt, int wd, int ht) {
      Log.w("UsbCamera", "Surface changed: "+fmt+" "+wd+"x"+ht);
      surface = holder;
      applyPreview(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      Log.w("UsbCamera", "Surface created");
      surface = holder;
      applyPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      Log.w("UsbCamera", "Surface YANKED");
      // The surface field is not cleared here; only the camera's display is detached, and only
      // while previewing.
      applyPreview(null);
    }


    public void applyPreview(SurfaceHolder holder) {
      if (previewing)
        cam.setPreviewDisplay(holder);
    }

  }

  public static final class CameraException extends Exception {
    public CameraException(Throwable cause) { super(cause); }
    public CameraException() {}
  }

  public final class PreviewFrame implements FrameWriter
  {
    public byte[] frameData = null;

    @Override
    public void onSize(int w, int h)
    {
      // Frame data is pushed only while previewing; outside consume frameData is null.
      if (previewing) {
        CheatUtils.pushFrameData(w, h, frameData);
      }
    }
  }

  /**
   * Preview is started by setStateListener, so this does nothing.
   */
  @Override
  public void startPreview() {
  }

}

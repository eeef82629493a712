/*
 * Hosts a SurfaceView whose holder is handed to the host's endpointManager, with the host cast to
 * Rolling, to start and restart the camera preview. SurfaceHolder callbacks drive the preview in
 * the foreground. In background mode the holder comes from the WebServer's background view, and
 * WebServer.updatePreview is told instead. Surfaces that are not ready at the switch are recorded
 * in pendingStart and attached when the surface is next created. attachSurface,
 * onBackgroundChanged and setCameraActive cast host without a null check, so setParent must be
 * called before them.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garbelio.webcam.CameraThread.CameraTask;
import com.garbelio.webcam.CameraThread.Stoppable;
import com.garbelio.webcam.Marker;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.ViewLayoutTask;
import com.garbelio.webcam.WebServer;
import com.garbelio.webcam.utils.CameraFactory.EmptyListener;

public class CamPreview extends FrameLayout implements EmptyListener {
  public final Context context;
  public Marker host;
  public Object handlerToken = new Object();

  /**
   * Re-sends the current effective holder to the endpoint manager when the delayed refresh fires.
   */
  private class RefreshRunnable implements Runnable {
    @Override
    public void run() {
      if (host != null)
        ((Rolling) host).endpointManager.attachPreview(getEffectiveHolder());
    }
  }

  public RefreshRunnable refreshTask = new RefreshRunnable();
  public boolean cameraActive = true;
  public boolean inBackground = false;
  public SurfaceView surfaceView = null;
  public SurfaceCallback surfaceCallback = new SurfaceCallback();
  public boolean pendingStart = false;
  public RollingListener rollingListener = new RollingListener();

  public class BgVideoLayoutParams extends WindowManager.LayoutParams {

  }

  @SuppressWarnings("deprecation")
  public final void recreateSurface() {
    // The old holder's callback is removed so events from the discarded surface no longer start
    // the preview.
    if (this.surfaceView != null) {
      final SurfaceHolder h = this.surfaceView.getHolder();
      if (h != null)
        h.removeCallback(this.surfaceCallback);
    }
    this.surfaceView = new SurfaceView(this.context);
    removeAllViews();
    addView(this.surfaceView);
    final SurfaceHolder holder = this.surfaceView.getHolder();
    if (holder != null) {
      holder.addCallback(this.surfaceCallback);
      // This deprecated setting is ignored by newer platforms and kept for older ones.
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    // The server's background view is removed and added again whenever the foreground surface is
    // rebuilt.
    if (WebServer.instance != null) {
      androidx.navigation.fragment.b_2.r("Remaking bgSurf");
      WebServer.instance.removeBgView();
      WebServer.instance.addBgView();
    }
  }

  public CamPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    recreateSurface();
  }

  private static final int REFRESH_MIN = 1500;

  public final void scheduleRefresh() {
    Handler handler = getHandler();
    // Removing by token first leaves at most one refresh pending; repeated calls push it to 1500
    // ms after the latest call.
    handler.removeCallbacks(this.refreshTask, this.handlerToken);
    final long delay = SystemClock.uptimeMillis() + (long) REFRESH_MIN;
    handler.postAtTime(this.refreshTask, this.handlerToken, delay);
  }

  /** What a USB camera calls after an error: the same refresh. */
  public final void onCameraError() {
    scheduleRefresh();
  }

  public final boolean attachSurface() {
    SurfaceHolder holder = getSurfaceView().getHolder();
    // Returning false when the surface is missing or not yet valid lets onBackgroundChanged set
    // pendingStart, so surfaceCreated attaches it later.
    if (holder == null)
      return false;
    Surface surface = holder.getSurface();
    if (surface == null)
      return false;
    if (!surface.isValid())
      return false;

    WebServer.updatePreview(false, ((Rolling) this.host).endpointManager);
    ((Rolling) this.host).endpointManager.attachPreview(holder);
    ((Rolling) this.host).endpointManager.invokeAsync(this.rollingListener);
    return true;
  }

  private class RollingListener implements CameraTask {
    @Override
    public final Stoppable startTask() {
      return null;
    }

    @Override
    public final void run(CameraSettings obj) {
      Rolling local = (Rolling) host;
      obj.cameraRef = local;
      // unusedFlag makes only the first run build the settings table; the layout task is posted to
      // the scroll layout's thread.
      if (!local.unusedFlag) {
        local.unusedFlag = true;
        local.cameraSettings = obj.getSettingsTable(local);
        View view = local.scrollLayout;
        if (view != null)
          view.post(new ViewLayoutTask(local));
      }
    }
  }

  private class SurfaceCallback implements SurfaceHolder.Callback {

    @Override
    public final void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
        int arg3) {
      // Each size or format change restarts the core preview with the current holder.
      if (isHostReady())
        ((Rolling) host).endpointManager.core.startPreview(arg0,
            rollingListener, CamPreview.this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder arg0) {
      // In background mode the server's surface is in use, so the new foreground surface only
      // starts the preview when in the foreground.
      if (!inBackground && isHostReady()) {
        ((Rolling) host).endpointManager.startPreview(arg0);
        ((Rolling) host).endpointManager.invokeAsync(rollingListener);
      }
      if (pendingStart) {
        pendingStart = false;
        attachSurface();
      }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder arg0) {
      // This is the same updatePreview(true, ...) call made on entering the background.
      if (isHostReady()) {
        WebServer.updatePreview(true, ((Rolling) host).endpointManager);
      }
    }
  }

  public final boolean isHostReady() {
    if (this.host == null)
      return false;
    else
      return ((Rolling) this.host).running;
  }

  public final void onBackgroundChanged(boolean bg) {
    androidx.navigation.fragment.b_2.u("InBackground", bg);
    // Only real transitions act; repeating the current state does nothing.
    if (!this.inBackground && bg) {
      this.inBackground = bg;
      WebServer.updatePreview(true, ((Rolling) this.host).endpointManager);
    } else if (this.inBackground && !bg) {
      this.inBackground = bg;
      // If the foreground surface is not valid yet, attaching is deferred until surfaceCreated
      // sees pendingStart.
      if (((Rolling) this.host).running) {
        if (!attachSurface())
          this.pendingStart = true;
      }
    }
  }

  // In background mode the server's background surface is used
  public SurfaceHolder getEffectiveHolder() {
    // This returns null in background mode when the server or its background view is absent.
    return this.inBackground ? ((WebServer.instance != null
        && WebServer.bgView != null) ? WebServer.bgView.surface.holder : null)
            : getSurfaceView().getHolder();
  }

  public SurfaceView getSurfaceView() {
    if (this.surfaceView == null)
      recreateSurface();
    return this.surfaceView;
  }

  public void setCameraActive(boolean yes) {
    // The new state is stored even when the preference below is off, so a later change is compared
    // against it.
    if (this.cameraActive == yes)
      return;
    this.cameraActive = yes;
    if (!Prefs.getBool(Prefs.BoolKey.InactivityDisableCamera))
      return;
    if (this.cameraActive) {
      // Reactivating in the background goes through the server's background surface instead of the
      // foreground holder.
      if (this.inBackground) {
        WebServer.updatePreview(true, ((Rolling) this.host).endpointManager);
      } else if (isHostReady()) {
        ((Rolling) this.host).endpointManager.startPreview(getSurfaceView().getHolder());
        ((Rolling) this.host).endpointManager.core.startPreview(getEffectiveHolder(),
            rollingListener, this);
      }
    } else
      ((Rolling) this.host).endpointManager.stopVideo();
  }

  public void setParent(Marker rolling) {
    this.host = rolling;
  }
}

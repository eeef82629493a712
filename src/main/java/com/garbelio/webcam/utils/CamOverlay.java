/*
 * Draws the latest video frame as an RGB_565 bitmap over the camera view, rotated for portrait
 * orientations and scaled to the view's width. setupFrame sizes the bitmap, the raw byte buffer
 * and the transform from the video dimensions and rotation reported by Interop. onDraw paints that
 * bitmap only while mode is nonzero. setMode(0) hides the view and drops all three buffers, so
 * setupFrame must run again before anything can be drawn.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.garbelio.webcam.Interop;

import java.nio.ByteBuffer;

public class CamOverlay extends View {
  public int mode;
  public ByteBuffer byteBuffer;
  public byte[] buffer;
  public Bitmap bitmap;
  public Matrix matrix = new Matrix();
  public int videoWidth, videoHeight;
  public int viewWidth;

  public final void setupFrame() {
    videoWidth = Interop.getVideoWidth();
    videoHeight = Interop.getVideoHeight();
    // A zero width means no video size is known yet, so the previous bitmap, buffer and matrix are
    // left unchanged.
    if (videoWidth == 0)
      return;
    final int rotation = Interop.getCurrentRotation();
    bitmap = Bitmap.createBitmap(videoWidth, videoHeight,
        Bitmap.Config.RGB_565);
    // RGB_565 uses two bytes per pixel, so a 640x480 frame needs 614400 bytes.
    buffer = new byte[videoWidth * videoHeight * 2];
    byteBuffer = ByteBuffer.wrap(buffer);
    matrix.reset();
    // Rotate the frame for portrait orientations
    if (rotation == 1 || rotation == 3) {
      // Rotation 1 turns the frame by -90 degrees, which maps x to y and y to -x. Shifting down by
      // videoWidth moves it back into positive coordinates: for 640x480, (640,0) goes to (0,-640)
      // and then to (0,0).
      if (rotation == 1) {
        matrix.postRotate(-90);
        matrix.postTranslate(0, videoWidth);
      } else {
        matrix.postRotate(90);
        matrix.postTranslate(videoHeight, 0);
      }
    }

    // For example, a 1080-pixel-wide view and 640-pixel video give s = 1.6875.
    final float s = (float) viewWidth / videoWidth;
    matrix.postScale(s, s);
  }

  public CamOverlay(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CamOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mode == 0)
      return;
    final Bitmap bitmap = this.bitmap;
    if (bitmap == null)
      return;
    // Drawing holds the bitmap's monitor, so code that fills the pixels under the same lock cannot
    // change them mid-draw.
    synchronized (bitmap) {
      canvas.drawBitmap(this.bitmap, matrix, null);
    }
  }

  public void setMode(int mode) {
    Prefs.forFrameKind(Prefs.FrameKind.Video);
    this.mode = mode;
    if (mode == 0) {
      setVisibility(View.GONE);
      this.bitmap = null;
      this.byteBuffer = null;
      this.buffer = null;
    } else {
      setVisibility(View.VISIBLE);
    }
  }
}

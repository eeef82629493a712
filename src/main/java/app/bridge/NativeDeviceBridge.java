/*
 * Implements the SystemInfoRpc requests for a hashed device identifier, the bytes of a bundled raw
 * resource, a main-thread exception and an event report. Byte results are assembled in buffers
 * from Interop.prepareBuffer or encodeBuffer, and no method keeps state between calls.
 */
package app.bridge;

import android.content.res.Resources;
import android.os.Handler;
import android.provider.Settings;

import com.garbelio.webcam.App;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.TaskerReceiver;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NativeDeviceBridge extends SystemInfoRpc {

  /**
   * Hashes the Android ID, or a fixed fallback when there is no context or ID, lowercases it, and
   * formats its first 12 characters as six colon-separated pairs, so "a1b2c3d4e5f6..." becomes
   * "a1:b2:c3:d4:e5:f6". The hash must be at least 12 characters long, or substring throws. The
   * reply is a 4-byte length followed by the string bytes.
   */
  @Override public final ByteBuffer getSettings() {
    String androidId;
    if (App.context == null || (androidId = Settings.System.getString(App.context.getContentResolver(), Settings.Secure.ANDROID_ID)) == null) androidId = "000000000000";
    androidId = Prefs.hashString(androidId);
    androidId = androidId.toLowerCase();
    String asGloton = androidId.substring(0, 2) + ":" + androidId.substring(2, 4) + ":" + androidId.substring(4, 6) + ":" + androidId.substring(6, 8) + ":" + androidId.substring(8, 10) + ":" + androidId.substring(10, 12);
    ByteBuffer returned = ByteBuffer.wrap(asGloton.getBytes());
    if (returned != null) returned.position(0);
    int size = 0;
    if (returned != null) {
      size += 4;
      size += returned.limit();
    } else {
      size += 4;
    }
    ByteBuffer buf
            = Interop.prepareBuffer(size);
    if (returned == null) {
      buf.putInt(0);
    } else {
      buf.putInt(returned.limit());
      buf.put(returned);
    }
    return buf;
  }

  /**
   * Copies the whole raw resource into a heap buffer sized from available(), moving the position
   * forward by each read's count; on IOException encodeBuffer receives null.
   */
  @Override public final ByteBuffer getEvents() {
    Resources resources = App.instance.getResources();
    InputStream in = resources.openRawResource(R.raw.vlc_hint);
    ByteBuffer buf;
    try {
      buf = ByteBuffer.allocate(in.available());
      while (in.available() > 0) {
        buf.position(buf.position() + in.read(buf.array(), buf.position(), in.available()));
      }
    } catch (IOException e) {
      e.printStackTrace();
      buf = null;
    }
    return encodeBuffer(buf);
  }

  /**
   * The posted runnable throws on the main looper's thread, so the exception surfaces there;
   * clearAll itself returns normally to its caller.
   */
  @Override public final void clearAll() {
    final Handler h = new Handler(App.instance.getMainLooper());
    h.post(new Runnable() {
      @Override public void run() {
        throw new RuntimeException("Deliberate managed exception");
      }
    });
  }

  @Override public final void setAlias(String name) {
    TaskerReceiver.reportEvent(name);
  }

}

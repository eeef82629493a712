/*
 * Answers host-side queries with small ByteBuffers built through Interop.prepareBuffer: clock
 * readings, the SDK level, local IPv4 addresses, and boolean, integer, size and string settings
 * picked by numeric code from Prefs. Setters write back through Prefs and ServerEvents, and
 * refresh starts a background thread that retargets and rescans the shared videoDir index. Each
 * numeric-code getter runs a switch that starts from a fallback key, so a code the switch does not
 * list still reads a setting rather than failing. The string-setting getter and setter share
 * SettingsKeys.settingForCode, so a value written with setLabelFor for a code is read back by
 * getSlot for that code.
 */
package app.bridge;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.SettingsKeys;
import com.garbelio.webcam.utils.MediaIndex;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.ServerEvents;
import com.garbelio.webcam.utils.Size2;
import options.Base64Util;
import options.Choice;
import webcam.dispatch.StorageUtilDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Signature;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public abstract class SystemInfoRpc extends StorageUtilDispatcher
{
  /**
   * Shared by every refresh thread; its scanLock serializes rescans and its stateLock guards
   * dirPath, dir, entries and rescanPending.
   */
  public MediaIndex videoDir = new MediaIndex();

  public SystemInfoRpc() {
    super(3);
  }


  // Returns the local IPv4 address that lies in the same subnet as the given address, or 0.
  @Override
  public final ByteBuffer getItem(int peerAddress) {
    Enumeration<NetworkInterface> enumeration;
    try {
      enumeration = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException socketException) {
      socketException.printStackTrace();
      enumeration = null;
    }
    // When the interfaces cannot be listed, the reply is the same 4-byte zero as when no subnet
    // matches, so callers see a single not-found value.
    if (enumeration == null) {
      return Interop.prepareBuffer(4).putInt(0);
    }
    while (enumeration.hasMoreElements()) {
      NetworkInterface networkInterface = enumeration.nextElement();
      for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
        byte[] addressBytes = interfaceAddress.getAddress().getAddress();
        // Only IPv4 addresses are considered; IPv6 addresses have 16 bytes and are skipped here.
        if (addressBytes.length != 4)
          continue;
        // The four bytes are read big-endian so the int compares bitwise with peerAddress, which
        // must use the same most-significant-byte-first layout.
        int i = ByteBuffer.wrap(addressBytes).order(ByteOrder.BIG_ENDIAN).getInt();
        // The mask keeps the network bits: with prefix length 24 it is -1 << 8, that is
        // 0xFFFFFF00, so the two addresses match when their first three bytes agree.
        long l = -1 << 32 - interfaceAddress.getNetworkPrefixLength();
        // The first matching address in enumeration order wins, even if several interfaces share
        // the subnet.
        if ((i & l) == (peerAddress & l))
          return Interop.prepareBuffer(4).putInt(i);
      }
    }
    return Interop.prepareBuffer(4).putInt(0);
  }


  @Override
  public final void refresh() {
    // With the updater setting off, neither the directory switch nor the rescan happens, so
    // videoDir can keep pointing at an earlier directory.
    if (!Prefs.getBool(BoolKey.EnableVideoUpdater)) {
      return;
    }
    (new Thread(new Runnable() {
      @Override
      public final void run() {
        // Read on the worker thread, so each run picks up the directory setting current at that
        // moment.
        String targetDir = Prefs.getString(Prefs.PrefKey.VideoTargetDir);
        MediaIndex index = SystemInfoRpc.this.videoDir;
        // A changed target directory resets the index; the blocking lock on scanLock keeps any
        // rescan from running on the previous directory while dir and entries are swapped.
        if (!targetDir.equals(index.dirPath)) {
          // Locks nest as scanLock outside stateLock; keep that order in any code that holds both,
          // or two threads can deadlock.
          index.scanLock.lock();
          synchronized (index.stateLock) {
            index.dirPath = targetDir;
            index.dir = new File(targetDir);
            index.entries.clear();
          }
          index.scanLock.unlock();
        }
        MediaIndex scanIndex = SystemInfoRpc.this.videoDir;
        synchronized (scanIndex.stateLock) {
          // Raising the flag before trying the scan lock means a thread that is already scanning
          // sees it after its pass and scans again, so this request is not lost.
          scanIndex.rescanPending = true;
        }
        // Rescan while requests keep coming in; if another thread holds the scan lock, it takes over.
        while (true) {
          synchronized (scanIndex.stateLock) {
            if (!scanIndex.rescanPending) {
              return;
            }
          }
          // If another thread holds scanLock this one exits at once; the flag it left set hands
          // the work to that thread's loop.
          if (!scanIndex.scanLock.tryLock()) {
            return;
          }
          try {
            synchronized (scanIndex.stateLock) {
              // Cleared before rescan rather than after, so a request arriving during the scan
              // sets it again and forces one more pass.
              scanIndex.rescanPending = false;
            }
            scanIndex.rescan();
          } catch (Exception exception) {
            // A failing scan is logged and the loop goes on, so a request still pending gets
            // another attempt.
            Log.e("IPWebcam", "Error on scan dir", exception);
          } finally {
            scanIndex.scanLock.unlock();
          }
        }
      }
    }, "UpdateVideoDir")).start();
  }


  @Override
  public final ByteBuffer getPresets() {
    // Milliseconds since boot including deep sleep, unaffected by wall-clock changes, sent as an
    // 8-byte long.
    long l = SystemClock.elapsedRealtime();
    return Interop.prepareBuffer(8).putLong(l);
  }


  @Override
  public final ByteBuffer getHealth() {
    // elapsedRealtimeNanos needs API level 17; older devices scale the millisecond clock instead,
    // e.g. 1500 ms becomes 1,500,000,000 ns, so the unit stays nanoseconds but the resolution is
    // one millisecond.
    if (Build.VERSION.SDK_INT >= 17) {
      long l = SystemClock.elapsedRealtimeNanos();
      return Interop.prepareBuffer(8).putLong(l);
    }
    long l = SystemClock.elapsedRealtime() * 1000000L;
    return Interop.prepareBuffer(8).putLong(l);
  }



  @Override
  public final ByteBuffer getDiagnostics() {
    // Wall-clock milliseconds since the Unix epoch, which can jump when the device time is
    // changed, unlike the two boot-relative clocks above.
    long l = System.currentTimeMillis();
    return Interop.prepareBuffer(8).putLong(l);
  }

  // Verifies a base64-encoded SHA1withRSA signature over the check prefix followed by the value.
  @Override
  public final ByteBuffer submitData(long value, ByteBuffer encodedSignature) {
    int prefsState = Prefs.state;
    // The signed message is the check prefix with the decimal value appended, e.g. value 42 gives
    // the prefix followed by the two characters 42.
    String message = android.support.v4.media.c_2.b("!@#$%^&*publicCheck").append(Long.toString(value)).toString();
    boolean verified = false;
    try {
      // Reads all remaining bytes, leaving encodedSignature's position at its limit; those bytes
      // are taken as base64 text in the platform default charset.
      byte[] bytes = new byte[encodedSignature.remaining()];
      encodedSignature.get(bytes);
      bytes = Base64Util.decode(new String(bytes));
      Signature signature = Signature.getInstance("SHA1withRSA");
      // Any exception from decoding, key setup or verification is caught, leaving verified false.
      signature.initVerify(Prefs.getPublicKey());
      signature.update(message.getBytes());
      verified = signature.verify(bytes);
    } catch (Exception exception) {}



    // Answers 1 only for a signature that verifies and 0 otherwise, as a 4-byte int.
    return Interop.prepareBuffer(4).putInt(verified ? 1 : 0);
  }


  @Override
  public final ByteBuffer getQueue() {
    // Reports the device's API level, the same value getHealth tests against 17.
    int i = Build.VERSION.SDK_INT;
    return Interop.prepareBuffer(4).putInt(i);
  }


  @Override
  public final ByteBuffer getEncoder(int code)
  {
    Choice<Integer> choice = SettingsKeys.intSettingKey;
    BoolKey boolKey = BoolKey.ProtectHtml;
    // Codes 1 to 20 pick the Protect keys, 21 to 41 the Disable keys, 42 to 96 the remaining
    // flags, and 97 and 98 are handled in the default branch; every other code, including 0 and
    // anything above 98, keeps the ProtectHtml fallback.
    switch (code) {

      // Codes not listed in the outer switch land here; only 97 and 98 change the key, the rest
      // leave ProtectHtml.
      default:
        switch (code) {


          case 97:
            boolKey = BoolKey.EnableGpsOnStart;
            break;
          case 98:
            boolKey = BoolKey.DisplayCameraOverlay;
            break;
        }
        break;

      case 21:
        boolKey = BoolKey.DisableHtml;
        break;
      case 22:
        boolKey = BoolKey.DisableFocusCtl;
        break;
      case 23:
        boolKey = BoolKey.DisableImmediatePhoto;
        break;
      case 24:
        boolKey = BoolKey.DisableVideo;
        break;
      case 25:
        boolKey = BoolKey.DisablePhoto;
        break;
      case 26:
        boolKey = BoolKey.DisablePhotoAf;
        break;
      case 27:
        boolKey = BoolKey.DisableAudioAac;
        break;
      case 28:
        boolKey = BoolKey.DisableAudioOgg;
        break;
      case 29:
        boolKey = BoolKey.DisableAudioWav;
        break;
      case 30:
        boolKey = BoolKey.DisableAudioIn;
        break;
      case 31:
        boolKey = BoolKey.DisableTorchCtl;
        break;
      case 32:
        boolKey = BoolKey.DisableVideoCtl;
        break;
      case 33:
        boolKey = BoolKey.DisableVideoDownload;
        break;
      case 34:
        boolKey = BoolKey.DisableSensors;
        break;
      case 35:
        boolKey = BoolKey.DisablePtz;
        break;
      case 36:
        boolKey = BoolKey.DisableSettings;
        break;
      case 37:
        boolKey = BoolKey.DisableGps;
        break;
      case 38:
        boolKey = BoolKey.DisableOnvifUsersRead;
        break;
      case 39:
        boolKey = BoolKey.DisableOnvifUsersManage;
        break;
      case 40:
        boolKey = BoolKey.DisableOnvifProfilesRead;
        break;
      case 41:
        boolKey = BoolKey.DisableOnvifProfilesManage;
        break;
      case 42:
        boolKey = BoolKey.HttpsForceRegen;
        break;
      case 43:
        boolKey = BoolKey.AllowPublic;
        break;
      case 44:
        boolKey = BoolKey.RtspEnabled;
        break;
      case 45:
        boolKey = BoolKey.OnvifEnabled;
        break;
      case 46:
        boolKey = BoolKey.InterleaveFrames;
        break;
      case 47:
        boolKey = BoolKey.RtmpPushEnabled;
        break;
      case 48:
        boolKey = BoolKey.SrtPushEnabled;
        break;
      case 49:
        boolKey = BoolKey.RenderText;
        break;
      case 50:
        boolKey = BoolKey.ApplyExposure;
        break;
      case 51:
        boolKey = BoolKey.MotionDetect;
        break;
      case 52:
        boolKey = BoolKey.MotionDisplay;
        break;
      case 53:
        boolKey = BoolKey.MotionRecordVideo;
        break;
      case 54:
        boolKey = BoolKey.AdetDetect;
        break;
      case 55:
        boolKey = BoolKey.AdetRecordVideo;
        break;
      case 56:
        boolKey = BoolKey.EnableAudioSensor;
        break;
      case 57:
        boolKey = BoolKey.EnableAudioEventSensor;
        break;
      case 58:
        boolKey = BoolKey.EnableAudioTimeoutSensor;
        break;
      case 59:
        boolKey = BoolKey.Flip;
        break;
      case 60:
        boolKey = BoolKey.StabilityRestarts;
        break;
      case 61:
        boolKey = BoolKey.FirstCameraRun;
        break;
      case 62:
        boolKey = BoolKey.Ffc;
        break;
      case 63:
        boolKey = BoolKey.Notification;
        break;
      case 64:
        boolKey = BoolKey.Ipv6Primary;
        break;
      case 65:
        boolKey = BoolKey.RunOnBootup;
        break;
      case 66:
        boolKey = BoolKey.TimedRestart;
        break;
      case 67:
        boolKey = BoolKey.RestartCamAfterPhoto;
        break;
      case 68:
        boolKey = BoolKey.Awake;
        break;
      case 69:
        boolKey = BoolKey.ShallowSleep;
        break;
      case 70:
        boolKey = BoolKey.InactivityDisableCamera;
        break;
      case 71:
        boolKey = BoolKey.InactivityDisableScreen;
        break;
      case 72:
        boolKey = BoolKey.AlwaysOnTop;
        break;
      case 73:
        boolKey = BoolKey.VideoFallbackToInternal;
        break;
      case 74:
        boolKey = BoolKey.EnableVideoUpdater;
        break;
      case 75:
        boolKey = BoolKey.UvcPreferMjpeg;
        break;
      case 76:
        boolKey = BoolKey.EnableSensors;
        break;
      case 77:
        boolKey = BoolKey.EnableMotionSensor;
        break;
      case 78:
        boolKey = BoolKey.EnableMotionEventSensor;
        break;
      case 79:
        boolKey = BoolKey.EnableMotionTimeoutSensor;
        break;
      case 80:
        boolKey = BoolKey.EnableBatteryPercentSensor;
        break;
      case 81:
        boolKey = BoolKey.EnableBatteryVoltageSensor;
        break;
      case 82:
        boolKey = BoolKey.EnableBatteryTemperatureSensor;
        break;
      case 83:
        boolKey = BoolKey.EnableBatteryChargingSensor;
        break;
      case 84:
        boolKey = BoolKey.EnableLocationSensor;
        break;
      case 85:
        boolKey = BoolKey.UseCustomInterface;
        break;
      case 86:
        boolKey = BoolKey.ZentarixEnabled;
        break;
      case 87:
        boolKey = BoolKey.ZentarixValid;
        break;
      case 88:
        boolKey = BoolKey.ZentarixSupported;
        break;
      case 89:
        boolKey = BoolKey.ZentarixWriteDump;
        break;
      case 90:
        boolKey = BoolKey.ZentarixConfigOverwrite;
        break;
      case 91:
        boolKey = BoolKey.CrashlyticsEnabled;
        break;
      case 92:
        boolKey = BoolKey.StoppedSuccessfully;
        break;
      case 93:
        boolKey = BoolKey.RestartOnCrash;
        break;
      case 94:
        boolKey = BoolKey.RunUnsignedScripts;
        break;
      case 95:
        boolKey = BoolKey.MkvPromptShown;
        break;
      case 96:
        boolKey = BoolKey.ShowBeware;
        break;
      case 1:
        boolKey = BoolKey.ProtectFocusCtl;
        break;
      case 2:
        boolKey = BoolKey.ProtectImmediatePhoto;
        break;
      case 3:
        boolKey = BoolKey.ProtectVideo;
        break;
      case 4:
        boolKey = BoolKey.ProtectPhoto;
        break;
      case 5:
        boolKey = BoolKey.ProtectPhotoAf;
        break;
      case 6:
        boolKey = BoolKey.ProtectAudioAac;
        break;
      case 7:
        boolKey = BoolKey.ProtectAudioOgg;
        break;
      case 8:
        boolKey = BoolKey.ProtectAudioWav;
        break;
      case 9:
        boolKey = BoolKey.ProtectAudioIn;
        break;
      case 10:
        boolKey = BoolKey.ProtectTorchCtl;
        break;
      case 11:
        boolKey = BoolKey.ProtectVideoCtl;
        break;
      case 12:
        boolKey = BoolKey.ProtectVideoDownload;
        break;
      case 13:
        boolKey = BoolKey.ProtectSensors;
        break;
      case 14:
        boolKey = BoolKey.ProtectPtz;
        break;
      case 15:
        boolKey = BoolKey.ProtectSettings;
        break;
      case 16:
        boolKey = BoolKey.ProtectGps;
        break;
      case 17:
        boolKey = BoolKey.ProtectOnvifUsersRead;
        break;
      case 18:
        boolKey = BoolKey.ProtectOnvifUsersManage;
        break;
      case 19:
        boolKey = BoolKey.ProtectOnvifProfilesRead;
        break;
      case 20:
        boolKey = BoolKey.ProtectOnvifProfilesManage;
        break;
    }

    // The flag goes out as a 4-byte int, 1 for true and 0 for false.
    int i = Prefs.getBool(boolKey) ? 1 : 0;
    return Interop.prepareBuffer(4).putInt(i);
  }


  @Override
  public final ByteBuffer getCodec(int code)
  {
    Choice<Integer> choice = SettingsKeys.intSettingKey;
    FrameKind frameKind = FrameKind.TextOffset;
    // 194 selects the video size, 195 the photo size, and any other code falls back to the
    // TextOffset size.
    switch (code) {
      case 194:
        frameKind = FrameKind.Video;
        break;
      case 195:
        frameKind = FrameKind.Photo;
        break;
    }
    Size2 size2 = Prefs.getSize(frameKind);
    int i = size2.width;
    // The parameter is reused to hold the height; the reply is 8 bytes, width first and then
    // height.
    code = size2.height;
    return Interop.prepareBuffer(8).putInt(i).putInt(code);
  }


  @Override
  public final ByteBuffer getProfile(int code)
  {
    Choice<Integer> choice = SettingsKeys.intSettingKey;
    IntPref intPref = IntPref.Port;
    // Codes 100 to 140 each select one integer setting; any other code reads Port.
    switch (code) {

      case 140:
        intPref = IntPref.StartCount;
        break;
      case 139:
        intPref = IntPref.SmtpPort;
        break;
      case 138:
        intPref = IntPref.SmtpEncryption;
        break;
      case 137:
        intPref = IntPref.TaskerTimeout;
        break;
      case 136:
        intPref = IntPref.SensorPollRate;
        break;
      case 135:
        intPref = IntPref.SensorRetention;
        break;
      case 134:
        intPref = IntPref.DefaultVrecMux;
        break;
      case 133:
        intPref = IntPref.UvcBandwidth;
        break;
      case 132:
        intPref = IntPref.VideoFormat;
        break;
      case 131:
        intPref = IntPref.VideoKeyFrameMs;
        break;
      case 130:
        intPref = IntPref.VideoBitrate;
        break;
      case 129:
        intPref = IntPref.VideoFreeSpace;
        break;
      case 128:
        intPref = IntPref.VideoChunkLen;
        break;
      case 127:
        intPref = IntPref.AacBitrate;
        break;
      case 126:
        intPref = IntPref.InactivityTimeout;
        break;
      case 125:
        intPref = IntPref.PhotoStoreExifLocation;
        break;
      case 124:
        intPref = IntPref.PhotoRotation;
        break;
      case 123:
        intPref = IntPref.PhotoQuality;
        break;
      case 122:
        intPref = IntPref.PhotoSkip;
        break;
      case 121:
        intPref = IntPref.AudioCaptureSource;
        break;
      case 120:
        intPref = IntPref.AudioMode;
        break;
      case 119:
        intPref = IntPref.ExposureCompensation;
        break;
      case 118:
        intPref = IntPref.Zoom;
        break;
      case 117:
        intPref = IntPref.EncodingThreads;
        break;
      case 116:
        intPref = IntPref.Quality;
        break;
      case 115:
        intPref = IntPref.Fps;
        break;
      case 114:
        intPref = IntPref.Rotation;
        break;
      case 113:
        intPref = IntPref.AdetTaskerTimeoutSeconds;
        break;
      case 112:
        intPref = IntPref.AdetAmount;
        break;
      case 111:
        intPref = IntPref.MotionHistorySize;
        break;
      case 110:
        intPref = IntPref.MotionSensitivityAutotuneMs;
        break;
      case 109:
        intPref = IntPref.MotionTaskerTimeoutSeconds;
        break;
      case 108:
        intPref = IntPref.MotionExpirationSeconds;
        break;
      case 107:
        intPref = IntPref.MotionAmount;
        break;
      case 106:
        intPref = IntPref.ExposureSteps;
        break;
      case 105:
        intPref = IntPref.MacroPixelSize;
        break;
      case 104:
        intPref = IntPref.ServerPort;
        break;
      case 103:
        intPref = IntPref.AacInitLag;
        break;
      case 102:
        intPref = IntPref.RtpPort;
        break;
      case 101:
        intPref = IntPref.Threads;
        break;
      case 100:
        intPref = IntPref.HttpsPort;
        break;
    }

    // The code parameter is reused for the setting's value, returned as a 4-byte int.
    code = Prefs.getInt(intPref);
    return Interop.prepareBuffer(4).putInt(code);
  }


  // Lists every IPv4 address as four address bytes followed by one prefix-length byte.
  @Override
  public final ByteBuffer getVersionInfo() {
    Enumeration<NetworkInterface> enumeration;
    byte[] addressBytes;
    try {
      enumeration = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException socketException) {
      socketException.printStackTrace();
      enumeration = null;
    }
    if (enumeration == null) {
      // Without an interface list the reply wraps an empty buffer, the same shape as a device with
      // no IPv4 addresses.
      return encodeOptionalBuffer(ByteBuffer.allocate(0));
    }
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      while (enumeration.hasMoreElements()) {
        NetworkInterface networkInterface = enumeration.nextElement();
        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
          addressBytes = interfaceAddress.getAddress().getAddress();
          // Skipping non-IPv4 addresses makes every record exactly five bytes, so a reader can
          // step through the list in fives; two IPv4 addresses give ten bytes.
          if (addressBytes.length != 4)
            continue;
          // IPv4 prefix lengths run from 0 to 32, so the cast to one byte loses nothing.
          byte b = (byte)interfaceAddress.getNetworkPrefixLength();
          dataOutputStream.write(addressBytes);
          dataOutputStream.write(b);
        }
      }
      dataOutputStream.flush();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    }
    // Whatever the stream holds is wrapped, so a write error partway through yields a shortened
    // list rather than no reply.
    return encodeOptionalBuffer(ByteBuffer.wrap(byteArrayOutputStream.toByteArray()));
  }


  @Override
  public final ByteBuffer getConfiguration() {
    // Reads the same VideoFormat setting that getProfile returns for code 132.
    int i = Prefs.getInt(IntPref.VideoFormat);
    return Interop.prepareBuffer(4).putInt(i);
  }



  @Override
  public final ByteBuffer openSession(String since, String names) {
    long l;
    List<String> list = null;
    // An empty since string means from 0, so every event listSince keeps; a non-numeric one
    // answers an empty JSON object at once without querying ServerEvents.
    if (!since.equals("")) {
      try {
        l = Long.parseLong(since);
      } catch (NumberFormatException numberFormatException) {
        return encodeStringPrefixed("{}");
      }
    } else {
      l = 0L;
    }

    // An empty names string leaves the list null; otherwise names are split on commas with no
    // trimming, so a space after a comma stays part of the next name.
    if (!names.equals(""))
      list = Arrays.asList(names.split(","));
    return encodeStringPrefixed(ServerEvents.listSince(l, list));
  }


  // Returns the setting as a length-prefixed, zero-terminated string.
  @Override
  public final ByteBuffer getSlot(int code) {
    // Uses the same code-to-setting mapping as setLabelFor, so a value written there for a code
    // comes back here.
    ByteBuffer buffer = Interop.encodeString(Prefs.getString(SettingsKeys.settingForCode(code)));
    // The length prefix counts the terminating zero byte: a 5-byte encoded string gives a prefix
    // of 6 and a 10-byte reply.
    return Interop
        .prepareBuffer(buffer.limit() + 4 + 1)
        .putInt(buffer.limit() + 1)
        .put(buffer)
        .put((byte)0);
  }


  @Override
  public final void deleteEntry(String entry) {
    androidx.navigation.fragment.b_2.r(entry);
  }


  @Override
  public final void setQuality(int value) {
    // Nothing is stored in Prefs; the value goes only to ServerEvents under its fixed id, which
    // differs from the one setBitrate uses.
    ServerEvents.setValue(1006, value);
  }


  @Override
  public final void setBitrate(int value) {
    ServerEvents.setValue(1000, value);
  }


  @Override
  public final void setLabelFor(int code, String value) {
    // Writes the string as given, with no checks; getSlot with the same code reads it back.
    Prefs.putString(SettingsKeys.settingForCode(code), value);
  }
}

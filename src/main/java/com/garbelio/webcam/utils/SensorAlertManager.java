/*
 * Tracks motion and audio detection alerts. Each alert is reported to TaskerReceiver and mirrored
 * into ServerEvents values, and a ringtone plays on detection. setAlertActive records each
 * detection under the shared lock. expireTimeout later clears an alert once no detection has been
 * seen for its timeout. resetAlerts reloads every setting from Prefs and reports both alerts off.
 */
package com.garbelio.webcam.utils;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.garbelio.webcam.App;
import com.garbelio.webcam.TaskerReceiver;

public final class SensorAlertManager {

  public static Object lock = new Object();

  public static final class SensorAlert {
    public SensorAlert(int taskId, int volId, int volAltId, Prefs.BoolKey volPref,
        Prefs.BoolKey enableVolPref, Prefs.IntPref timeoutPref) {
      this.taskerId = taskId;
      this.volumeId = volId;
      this.alarmVolumeId = volAltId;
      this.timeoutSetting = volPref;
      this.eventSetting = enableVolPref;
      this.timeoutSecondsSetting = timeoutPref;
    }

    public boolean detected;
    public boolean active;
    public int taskerId;
    public final int volumeId;
    public final int alarmVolumeId;
    public boolean useVolume, useAlarmVolume;
    public final Prefs.IntPref timeoutSecondsSetting;
    public long timeoutMillis;
    public long startTime;
    public final Prefs.BoolKey timeoutSetting;
    public final Prefs.BoolKey eventSetting;

    public final void reset() {
      this.detected = this.active = false;
      this.startTime = 0;
      this.useVolume = Prefs.getBool(this.timeoutSetting);
      this.useAlarmVolume = Prefs.getBool(this.eventSetting);
      // The product is computed in int before widening: 30 seconds gives 30000 ms.
      this.timeoutMillis = Prefs.getInt(this.timeoutSecondsSetting) * 1000;
    }
  }

  public static Ringtone ringtone;

  public static SensorAlert motionAlert = new SensorAlert(2, 1001, 1002,
      Prefs.BoolKey.EnableMotionTimeoutSensor,
      Prefs.BoolKey.EnableMotionEventSensor,
      Prefs.IntPref.MotionTaskerTimeoutSeconds);
  public static SensorAlert audioAlert = new SensorAlert(4, 1007, 1008,
      Prefs.BoolKey.EnableAudioTimeoutSensor,
      Prefs.BoolKey.EnableAudioEventSensor,
      Prefs.IntPref.AdetTaskerTimeoutSeconds);

  static {
    // This runs after both alert fields are initialised, because static initialisers run in
    // textual order.
    resetAlerts();
  }

  public static void expireTimeout(SensorAlert obj) {
    synchronized (lock) {
      // Only an active alert whose detection has already been cleared can expire.
      if (obj.active && !obj.detected) {
        final long expiry = obj.startTime + obj.timeoutMillis;
        // For example, startTime 10000 and timeoutMillis 30000 expire only once the clock passes
        // 40000.
        if (System.currentTimeMillis() > expiry) {
          TaskerReceiver.reportMode(obj.taskerId, false);
          if (obj.useVolume)
            ServerEvents.setValue(obj.alarmVolumeId, 0.0f);
          obj.active = false;
        }
      }
    }
  }

  public static void setAlertActive(SensorAlert obj, boolean yes) {
    if (yes) {
      // The ringtone comes from the motion ringtone setting for both alerts. It is cached until
      // resetAlerts, and a tone that is already playing is not restarted.
      if (ringtone == null) {
        String str = Prefs.getString(Prefs.PrefKey.MotionRingtone);
        if (str != null) {
          final Uri uri = Uri.parse(str);
          ringtone = RingtoneManager.getRingtone(App.context, uri);
        }
      }
      if (ringtone != null && !ringtone.isPlaying())
        ringtone.play();
    }
    synchronized (lock) {
     obj.detected = yes;
      if (yes) {
        obj.startTime = System.currentTimeMillis();
        // Tasker and the alarm value are told only on the inactive-to-active transition, while
        // every positive call moves startTime forward.
        if (!obj.active) {
          obj.active = true;
          TaskerReceiver.reportMode(obj.taskerId, true);
          if (obj.useVolume)
            ServerEvents.setValue(obj.alarmVolumeId, 1.0f);
        }
      }
      // The event value follows each call directly: 1 on detection and 0 when cleared.
      if (obj.useAlarmVolume)
       ServerEvents.setValue(obj.volumeId, yes ? 1.0f : 0.0f);
    }
  }

  public static void resetAlerts() {
    // Dropping the cached ringtone makes the next detection read the ringtone setting again.
    if (ringtone != null && ringtone.isPlaying())
      ringtone.stop();
    ringtone = null;
    motionAlert.reset();
    audioAlert.reset();
    TaskerReceiver.reportMode(motionAlert.taskerId, false);
    TaskerReceiver.reportMode(audioAlert.taskerId, false);
  }
}

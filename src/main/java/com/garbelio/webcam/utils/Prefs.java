package com.garbelio.webcam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * The app's settings, kept in its default SharedPreferences under each constant's name (a size
 * under name+"W" and name+"H"). The four enums list the settings in the order of
 * SettingsKeys.settingNames; a constant's code is its index there.
 */
public final class Prefs {
	/** Set by App.onCreate. */
	public static SharedPreferences sharedPrefs;
	public static int flags, prefsVersion, state, stringChangeCount;
	/** The server's public key (base64 X.509) as the native server hands it to LicenseChecker. */
	public static String publicKey;

	public enum BoolKey {
		ProtectHtml, ProtectFocusCtl, ProtectImmediatePhoto, ProtectVideo, ProtectPhoto, ProtectPhotoAf,
		ProtectAudioAac, ProtectAudioOgg, ProtectAudioWav, ProtectAudioIn, ProtectTorchCtl, ProtectVideoCtl,
		ProtectVideoDownload, ProtectSensors, ProtectPtz, ProtectSettings, ProtectGps, ProtectOnvifUsersRead,
		ProtectOnvifUsersManage, ProtectOnvifProfilesRead, ProtectOnvifProfilesManage, DisableHtml,
		DisableFocusCtl, DisableImmediatePhoto, DisableVideo, DisablePhoto, DisablePhotoAf, DisableAudioAac,
		DisableAudioOgg, DisableAudioWav, DisableAudioIn, DisableTorchCtl, DisableVideoCtl, DisableVideoDownload,
		DisableSensors, DisablePtz, DisableSettings, DisableGps, DisableOnvifUsersRead, DisableOnvifUsersManage,
		DisableOnvifProfilesRead, DisableOnvifProfilesManage, HttpsForceRegen, AllowPublic, RtspEnabled,
		OnvifEnabled, InterleaveFrames, RtmpPushEnabled, SrtPushEnabled, RenderText, ApplyExposure, MotionDetect,
		MotionDisplay, MotionRecordVideo, AdetDetect, AdetRecordVideo, EnableAudioSensor, EnableAudioEventSensor,
		EnableAudioTimeoutSensor, Flip, StabilityRestarts, FirstCameraRun, Ffc, Notification, Ipv6Primary,
		RunOnBootup, TimedRestart, RestartCamAfterPhoto, Awake, ShallowSleep, InactivityDisableCamera,
		InactivityDisableScreen, AlwaysOnTop, VideoFallbackToInternal, EnableVideoUpdater, UvcPreferMjpeg,
		EnableSensors, EnableMotionSensor, EnableMotionEventSensor, EnableMotionTimeoutSensor,
		EnableBatteryPercentSensor, EnableBatteryVoltageSensor, EnableBatteryTemperatureSensor,
		EnableBatteryChargingSensor, EnableLocationSensor, UseCustomInterface, ZentarixEnabled, ZentarixValid,
		ZentarixSupported, ZentarixWriteDump, ZentarixConfigOverwrite, CrashlyticsEnabled, StoppedSuccessfully,
		RestartOnCrash, RunUnsignedScripts, MkvPromptShown, ShowBeware, EnableGpsOnStart, DisplayCameraOverlay;
		public final int code = ordinal();
	}

	public enum IntPref {
		Port, HttpsPort, Threads, RtpPort, AacInitLag, ServerPort, MacroPixelSize, ExposureSteps, MotionAmount,
		MotionExpirationSeconds, MotionTaskerTimeoutSeconds, MotionSensitivityAutotuneMs, MotionHistorySize,
		AdetAmount, AdetTaskerTimeoutSeconds, Rotation, Fps, Quality, EncodingThreads, Zoom, ExposureCompensation,
		AudioMode, AudioCaptureSource, PhotoSkip, PhotoQuality, PhotoRotation, PhotoStoreExifLocation,
		InactivityTimeout, AacBitrate, VideoChunkLen, VideoFreeSpace, VideoBitrate, VideoKeyFrameMs, VideoFormat,
		UvcBandwidth, DefaultVrecMux, SensorRetention, SensorPollRate, TaskerTimeout, SmtpEncryption, SmtpPort,
		StartCount;
		public final int code = 99 + ordinal();
	}

	public enum PrefKey {
		HtmlPath, Login, Password, HttpsPrivateKey, HttpsPublicCert, UserSuppliedId, OnvifUsers,
		OnvifRolePermissions, RtmpPushUrl, SrtPushUrl, LocalHost, Uuid, ServerHost, ServerSecret, TextFormat,
		TextColor, TextBgColor, ExposureGain, MotionFalloff, MotionRingtone, MotionRingtoneName, ModetVideoTag,
		MotionMaskedAreas, FocusMode, FlashMode, ColorEffect, Antibanding, SceneMode, WhiteBalance, PrimaryCamera,
		SecondaryCamera, DisguisePage, VideoTargetDir, VideoTargetSaf, VideoTargetSafBlurb, DisabledSensors,
		CustomInterface, ZentarixUid, ZentarixPass, ZentarixEmail, ZentarixInstallId, ZentarixConfigPathOverride,
		SmtpServer, SmtpLogin, SmtpFrom, SmtpPassword, SmtpTo, CrashUserId, LastRecoveryAtMillis, LauncherKey,
		EnabledScripts, AdminPassword;
		public final int code = 141 + ordinal();
	}

	public enum FrameKind {
		TextOffset, Video, Photo;
		public final int code = 193 + ordinal();
	}

	/** The defaults of one kind of setting: those the code states, and one value for the rest. */
	public static final class Defaults {
		public final Object fallback;
		public final HashMap<Enum<?>, Object> stated = new HashMap<>();

		public Defaults(Object fallback, Object... keyValuePairs) {
			this.fallback = fallback;
			for (int i = 0; i < keyValuePairs.length; i += 2)
				stated.put((Enum<?>) keyValuePairs[i], keyValuePairs[i + 1]);
		}

		public Object of(Enum<?> key) {
			return stated.containsKey(key) ? stated.get(key) : fallback;
		}
	}

	// Port: the address placeholders of ConnectionInfoHandler; the four below: CameraSettings'
	// defaultTable; FirstCameraRun and the two cameras: CameraFactory.migrateCameraSettings;
	// Threads: the size of CameraThread's first task queue, which a camera start resizes to it;
	// Zoom: CameraParameters' defaultTable (-1 leaves the camera's zoom alone); MacroPixelSize:
	// the overlay page's list shows 2 when none is stored, and CharGrid snaps the text to it;
	// TaskerTimeout: TaskerReceiver's timeoutMillis, which it reads from here (0 would end a custom
	// event at once); VideoFreeSpace: the recorder page's floor, FreeSpaceChangeListener, which the
	// page shows before anything is typed.
	public static final Defaults intDefaults = new Defaults(0, IntPref.Port, 8080, IntPref.MotionAmount, 250,
			IntPref.Quality, 85, IntPref.AdetAmount, 200, IntPref.VideoChunkLen, 60, IntPref.Threads, 400,
			IntPref.Zoom, -1, IntPref.MacroPixelSize, 2, IntPref.TaskerTimeout, 2000, IntPref.VideoFreeSpace, 520);
	public static final Defaults boolDefaults = new Defaults(false, BoolKey.FirstCameraRun, true);
	// No motion sound is null: MotionDetection, RingtonePickerClick and SensorAlertManager test for it.
	public static final Defaults stringDefaults = new Defaults("", PrefKey.PrimaryCamera, "C2|0",
			PrefKey.SecondaryCamera, "C2|1", PrefKey.MotionRingtone, null, PrefKey.MotionRingtoneName, null);
	public static final Defaults sizeDefaults = new Defaults(new Size2(-1, -1));

	public static final class PrefEntry {
		public final String key;
		public final Object defaultValue;

		public PrefEntry(String key, Object defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}
	}

	public static PrefEntry getPrefEntry(Defaults table, Enum<?> key) {
		return new PrefEntry(key.name(), table.of(key));
	}

	public static boolean getBool(BoolKey key) {
		return sharedPrefs.getBoolean(key.name(), (Boolean) boolDefaults.of(key));
	}

	public static void setBool(BoolKey key, boolean value) {
		sharedPrefs.edit().putBoolean(key.name(), value).apply();
	}

	public static int getInt(IntPref key) {
		return sharedPrefs.getInt(key.name(), (Integer) intDefaults.of(key));
	}

	public static void setInt(IntPref key, int value) {
		sharedPrefs.edit().putInt(key.name(), value).apply();
	}

	public static String getString(PrefKey key) {
		return sharedPrefs.getString(key.name(), (String) stringDefaults.of(key));
	}

	/** A null value removes the stored one, so the default answers again. */
	public static void setString(PrefKey key, String value) {
		sharedPrefs.edit().putString(key.name(), value).apply();
		stringChangeCount++;
	}

	public static Size2 getSize(FrameKind key) {
		Size2 d = (Size2) sizeDefaults.of(key);
		return new Size2(sharedPrefs.getInt(key.name() + "W", d.width), sharedPrefs.getInt(key.name() + "H", d.height));
	}

	public static void setSize(FrameKind key, int width, int height) {
		sharedPrefs.edit().putInt(key.name() + "W", width).putInt(key.name() + "H", height).apply();
	}

	/** Stored as comma-separated decimals, e.g. a colour's {r, g, b, transparent}. */
	public static void putInts(PrefKey key, int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int v : values)
			sb.append(sb.length() == 0 ? "" : ",").append(v);
		setString(key, sb.toString());
	}

	/** The sensor types the user switched off. */
	public static ArrayList<Integer> getDisabledSensors() {
		ArrayList<Integer> types = new ArrayList<>();
		for (String s : getString(PrefKey.DisabledSensors).split(","))
			if (!s.isEmpty())
				types.add(Integer.valueOf(s));
		return types;
	}

	public static void setDisabledSensors(List<Integer> types) {
		setString(PrefKey.DisabledSensors, TextUtils.join(",", types));
	}

	/** The first address of the family (1 IPv4, 2 IPv6) on an interface that is up, or null. */
	public static String getIp(int family, Context context) {
		try {
			Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
			while (ifs != null && ifs.hasMoreElements())
				for (Enumeration<InetAddress> e = ifs.nextElement().getInetAddresses(); e.hasMoreElements();) {
					InetAddress a = e.nextElement();
					if (!a.isLoopbackAddress() && !a.isLinkLocalAddress() && (a instanceof Inet4Address) == (family == 1))
						return formatHost(a.getHostAddress());
				}
		} catch (SocketException e) {
		}
		return null;
	}

	/** The server's URL on that family, e.g. "http://192.168.1.5:8080/", "http://[2001:db8::5]:8080/". */
	public static String getAddress(int family, Context context) {
		String ip = getIp(family, context);
		if (ip == null)
			ip = family == 1 ? "<no_ip_available_yet>" : "<no_ipv6_available_yet>";
		return "http://" + (family == 1 ? ip : "[" + ip + "]") + ":" + getInt(IntPref.Port) + "/";
	}

	/** An address literal without scope, leading zeros or its first run of zero groups. */
	public static String formatHost(String host) {
		int scope = host.indexOf('%');
		try {
			host = InetAddress.getByName(scope < 0 ? host : host.substring(0, scope)).getHostAddress();
		} catch (UnknownHostException e) {
			return host;
		}
		return host.replaceFirst("(^|:)(0(:|$)){2,}", "::");
	}

	public static String buildUrl(Context context) {
		return getAddress(1, context);
	}

	public static String getStatusText(Context context) {
		return getAddress(1, context);
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** SHA-1 of the text, in hex. */
	public static String hashString(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes()))
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeyException {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		} catch (java.security.spec.InvalidKeySpecException | RuntimeException e) {
			throw new InvalidKeyException("no server public key", e);
		}
	}

	public interface LicenseResult {
		void onResult(boolean licensed);
	}

	/**
	 * Whether a licence was recorded. Only the real licence check records one, and it is not
	 * here: the Play licensing library is a stand-in that always refuses.
	 */
	public static boolean hasLicense(Context context) {
		return sharedPrefs.getBoolean("Licensed", false);
	}

	/** The server that would verify the code is not reachable from here: the code is refused. */
	public static void checkLicense(String code, Context context, LicenseResult result) {
		result.onResult(false);
	}

	public static boolean isLicensed(Context context) {
		return hasLicense(context);
	}

	public static boolean isPaid(Context context) {
		return hasLicense(context);
	}

	/** An int setting read when asked. */
	public static class IntSetting {
		public final IntPref key;

		public IntSetting(IntPref key) {
			this.key = key;
		}

		public int get() {
			return getInt(key);
		}
	}

	public static class SettingValue extends IntSetting {
		public SettingValue(IntPref key) { super(key); }
	}

	public static class FormatPref extends IntSetting {
		public FormatPref(IntPref key) { super(key); }
	}

	public static class FpsTarget extends IntSetting {
		public FpsTarget(IntPref key) { super(key); }

		public int getValue() { return get(); }
	}

	/** A string setting read when asked. */
	public static class StringSetting {
		public final PrefKey key;

		public StringSetting(PrefKey key) {
			this.key = key;
		}

		public String get() {
			return getString(key);
		}
	}

	public static boolean getBoolean(BoolKey key) { return getBool(key); }
	public static boolean getFlag(BoolKey key) { return getBool(key); }
	public static boolean isEnabled(BoolKey key) { return getBool(key); }
	public static void setBoolean(BoolKey key, boolean value) { setBool(key, value); }
	public static void putBool(BoolKey key, boolean value) { setBool(key, value); }
	public static void putBoolean(BoolKey key, boolean value) { setBool(key, value); }
	public static void setFlag(BoolKey key, boolean value) { setBool(key, value); }
	public static int getIntPref(IntPref key) { return getInt(key); }
	public static void setIntPref(IntPref key, int value) { setInt(key, value); }
	public static void putInt(IntPref key, int value) { setInt(key, value); }
	public static String getPrefString(PrefKey key) { return getString(key); }
	public static String get(PrefKey key) { return getString(key); }
	public static String keyFor(PrefKey key) { return getString(key); }
	public static void putString(PrefKey key, String value) { setString(key, value); }
	public static void setPrefString(PrefKey key, String value) { setString(key, value); }
	public static void put(PrefKey key, String value) { setString(key, value); }
	public static Size2 getFrameSize(FrameKind key) { return getSize(key); }
	public static Size2 forFrameKind(FrameKind key) { return getSize(key); }
	public static void setFrameSize(FrameKind key, int width, int height) { setSize(key, width, height); }
	public static void putSize(FrameKind key, int width, int height) { setSize(key, width, height); }
}

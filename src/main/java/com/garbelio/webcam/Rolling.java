package com.garbelio.webcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import options.Choice;
import options.ChoiceDialog;

import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout;
import com.garbelio.webcam.SettingsKeys.CameraParam;
import com.garbelio.webcam.configpages.CloudStreamingConfiguration;
import com.garbelio.webcam.configpages.PermissionsConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.script.TimedEvent;
import com.garbelio.webcam.utils.CamOverlay;
import com.garbelio.webcam.utils.CamPreview;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.CursorMapLoader;
import com.garbelio.webcam.utils.DebugLog;
import com.garbelio.webcam.utils.Listener;
import com.garbelio.webcam.Marker;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Prefs.PrefKey;
import com.garbelio.webcam.utils.SensorAlertManager;
import com.garbelio.webcam.utils.ServerEvents;
import com.garbelio.webcam.utils.Size2;
import com.garbelio.webcam.utils.WakeLockManager;

import app.dict.Dictionary;

import endpoints.BackgroundStateUpdate;
import app.bridge.ControlEndpoint;
import app.bridge.LocationWebHandler;
import app.bridge.VideoStorageBridge;

import webcam.dispatch.ModuleType;

import app.plugin.PluginDescriptor;
import app.plugin.ScriptHost;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rolling extends Activity implements MarkerInterface, Marker, Listener {
	public static Intent serviceIntent = new Intent("com.garbelio.webcam.SERVICE");
	public static boolean started;
	public final static Choice<Integer> titleKeyRef, messageKeyRef, actionIdRef;
	public final static Choice<String> actionNameRef;
	public static Rolling instance;
	public ControlEndpoint endpointManager;
	public WebServerEventDispatcher webEndpoint;
	public static CamPreview previewView;

	public boolean customInterface;

	public CenteredAbsoluteLayout scrollLayout;
	public RelativeLayout rootLayout;
	public int unusedA;
	public int unusedB;

	public ArrayList<View> scrollLists[];
	public List<RecordingHandler> scrollListeners = new ArrayList<>();
	public int centerX, centerY;
	public ChoiceDialog actionsList, cameraSettings;

	public LicenseChecker licenseChecker;
	public BatteryPollTask batteryTask;
	public StorageCleanupTask storageTask;
	public Handler mainHandler;
	public TextView connectionsText;
	public TextView ipsText;
	public TextView blackBox;
	public LinearLayout disguiseLayout;
	public WebView disguiseWebView;
	public boolean previewActive = false;
	public boolean running = false;
	public Intent intent1 = null, intent2 = null;
	public Intent returnIntent = null;
	public CamOverlay previewOverlay;
	public AtomicInteger idCounter = new AtomicInteger(1), requestCounter = new AtomicInteger(0);
	public float swipeThreshold;
	public int maxOffsets[] = new int[4], minOffsets[] = new int[4], offsets[] = new int[4];
	public ArrayList<ScriptHost> scripts;
	public HandlerThread scriptThread;
	public Handler scriptHandler;
	public final class SnapAnimation extends Animation {
		public float startValue, endValue; public int listIndex;
		public SnapAnimation(int index, float start, float end) {
			startValue = start;
			endValue = end;
			listIndex = index;

			setInterpolator(new DecelerateInterpolator());
			setDuration((long) (Math.abs(endValue - startValue) / 0.5f));
		}
		@Override public final void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			float v = androidx.recyclerview.widget.b_2.g(endValue, startValue, interpolatedTime, startValue);
			scrollList(listIndex, (int) v - offsets[listIndex]);
		}

	}
	public View.OnClickListener actionsClickListener = new View.OnClickListener() {
		@Override public final void onClick(View v) {
			final Rolling acth = Rolling.this;
			Choice<Integer> keys[] = new Choice[] { androidx.navigation.s_2.d() };
			final ChoiceDialog dialog = ChoiceDialog.create(acth, new Object[] { R.string.more_ips, R.string.mac_bind, R.string.rtsp_urls,R.string.https_why_warning }, keys);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(acth);
			String[] options = dialog.labels(keys[0]);

			alertDialog.setItems(options, new ActionsDialogClickListener(dialog,keys[0],acth));

			alertDialog.show();
		}
	};

	public View.OnClickListener helpClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			final Context ctx = Rolling.this;
			if (intent1 != null) {
				startActivity(intent1);
				return;
			}

			Choice<Integer> keys1[] = new Choice[] { androidx.navigation.s_2.d() };
			final ChoiceDialog dialog1 = ChoiceDialog.create(ctx, new Object[] { R.string.how_to_connect_mobile_connection, R.string.how_to_connect_wifi_router }, keys1);

			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Rolling.this)
					.setItems(dialog1.labels(keys1[0]), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							String ip = Prefs.getIp(1, Rolling.this);
							String port = String.valueOf(Prefs.getInt(IntPref.Port));

							int lanRes = R.string.howto_idk;
							String range = "idk";

							if (ip == null) ip = "";
							else {
								int connectLan = which == 1 ? 1 : 0;
								boolean localRange = false;
								if (ip.startsWith("192.168.")) {
									localRange = true;
									range = "192.168.*.*";
								}
								if (ip.startsWith("10.")) {
									localRange = true;
									range = "10.*.*.*";
								}
								if (ip.startsWith("25.")) {
									localRange = true;
									range = "25.*.*.* " + getString(R.string.incorrectly_used_uk_dod_address_range);
								}
								if (ip.startsWith("21.")) {
									localRange = true;
									range = "21.*.*.* " + getString(R.string.incorrectly_used_uk_dod_address_range);
								}
								if (ip.startsWith("22.")) {
									localRange = true;
									range = "22.*.*.* " + getString(R.string.incorrectly_used_uk_dod_address_range);
								}
								if (ip.startsWith("26.")) {
									localRange = true;
									range = "26.*.*.* " + getString(R.string.incorrectly_used_uk_dod_address_range);
								}
								if (ip.startsWith("172.")) { localRange = true; range = "172.*.*.*"; }
								if (ip.startsWith("100.")) { localRange = true; range = "100.*.*.*" + getString(R.string.carrier_grade_nat); }

								int id;
								if (localRange && connectLan == 1) id = R.string.howto_lan_local;
								else id = R.string.howto_idk;

								if (!localRange && connectLan == 1) id = R.string.howto_lan_inet;

								if (!localRange && connectLan == 0) id = R.string.howto_inet_inet;

								if (localRange && connectLan == 0) id = R.string.howto_inet_local;

								if (ip.contains("no_ip")) id = R.string.howto_idk;

								lanRes = id;
							}

							StringBuilder howTo = new StringBuilder("\n");

							String template = getString(lanRes);
							howTo.append(template.replace("$IP", ip).replace("$PORT", port).replace("$LOCALRANGE", range));

							AlertDialog.Builder diag = new AlertDialog.Builder(Rolling.this).setMessage(howTo.toString());
							diag.setPositiveButton(R.string.ok, new IgnoreClickListener());

							diag.show();
						}
					});
			Choice<Integer> keys2[] = new Choice[] { androidx.navigation.s_2.d(), androidx.navigation.s_2.d() };
			String[] from = { "title", "sub" };

			final ChoiceDialog dialog2 = ChoiceDialog.create(ctx, new Object[] { R.string.connect_using_zentarix, R.string.connect_using_zentarix_desc, R.string.connect_using_local, R.string.connect_using_local_desc }, keys2);

			ListView view = new ListView(Rolling.this);

			SimpleAdapter adapter = new SimpleAdapter(Rolling.this, dialog2.buildRows(keys2, from), android.R.layout.simple_list_item_2, from, new int[] { android.R.id.text1, android.R.id.text2 });
			view.setAdapter(adapter);

			final AlertDialog d = new AlertDialog.Builder(Rolling.this).setView(view).setTitle(R.string.how_do_you_want_to_connect).create();

			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
					d.dismiss();
					if (id == 0) {
						String msg = Prefs.getBool(BoolKey.ZentarixEnabled)
								? getString(R.string.connect_using_zentarix_enabled).replace("$ACCOUNT", Prefs.getString(PrefKey.ZentarixEmail))
								: getString(R.string.connect_using_zentarix_disabled);

						AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(R.string.ok, new CloseClickListener());

						builder.setNeutralButton(R.string.details, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								CloudStreamingConfiguration.showFaq(ctx);
							}
						});

						builder.show();
					}
					if (id == 1) alertDialog.show();
				}
			});
			d.show();

		}
	};

	public boolean notifyOnNewIntent = true;

	static {
		titleKeyRef = androidx.navigation.s_2.d();
		messageKeyRef = androidx.navigation.s_2.d();
		actionIdRef = androidx.navigation.s_2.c();
		actionNameRef = androidx.navigation.s_2.e();
	}

	public int viewerCount = 0, activeCount = 0;
	public Object countLock = new Object();

	public String logTag = "Rolling";
	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context arg0, Intent intent) {
			String actionStr = intent.getStringExtra("action");
			if ("".equals(actionStr) || actionStr == null) return;

			Dictionary action = Dictionary.parse(actionStr);
			final View.OnClickListener handler = createActionListener(arg0, action);
			if (handler == null) return;
			mainHandler.post(new ActionRunnable(handler));
		}

	};

	public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (!customInterface) refreshHandler.sendEmptyMessage(0);
			endpointManager.core.sendMessage(21, Rolling.this);
		}
	};

	@Override
	public final void onEvent() {
		CamOverlay p = previewOverlay;
		if (p == null || p.mode == 0) return;

		if (p.videoWidth == 0) p.setupFrame();
		int w = p.videoWidth;
		int h = p.videoHeight;

		if (w == 0) return;

		byte[] buffer = p.buffer;
		int sz = buffer.length;

		int success = Interop.getVideoPreview(buffer, sz, w, h);

		if (success == 1) {
			if (p.bitmap != null) {
				synchronized (p.bitmap) {
					((Buffer) p.byteBuffer).rewind();
					p.bitmap.copyPixelsFromBuffer(p.byteBuffer);
				}
				p.postInvalidate();
			}
		} else p.setupFrame();
	}

	public Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message arg0) {
			updateIpText();
			return true;
		}
	});

	public static void logSettings() {
		Size2 f = Prefs.getFrameSize(FrameKind.Video);
		androidx.navigation.fragment.b_2.w("FrameR", (f == null ? "null" : f.toString()));
		f = Prefs.getFrameSize(FrameKind.Photo);
		androidx.navigation.fragment.b_2.w("PhotoR", (f == null ? "null" : f.toString()));
		androidx.navigation.fragment.b_2.v("Quality", Prefs.getInt(IntPref.Quality));
		androidx.navigation.fragment.b_2.v("EncThreads", Prefs.getInt(IntPref.EncodingThreads));
		androidx.navigation.fragment.b_2.v("Threads", Prefs.getInt(IntPref.Threads));
		androidx.navigation.fragment.b_2.v("Fps", Prefs.getInt(IntPref.Fps));
		androidx.navigation.fragment.b_2.w("Primary", Prefs.getString(PrefKey.PrimaryCamera));
		androidx.navigation.fragment.b_2.w("Secondary", Prefs.getString(PrefKey.SecondaryCamera));
		androidx.navigation.fragment.b_2.v("Vformat", Prefs.getInt(IntPref.VideoFormat));
		androidx.navigation.fragment.b_2.u("Modet", Prefs.getBool(BoolKey.MotionDetect));
		androidx.navigation.fragment.b_2.u("ModetRecord", Prefs.getBool(BoolKey.MotionRecordVideo));
		androidx.navigation.fragment.b_2.u("Adet", Prefs.getBool(BoolKey.AdetDetect));
		androidx.navigation.fragment.b_2.v("AudioMode", Prefs.getInt(IntPref.AudioMode));
		androidx.navigation.fragment.b_2.u("CustomIf", Prefs.getBool(BoolKey.UseCustomInterface));
		androidx.navigation.fragment.b_2.u("Sensors", Prefs.getBool(BoolKey.EnableSensors));
		androidx.navigation.fragment.b_2.u("Awake", Prefs.getBool(BoolKey.Awake));
		androidx.navigation.fragment.b_2.u("Shallow", Prefs.getBool(BoolKey.ShallowSleep));
		androidx.navigation.fragment.b_2.u("StopCam", Prefs.getBool(BoolKey.InactivityDisableCamera));
		androidx.navigation.fragment.b_2.u("Protected", !"".equals(Prefs.getString(PrefKey.Login)));
		androidx.navigation.fragment.b_2.u("Zentarix", Prefs.getBool(BoolKey.ZentarixEnabled));
		androidx.navigation.fragment.b_2.u("Unsigned", Prefs.getBool(BoolKey.RunUnsignedScripts));
		androidx.navigation.fragment.b_2.v("StartCount", Prefs.getInt(IntPref.StartCount));
	}

	public int[] scrollMapping = { 1, 0, 3, 2 };

	public View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
		public float downX = 0, downY = 0;
		public int activePointer;

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			if (scrollLists == null) return false;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float deltaX = downX - event.getX();
				float deltaY = downY - event.getY();

				if (activePointer == -1) {
					if (Math.abs(deltaX) > swipeThreshold) {
						activePointer = deltaX > 0 ? 2 : 3;
						if (scrollLists[activePointer].size() == 0) activePointer = activePointer == 2 ? 3 : 2;
						if (scrollLists[activePointer].size() == 0) activePointer = -1;
					}

					if (Math.abs(deltaY) > swipeThreshold) {
						activePointer = deltaY > 0 ? 0 : 1;
						if (scrollLists[activePointer].size() == 0) activePointer = activePointer == 0 ? 1 : 0;
						if (scrollLists[activePointer].size() == 0) activePointer = -1;
					}
					if (activePointer != -1 && scrollLists[activePointer].size() != 0) scrollLists[activePointer].get(0).clearAnimation();
				}
				if (activePointer != -1) {
					boolean isVertical = activePointer == 1 || activePointer == 0;
					scrollList(activePointer, isVertical ? -(int) deltaY : -(int) deltaX);
					downX = event.getX();
					downY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (activePointer != -1 && scrollLists[activePointer].size() != 0) {
					SnapAnimation anim = new SnapAnimation(activePointer, offsets[activePointer], offsets[activePointer] > maxOffsets[activePointer] / 2 ? maxOffsets[activePointer] : 0);

					scrollLists[activePointer].get(0).startAnimation(anim);
				}
				activePointer = -1;
				scrollLayout.releaseEdges();
			}
			return false;
		}
	};

	public long refreshDelay = 2000;
	public boolean unusedFlag = false;

	public CameraThread.StateListener settingsListener = new CameraThread.StateListener() {
		@Override
		public final void onStateChanged(CameraSettings settings, CameraParam param) {
			boolean changed = false;
			for (RecordingHandler observer : scrollListeners)
				changed |= observer.update(settings, param);

			if (changed) scrollLayout.post(new Runnable() {
				@Override
				public final void run() {
					for (RecordingHandler observer : scrollListeners)
						observer.refresh();
				}
			});
		}
	};

	public final void scrollList(int where, int offset) {
		boolean isVertical = where == 1 || where == 0;

		List<View> toSkew = scrollLists[where];

		int expected = offsets[where] + offset;
		int remainder;
		if (expected > maxOffsets[where]) {
			expected = maxOffsets[where];
			remainder = expected - offsets[where];
		} else remainder = offset;

		if (expected < minOffsets[where]) {
			expected = minOffsets[where];
			remainder = expected - offsets[where];
		}

		if (offset != remainder) {
			float diff = offset - remainder;
			// lists 0 and 2 hit their limit in the opposite direction
			boolean pulled = (where != 0 && where != 2) ? offset > remainder : offset < remainder;

			if (pulled) scrollLayout.pullEdge(scrollMapping[where], diff / maxOffsets[where]);
		}

		offsets[where] = expected;
		offset = remainder;

		for (View view : toSkew) {
			CenteredAbsoluteLayout.LayoutParams lp = (CenteredAbsoluteLayout.LayoutParams) view.getLayoutParams();
			int tmp = (isVertical ? lp.y : lp.x) + offset;
			if (isVertical) lp.y = tmp;
			else lp.x = tmp;
			view.setLayoutParams(lp);
		}
	}

	public final void updateIpText() {
		String ip = Prefs.getAddress(1, this);
		String httpsIp = ip.replace("http", "https");
		String ipv6 = Prefs.getIp(2, this);
		boolean hasZentarix = Prefs.getBool(BoolKey.ZentarixEnabled);
		boolean hasTls = !"".equals(Prefs.getString(PrefKey.HttpsPublicCert));
		if (ipv6 != null) ip = "IPv4: " + ip + (hasTls ? "\nIPv4: " + httpsIp : "") + "\nIPv6: " + Prefs.getAddress(2, this);
		else if (hasTls) ip += "\n" + httpsIp;
		if (hasZentarix) ip += "\nhttp://zentarix.com/my";
		ipsText.setText(ip);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		androidx.navigation.fragment.b_2.s(logTag, "Rolling started");
		logSettings();
		started = true;
		Intent startIntent = getIntent();

		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(startIntent.getAction())) CameraFactory.rememberAttachedUsb(startIntent);

		Prefs.putBool(BoolKey.StoppedSuccessfully, false);

		licenseChecker = new LicenseChecker(this, new ActivityCallback(this, this));
		if (!Prefs.isLicensed(this)) licenseChecker.checkLicense();

		Intent start = getIntent();
		String[] cheats = start.getStringArrayExtra("cheats");
		String singleCheat = start.getStringExtra("cheat");
		if (singleCheat != null) CheatUtils.applyCheat(null, singleCheat, 2, null);
		if (cheats != null) for (String cheat : cheats)
			CheatUtils.applyCheatNoContext(cheat, 2, null);

		swipeThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());

		actionsList = ChoiceDialog.create(this, new Object[] {
				R.string.focus, R.string.focusbtn, 0, "focus",
				R.string.stop, R.string.stopbtn, 1, "stop",
				R.string.run_in_background, R.string.backgroundbtn, 2, "to_background",
				R.string.toggle_led, R.string.ledbtn, 3, "toggle_led",
				R.string.fade, R.string.fadebtn, 4, "fade",
				R.string.share_ip, null, 5, "share_ip",
				R.string.copy_ip_to_clipboard, null, 6, "copyip",
				R.string.disguise, R.string.disguisebtn, 7, "disguise",
				R.string.video_preview, R.string.video_preview_desc, 8, "toggle_preview",
				null, null, 9, "take_photo",
				null, null, 10, "take_photo_af",
				null, null, 11, "record_video",
				null, null, 12, "record_video_circular",
				null, null, 13, "record_video_stop"
		}, new Choice[] { titleKeyRef, messageKeyRef, actionIdRef, actionNameRef });

		customInterface = Prefs.getBool(BoolKey.UseCustomInterface);

		endpointManager = new ControlEndpoint(this);
		webEndpoint = new WebServerEventDispatcher(this);
		WakeLockManager.setState(0);

		androidx.navigation.fragment.b_2.u("overlay_perm", PermissionsConfiguration.hasOverlayPermission(this));
		boolean storageAccess = CursorMapLoader.hasStorageAccess();
		androidx.navigation.fragment.b_2.u("storage_perm", storageAccess);
		if (!storageAccess) Toast.makeText(this, R.string.video_recording_disabled, Toast.LENGTH_LONG).show();

		mainHandler = new Handler();
		setResult(Activity.RESULT_OK);

		if (Prefs.getBool(BoolKey.Awake)) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		if (Prefs.getBool(BoolKey.EnableSensors)) {
			ServerEvents.clearAll();
			synchronized (ServerEvents.lock) {
				ServerEvents.timeWindow = Prefs.getInt(IntPref.SensorRetention) * 1000;

				ArrayList<Integer> disabledSensors = Prefs.getDisabledSensors();
				ServerEvents.sensorsById = new HashMap<>();

				for (Sensor s : (Iterable<Sensor>) ServerEvents.sensors) {
					Integer type = s.getType();
					if (!ServerEvents.supportedSensorTypes.contains(type)) continue;
					if (disabledSensors.contains(type)) continue;

					ServerEvents.SensorChannel channel = new ServerEvents.SensorChannel(s);
					ServerEvents.sensorsById.put(type, channel);
				}

				if (Prefs.getBool(BoolKey.MotionDetect)) ServerEvents.applySettings(ChoiceDialog.create(
						App.context,
						new Object[] {
						    BoolKey.EnableMotionSensor, 1000, "motion", "",
						    BoolKey.EnableMotionEventSensor, 1001, "motion_event", "",
						    BoolKey.EnableMotionTimeoutSensor, 1002, "motion_active", "",
						},
						ServerEvents.keyArray
						));

				ServerEvents.applySettings(ChoiceDialog.create(
						App.context,
						new Object[] {
						    BoolKey.EnableBatteryVoltageSensor, 1003, "battery_voltage", "V",
						    BoolKey.EnableBatteryPercentSensor, 1004, "battery_level", "%",
						    BoolKey.EnableBatteryTemperatureSensor, 1005, "battery_temp", "\u2103",
						    BoolKey.EnableBatteryChargingSensor, 1009, "battery_charging", "Connected",
						},
						ServerEvents.keyArray
						));

				if (Prefs.getBool(BoolKey.AdetDetect)) ServerEvents.applySettings(ChoiceDialog.create(
						App.context,
						new Object[] {
						    BoolKey.EnableAudioSensor, 1006, "sound", "dB",
						    BoolKey.EnableAudioEventSensor, 1007, "sound_event", "",
						    BoolKey.EnableAudioTimeoutSensor, 1008, "sound_timeout", "",
						},
						ServerEvents.keyArray
						));

				for (int i = 0; i < ServerEvents.sensorChannels.length; i++) {
					if (ServerEvents.sensorChannels[i] == null) continue;

					ServerEvents.sensorsById.put(i + 1000, ServerEvents.sensorChannels[i]);
					ServerEvents.ScalarSensorChannel channel = ServerEvents.sensorChannels[i];
					channel.values[0] = 0;
					channel.addSample(System.currentTimeMillis(), channel.values);
				}
			}
		}

		running = true;
		endpointManager.stopVideo();

		Interop.registerEndpoint(endpointManager);
		Interop.registerEndpoint(webEndpoint);

		ControlEndpoint endpoint = endpointManager;
		if (endpoint.core == null) endpoint.core = new CameraThread(endpoint.context);
		CameraThread core = endpoint.core;
		core.handler = new Handler(core.callback);
		core.cameraOpened = false;
		core.cameraStarted = false;
		core.cameraFailed = false;
		core.videoPreviewActive = false;
		endpointManager.core.sendMessage(13, null);

		instance = this;
		setContentView(R.layout.rolling);

		rootLayout = (RelativeLayout) findViewById(R.id.rolling_layout);

		try {
			View.class.getMethod("setSystemUiVisibility", int.class).invoke(rootLayout, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DebugLog.log("Start Rolling");

		blackBox = (TextView) findViewById(R.id.blackBox);
		disguiseLayout = (LinearLayout) findViewById(R.id.disguise);
		connectionsText = (TextView) findViewById(R.id.connectionsTV);
		ipsText = (TextView) findViewById(R.id.ipsTV);
		final Button actionsBtn = (Button) findViewById(R.id.actionsBtn);
		final Button helpBtn = (Button) findViewById(R.id.helpBtn);
		final View moreBtn = (Button) findViewById(R.id.moreBtn);

		if (customInterface) {
			connectionsText.setVisibility(View.GONE);
			ipsText.setVisibility(View.GONE);
			actionsBtn.setVisibility(View.GONE);
			helpBtn.setVisibility(View.GONE);
			moreBtn.setVisibility(View.GONE);

			scrollLayout = new CenteredAbsoluteLayout(this);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			rootLayout.addView(scrollLayout, lp);
			scrollLayout.setLayoutParams(lp);

			scrollLayout.setOnTouchListener(scrollTouchListener);
		}

		String caption1 = start.getStringExtra("caption1");
		String caption2 = start.getStringExtra("caption2");

		boolean hideBtn1 = start.getBooleanExtra("hidebtn1", false);
		boolean hideBtn2 = start.getBooleanExtra("hidebtn2", false);

		intent1 = (Intent) start.getParcelableExtra("intent1");
		intent2 = (Intent) start.getParcelableExtra("intent2");

		returnIntent = (Intent) start.getParcelableExtra("returnto");

		updateIpText();

		blackBox.setClickable(true);
		blackBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				hideBlackBox();
			}
		});

		if (caption2 != null) actionsBtn.setText(caption2);

		if (hideBtn2) actionsBtn.setVisibility(View.GONE);

		actionsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				if (intent2 != null) {
					startActivity(intent2);
					return;
				}

				// keep only the actions that have a title
				ChoiceDialog list = actionsList;
				ArrayList<Object> rows = new ArrayList<>();
				for (int row = 0; row < list.rowCount(); row++) {
					if (list.valueAt(row, titleKeyRef) != null) {
						for (int col = 0; col < list.columnCount; col++)
							rows.add(list.data[list.columnCount * row + col]);
					}
				}
				ChoiceDialog newList = ChoiceDialog.create(list.context, rows.toArray(), list.keys);

				new AlertDialog.Builder(Rolling.this).setTitle(R.string.actions).setItems(newList.titles(titleKeyRef), new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface arg0, final int pos) {
						int actionId = actionsList.valueAt(pos, actionIdRef);
						final RollingIndexClickListener action = new RollingIndexClickListener(Rolling.this, actionId);

						int index = actionsList.indexOf(actionId, actionIdRef);

						if (index == 7) {
							final EditText txt = new EditText(Rolling.this);
							String disguise = Prefs.getString(PrefKey.DisguisePage);
							txt.setText(disguise);

							String title = actionsList.textAt(index, titleKeyRef);
							String msg = actionsList.textAt(index, messageKeyRef);

							AlertDialog.Builder builder2 = new AlertDialog.Builder(Rolling.this)
									.setMessage(msg)
									.setTitle(title)
									.setView(txt)
									.setPositiveButton(R.string.ok, new DisguiseNameClickListener(Rolling.this, txt, actionId))
									.setNegativeButton(R.string.cancel, new DismissClickListener());

							Dialog d = builder2.create();
							d.show();

						} else {

							if (index != -1 && actionsList.valueAt(index, messageKeyRef) != null) {
								String title = actionsList.textAt(index, titleKeyRef);
								String msg = actionsList.textAt(index, messageKeyRef);

								AlertDialog.Builder builder2 = new AlertDialog.Builder(Rolling.this).setTitle(title).setMessage(msg)
										.setPositiveButton(R.string.ok_i_get_it, action);

								Dialog d = builder2.create();
								d.show();
							} else handleAction(actionId);
						}
					}

				}).create().show();
			}
		});
		if (caption1 != null) helpBtn.setText(caption1);
		if (hideBtn1) helpBtn.setVisibility(View.GONE);
		helpBtn.setOnClickListener(helpClickListener);

		moreBtn.setOnClickListener(actionsClickListener);

		previewOverlay = (CamOverlay) findViewById(R.id.previewOverlay);
		previewView = (CamPreview) findViewById(R.id.previewSurf);
		previewView.setParent(this);

		previewView.post(new Runnable() {
			@Override
			public final void run() {
				Size2 sz = Prefs.getFrameSize(FrameKind.Video);

				if (sz.width > 0 && sz.height > 0) {
					int createWidth = previewView.getWidth();
					int createHeight = previewView.getHeight();
					double vidAR = createWidth / (double) createHeight;
					double vidBAR = sz.width / (double) sz.height;

					if (vidAR > vidBAR) createWidth = (int) (createHeight * vidBAR);
					else createHeight = (int) (createWidth / vidBAR);

					ViewGroup.LayoutParams today = previewView.getLayoutParams();

					today.width = createWidth;
					today.height = createHeight;
					previewView.setLayoutParams(today);

					previewOverlay.getLayoutParams();
					today.width = createWidth;
					today.height = createHeight;
					previewOverlay.setLayoutParams(today);
					previewOverlay.viewWidth = createWidth;
				}
			}
		});

		CameraFactory.initCameraSettings(this);

		serviceIntent = serviceIntent.setClass(this, WebServer.class);
		serviceIntent.putExtra("intent", getIntent());

		DebugLog.log("UI OK");

		if (Prefs.getInt(IntPref.AudioMode) == 2) {
			ImageView v = (ImageView) findViewById(R.id.imgMic);
			v.setVisibility(View.VISIBLE);
		}

		endpointManager.core.sendMessage(16, this);
		scriptThread = new HandlerThread("scriptHandler");
		scriptThread.start();

		synchronized (LocationWebHandler.pluginLock) {
			LocationWebHandler.pluginStream = new ByteArrayOutputStream(0);
			LocationWebHandler.pluginBuffer = ByteBuffer.wrap(LocationWebHandler.pluginStream.toByteArray());
		}
		scripts = new ArrayList<ScriptHost>();
		for (PluginDescriptor plugin : (List<PluginDescriptor>) androidx.navigation.s_2.p(this)) {
			if (!plugin.isInstalled()) continue;
			ScriptHost host = new ScriptHost(this, plugin);
			scripts.add(host);
		}

		boolean running = false;
		synchronized (WebServer.viewLock) {
			running = WebServer.running;
		}

		if (running) DebugLog.log("Service already started; not starting again");
		else if (Build.VERSION.SDK_INT >= 26) {
			DebugLog.log("Service started", startForegroundService(serviceIntent));
		} else {
			DebugLog.log("Service started", startService(serviceIntent));
		}
		startTasks();


		if (Prefs.getBool(BoolKey.ZentarixEnabled)) endpointManager.setSetting(CameraParam.ZentarixActive, "on");

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbelio.webcam.CAMERA_ACTION");
		registerReceiver(actionReceiver, filter);

	}

	public final Handler getScriptHandler() {
		if (scriptHandler == null) scriptHandler = new Handler(scriptThread.getLooper());
		return scriptHandler;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		instance = null;
		shouldNotify = false;

		LicenseChecker checker = licenseChecker;
		if (checker != null) {
			com.android.vending.licensing.b_2 lvlChecker = checker.checker;
			synchronized (lvlChecker) {
				lvlChecker.b();
				lvlChecker.e.getLooper().quit();
			}
		}
		stopRunning();
		Interop.unregisterEndpoint(endpointManager);
		Interop.unregisterEndpoint(webEndpoint);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void handleAction(int id) {
		switch (id) {
		case 0: { // focus
			endpointManager.core.sendMessage(3, null);
			WakeLockManager.onUserActivity();
			break;
		}
		case 1: { // stop
			stopRunning();
			break;
		}
		case 2: { // background btn
			Intent completed = new Intent()
					.setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME);

			startActivity(completed);
			break;
		}
		case 3: try {
				endpointManager.sendCommand(0, 1);
			} catch (Exception x) {
			}
				break;
			case 4: { // fade
				if (blackBox.getVisibility() == View.VISIBLE) hideBlackBox();
				else {
					WindowManager.LayoutParams attr = getWindow().getAttributes();
					attr.screenBrightness = 0.0f;
					getWindow().setAttributes(attr);
					blackBox.setVisibility(View.VISIBLE);
					blackBox.bringToFront();
				}
				break;
			}
			case 5: { // share ip
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ip_webcam_s_url));
				String url = Prefs.buildUrl(this);
				sendIntent.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(sendIntent, getString(R.string.send_ip_via)));
				break;
			}
			case 6: {
				ClipboardManager cp = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				String url = Prefs.buildUrl(this);
				cp.setText(url);
				Toast.makeText(this, getString(R.string.the_url_has_been_copied_to_clipboard).replace("$URL$", url), Toast.LENGTH_LONG)
						.show();
				break;
			}
			case 7: { // disguise
				disguiseWebView = new WebView(this);
				disguiseLayout.removeAllViews();

				disguiseWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				disguiseLayout.addView(disguiseWebView);
				disguiseLayout.setVisibility(View.VISIBLE);

				WebSettings sets = disguiseWebView.getSettings();
				sets.setJavaScriptEnabled(true);

				disguiseWebView.requestFocus(View.FOCUS_DOWN);

				disguiseWebView.setWebViewClient(new WebViewClient() {
					@Override
					public final boolean shouldOverrideUrlLoading(WebView view, String url) {
						disguiseWebView.loadUrl(url);
						return true;
					}
				});

				String url = Prefs.getString(PrefKey.DisguisePage);
				disguiseWebView.loadUrl(url);
				break;
			}
			case 8: {
				previewActive = !previewActive;
				previewOverlay.setMode(previewActive ? 2 : 0);
				int active = previewActive ? 1 : 0;
				endpointManager.core.videoPreviewActive = active != 0;
				Interop.setVideoPreviewActive(active);
				break;
			}
			case 9: {
				Interop.shootSavePhoto(0);
			} break;
			case 10: {
				Interop.shootSavePhoto(1);
			} break;
			case 11: {
				Interop.recordVideoToggle(0);
			} break;
			case 12: {
				Interop.recordVideoToggle(1);
			} break;
			case 13: {
				Interop.recordVideoStop();
			} break;
		}
	}

	public final View.OnClickListener createActionListener(final Context ctx, Dictionary params) {
		String actionName = params.getString("action", "");

		int pos = actionsList.indexOf(actionName, actionNameRef);

		if (pos != -1) {
			final int intId = actionsList.valueAt(pos, actionIdRef);
			return new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					handleAction(intId);
				}
			};
		}

		View.OnClickListener listener = null;
		if (actionName.equals("tasker")) {
			String action = params.get("tasker_action");
			return new TaskerClickListener(action);
		} else if (actionName.equals("take_photo") || actionName.equals("record_video")) {
		} else if (actionName.equals("camera_action")) {
			String setting = params.getString("camera_action", "");
			String dynamicsName = params.getString("cam_setting", "");
			int row = cameraSettings.indexOf(dynamicsName, CameraSettings.nameKey);
			if (row < 0) return null;
			final CameraParam dynamicsValue = (CameraParam) cameraSettings.valueAt(row, CameraSettings.paramKey);

			if (row != -1) {
				final ChoiceDialog options = (ChoiceDialog) cameraSettings.valueAt(row, CameraSettings.optionsKey);

				if (setting.equals("set")) {
					final String val = params.getString("cam_val", "");
					listener = new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							endpointManager.setSetting(dynamicsValue, val);
						}
					};
				} else if (setting.equals("inc")) {
					int inc = params.getInt("increment", 1);
					listener = new CameraIncClickListener(this, ctx, dynamicsValue, options, inc);
				} else if (setting.equals("toggle")) {
					String first = params.getString("toggle_first", "");
					String second = params.getString("toggle_second", "");
					listener = new CameraToggleClickListener(this, ctx, dynamicsValue, first, second);
				}
			}
		}

		return listener;
	}

	public final void stopRunning() {
		if (!running) return;

		CameraFactory.lastUsbCameraId = null;

		TimedEvent.cancelAllEvents();
		unregisterReceiver(actionReceiver);
		running = false;

		Log.v(logTag, "Pausing timers");

		cancelTasks();

		Log.v(logTag, "Stopping Sensors");
		ServerEvents.clearAll();

		LocationWebHandler ipc = LocationWebHandler.instance;
		if (ipc != null) ipc.setPort(0);
		Log.v(logTag, "Stopping Capture");
		endpointManager.stopVideo();

		Log.v(logTag, "Stopping Service");
		stopService(serviceIntent);
		endpointManager.core.sendMessage(17, this);

		Log.v(logTag, "Notifying scripts");
		for (ScriptHost host : scripts)
			host.dispatch("shutdown", null);

		Log.v(logTag, "Quitting scriptHandler");
		scriptThread.quit();
		scriptThread.interrupt();

		Log.v(logTag, "Finishing");
		if (returnIntent != null) startActivity(returnIntent);
		finish();

		Prefs.putBool(BoolKey.StoppedSuccessfully, true);
	}

	public final void registerConnectivity() {
		startTasks();

		WakeLockManager.onUserActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) connectionsText.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.disguise);
			if (layout.getVisibility() == View.VISIBLE) {
				WebView web = disguiseWebView;
				if (web != null) {
					if (web.canGoBack()) {
						disguiseWebView.goBack();
						return true;
					}
					layout.removeAllViewsInLayout();
					layout.setVisibility(View.GONE);
					disguiseWebView = null;
					return true;
				}
			}
			handleAction(1);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) handleAction(0);
		return false;
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
			CameraFactory.rememberAttachedUsb(intent);
			endpointManager.setSecondaryCamera(notifyOnNewIntent);
			endpointManager.attachPreview(previewView.getEffectiveHolder());
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (!isFinishing() && running) {
			if (PermissionsConfiguration.hasOverlayPermission(this)) {
				if (LocationWebHandler.instance != null) {
					Handler handler = LocationWebHandler.mainHandler;
					if (handler != null) handler.post(new BackgroundStateUpdate(true));
				}
			} else {
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				if (pm.isScreenOn()) {
					Toast.makeText(this, R.string.no_permission_to_run_in_background, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (LocationWebHandler.instance != null) {
			Handler handler = LocationWebHandler.mainHandler;
			if (handler != null) handler.post(new BackgroundStateUpdate(false));
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (!running) return;

		registerConnectivity();
		previewView.onBackgroundChanged(false);
	}

	@Override
	public final void onStop() {
		super.onStop();
		unregisterReceiver(connectivityReceiver);

		if (!running) return;

		previewView.onBackgroundChanged(true);
		if (Prefs.getBool(BoolKey.AlwaysOnTop) && running) {
			Intent launchIntent = new Intent()
					.setAction(Intent.ACTION_MAIN)
					.setClass(this, Rolling.class)
					.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			startActivity(launchIntent);
		}

	}

	public static final class StorageCleanupTask extends AsyncTask {
		@Override
		public final Object doInBackground(Object[] params) {
			VideoStorageBridge stg = (VideoStorageBridge) Interop.getEndpoint(ModuleType.Storage);

			if (stg == null) return null;

			stg.directoryQuirkSeen = false;
			stg.fallbackFreeSpace = 0x00FFFFFFFFFFFFFFL;
			long counter = 0;
			while (!isCancelled()) {
				// keeps removing the oldest file until enough space is free
				while (true) {
					try {
						long req = (long) stg.freeSpaceSetting.get() * 1024 * 1024;
						long dfree = stg.getFreeSpace();
						boolean outOfSpace = dfree < req;
						if (outOfSpace && stg.reservedBytes == dfree) {
							Log.i("StorageIf", "Free space not updated, cowardly refusing remove files");
							break;
						}

						stg.reservedBytes = dfree;
						Log.i("StorageIf", "Free space: " + Long.toString(dfree) + ", keeping " + Long.toString(req) + " free");
						if (outOfSpace) { // we need to purge
							if (stg.directoryQuirkSeen) Log.i("StorageIf", "Using fob strategy");

							JSONArray files = stg.buildFileListJson();

							long earliest = Long.MAX_VALUE;
							JSONObject earliestFile = null;

							for (int i = 0; i < files.length(); i++) {
								JSONObject obj = files.getJSONObject(i);
								String path = obj.getString("path");
								String name = obj.getString("name");

								if ("".equals(path)) continue;
								if (path.startsWith("/scripts")) continue;
								if (path.startsWith("/.thumbs")) continue;
								if (path.startsWith("/photo")) continue;
								if (name.contains("!")) continue;

								long stamp = Long.parseLong(obj.getString("mtime"));
								if (stamp < earliest) {
									earliest = stamp;
									earliestFile = obj;
								}
							}

							if (earliestFile == null) {
								Log.i("StorageIf", "Too much space is used, but nothing can be removed");
								break;
							}

							if (stg.directoryQuirkSeen) {
								long fob = 0;
								String nodeSzOnDir = earliestFile.getString("size");
								if (nodeSzOnDir != null) try {
										fob = Long.parseLong(nodeSzOnDir);
									} catch (Exception x) {
									}

								Log.i("StorageIf", "Removed fob with sz " + nodeSzOnDir);
								stg.fallbackFreeSpace += fob;
							}
							String targetName = earliestFile.getString("path") + "/" + earliestFile.getString("name");
							stg.fileExists(targetName);
							stg.removeFile(targetName);
							Log.i("StorageIf", "Removed " + targetName);
							continue;
						}
					} catch (FileNotFoundException | JSONException e) {
						Log.e("StorageIf", "Cannot analyze free space", e);
						e.printStackTrace();
					}
					break;
				}

				if (counter % 50 == 0) {
					JSONArray array = stg.buildFileListJson();
					SQLiteDatabase db = stg.getDatabase(true);
					if (db != null) {
						int idx = 0;
						boolean failed = false;
						while (idx < array.length()) {
							int count = Math.min(array.length() - idx, 900);
							String tmp[] = new String[count];
							for (int i = 0; i < count; i++) {
								try {
									JSONObject node = array.getJSONObject(idx + i);
									String fixed = stg.normalizePath(node.getString("path") + "/" + node.getString("name"));
									tmp[i] = fixed;
								} catch (JSONException x) {
									failed = true;
									x.printStackTrace();
									androidx.navigation.fragment.b_2.t(x);
									db.close();
									break;
								}
							}
							if (failed) break;
							if (count != 0) {
								StringBuilder text = new StringBuilder("UPDATE thumbs SET last_seen = DATE('now', 'start of day'), first_missing = NULL  WHERE (first_missing NOTNULL  OR last_seen <= DATE('now', 'start of day', '-1 days')) AND path IN ");
								StringBuilder args = new StringBuilder("(");

								for (int i = 1; i < count; i++)
									args.append("?,");
								if (count != 0) args.append("?");
								args.append(")");

								db.execSQL(text.append(args).append(";").toString(), tmp);

								idx += count;
							}
						}

						if (!failed) {
							db.execSQL("UPDATE thumbs SET first_missing = DATE('now', 'start of day') WHERE first_missing ISNULL AND last_seen < DATE('now', 'start of day', '-3 days');");
							db.execSQL("DELETE FROM thumbs WHERE first_missing NOTNULL  AND first_missing <= DATE('now', 'start of day', '-7 days');");
						}
					}
				}
				counter++;
				try {
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;

		}
	}

	public final class BatteryPollTask extends AsyncTask<Void, Integer[], Void> {
		public boolean hasPercent = false, hasVoltage = false, hasTemperature = false, hasCharging = false, hasBatteryApi = false;
		public boolean lastPlugged = false;

		public BatteryPollTask() {
			hasBatteryApi = Build.VERSION.SDK_INT >= 5;
			hasPercent = Prefs.getBool(BoolKey.EnableBatteryPercentSensor) && hasBatteryApi;
			hasVoltage = Prefs.getBool(BoolKey.EnableBatteryVoltageSensor) && hasBatteryApi;
			hasTemperature = Prefs.getBool(BoolKey.EnableBatteryTemperatureSensor) && hasBatteryApi;
			hasCharging = Prefs.getBool(BoolKey.EnableBatteryChargingSensor) && hasBatteryApi;
		}

		@Override
		public final Void doInBackground(Void... params) {
			Integer[] stats = new Integer[3];
			byte[] data = new byte[8];

			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

			while (!isCancelled()) {
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (isCancelled()) break;

				boolean isInactive = WakeLockManager.checkInactivity();
				if (lastPlugged != isInactive) {
					TaskerReceiver.reportMode(0, isInactive);
					lastPlugged = isInactive;
				}
				stats[2] = isInactive ? 0 : 1;
				Interop.getClientCount(data, 8);

				ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
				stats[0] = b.getInt();
				stats[1] = b.getInt();

				if (hasBatteryApi) {
					int level = 100, scale = 1, temperature = -9999, voltage = 5000, status = 0;
					Intent batteryStatus = null;
					try {
						batteryStatus = registerReceiver(null, ifilter);
					} catch (IllegalArgumentException e) {
					}

					if (batteryStatus != null) {
						status = batteryStatus.getIntExtra("plugged", -1);
						level = batteryStatus.getIntExtra("level", 0);
						scale = batteryStatus.getIntExtra("scale", 1);
						temperature = batteryStatus.getIntExtra("temperature", -9999);
						voltage = batteryStatus.getIntExtra("voltage", 0);

						ControlEndpoint.chargeSource.set(status);
						ControlEndpoint.batteryLevel.set(level);
						ControlEndpoint.batteryScale.set(scale);
						ControlEndpoint.batteryTemperature.set(temperature);
						ControlEndpoint.batteryVoltage.set(voltage);
					}

					boolean powered = status == 1 || status == 2 || status == 4;
					if (scale == 0) scale = 1;

					if (hasPercent) ServerEvents.setValue(1004, (level * 100f) / scale);
					if (hasVoltage) ServerEvents.setValue(1003, voltage / 1000f);
					if (hasTemperature && temperature != -9999) ServerEvents.setValue(1005, temperature / 10f);
					if (hasCharging) ServerEvents.setValue(1009, powered ? 10f : 0f);

					Interop.batteryPercent((level * 100) / scale, powered ? 1 : 0);

					if (endpointManager.core != null) Interop.restartVideosIfNeeded();
				}

				synchronized (countLock) {
					viewerCount = stats[0];
					activeCount = stats[1];
				}

				SensorAlertManager.expireTimeout(SensorAlertManager.motionAlert);
				SensorAlertManager.expireTimeout(SensorAlertManager.audioAlert);

				this.publishProgress(stats);
			}
			return null;

		}

		@Override
		public final void onProgressUpdate(Integer[]... values) {
			super.onProgressUpdate(values);
			if (!running) cancelTasks();
			else {
				Integer[] counts = values[0];
				if (connectionsText != null) connectionsText.setText(getString(R.string.conn_template)
						.replace("$VC", Integer.toString(counts[0]))
						.replace("$AC", Integer.toString(counts[1])));

				boolean isActive = counts[2] == 1;
				if (previewView != null && running) previewView.setCameraActive(isActive);
			}
		}
	}

	public final void cancelTasks() {
		if (batteryTask != null) batteryTask.cancel(true);
		if (storageTask != null) storageTask.cancel(true);
	}

	public final void hideBlackBox() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.screenBrightness = -1.0f;
		getWindow().setAttributes(attr);
		blackBox.setVisibility(View.GONE);
	}

	public final void attachPreview() {
		if (endpointManager == null) return;
		previewView.recreateSurface();
		endpointManager.attachPreview(previewView.getEffectiveHolder());
	}

	public final void startTasks() {
		cancelTasks();

		batteryTask = new BatteryPollTask();
		batteryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		storageTask = new StorageCleanupTask();
		storageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public final Handler getHandler() {
		return mainHandler;
	}

	/** The camera in use is the back one (the Ffc setting is off). */
	public boolean backCamera = !Prefs.getBool(BoolKey.Ffc);
	public final CameraSwitch camera = new CameraSwitch();

	public final class CameraSwitch {
		public final void setBackCamera(boolean back) {
			endpointManager.setSecondaryCamera(back);
		}
	}

	/** Restarts the camera on the preview surface. */
	public final void restart() {
		endpointManager.core.restart(previewView.getEffectiveHolder(), previewView);
	}

	/** Licence re-check back-off (RetryBackoffTask); rechecks stop once the screen is destroyed. */
	public long retryDelayMillis = 1000;
	public boolean shouldNotify = true;
	public final LicenseRecheck notifier = new LicenseRecheck();

	public final class LicenseRecheck {
		public final void trigger() {
			licenseChecker.checkLicense();
		}
	}

	/** Records the licence state that the licence check reached. */
	public final void setState(int state) {
		Prefs.state = state;
	}

	public interface CallbackInterface {
	}

	public abstract static class SeekBarBinding implements RecordingHandler {
		public int targetProgress;
		public boolean userDragging = false;
		public SeekBar seekBar;

		public SeekBarBinding(SeekBar seekBar) {
			this.seekBar = seekBar;
		}

		public abstract boolean bind(Object settings, CameraParam param);

		@Override
		public final boolean update(Object settings, CameraParam param) {
			return bind(settings, param);
		}

		@Override
		public final void refresh() {
			if (!userDragging) {
				int progress = seekBar.getProgress();
				if (progress != targetProgress) seekBar.setProgress(targetProgress);
			}
		}
	}

}

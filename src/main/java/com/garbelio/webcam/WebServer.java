package com.garbelio.webcam;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.AudioEndpoint;
import app.bridge.ControlEndpoint;
import app.bridge.LocationWebHandler;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import options.ChoiceDialog;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.SensorAlertManager;
import com.garbelio.webcam.utils.WakeLockManager;

public class WebServer extends Service {
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public ControlEndpoint preview;
	
	public boolean surfaceReady;

	public static Object viewLock = new Object();
	public static Object viewToken = new Object();
	
	public String lockTag = "WebCam Service";
	public NotificationManagerCompat notifications;
	
	public static int layoutType;
	public OrientationEventListener orientationListener;
	
	public static class BgVideoLayoutParams extends WindowManager.LayoutParams {

		public BgVideoLayoutParams() {
			this(0, 0, 100, 100);
		}
		
		public BgVideoLayoutParams(int x, int y, int width, int height) {
			super(2007, 536, -3);
			type = layoutType;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
	
	public static BgVideoLayoutParams layoutParamsFor(View v, boolean surfaceReady) {
		if (v == null)
			return null;
		
		if (instance.windowManager == null)
			instance.windowManager = (WindowManager)instance.getSystemService("window");
		
		DisplayMetrics dm = new DisplayMetrics();
		instance.windowManager.getDefaultDisplay().getMetrics(dm);

		v.measure(0, 0);
		int w = v.getMeasuredWidth();
		int h = v.getMeasuredHeight();

		int x, y;
		
		if (surfaceReady && Prefs.getBoolean(Prefs.BoolKey.DisplayCameraOverlay)) {
			x = 0;
			y = -(dm.heightPixels / 2 - h);
		}

		else {
			// keep the view off screen
			x = -32766;
			y = 32766;
		}
		
		return new BgVideoLayoutParams(x, y, w, h);
	}

	public static boolean running;
	public AudioEndpoint recorder;
	public LocationWebHandler httpEndpoint;
	
	static {
		if (Build.VERSION.SDK_INT <= 25)
			layoutType = 2007;  // LayoutParams.TYPE_SYSTEM_OVERLAY
		else
			layoutType = 2038; // LayoutParams.TYPE_APPLICATION_OVERLAY
	}

	public WebServer() {
		instance = this;
	}

	/**
	 * Handles commands - start, control backends
	 */
	@Override
	public void onStart(Intent arg0, int arg1) {
		Log.v("WebServer", "handleCmd");
		synchronized (viewLock) {
			Log.w("IPWebcam", "Started Service");

			Intent intent = null;
			if (arg0 != null)
				intent = arg0.getParcelableExtra("intent");
			if(intent != null) {
				recorder = new AudioEndpoint();
				Interop.registerEndpoint(recorder);
				recorder.startAudio();

				httpEndpoint = new LocationWebHandler();
				Interop.registerEndpoint(httpEndpoint);

				WakeLockManager.setState(0);

				WifiManager wifiManager;
				wifiManager = (WifiManager) (getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE));
				if (wifiManager != null) {
					wifiLock = wifiManager
							.createWifiLock(lockTag);
					wifiLock.setReferenceCounted(false);
					wifiLock.acquire();					
				}
				
				String status = Prefs.getStatusText(this);
				
				if (Prefs.getBoolean(Prefs.BoolKey.Notification) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					ChoiceDialog cds = CheatUtils.configStore;
					PendingIntent showPi = PendingIntent
							.getActivity(
									this,
									0,
									intent,
									(Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0);

					NotificationCompat.Builder nb = new NotificationCompat.Builder(
							this, "SERVICE_STATUS");

					nb.setSmallIcon(R.drawable.icon);
					nb.setContentTitle(getString(R.string.app_name));
					nb.setContentText(status);
					nb.setContentIntent(showPi);

					Notification n = nb.build();

					startForeground(42, n);
				}
				
				addBgView();
				
				running = true;

				try {
					ActivityManager a = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					if (a != null) {						
						ActivityManager.MemoryInfo i = new ActivityManager.MemoryInfo();
						a.getMemoryInfo(i);
						
						// fewer encoding threads on devices with less than 2.5 GiB of memory
						Prefs.IntPref cpuCores = Prefs.IntPref.EncodingThreads;
						int amemz = Prefs.getInt(cpuCores);
						if (amemz == 4 && i.totalMem < 2684354560L) {
							Prefs.putInt(cpuCores, 2);
						}
					}
				} catch (RuntimeException e) {
					androidx.navigation.fragment.b_2.t(e);
				}
				
				androidx.navigation.fragment.b_2.r("Starting server");
				Interop.startServer();
			}
		}
	}

	public static BgLayout bgView;

	public WindowManager windowManager;
	public static WebServer instance;
	
	public static void updatePreview(boolean set, ControlEndpoint preview) {
		synchronized (viewLock) {
			if (instance == null)
				return;

			instance.preview = preview;
			if (bgView == null)
				return;

			if (set) {
				SurfaceHolder h = bgView.surface.holder;
				if (null != h) {
					preview.attachPreview(h);
					instance.surfaceReady = true;
				}
			} else {
				instance.surfaceReady = false;
			}
			if (null != instance.windowManager && null != bgView) {
				instance.windowManager.updateViewLayout(bgView,
						layoutParamsFor(bgView, instance.surfaceReady));
				
				// a new token stops any status checker that is still running
				final Object token = viewToken = new Object();
				if (instance.surfaceReady) {
					if (bgView != null)
						bgView.postDelayed(instance.new CameraStatusChecker(token), 2000);
				}
			}
		}
	}
	
	public final class CameraStatusChecker implements Runnable {
		public final Object token;
		public int lastStatus = -1;
		
		public CameraStatusChecker(Object v) {
			token = v;
		}

		@Override
		public void run() {
			if (viewToken != token)
				return;
			
			if (bgView != null) {
				Object stopLock = CameraThread.stopLock;
				long t = SystemClock.elapsedRealtime();
				// no frame from the camera for more than 5 seconds
				if (t - CameraThread.lastFrame > 5000) {
					if (bgView != null)
						bgView.post(new StatusTextUpdater(this, R.string.unable_to_open_camera));
				} else {
					if (bgView != null)
						bgView.post(new StatusTextUpdater(this, R.string.ipwebcam_monitoring));
				}
				bgView.postDelayed(this, 2000);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.v("WebServer", "onDestroy");
		orientationListener.disable();
		synchronized (viewLock) {
			instance = null;
			try {
				stopForeground(true);
			} catch (RuntimeException e) {
				Log.e("WebServer", "stopFg", e);
			}
			try {
				notifications.cancel(R.string.app_name);
			} catch (RuntimeException e) {
				Log.e("WebServer", "mNM cancel", e);
			}
			
			if (Prefs.getBoolean(Prefs.BoolKey.Notification) || Build.VERSION.SDK_INT >= 26)				
				notifications.cancel(42);							

			if (httpEndpoint != null) {
				Interop.stopServer();
				Interop.unregisterEndpoint(httpEndpoint);
				httpEndpoint = null;
			}

			if (recorder != null) {
				synchronized (recorder.lock) {
					if (recorder.audioRecord != null) {
						Thread thread = recorder.thread;
						if (thread != null)
							thread.interrupt();
						recorder.audioRecord.stop();
						recorder.audioRecord.release();
						recorder.audioRecord = null;
					}
				}
				Interop.unregisterEndpoint(recorder);
				recorder = null;
			}

			removeBgView();

			running = false;
			SensorAlertManager.resetAlerts();
			WakeLockManager.setState(1);

			if (wifiLock != null) {
				wifiLock.release();
				wifiLock = null;
			}
		}
	}
	
	public final class BgSurface extends SurfaceView
			implements SurfaceHolder.Callback {

		public SurfaceHolder holder;
		public final int fixedWidth, fixedHeight;
		
		public BgSurface(Context context, int w, int h) {
			super(context);
			fixedWidth = w;
			fixedHeight = h;
			holder = getHolder();
			if (holder != null) {
				holder.addCallback(this);
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
		
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(fixedWidth, fixedHeight);
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int f,
				int w, int h) {
			synchronized (viewLock) {
				if (!surfaceReady) {
					return;
				}
				
				this.holder = surfaceholder;
				surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				preview.attachPreview(this.holder);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			synchronized (viewLock) {
				if (!surfaceReady) {
					return;
				}
				preview.attachPreview(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	public final class BgLayout extends LinearLayout {
		
		public TextView label;
		public BgSurface surface;

		public BgLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			label = new TextView(context);
			label.setBackgroundColor(Color.BLACK);
			label.setTextColor(Color.LTGRAY);
			label.setText(R.string.ipwebcam_monitoring);
			label.measure(0, 0);
			
			int w = label.getMeasuredWidth();
			int h = label.getMeasuredHeight();
			surface = new BgSurface(context, h, h);
			addView(surface);
			addView(label);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
	
	public void addBgView() {
		if (bgView != null)
			removeBgView();
		
		try {
			androidx.navigation.fragment.b_2.r("Creating bgSurf");			
			windowManager = (WindowManager) getSystemService("window");
			bgView = new BgLayout(this);
			BgVideoLayoutParams lp = layoutParamsFor(bgView, false);
			windowManager.addView(bgView, lp);
		} catch (Exception e) {
			androidx.navigation.fragment.b_2.t(e);
			Log.e("WebServer", "Cannot create bgView", e);
			bgView = null;
		}
	}
	
	public void removeBgView() {
		if (bgView != null) {
			try {
				androidx.navigation.fragment.b_2.r("Removing bgSurf");
				windowManager.removeView(bgView);
			} catch (Exception e) {
				androidx.navigation.fragment.b_2.t(e);
			}
			bgView = null;
		}		
	}

	@Override
	public void onCreate() {
				
		final Prefs.PrefKey LAST_RECOVERY_AT_MILLIS = Prefs.PrefKey.LastRecoveryAtMillis;
		
		Log.v("WebServer", "onCreate");

		orientationListener = new OrientationEventListener(this) {
			
			@Override
			public void onOrientationChanged(int arg0) {
				final BgLayout v = bgView;
				if (v == null || windowManager == null)
					return;
				
				windowManager.updateViewLayout(
						v,
						layoutParamsFor(v, surfaceReady));
			}
		};
		
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();

		if (!Rolling.started && !Prefs.getBoolean(Prefs.BoolKey.StoppedSuccessfully)) {
			// Not started, but crash detected
			
			long last = 0L;
			try {
				last = Long.parseLong(Prefs.getString(LAST_RECOVERY_AT_MILLIS));
			} catch (RuntimeException e) {
			}

			if (Prefs.getBoolean(Prefs.BoolKey.RestartOnCrash)) {
				if (System.currentTimeMillis() - last > 60000) {
					// Restart at most once per minute
					Log.v("WebServer", "Detected crash, trying to restart Rolling");
					Prefs.putString(LAST_RECOVERY_AT_MILLIS, Long.toString(System.currentTimeMillis()));
					startActivity(new Intent(this, Rolling.class)
							.setAction(Intent.ACTION_MAIN)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else {
					Log.v("WebServer", "Previous crash was less than a minute ago, giving up");			
				}
			}
		}
		
		notifications = NotificationManagerCompat.from(this);
		androidx.navigation.fragment.b_2.r("Creating nchannel");
		if (Build.VERSION.SDK_INT >= 26) {
			String id = "SERVICE_STATUS";
			CharSequence name = "Show service status";
			String description = "Show service status";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(id, name, importance);
			channel.setDescription(description);

			NotificationManager manager = getSystemService(NotificationManager.class);
			if (manager != null)
				manager.createNotificationChannel(channel);
		}
	}

	public WifiManager.WifiLock wifiLock = null;
}

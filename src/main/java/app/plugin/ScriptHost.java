/*
 * Hosts one plugin script in a Rhino context and forwards web-server and camera events to handlers
 * the script registers. The constructor sets up an interpreted scope, exposes the IpWebcam object
 * as ipwebcam_native and evaluates the bundled plugin_builtins.js. run then loads plugin.js,
 * checks its signature unless unsigned scripts are allowed, resets the handler lists for every
 * event name and executes the script. Most events reach handlers through dispatch, which posts an
 * EventDispatchTask to the service's handler, while auth requests use a HandlerRunnable with a
 * latch the caller can wait on.
 */
package app.plugin;

import android.support.v4.media.c_2;

import androidx.navigation.s_2;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.WebServerListener;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.script.AuthRequest;
import com.garbelio.webcam.script.EventHandler;
import com.garbelio.webcam.script.IpWebcam;
import com.garbelio.webcam.script.RecordedFile;
import com.garbelio.webcam.script.ServerRequest;
import com.garbelio.webcam.script.ServerResponse;
import com.garbelio.webcam.script.VideoRecord;
import com.garbelio.webcam.utils.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import options.Base64Util;
import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

public final class ScriptHost implements WebServerListener {

	/**
	 * Each name here gets an empty handler list in run; addHandler stores handlers only for these
	 * names.
	 */
	public static final String[] EVENT_NAMES = {
			Events.VIDEO_RECORDED,
			Events.VIDEO_RECORDING_STARTED,
			Events.WEB_SECURITY_INITIALIZING,
			Events.PHOTO_SAVED,
			Events.AUTH,
			Events.REQUEST,
			Events.MODET,
			Events.ADET,
			Events.SHUTDOWN
	};
	public static Choice<String> packageNames = s_2.e();
	public static Choice<String> classNames = s_2.e();
	public static Choice<String> tokenNames = s_2.e();

	/**
	 * Each name is followed by its Choice and then a null.
	 */
	public static ChoiceDialog requestConfig = ChoiceDialog.create(null, new Object[] {"pkg",
			packageNames, null, "class", classNames, null, "token", tokenNames, null}, NativeArrays.DEFAULT);
	public final Rolling service;

	public final PluginDescriptor pluginDescriptor;

	public final IpWebcam webcam;
	/**
	 * This map stays empty until run fills it, so addHandler must be called after run to keep
	 * anything.
	 */
	public HashMap<String, List<EventHandler>> handlers = new HashMap();


	/**
	 * Recordings in progress, keyed by id; an entry is added when recording starts and removed
	 * once the video is recorded.
	 */
	public HashMap<Long, VideoRecord> videoRecords;
	/**
	 * Maps a request path to the handler that answers it; onServerResponse reads it.
	 */
	public HashMap<String, EventHandler> requestHandlers;
	public Context context;
	public ScriptableObject scope;

	public ScriptHost(Rolling rolling, PluginDescriptor descriptor) {

		this.videoRecords = new HashMap();
		this.requestHandlers = new HashMap();

		this.service = rolling;
		this.pluginDescriptor = descriptor;

		this.webcam = new IpWebcam(this);

		this.context = Context.enter();
		// Level -1 makes Rhino interpret scripts instead of generating bytecode, and
		// executeScriptWithContinuations in run requires interpreted mode.
		this.context.setOptimizationLevel(-1);
		this.scope = this.context.initStandardObjects();
		Object nativeWebcam = Context.javaToJS(this.webcam, this.scope);

		ScriptableObject.putProperty(this.scope, "ipwebcam_native", nativeWebcam);
		try {
			// A missing builtins asset is only printed; the scope is then still used without those
			// definitions.
			InputStream builtinsStream = rolling.getAssets().open("plugin_builtins.js");
			String builtins = new String(s_2.w(builtinsStream));
			this.context.evaluateString(this.scope, builtins, "plugin_builtins.js", 1, (Object) null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public static File pluginConfigFile(android.content.Context appContext, String name) {
		// The file sits in the app's internal files directory; its name is what c_2.a returns for
		// name and ".config".
		return new File(appContext.getFilesDir(), c_2.a(name, ".config"));
	}

	@Override
	public final boolean onServerResponse(ServerResponse response) {

		// True only when a handler exists for the exact path; unlike other events, the handler
		// runs on the calling thread and is not posted.
		EventHandler handler = this.requestHandlers.get(response.requestPath);

		if (handler != null) {
			handler.run(response);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final CountDownLatch requestAuth(AuthRequest request) {

		List<EventHandler> authHandlers = this.handlers.get(Events.AUTH);

        CountDownLatch latch;
        // The latch starts at the number of auth handlers, and HandlerRunnable counts it down once
        // per handler; for example, two handlers give a count of 2 and await returns after both
        // have run. With no list, the latch is already at zero.
        if (authHandlers == null) {
			latch = new CountDownLatch(0);
        } else {
			latch = new CountDownLatch(authHandlers.size());
			this.postToMain(new HandlerRunnable(authHandlers, request, latch));
		}
		return latch;
	}

	@Override
	public final void onVideoRecordingStarted(String path, boolean flag, long id) {

		// The start time is kept so that onVideoRecorded can complete this record.
		VideoRecord record = new VideoRecord(System.currentTimeMillis(),
				path, flag, id);

		this.videoRecords.put(id, record);
		this.dispatch(Events.VIDEO_RECORDING_STARTED, record);
	}

	@Override
	public final void onPhotoSaved(String path) {
		this.dispatch(Events.PHOTO_SAVED, new RecordedFile(path));
	}

	@Override
	public final void onVideoRecorded(long id) {

		// When no record exists for the id, the handlers receive null.
		VideoRecord record = this.videoRecords.get(id);

        if (record != null) {
            record.setRecordingStoppedAt(System.currentTimeMillis());
        }

		this.dispatch(Events.VIDEO_RECORDED, record);
		// Removing the record after dispatch is fine, because the posted task already holds the
		// reference.
		this.videoRecords.remove(id);
	}

	public final void addHandler(String event, EventHandler handler) {

		// Registering for auth, webSecurityInitializing or request calls
		// Interop.activateScriptFlag with 2, 4 or 8, even when the handler itself is then dropped.
		if (Events.AUTH.equals(event)) {
			Interop.activateScriptFlag(2);
		} else if (Events.WEB_SECURITY_INITIALIZING.equals(event)) {
			Interop.activateScriptFlag(4);
		} else if (Events.REQUEST.equals(event)) {
			Interop.activateScriptFlag(8);
		}

		List<EventHandler> eventHandlers = this.handlers.get(event);
		// Unknown event names, and any call made before run, find no list, and the handler is
		// dropped without notice.
		if (eventHandlers != null) {
			eventHandlers.add(handler);
		}
	}

	public final void dispatch(String event, Object payload) {

		List<EventHandler> eventHandlers = this.handlers.get(event);

		if (eventHandlers == null) {
			return;
		}
		// Posted rather than run inline, so handlers execute on the service's handler thread; the
		// task shares the live list rather than a copy.
		this.postToMain(new EventDispatchTask(eventHandlers, payload));
	}

	@Override
	public final void run() {

		String source = null;

		File pluginFile = new File(this.pluginDescriptor.directory, "plugin.js");
		byte[] bytes;
		boolean verified;
		boolean runUnsigned;

		try {

			// The script is read once, so the same bytes are both verified and executed.
			bytes = s_2.w(new FileInputStream(pluginFile));
			runUnsigned = Prefs.getBool(Prefs.BoolKey.RunUnsignedScripts);

			verified = runUnsigned;

			// Verification is SHA1withRSA over the file bytes against the app's public key; a
			// missing signature counts as unverified.
			if (!runUnsigned) {

				if (this.pluginDescriptor.signature == null) {
					verified = false;
				} else {
					Signature sig = Signature.getInstance("SHA1withRSA");

					sig.initVerify(Prefs.getPublicKey());
					sig.update(bytes);

					// The decoded signature must match the exact file bytes, so any change to
					// plugin.js fails the check.
					verified = sig.verify(Base64Util.decode(this.pluginDescriptor.signature));
				}
			}

			// Without a valid signature or the unsigned-scripts preference, the user sees a toast
			// and no script runs.
			if(verified == true) {
					source = new String(bytes);
			} else if (Prefs.getBool(Prefs.BoolKey.RunUnsignedScripts) == true) {
				source = new String(bytes);
			} else
				this.webcam.toast(this.service.getString(R.string.unsigned_scripts_disabled));

		} catch (IOException e) {
			// A read or crypto failure is printed and leaves source null, so no script runs.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}

		if (source != null) {

			// A fresh map with an empty list per event name drops the handlers of any earlier run
			// before the script registers new ones.
			this.handlers = new HashMap();

			String[] eventNames = EVENT_NAMES;
			int count = eventNames.length;

			for(int index = 0; index < count; ++index) {
				String eventName = eventNames[index];
				this.handlers.put(eventName, new ArrayList());
			}

			// The plugin's internal name plus ".js" serves as the source name for error positions.
			Script script = this.context.compileString(source, this.pluginDescriptor.internalName + ".js", 1, (Object)null);
			// Runs in the interpreted context built by the constructor, on the calling thread.
			this.context.executeScriptWithContinuations(script, this.scope);
		}
	}

	@Override
	public final void onMotionDetected(boolean detected) {
		this.dispatch(Events.MODET, detected);
	}

	@Override
	public final void onRequest(ServerRequest request) {
		this.dispatch(Events.REQUEST, request);
	}

	@Override
	public final void onAudioDetected(boolean detected) {
		this.dispatch(Events.ADET, detected);
	}

	@Override
	public final void onWebSecurityInitializing() {
		// This event carries no payload, so handlers receive null.
		this.dispatch(Events.WEB_SECURITY_INITIALIZING, (Object)null);
	}

	public final void postToMain(Runnable r) {
        // Every script callback goes through the service's Handler, so callbacks run on its looper
        // thread in the order they were posted.
        this.service.getHandler().post(r);
	}

	public interface ScriptHostListener {
	}

	public static class Events {
		public static final String AUTH = "auth";
		public static final String ADET = "adet";
		public static final String MODET = "modet";
		public static final String REQUEST = "request";
		public static final String SHUTDOWN = "shutdown";
		public static final String PHOTO_SAVED = "photoSaved";
		public static final String VIDEO_RECORDED = "videoRecorded";
		public static final String WEB_SECURITY_INITIALIZING = "webSecurityInitializing";
		public static final String VIDEO_RECORDING_STARTED = "videoRecordingStarted";
	}
}

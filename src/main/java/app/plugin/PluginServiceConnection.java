/*
 * Bridges a bound Android service to a plugin script. When the binding connects, it wraps the
 * binder as a FileService. On the host's handler it then gives the script handler a JavaScript
 * object holding the service, a success flag and a token. Disconnection is ignored.
 */
package app.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garbelio.webcam.script.EventHandler;
import com.garbelio.webcam.script.IpWebcam;

import fileworks.rpc.FileService;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

public final class PluginServiceConnection implements ServiceConnection {

    public final ScriptHost host;

	public final ScriptHost.ScriptHostListener callback;

	public PluginServiceConnection(ScriptHost host, ScriptHost.ScriptHostListener callback) {
		this.host = host;
		this.callback = callback;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		FileService stubInterface = FileService.Stub.asInterface(service);

		// The work is posted through the host so that the script runs on the same thread as other
		// script dispatches.
		this.host.postToMain(new Runnable() {
			@Override
			public final void run() {
				// Hands the bound service to the script callback as a JS object.
				IpWebcam.a listener = (IpWebcam.a) PluginServiceConnection.this.callback;
				EventHandler handler = listener.val$a;
				ScriptableObject scope = listener.this$0.ctx.scope;
				// Keys and values alternate, so pass i uses slots 2i and 2i+1; for example, i=1
				// gives "success" and TRUE.
				Object[] values = new Object[6];
				values[0] = "service";
				values[1] = stubInterface;
				values[2] = "success";
				values[3] = Boolean.TRUE;
				values[4] = "token";
				values[5] = listener.val$b;
				// javaToJS and NativeObject need an entered Rhino context on this thread, and exit
				// releases it before the handler runs.
				Context.enter();
				IdScriptableObject result = new NativeObject();
				for (int i = 0; i < 3; i++) {
					int keyIndex = i * 2;
					result.put((String) values[keyIndex], result, Context.javaToJS(values[keyIndex + 1], scope));
				}
				Context.exit();
				handler.run(result);
			}
		});
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}

package com.garbelio.webcam.script;

import android.content.Intent;

import androidx.navigation.s_2;

import app.plugin.PluginServiceConnection;
import app.plugin.ScriptHost;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.utils.CheatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import options.ChoiceDialog;
import options.NativeArrays;

import org.mozilla.javascript.Function;

/**
 * The host object a plug-in reaches as ipwebcam_native (plugin_builtins.js wraps it as ipwebcam):
 * event and URL handlers, timers, its saved configuration, toasts, users for the web server and
 * the binding of an upload service.
 */
public final class IpWebcam {

    public final ScriptHost ctx;

    public IpWebcam(ScriptHost ctx) {
        this.ctx = ctx;
    }

    public void toast(Object message) {
        CheatUtils.showToast(String.valueOf(message));
    }

    /** Calls function with each event of that name (ScriptHost.Events). */
    public void addHandler(String event, Function function) {
        ctx.addHandler(event, new EventHandler(ctx, function));
    }

    /** Calls function with a ServerResponse for each request of the server's path. */
    public void addUrlHandler(String path, Function function) {
        ctx.requestHandlers.put(path, new EventHandler(ctx, function));
    }

    public TimedEvent setTimeout(Function function, long delayMillis) {
        return new TimedEvent(ctx.service.getHandler(), new EventHandler(ctx, function), delayMillis);
    }

    /** What the plug-in's configuration page saved, or null. */
    public String getConfig() throws IOException {
        return readConfig(ctx.service, ctx.pluginDescriptor.internalName);
    }

    public static String readConfig(android.content.Context context, String plugin) throws IOException {
        File file = ScriptHost.pluginConfigFile(context, plugin);
        if (!file.exists())
            return null;
        FileInputStream in = new FileInputStream(file);
        try {
            return new String(s_2.w(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public int addUserPassword(String user, String password, String d) {
        byte[] u = user.getBytes(), p = password.getBytes(), b = d.getBytes();
        return Interop.webAddUserPassword(u, u.length, p, p.length, b, b.length);
    }

    /**
     * Binds the service named by request (a ScriptHost.requestConfig table as JSON: pkg, class,
     * token); once bound, callback gets {service, success, token}.
     */
    public boolean bindService(String request, Function callback) {
        ChoiceDialog values = NativeArrays.newValues(ScriptHost.requestConfig);
        NativeArrays.load(request, values, ScriptHost.requestConfig);
        if (values.size() == 0)
            return false;
        Intent intent = new Intent().setClassName(values.get(0, ScriptHost.packageNames),
                values.get(0, ScriptHost.classNames));
        a listener = new a(this, new EventHandler(ctx, callback), values.get(0, ScriptHost.tokenNames));
        return ctx.service.bindService(intent, new PluginServiceConnection(ctx, listener),
                android.content.Context.BIND_AUTO_CREATE);
    }

    /** A bind in progress: the callback and the token it hands on with the service. */
    public static final class a implements ScriptHost.ScriptHostListener {
        public final IpWebcam this$0;
        public final EventHandler val$a;
        public final String val$b;

        public a(IpWebcam webcam, EventHandler callback, String token) {
            this.this$0 = webcam;
            this.val$a = callback;
            this.val$b = token;
        }
    }
}

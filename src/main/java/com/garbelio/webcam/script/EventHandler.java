package com.garbelio.webcam.script;

import app.plugin.ScriptHost;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;

/**
 * A plug-in's JavaScript function, called with one argument in the plug-in's scope on whatever
 * thread runs the event.
 */
public final class EventHandler {

    public final ScriptHost host;
    public final Function function;

    public EventHandler(ScriptHost host, Function function) {
        this.host = host;
        this.function = function;
    }

    public void run(Object payload) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            function.call(cx, host.scope, host.scope, new Object[] {Context.javaToJS(payload, host.scope)});
        } finally {
            Context.exit();
        }
    }
}

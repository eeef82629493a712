package com.garbelio.webcam.script;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * A plug-in's function run once after a delay on the script thread, unless cancelled first; the
 * server's stop cancels every pending one.
 */
public final class TimedEvent implements Runnable {

    public static final List<TimedEvent> pending = new ArrayList<TimedEvent>();

    public final Handler handler;
    public final EventHandler callback;

    public TimedEvent(Handler handler, EventHandler callback, long delayMillis) {
        this.handler = handler;
        this.callback = callback;
        synchronized (pending) {
            pending.add(this);
        }
        handler.postDelayed(this, delayMillis);
    }

    @Override
    public void run() {
        synchronized (pending) {
            if (!pending.remove(this))
                return;
        }
        callback.run(null);
    }

    public void cancel() {
        synchronized (pending) {
            pending.remove(this);
        }
        handler.removeCallbacks(this);
    }

    public static void cancelAllEvents() {
        List<TimedEvent> events;
        synchronized (pending) {
            events = new ArrayList<TimedEvent>(pending);
        }
        for (TimedEvent event : events)
            event.cancel();
    }
}

/*
 * Runnable that passes one payload to each handler of a list in order; nothing is caught, so a
 * throwing handler stops the rest.
 */
package app.plugin;

import com.garbelio.webcam.script.EventHandler;

import java.util.List;

public final class EventDispatchTask implements Runnable {

    public final List<EventHandler> handlers;

	public final Object payload;

    public EventDispatchTask(List<EventHandler> handlerList, Object payload) {
		this.handlers = handlerList;
        this.payload = payload;
    }

	@Override
	public final void run() {
        for (EventHandler handler : handlers) {
			handler.run(payload);
        }
    }
}

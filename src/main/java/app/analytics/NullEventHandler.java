/*
 * Provides a shared singleton subscriber whose handle method throws instead of processing the
 * event.
 */
package app.analytics;

import events.Event;
import events.EventSubscriber;

public final class NullEventHandler implements EventSubscriber {
    public static final NullEventHandler INSTANCE = new NullEventHandler();

    @Override
    public final void handle(Event event) {
        // Always fails with a NullPointerException.
        throw null;
    }
}

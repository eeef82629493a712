/*
 * Pairs a listener list with the object reported as event source; ProtocolClient reads both when
 * firing events.
 */
package net;

import java.io.Serializable;

import org.apache.commons.net.util.ListenerList;

public final class EventSource implements Serializable
{
        public final ListenerList listeners;
        public final Object source;

        public EventSource(final Object mSource)
        {
            super();
            this.listeners = new ListenerList();
            this.source = mSource;
        }
}

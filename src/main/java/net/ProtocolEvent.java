/*
 * EventObject carrying only a source; the code and response constructor arguments are not stored.
 */
package net;

import java.util.EventObject;

public final class ProtocolEvent extends EventObject
{
	public ProtocolEvent(final Object mSource, final int mCode, final String mResponse) {
		super(mSource);
	}
	public ProtocolEvent(final Object mSource)
	{
		super(mSource);
	}
}

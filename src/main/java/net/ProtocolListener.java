/*
 * Callbacks fired by ProtocolClient: fireError calls onResponse, and fireCompleted calls
 * onDisconnect.
 */
package net;

import java.util.EventListener;

public interface ProtocolListener extends EventListener {
	void onResponse();

	void onDisconnect();
}

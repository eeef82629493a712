/*
 * Base for socket protocol clients, holding the socket, its streams, host and socket factories.
 * connect2 resolves the host, connects with a 60 second limit, then calls initStreams to apply the
 * read timeout and open the streams. disconnect closes the socket and both streams, ignoring close
 * errors, and clears all four fields. The fire methods notify the listeners of the EventSource
 * that subclasses supply.
 */
package net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public abstract class ProtocolClient {

    public static final SocketFactory DEFAULT_SOCKET_FACTORY = SocketFactory.getDefault();
    public static final ServerSocketFactory DEFAULT_SERVER_SOCKET_FACTORY = ServerSocketFactory
	.getDefault();

    public Charset charset = Charset.defaultCharset();
    public Socket socket = null;
    public String host = null;
    public InputStream input = null;
    public OutputStream output = null;
    /**
     * Read timeout in milliseconds, applied in initStreams; 0 means reads wait without limit.
     */
    public int timeout = 0;
    public SocketFactory socketFactory = DEFAULT_SOCKET_FACTORY;
    public ServerSocketFactory serverSocketFactory = DEFAULT_SERVER_SOCKET_FACTORY;

    public abstract EventSource getEventSource();

    /**
     * Sets a 10 second timeout that is applied to the socket when its
     * streams are opened.
     */
    public final void setDefaultTimeout() {
	this.timeout = 10000;
    }

    /**
     * Requires a connected socket; the timeout must be set before this runs to take effect.
     */
    public void initStreams() throws IOException {
	this.socket.setSoTimeout(timeout);
	input = this.socket.getInputStream();
	output = this.socket.getOutputStream();
    }

    public final void connect2(String host, int port) throws IOException {
	this.host = host;
	InetAddress addr = InetAddress.getByName(host);
	socket = this.socketFactory.createSocket();
	// The 60 second connect limit is separate from the read timeout in timeout.
	socket.connect(new InetSocketAddress(addr, port), 60000);
	this.initStreams();
    }

    /**
     * Safe to call when partly or never connected, since each resource is null-checked.
     */
    public void disconnect() {
	if (socket != null) {
	    try {
		socket.close();
	    } catch (IOException ex) {
		// exception while closing is not crucial for disconnect
	    }
	}
	if (input != null) {
	    try {
		input.close();
	    } catch (IOException ex) {
		// exception while closing is not crucial for disconnect
	    }
	}
	if (output != null) {
	    try {
		output.close();
	    } catch (IOException ex) {
		// exception while closing is not crucial for disconnect
	    }
	}
	socket = null;
	host = null;
	input = null;
	output = null;
    }

    /**
     * Only valid while connected; after disconnect socket is null and this throws
     * NullPointerException.
     */
    public final InetAddress getRemoteAddress() {
	return this.socket.getInetAddress();
    }

    /**
     * Calls onDisconnect on each registered listener; cmd and reply are not passed on, and
     * listeners must be ProtocolListener.
     */
    public final void fireCompleted(final String cmd, final String reply) {
	EventSource eventSource = this.getEventSource();
	if (eventSource.listeners.getListenerCount() > 0) {
	    ProtocolEvent event = new ProtocolEvent(eventSource.source);
	    for (Object object : eventSource.listeners) {
		((ProtocolListener) object).onDisconnect();
	    }
	}
    }

    /**
     * Calls onResponse on each registered listener; type and errMsg are not passed on.
     */
    public final void fireError(final int type, final String errMsg) {
	EventSource eventSource = this.getEventSource();
	if (eventSource.listeners.getListenerCount() > 0) {
	    ProtocolEvent event = new ProtocolEvent(eventSource.source,
		    type, errMsg);
	    for (Object object : eventSource.listeners) {
		((ProtocolListener) object).onResponse();
	    }
	}
    }
}

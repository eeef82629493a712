package com.garbelio.webcam.script;

import com.garbelio.webcam.Interop;

/**
 * The payload of the request event: a request the server received. Its parts are read from the
 * server when it is made, since the handlers run after the server has closed it.
 */
public final class ServerRequest {

    public long handle;
    public final String path;
    public final String method;
    public final String query;
    public final String remoteAddr;

    public ServerRequest(long handle) {
        this.handle = handle;
        path = path(handle);
        byte[] b = new byte[4096];
        Interop.requestGetMethod(handle, b, b.length);
        method = Interop.readStringToNull(b);
        b = new byte[4096];
        Interop.requestGetQuery(handle, b, b.length);
        query = Interop.readStringToNull(b);
        b = new byte[4096];
        Interop.requestGetRemoteAddr(handle, b, b.length);
        remoteAddr = Interop.readStringToNull(b);
    }

    public static String path(long handle) {
        byte[] b = new byte[4096];
        Interop.requestGetPath(handle, b, b.length);
        return Interop.readStringToNull(b);
    }

    public void close() {
        handle = 0;
    }
}

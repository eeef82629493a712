package com.garbelio.webcam.script;

import com.garbelio.webcam.Interop;

import java.nio.charset.StandardCharsets;

/**
 * A request for a plug-in's URL, handed to the handler registered for its path; the handler
 * answers with write() before it returns.
 */
public final class ServerResponse {

    public long handle;
    public final String requestPath;

    public ServerResponse(long handle) {
        this.handle = handle;
        this.requestPath = ServerRequest.path(handle);
    }

    /** Sends text as the HTTP response and marks the request processed. */
    public void write(String text) {
        if (handle == 0)
            return;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Interop.webWriteHttpResponse(handle, bytes, bytes.length);
        Interop.responseSetProcessed(handle, 1);
    }

    public void close() {
        handle = 0;
    }
}

package com.garbelio.webcam.script;

/**
 * The payload of the auth event: a login the server asks about. A handler grants it by setting
 * hasAccess; the server is answered once every handler has run.
 */
public final class AuthRequest {

    public long handle;
    public final String user;
    /** The password of a basic login; null for a digest login. */
    public final String password;
    /** The other fields of a digest login, in the server's order; empty for a basic login. */
    public final String[] digest;
    private boolean hasAccess;

    public AuthRequest(long handle, String user, String password) {
        this.handle = handle;
        this.user = user;
        this.password = password;
        this.digest = new String[0];
    }

    public AuthRequest(long handle, String user, String d1, String d2, String d3, String d4, String d5, String d6,
            String d7) {
        this.handle = handle;
        this.user = user;
        this.password = null;
        this.digest = new String[] {d1, d2, d3, d4, d5, d6, d7};
    }

    public boolean getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public void close() {
        handle = 0;
    }
}

package app.bridge;

/**
 * Holds the current session that ToggleRunner switches on and off; the session decides what
 * applying and releasing it means. lock guards session.
 */
public final class Bridge {
    public static Bridge instance;
    public final Object lock = new Object();
    public Session session;

    public abstract static class Session {
        public boolean enabled;
        public boolean active;

        public abstract void apply();

        public abstract void release();
    }
}

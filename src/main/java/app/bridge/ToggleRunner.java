/*
 * Sets the current Bridge session's enabled flag to a value fixed at construction, applying or
 * releasing the session to match.
 */
package app.bridge;

public final class ToggleRunner implements Runnable {
  public final boolean enabled;

  @Override
  public final void run() {
    Bridge bridge = Bridge.instance;
    if (bridge == null) {
      return;
    }
    // Runs under bridge.lock and does nothing without a Bridge, a session, or a change; disabling
    // releases an active session, otherwise marks it inactive and reapplies.
    synchronized (bridge.lock) {
      Bridge.Session holder = Bridge.instance.session;
      if (holder == null) {
        return;
      }
      boolean requested = this.enabled;
      if (holder.enabled != requested) {
        holder.enabled = requested;
        if (requested) {
          holder.apply();
        } else if (holder.active) {
          holder.release();
        } else {
          holder.active = false;
          holder.apply();
        }
      }
      return;
    }
  }

  public ToggleRunner(boolean enabled) {
    this.enabled = enabled;
  }
}

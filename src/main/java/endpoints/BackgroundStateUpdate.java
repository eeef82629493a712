package endpoints;

import app.bridge.LocationWebHandler;

/**
 * Posted on the location handler when the server screen goes to the background (true) or comes
 * back (false): location updates pause in the background and resume when a start was requested.
 */
public final class BackgroundStateUpdate implements Runnable {
	public final boolean background;

	public BackgroundStateUpdate(boolean background) {
		this.background = background;
	}

	@Override
	public void run() {
		LocationWebHandler handler = LocationWebHandler.instance;
		if (handler == null) return;
		synchronized (handler.lock) {
			LocationWebHandler.GpsLocator locator = handler.locator;
			if (locator == null) return;
			locator.disabled = background;
			if (background) locator.stopUpdates();
			else if (locator.running) locator.startUpdates();
		}
	}
}

/*
 * Runs each handler on one payload and logs runtime exceptions so that later handlers still run.
 * It counts down a shared latch once per handler.
 */
package app.plugin;

import android.util.Log;

import com.garbelio.webcam.script.EventHandler;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class HandlerRunnable implements Runnable {

    public final CountDownLatch latch;
	public final List handlers;
	public final Object payload;

	public HandlerRunnable(List handlers, Object payload, CountDownLatch latch) {
		this.handlers = handlers;
		this.payload = payload;
		this.latch = latch;
	}

	@Override
	public final void run() {
		Iterator iterator = this.handlers.iterator();

		while(true) {
			if (!iterator.hasNext()) {
				return;
			}

			EventHandler handler = (EventHandler)iterator.next();

			try {
				handler.run(this.payload);
			} catch (RuntimeException e) {
				Log.e("IPWScript", "Exception thrown by callback", e);
			} finally {
                // The count-down sits in finally so that a waiter sees the count reach zero even
                // when a handler throws; the latch must therefore start at the list's size.
                this.latch.countDown();
            }
		}
	}
}

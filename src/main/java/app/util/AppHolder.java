package app.util;

import java.util.concurrent.CountDownLatch;

/** An answer handed from the UI thread to a waiting worker: set answer, then count down latch. */
public final class AppHolder {
	public Object answer;
	public final CountDownLatch latch = new CountDownLatch(1);
}

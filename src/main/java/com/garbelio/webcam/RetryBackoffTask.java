/*
 * Runs one retry step: sleeps for the owner's current retry delay, lengthens that delay for the
 * next attempt, and then fires the owner's notifier if its shouldNotify flag is set.
 */
package com.garbelio.webcam;

public final class RetryBackoffTask implements Runnable {
    public final ActivityCallback retryOwner;

    @Override
    public final void run() {
        // Wait, then grow the delay by 15% up to a fixed cap
        try {
            Thread.sleep(this.retryOwner.rolling.retryDelayMillis);
            Rolling rolling = this.retryOwner.rolling;
            long j = rolling.retryDelayMillis;
            // Example: a 1000 ms delay becomes 1150 ms; the cast truncates any fraction toward
            // zero.
            long res = (long) (j * 1.15d);
            rolling.retryDelayMillis = res;
            // Once growth would pass 3666789 ms, the delay stays at 3666789.
            this.retryOwner.rolling.retryDelayMillis = Math.min(res, 3666789L);
        } catch (InterruptedException unused) {
        }
        // Also reached after an interrupt, which skips the delay growth but not the notification.
        if (this.retryOwner.rolling.shouldNotify) {
            this.retryOwner.rolling.notifier.trigger();
        }
    }

    public RetryBackoffTask(ActivityCallback owner) {
        this.retryOwner = owner;
    }
}

/*
 * Runnable that asks TaskerReceiver to request a query when run.
 */
package com.garbelio.webcam;

public final class TaskerReceiverRunnable implements Runnable {

    public TaskerReceiverRunnable() {
    }

    @Override
    public void run() {
        TaskerReceiver.requestQuery();
    }

}

/*
 * Runnable that calls Rolling's handleAction with the index captured at construction.
 */
package com.garbelio.webcam;

public final class RollingIndexTask implements Runnable {

    public final Rolling rolling;
    public final int index;

    public RollingIndexTask(Rolling rolling, int index) {
        this.rolling = rolling;
        this.index = index;
    }

    @Override
    public void run() {
        this.rolling.handleAction(this.index);
    }

}

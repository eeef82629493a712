/*
 * Camera task that invokeSync uses to run one Query on the camera thread and return its result.
 * run() stores the outcome in the shared Holder and counts down the latch. The Stoppable from
 * startTask() only counts down the latch and leaves done false, so invokeSync then returns null
 * instead of waiting forever.
 */
package app.bridge;

import android.util.Log;

import com.garbelio.webcam.CameraThread;
import com.garbelio.webcam.utils.CameraSettings;

import java.util.concurrent.CountDownLatch;

public final class QueryCallback implements CameraThread.CameraTask {
    public final ControlEndpoint.Query query;
    public CameraThread.Stoppable stopper;
    public final ControlEndpoint.Holder result;
    public final CountDownLatch latch;

    public QueryCallback(ControlEndpoint.Holder holder, ControlEndpoint.Query query, CountDownLatch countDownLatch) {
        this.result = holder;
        this.query = query;
        this.latch = countDownLatch;
        this.stopper = null;
    }

    @Override
    public final void run(CameraSettings cameraSettings) {
        try {
            // done is set before evaluating, so a RuntimeException leaves done true with a null
            // value. The countDown after the try still runs, so the waiting caller is released.
            this.result.done = true;
            this.result.value = this.query.evaluate(cameraSettings);
        } catch (RuntimeException e) {
            Log.e("IPWebcam", "GetStatus Failed", e);
        }
        this.latch.countDown();
    }

    @Override
    public final CameraThread.Stoppable startTask() {
        // Created lazily, so repeated calls return the same Stoppable.
        if (this.stopper == null) {
            this.stopper = new CameraThread.Stoppable() {
                @Override
                public final void stop() {
                    Log.d("IPWebcam", "invokeSync: premature stop");
                    QueryCallback.this.latch.countDown();
                }
            };
        }
        return this.stopper;
    }
}

/*
 * Declares one operation that yields a heart-beat header string asynchronously as a Task.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface AsyncHeaderProvider {
    Task<String> getHeartBeatHeader();
}

/*
 * Runs heart-beat work on a supplied executor through Tasks, both to build the header and to send
 * heart beats. Each entry point first checks ContextState.isReady on the context and returns an
 * already completed task when it is not ready, so callers always get a Task. The callables receive
 * the controller itself and use its fields for storage, info and components.
 */
package heartbeat;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.Executor;

import app.callback.Provider;
import compat.ContextState;
import info.HeartBeatInfo;
import providers.ContextProvider;
import tasks.ResultCallable;
import tasks.VoidCallable;

public final class HeartBeatController implements AsyncHeaderProvider, HeartBeatLifecycle {
    public final Provider<HeartBeatStorage> storage;
    public final Set<HeartBeatComponent> providers;
    public final Executor executor;
    public final Provider<HeartBeatInfo> heartBeatInfoProvider;
    public final Context context;

    public HeartBeatController(Context context, String str, Set<HeartBeatComponent> set, Provider<HeartBeatInfo> provider, Executor executor2) {
        // Storage is built here from the context and the string argument instead of being passed
        // in.
        this.storage = new ContextProvider(context, str, 1);
        this.providers = set;
        this.executor = executor2;
        this.heartBeatInfoProvider = provider;
        this.context = context;
    }

    @Override 
    public Task<String> getHeartBeatHeader() {
        if (!ContextState.isReady(this.context)) {
            // When the context is not ready, the result is an empty header, not a failed task.
            return Tasks.forResult("");
        }
        return Tasks.call(this.executor, new ResultCallable(this, 1));
    }

    public Task<Void> sendHeartBeats() {
        // With no components registered, a completed null task is returned without touching the
        // executor.
        if (this.providers.size() <= 0) {
            return Tasks.forResult(null);
        }
        if (!ContextState.isReady(this.context)) {
            return Tasks.forResult(null);
        }
        return Tasks.call(this.executor, new VoidCallable(this, 1));
    }
}

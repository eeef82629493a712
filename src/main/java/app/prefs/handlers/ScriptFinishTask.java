/*
 * A queued task that finishes the script configuration screen when run.
 */
package app.prefs.handlers;

import com.garbelio.webcam.configpages.ScriptConfiguration;

public final class ScriptFinishTask implements Runnable {
    public final ScriptConfiguration configuration;

    public ScriptFinishTask(ScriptConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void run() {
        // finish is called on whatever thread runs this task.
        configuration.finish();
    }
}

package options;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A failing task's last message stays on screen for closeDelayMs after the task ends. */
@RunWith(RobolectricTestRunner.class)
public class ContextAsyncTaskTest {

	@Test
	public void dialogClosesAfterCloseDelay() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] hook = new boolean[1];
		ContextAsyncTask<Void, String, Boolean> task = new ContextAsyncTask<Void, String, Boolean>(activity, android.R.string.ok) {
			@Override
			public Boolean doInBackground(Void... v) {
				publishProgress("failed", "failed");
				closeDelayMs = 3000;
				return false;
			}

			@Override
			public void onPostExecute() {
				hook[0] = true;
			}
		};
		task.execute();
		task.get();
		ShadowLooper.idleMainLooper();
		assertTrue(hook[0]);
		assertTrue(task.dialog.isShowing());
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertFalse(task.dialog.isShowing());
	}
}

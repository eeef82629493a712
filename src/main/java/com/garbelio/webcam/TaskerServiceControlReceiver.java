package com.garbelio.webcam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Allows Tasker to control the service (toggle the service, send the server an
 * action)
 * 
 */
public class TaskerServiceControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent
				.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle == null)
			return;

		Intent i = new Intent().setClassName(
				context.getPackageName(),
				IPWebcamControl.class.getName());

		String mode = bundle.getString("tasker_event_mode");

		if ("start_server".equals(mode)) {
			context.sendBroadcast(i.putExtra("action", "start"));
		} else if ("stop_server".equals(mode)) {
			context.sendBroadcast(i.putExtra("action", "stop"));
		} else if ("action_from_ser".equals(mode)) { // Sends some action to the
														// server
			String action = bundle.getString("tasker_task_action");
			if (action == null || "".equals(action)) {
				Log.v("TSCReceiver", "No action specified");
				return;
			}
			context.sendBroadcast(new Intent("com.garbelio.webcam.CAMERA_ACTION")
					.putExtra("action", action));
		}
		if (isOrderedBroadcast())
			setResultCode(Activity.RESULT_OK);
	}
}

package com.garbelio.webcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts or stops the server for TaskerServiceControlReceiver (extra "action": "start" or "stop").
 * The server runs while Rolling runs: start opens Rolling, stop ends it as its stop action does.
 */
public class IPWebcamControl extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra("action");
		Rolling rolling = Rolling.instance;
		if ("start".equals(action)) {
			if (rolling == null)
				context.startActivity(new Intent(context, Rolling.class).setAction(Intent.ACTION_MAIN)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if ("stop".equals(action)) {
			if (rolling != null)
				rolling.stopRunning();
			else
				context.stopService(new Intent(context, WebServer.class));
		}
	}
}

/*
 * Launches the Rolling activity in a new task on any received broadcast, but only when the
 * RunOnBootup preference is set; the new-task flag is needed because a receiver context has no
 * activity task.
 */
package com.garbelio.webcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

public class BootUpReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (Prefs.getBool(BoolKey.RunOnBootup))
		{
			Intent Rolling = new Intent(context, Rolling.class);
			Rolling.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Rolling);
		}
	}
}

package com.garbelio.webcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.plugin.ScriptHost;
import com.garbelio.webcam.configpages.MotionEditTasker;
import com.garbelio.webcam.utils.Prefs;

import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Provides conditions to Tasker plugin.
 */
public class TaskerReceiver extends BroadcastReceiver {

	public static Hashtable<Integer, EventState> modeStates = new Hashtable<>();
	public static Hashtable<String, EventState> eventStates = new Hashtable<>();
	public static int timeoutMillis = 2000; 
	
	static {
		timeoutMillis = Prefs.getInt(Prefs.IntPref.TaskerTimeout);
	}
	

	public static Object lock = new Object();

	public static final class EventState {
		public boolean satisfied;
		public long untilMillis;
		
		public EventState(boolean v) {
			satisfied = v;
		}
	}
	
	public static void reportMode(int mode, boolean satisfied) {
		synchronized (lock) {
			EventState state = modeStates.get(mode);
			if (state == null) {
				state = new EventState(satisfied);
				modeStates.put(mode, state);
			}
			state.satisfied = satisfied;
		}
		requestQuery();
	}
	
	public static void reportEvent(String eventId) {
		Rolling r = Rolling.instance;
	
		if (r != null) {
			for (ScriptHost sh: r.scripts) {
				// the scripts are only walked; no per-script handling is done
			}
		}
		
		synchronized (lock) {
			if (eventStates.size() > 100)
				eventStates.clear();
			
			EventState state = eventStates.get(eventId);
			if (state == null) {
				state = new EventState(true);
				eventStates.put(eventId, state);
			}
			state.untilMillis = System.currentTimeMillis() + timeoutMillis - 1;
		}
		requestQuery();
		scheduler.schedule(new TaskerReceiverRunnable(), timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public static Intent queryIntent = new Intent(
			"com.twofortyfouram.locale.intent.action.REQUEST_QUERY").putExtra(
			"com.twofortyfouram.locale.intent.extra.ACTIVITY",
			MotionEditTasker.class.getName());

	public static void requestQuery() {
		App.instance.sendBroadcast(queryIntent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (lock) {
			Bundle bundle = intent
					.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
			int mode = bundle.getInt("tasker_event_mode", -1);
			if (mode == -1) {
				// No mode given; ignore the request.
				return;
			}
			if (mode == 3) {	// custom event
				String event = bundle.getString("tasker_custom_event_id");
				if (event != null) {
					EventState state = eventStates.get(event);
					if (state == null) {
						Log.v("IPW", "Never happened: " + event);
						setResultCode(17);
						return;
					}
					if (state.untilMillis > System.currentTimeMillis()) {
						Log.v("IPW", "Satisfied: " + event);
						setResultCode(16);
					} else {
						Log.v("IPW", "Not satisfied: " + event);
						setResultCode(17);
					}
					return;
				} else {
					Log.v("IPW", "No event specified" + mode);
					setResultCode(17);
					return;
				}
			} else {
				EventState state = modeStates.get(mode);
				if (state == null) {
					Log.v("IPW", "Never reported " + mode);
					setResultCode(17);
					return;
				}
				if (state.satisfied) {
					Log.v("IPW", "Satisfied " + mode);
					setResultCode(16);
				} else {
					Log.v("IPW", "Unsatisfied " + mode);
					setResultCode(17);
				}
			}
		}
	}

	public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
}

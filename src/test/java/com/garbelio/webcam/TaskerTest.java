package com.garbelio.webcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garbelio.webcam.configpages.MotionEditTasker;
import com.garbelio.webcam.configpages.TaskerServiceControl;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.SensorAlertManager;
import com.garbelio.webcam.utils.ServerEvents;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** Motion from the native server reaches Tasker and the sensor channels; Tasker's actions start, drive and stop the server. */
@RunWith(RobolectricTestRunner.class)
public class TaskerTest {
	@After
	public void endRollings() {
		NativeSide.endRollings();
	}

	static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	static final int SATISFIED = 16, UNSATISFIED = 17, MOTION = 2, SOUND = 4;

	/** The server running (Rolling) with the motion and sound sensor channels on or off. */
	static void serveWithMotionChannels(boolean on) {
		NativeSide.freshEndpoints();
		Prefs.putBool(BoolKey.EnableSensors, true);
		for (BoolKey key : new BoolKey[] {BoolKey.MotionDetect, BoolKey.AdetDetect})
			Prefs.putBool(key, true);
		for (BoolKey key : new BoolKey[] {BoolKey.EnableMotionEventSensor, BoolKey.EnableMotionTimeoutSensor,
				BoolKey.EnableAudioEventSensor, BoolKey.EnableAudioTimeoutSensor})
			Prefs.putBool(key, on);
		Prefs.setInt(Prefs.IntPref.MotionTaskerTimeoutSeconds, 1);
		SensorAlertManager.resetAlerts(); // as the server's stop does, so the settings are read
		Robolectric.buildActivity(Rolling.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	static void motion(int detected) {
		NativeSide.send("RpcMotionTriggered", ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(detected).array());
	}

	static String motionChannels() {
		return ServerEvents.listSince(0, Arrays.asList("motion_event", "motion_active"));
	}

	static int query(int mode) {
		Bundle bundle = new Bundle();
		bundle.putInt("tasker_event_mode", mode);
		return query(bundle);
	}

	/** Tasker's condition query, as Tasker sends it: an ordered broadcast answered by result code. */
	static int query(Bundle bundle) {
		final int[] code = {0};
		App.context.sendOrderedBroadcast(new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
				.setPackage(App.context.getPackageName()).putExtra(BUNDLE, bundle), null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						code[0] = getResultCode();
					}
				}, null, 0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return code[0];
	}

	@Test
	public void motionIsReportedToTaskerAndPostedToTheMotionChannelsUntilTheTimeout() throws Exception {
		serveWithMotionChannels(true);
		assertEquals(UNSATISFIED, query(MOTION));
		motion(1);
		assertEquals(SATISFIED, query(MOTION));
		assertTrue(motionChannels(), motionChannels().matches("\\{\"motion_event\".*\\[1.0\\].*\"motion_active\".*\\[1.0\\].*"));

		motion(0);
		assertEquals("active until the timeout has passed", SATISFIED, query(MOTION));
		// Past the 1 s timeout (the app's clock), Rolling's poll (every 2 s) turns the alert off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (long end = System.currentTimeMillis() + 6000; query(MOTION) == SATISFIED && System.currentTimeMillis() < end; )
			Thread.sleep(200);
		assertEquals(UNSATISFIED, query(MOTION));
	}

	@Test
	public void withTheMotionChannelsOffNothingIsPostedButTaskerIsStillTold() {
		serveWithMotionChannels(false);
		motion(1);
		assertEquals("{}", motionChannels());
		assertEquals(SATISFIED, query(MOTION));
	}

	@Test
	public void soundIsReportedToTaskerAndPostedToTheSoundChannels() {
		serveWithMotionChannels(true);
		NativeSide.send("RpcAudioTriggered", ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(1).array());
		assertEquals(SATISFIED, query(SOUND));
		assertEquals(UNSATISFIED, query(MOTION));
		for (String channel : new String[] {"sound_event", "sound_timeout", "motion_event"})
			assertEquals(channel, !channel.startsWith("motion"), ServerEvents.listSince(0, Arrays.asList(channel)).contains("[1.0]"));
	}

	@Test
	public void aCustomEventChosenInTheEditorIsSatisfiedForTheTaskerTimeoutAfterTheServerReportsIt() {
		MotionEditTasker editor = Robolectric.buildActivity(MotionEditTasker.class).setup().get();
		((RadioButton) editor.findViewById(R.id.rbCustom)).setChecked(true);
		((EditText) editor.findViewById(R.id.eventName)).setText("door");
		editor.findViewById(R.id.ok_btn).performClick();
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(editor.getString(R.string.event_is) + " door", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		Bundle condition = result.getBundleExtra(BUNDLE);
		editor = Robolectric.buildActivity(MotionEditTasker.class, new Intent().putExtra(BUNDLE, condition)).setup().get();
		assertTrue(((RadioButton) editor.findViewById(R.id.rbCustom)).isChecked());
		assertEquals("door", ((EditText) editor.findViewById(R.id.eventName)).getText().toString());

		assertEquals("never happened", UNSATISFIED, query(condition));
		NativeSide.freshEndpoints();
		NativeSide.send("RpcTaskerEvent", ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(4).put("door".getBytes()).array());
		assertEquals(SATISFIED, query(condition));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TaskerReceiver.timeoutMillis)); // the app's clock
		assertEquals(UNSATISFIED, query(condition));
	}

	/** The bundle TaskerServiceControl hands Tasker when its OK button is pressed. */
	static Bundle chosen(TaskerServiceControl screen) {
		screen.findViewById(R.id.ok_btn).performClick();
		return shadowOf(screen).getResultIntent().getBundleExtra(BUNDLE);
	}

	static TaskerServiceControl screen(int radio) {
		TaskerServiceControl screen = Robolectric.buildActivity(TaskerServiceControl.class).setup().get();
		((RadioButton) screen.findViewById(radio)).setChecked(true);
		return screen;
	}

	static void fire(Bundle action) {
		App.context.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
				.setPackage(App.context.getPackageName()).putExtra(BUNDLE, action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void taskerActionsStartTheServerRunACameraActionInItAndStopIt() {
		Rolling.instance = null; // Robolectric keeps statics: no server from an earlier test
		ShadowSettings.setCanDrawOverlays(true);
		fire(chosen(screen(R.id.rbStart)));
		Intent started = shadowOf(App.instance).getNextStartedActivity();
		assertEquals(Rolling.class.getName(), started.getComponent().getClassName());
		Rolling rolling = Robolectric.buildActivity(Rolling.class, started).setup().get();
		assertTrue(shadowOf(App.instance).getAllStartedServices().contains(Rolling.serviceIntent));

		TaskerServiceControl custom = screen(R.id.rbOther);
		custom.findViewById(R.id.other_actions).performClick(); // reads the camera's settings, then offers the actions
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(16); // copy the address
		fire(chosen(custom));
		ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(Prefs.buildUrl(rolling), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		fire(chosen(screen(R.id.rbStop)));
		assertTrue(rolling.isFinishing());
		assertEquals(Rolling.serviceIntent, shadowOf(App.instance).getNextStoppedService());
	}
}

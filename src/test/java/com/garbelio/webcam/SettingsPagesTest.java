package com.garbelio.webcam;

import static com.garbelio.webcam.Screens.find;
import static com.garbelio.webcam.Screens.launch;
import static com.garbelio.webcam.Screens.page;
import static com.garbelio.webcam.Screens.tap;
import static com.garbelio.webcam.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.garbelio.webcam.configpages.RtmpConfiguration;
import com.garbelio.webcam.configpages.SrtConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Prefs.PrefKey;
import com.garbelio.webcam.utils.ServerEvents;
import com.garbelio.webcam.utils.Size2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowSensor;

import ui.widget.CharGrid;

/** Each settings page, opened from the main page through the graph, stores what the user sets in Prefs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	Configuration activity = launch();

	CharSequence summary(int titleId) {
		return find(((PreferenceFragmentCompat) page(activity)).getPreferenceScreen(), activity.getString(titleId)).getSummary();
	}

	@Test
	public void localLoginDialogStoresLoginAndPassword() {
		tap(activity, R.string.local_broadcasting);
		tap(activity, R.string.login_password);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("admin");
		((EditText) dialog.findViewById(R.id.password_edit)).setText("s3cret");
		Screens.ok(dialog);
		assertEquals("admin", Prefs.getString(PrefKey.Login));
		assertEquals("s3cret", Prefs.getString(PrefKey.Password));
	}

	@Test
	public void loginDialogFeatureListsStoreProtectFlagsAndEnabledOnesAsDisableFlags() {
		tap(activity, R.string.local_broadcasting);
		tap(activity, R.string.login_password);
		View login = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		login.findViewById(R.id.enabledfeatures_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // all shown ticked: untick the first
		assertTrue(Prefs.getBool(BoolKey.DisableHtml));
		login.findViewById(R.id.pwdfeatures_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("true false", Prefs.getBool(BoolKey.ProtectFocusCtl) + " " + Prefs.getBool(BoolKey.ProtectHtml));
	}

	@Test
	public void portAndGainAreStoredOnlyWhenTheyParse() {
		tap(activity, R.string.local_broadcasting);
		type(activity, R.string.port, "");
		View field = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
		assertEquals(activity.getString(R.string.port_number_in_range_1024_65536),
				((TextView) ((View) field.getParent()).findViewById(android.R.id.message)).getText().toString());
		assertEquals(8080, Prefs.getInt(IntPref.Port));
		type(activity, R.string.port, "8081");
		assertEquals(8081, Prefs.getInt(IntPref.Port));
		assertEquals("8081", summary(R.string.port));

		activity.onSupportNavigateUp();
		tap(activity, R.string.overlay_title);
		tap(activity, R.string.night_vision);
		type(activity, R.string.night_vision_gain, "bright");
		assertEquals("1.0", summary(R.string.night_vision_gain));
		type(activity, R.string.night_vision_gain, "2.5");
		assertEquals("2.5", Prefs.getString(PrefKey.ExposureGain));
	}

	@Test
	public void motionSensitivityIsCappedAt10000AndPickingSilenceForgetsTheSound() {
		Prefs.setString(PrefKey.MotionRingtone, "content://media/internal/audio/media/7");
		Prefs.setString(PrefKey.MotionRingtoneName, "Bell");
		tap(activity, R.string.motion_detection_settings);
		type(activity, R.string.motion_detection_sensivity, "25000");
		assertEquals(10000, Prefs.getInt(IntPref.MotionAmount));

		assertEquals("Bell", summary(R.string.play_sound_on_motion));
		tap(activity, R.string.play_sound_on_motion);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertEquals(null, Prefs.getString(PrefKey.MotionRingtone));
		assertEquals(activity.getString(R.string.no_sound), summary(R.string.play_sound_on_motion));
	}

	@Test
	public void overlayStoresTheTextFormatAndAPickedColourWithItsTransparency() {
		tap(activity, R.string.overlay_title);
		type(activity, R.string.text_format, "%H:%M");
		assertEquals("%H:%M", Prefs.getString(PrefKey.TextFormat));

		tap(activity, R.string.text_bg_color);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(0).performClick();
		Screens.ok(picker);
		assertEquals("255,0,0,1", Prefs.getString(PrefKey.TextBgColor));
	}

	/** Legacy graphics measure text one unit a character at any size; CharGrid grows its font until a glyph fills a cell. */
	@Implements(Paint.class)
	public static class MeasuredPaint extends ShadowPaint {
		@Implementation
		protected float measureText(String text) {
			return text.length() * getTextSize();
		}
	}

	/** Drags the text box of the overlay page's position grid to (x, y) in cells and presses OK. */
	void dragTextTo(float x, float y) {
		tap(activity, R.string.text_position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharGrid.GridView grid = (CharGrid.GridView) shadowOf(dialog).getView();
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, grid.scale * x, grid.scale * y, 0));
		Screens.ok(dialog);
	}

	@Test
	@Config(shadows = MeasuredPaint.class)
	public void textPositionIsWhereTheUserDragsItClampedToTheVideoAndSnappedToTheMacroPixel() {
		tap(activity, R.string.overlay_title);
		dragTextTo(19.5f, 28.5f); // a box 12 by 14 centred there: corner (13, 21), snapped to size 2
		assertEquals(new Size2(12, 20), Prefs.getSize(FrameKind.TextOffset));
		dragTextTo(5000, 5000);
		assertEquals(Prefs.getSize(FrameKind.Video), Prefs.getSize(FrameKind.TextOffset));
	}

	@Test
	public void powerHideNotificationStoresTheNotificationFlagInverted() {
		tap(activity, R.string.power_management);
		tap(activity, R.string.disable_notification);
		assertTrue(Prefs.getBool(BoolKey.Notification));
		tap(activity, R.string.disable_notification);
		assertFalse(Prefs.getBool(BoolKey.Notification));
	}

	@Test
	public void locationEntryAsksForLocationThenSwitchesGpsUse() {
		tap(activity, R.string.optional_permissions);
		tap(activity, R.string.allow_gps);
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertFalse(Prefs.getBool(BoolKey.DisableGps));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		tap(activity, R.string.allow_gps);
		assertTrue(Prefs.getBool(BoolKey.DisableGps));
		assertEquals(activity.getString(R.string.disabled), summary(R.string.allow_gps));
	}

	@Test
	public void rtmpEditorBuildsTheUrlFromItsFieldsAndPushPageShowsItOn() {
		tap(activity, R.string.push_configuration);
		RtmpConfiguration rtmp = (RtmpConfiguration) tap(activity, R.string.rtmp_configuration);
		((Switch) rtmp.getView().findViewById(R.id.switch_enable)).setChecked(true);
		rtmp.hostPortField.setText("example.com:1935");
		rtmp.pathField.setText("/live/key");
		assertEquals("rtmp://example.com:1935/live/key", Prefs.getString(PrefKey.RtmpPushUrl));

		activity.onSupportNavigateUp();
		assertEquals(activity.getString(R.string.enabled), summary(R.string.rtmp_configuration));
	}

	@Test
	public void srtEditorStoresTheUrlItsDetailFieldsBuildAndFillsThemFromATypedUrl() {
		tap(activity, R.string.push_configuration);
		SrtConfiguration srt = (SrtConfiguration) tap(activity, R.string.srt_configuration);
		srt.hostPortEditor.setText("10.0.0.2:9000");
		assertEquals("srt://10.0.0.2:9000", Prefs.getString(PrefKey.SrtPushUrl));
		srt.passphraseEditor.setText("short"); // 10 to 64 characters, else none
		assertEquals("srt://10.0.0.2:9000", Prefs.getString(PrefKey.SrtPushUrl));
		srt.passphraseEditor.setText("long enough");
		assertEquals("srt://10.0.0.2:9000?passphrase=long%20enough", Prefs.getString(PrefKey.SrtPushUrl));

		srt.srtUrlEditor.setText("srt://h:1?mode=listener&pbkeylen=24&latency=500000");
		assertEquals(R.id.srt_listener, srt.modeGroup.getCheckedRadioButtonId());
		assertEquals("h:1 Key length: 24 0.50 s", srt.hostPortEditor.getText() + " " + srt.keylenButton.getText() + " " + srt.latencyButton.getText());
	}

	@Test
	public void sensorsSwitchTheirSettingOrListTheDeviceSensorAsDisabled() {
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		ServerEvents.sensors.add(light); // the device has a light sensor
		try {
			tap(activity, R.string.sensors);
			boolean before = Prefs.getBoolean(BoolKey.EnableBatteryPercentSensor);
			tap(activity, R.string.battery_percent_sensor);
			assertEquals(!before, Prefs.getBoolean(BoolKey.EnableBatteryPercentSensor));
			PreferenceGroup screen = ((PreferenceFragmentCompat) page(activity)).getPreferenceScreen();
			find(screen, "Light").performClick();
			assertEquals(String.valueOf(Sensor.TYPE_LIGHT), Prefs.getString(PrefKey.DisabledSensors));
			find(screen, "Light").performClick();
			assertEquals("", Prefs.getString(PrefKey.DisabledSensors));
		} finally {
			ServerEvents.sensors.remove(light);
		}
	}

	@Test
	public void onvifEnableIsStored() {
		tap(activity, R.string.onvif);
		tap(activity, R.string.enable_onvif);
		assertTrue(Prefs.getBool(BoolKey.OnvifEnabled));
	}
}

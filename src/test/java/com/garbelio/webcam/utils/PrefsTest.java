package com.garbelio.webcam.utils;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.dropbox.ClearKeysClickListener;
import app.prefs.handlers.LoginDialogOkListener;
import app.prefs2.SecretPrefs;

import com.garbelio.webcam.App;
import com.garbelio.webcam.configpages.ResolutionOptimizeListener;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings the screens write are stored in the app's preferences under their names and read back. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	static SharedPreferences stored() {
		return PreferenceManager.getDefaultSharedPreferences(App.context);
	}

	@Test
	public void optimizedResolutionIsStoredUnderVideoWAndHAndReadBack() {
		new ResolutionOptimizeListener(new Size2(1280, 720), null).onClick(null, 0);

		assertEquals(new Size2(1280, 720), Prefs.getSize(Prefs.FrameKind.Video));
		assertEquals(1280, stored().getInt("VideoW", 0));
		assertEquals(720, stored().getInt("VideoH", 0));
		assertEquals(7000, Prefs.getInt(Prefs.IntPref.Fps));
		assertEquals("an unset size reads -1x-1", new Size2(-1, -1), Prefs.getSize(Prefs.FrameKind.Photo));
	}

	@Test
	public void loginDialogStoresBothFieldsUnderTheirNames() {
		EditText login = new EditText(App.context), password = new EditText(App.context);
		login.setText("admin");
		password.setText("");
		new LoginDialogOkListener(login, password).onClick(null, 0);

		assertEquals("admin", stored().getString("Login", null));
		assertEquals("admin", Prefs.getString(Prefs.PrefKey.Login));
		assertEquals("", Prefs.getString(Prefs.PrefKey.Password));
	}

	@Test
	public void unsetSettingsAnswerTheDefaultsTheCodeStatesAndNullRestoresOne() {
		assertEquals(85, Prefs.getInt(Prefs.IntPref.Quality));
		assertEquals(true, Prefs.getBool(Prefs.BoolKey.FirstCameraRun));
		Prefs.setString(Prefs.PrefKey.PrimaryCamera, "ffc");
		Prefs.putString(Prefs.PrefKey.PrimaryCamera, null);
		assertEquals("C2|0", Prefs.getString(Prefs.PrefKey.PrimaryCamera));
	}

	@Test
	public void disabledSensorsRoundTripAsAList() {
		assertEquals(0, Prefs.getDisabledSensors().size());
		Prefs.setDisabledSensors(Arrays.asList(5, 11));
		assertEquals(Arrays.asList(5, 11), Prefs.getDisabledSensors());
	}

	@Test
	public void ipv6LiteralLosesScopeLeadingZerosAndZeroRun() {
		assertEquals("2001:db8::1", Prefs.formatHost("2001:0db8:0000:0000:0000:0000:0000:0001"));
		assertEquals("fe80::1:0:2", Prefs.formatHost("fe80:0:0:0:0:1:0:2%wlan0"));
	}

	@Test
	public void clearingSftpKeysEmptiesBoth() {
		SecretPrefs.PUBLIC_KEY.set("cHVi");
		SecretPrefs.PRIVATE_KEY.set("cHJpdg==");
		new ClearKeysClickListener().onClick(null, 0);

		assertEquals("", SecretPrefs.PUBLIC_KEY.get());
		assertEquals("", SecretPrefs.PRIVATE_KEY.get());
	}
}

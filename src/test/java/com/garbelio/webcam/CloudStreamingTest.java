package com.garbelio.webcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.bridge.WebEndpointsTest;

import com.garbelio.webcam.configpages.CloudStreamingConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.PrefKey;
import com.garbelio.webcam.utils.Size2;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zentarix.CloudServiceStandIn;
import zentarix.ZentarixConfig;

/** The cloud streaming page's account flow against the sign-in service's stand-in, and the cloud stream's start. */
@RunWith(RobolectricTestRunner.class)
public class CloudStreamingTest {
	CloudServiceStandIn service;
	CloudStreamingConfiguration page;

	@Before
	public void open() throws Exception {
		NativeSide.freshEndpoints();
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "1234abcd");
		service = new CloudServiceStandIn(443);
		service.trustIt();
		service.answer("registration", Map.of("login", "ann@example.com", "password", "secret"));
		Configuration activity = Robolectric.buildActivity(Configuration.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		tap(current(activity), R.string.cloud_streaming);
		page = (CloudStreamingConfiguration) current(activity);
	}

	@After
	public void close() {
		service.stop();
	}

	static PreferenceFragmentCompat current(Configuration activity) {
		shadowOf(Looper.getMainLooper()).idle();
		NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container_view);
		return (PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	static void tap(PreferenceFragmentCompat page, int title) {
		PreferenceScreen screen = page.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (page.getString(title).equals(screen.getPreference(i).getTitle()))
				screen.getPreference(i).performClick();
	}

	/** The account options the account entry (or ticking streaming without an account) opens: create, log in. */
	static ListView options() {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	/** Opens the account entry, chooses an option (0 create, 1 log in), types the two fields and presses the dialog's button. */
	AlertDialog submit(int option, String email, String password) throws Exception {
		tap(page, R.string.zentarix_login_email);
		shadowOf(options()).performItemClick(option);
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.edtLogin)).setText(email);
		((TextView) form.findViewById(R.id.edtPassword)).setText(password);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return next(form);
	}

	AlertDialog logIn(String email, String password) throws Exception {
		return submit(1, email, password);
	}

	/** Waits while the tasks talk to the service, for the dialog that follows this one. */
	static AlertDialog next(Dialog shown) throws Exception {
		ServerStartTest.waitFor(() -> ShadowDialog.getLatestDialog() != shown && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	String error(AlertDialog credentials) {
		return ((TextView) credentials.findViewById(R.id.txtError)).getText().toString();
	}

	@Test
	public void loggingInStoresTheDeviceCredentialsAndShowsTheAccount() throws Exception {
		BackCamera.install();
		WebEndpointsTest.installAvcEncoder();
		AlertDialog optimize = logIn("ann@example.com", "secret");
		assertTrue(String.valueOf(shadowOf(optimize).getMessage()), shadowOf(optimize).getMessage().toString().contains("1280x720"));
		optimize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog ready = next(optimize);
		assertEquals(page.getString(R.string.zentarix_ready_to_stream), shadowOf(ready).getTitle());
		assertTrue(shadowOf(ready).getMessage().toString().contains("ann@example.com"));
		assertEquals("100001", Prefs.getString(PrefKey.ZentarixUid));
		assertEquals(32, Prefs.getString(PrefKey.ZentarixPass).length());
		assertEquals("ann@example.com", page.emailPref.getSummary());
		assertTrue(page.enabledPref.isChecked());
		assertEquals(1200000, Prefs.getInt(Prefs.IntPref.VideoBitrate));
		Size2 video = Prefs.getSize(FrameKind.Video);
		assertEquals("1280x720", video.width + "x" + video.height);
	}

	@Test
	public void theServiceRefusesAWrongPasswordAndTheFormAnEmptyOne() throws Exception {
		assertEquals(page.getString(R.string.cloud_login_failed), error(logIn("ann@example.com", "wrong")));
		assertEquals("", Prefs.getString(PrefKey.ZentarixUid));
		assertEquals(page.getString(R.string.cloud_password_cannot_be_empty), error(logIn("ann@example.com", "")));
		assertEquals(page.getString(R.string.wrong_email), error(logIn("ann", "secret")));
		assertEquals(Map.of("ann@example.com", 1), service.failedLogins);
	}

	@Test
	public void registeringAnExistingAccountOffersToLogInInstead() throws Exception {
		AlertDialog refused = submit(0, "ann@example.com", "other");
		assertEquals(page.getString(R.string.cloud_account_already_exists), error(refused));
		refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AlertDialog login = next(refused);
		assertEquals(page.getString(R.string.cloud_log_in), shadowOf(login).getTitle());
		assertEquals("ann@example.com", ((TextView) login.findViewById(R.id.edtLogin)).getText().toString());
	}

	@Test
	public void loggingOutDropsTheSessionAndStopsStreaming() throws Exception {
		Prefs.setBool(BoolKey.ZentarixValid, true);
		Prefs.putString(PrefKey.ZentarixUid, "100001");
		page.enabledPref.performClick();
		tap(page, R.string.zentarix_login_email);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("", Prefs.getString(PrefKey.ZentarixUid));
		assertFalse(Prefs.getBool(BoolKey.ZentarixValid) || page.enabledPref.isChecked());
	}

	@Test
	public void enablingStreamingWithASessionStartsTheCloudServer() throws Exception {
		page.enabledPref.performClick();
		assertEquals(2, options().getCount());
		assertFalse(page.enabledPref.isChecked());
		Prefs.setBool(BoolKey.ZentarixValid, true);
		Prefs.putString(PrefKey.ZentarixUid, "100001");
		Prefs.putString(PrefKey.ZentarixEmail, "ann@example.com");
		Prefs.setInt(Prefs.IntPref.AudioMode, 2);
		page.enabledPref.performClick();
		assertTrue(Prefs.getBool(BoolKey.ZentarixEnabled));
		NativeSide.send("RpcStartZentarix", new byte[4]);
		String media = ZentarixConfig.getInstance().mediaFormat;
		assertTrue(media.contains("h264") && media.contains("pcma"));
		JSONObject account = new JSONObject(new String(Files.readAllBytes(new File(page.getContext().getFilesDir(), "zentarix.conf").toPath()))).getJSONObject("account");
		assertEquals(100001, account.getLong("uin"));
		assertEquals("ann@example.com", account.getString("email"));
	}
}

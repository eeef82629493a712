package com.garbelio.webcam;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.PrefKey;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The server start from Configuration to the WebServer service, and the other ways in to Rolling. */
@RunWith(RobolectricTestRunner.class)
public class ServerStartTest {
	@After
	public void endRollings() {
		NativeSide.endRollings();
	}

	Application app;

	@Before
	public void fresh() {
		NativeSide.freshEndpoints();
		app = RuntimeEnvironment.getApplication();
		WebServer.running = false;
	}

	/** Runs the main looper until the condition holds, while the tasks' threads work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static Configuration startServer() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Configuration conf = Robolectric.buildActivity(Configuration.class, launcher).setup().get();
		conf.onOptionsItemSelected(new RoboMenuItem(R.id.start_server_menu));
		return conf;
	}

	@Test
	public void startServerMakesTheCertificateAndRunsRollingAndTheForegroundWebServer() throws Exception {
		shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
		ShadowActivity conf = shadowOf(startServer());
		waitFor(() -> conf.peekNextStartedActivity() != null);
		Intent rolling = conf.getNextStartedActivity();
		assertEquals(Rolling.class.getName(), rolling.getComponent().getClassName());

		X509Certificate cert;
		try (FileInputStream in = new FileInputStream(Prefs.getString(PrefKey.HttpsPublicCert))) {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		cert.verify(cert.getPublicKey());
		assertEquals("CN=localhost", cert.getSubjectX500Principal().getName());
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals("SHA256withRSA", cert.getSigAlgName());
		assertEquals(2556L * 86400000L, cert.getNotAfter().getTime() - cert.getNotBefore().getTime(), 1000);
		String pem = new String(Files.readAllBytes(new File(Prefs.getString(PrefKey.HttpsPrivateKey)).toPath()));
		assertTrue(pem.startsWith("-----BEGIN RSA PRIVATE KEY-----") && pem.contains("-----BEGIN CERTIFICATE-----"));

		Robolectric.buildActivity(Rolling.class, rolling).setup();
		Intent service;
		do service = shadowOf(app).getNextStartedService();
		while (!new ComponentName(app, WebServer.class).equals(service.getComponent()));
		WebServer server = Robolectric.buildService(WebServer.class, service).create().startCommand(0, 1).get();
		Notification shown = shadowOf(server).getLastForegroundNotification();
		assertEquals(42, shadowOf(server).getLastForegroundNotificationId());
		assertEquals("SERVICE_STATUS", shown.getChannelId());
		assertEquals(rolling.getComponent(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());
		assertTrue(WebServer.running);
	}

	@Test
	public void aCertificateThatCannotBeWrittenIsNotRecorded() throws Exception {
		shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
		new File(new File(app.getDir("Cert", 0), "private.pem"), "a folder in the way").mkdirs();
		ShadowActivity conf = shadowOf(startServer());
		waitFor(() -> conf.peekNextStartedActivity() != null);
		assertEquals("", Prefs.getString(PrefKey.HttpsPublicCert));
	}

	@Test
	public void aDeniedPermissionShowsItsRationaleAndRollingDoesNotStart() throws Exception {
		Configuration activity = startServer();
		ShadowActivity conf = shadowOf(activity);
		waitFor(() -> conf.getLastRequestedPermission() != null);
		assertEquals(96, conf.getLastRequestedPermission().requestCode);
		String[] asked = conf.getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] {CAMERA, RECORD_AUDIO}, asked);

		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", conf.getNextStartedActivity().getAction());
		activity.onRequestPermissionsResult(96, asked, new int[] {PackageManager.PERMISSION_DENIED, 0});
		assertNull(conf.getNextStartedActivity());
		assertEquals(app.getString(R.string.camera_use_rationale), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLicenceCheckEndsUnlicensedWithTheLicenceErrorMessage() throws Exception {
		Rolling rolling = Robolectric.buildActivity(Rolling.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		String message = app.getString(R.string.license_error) + " Forbidden";
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Prefs.state);
		assertFalse(Prefs.isLicensed(rolling));
	}

	@Test
	public void bootStartsRollingOnlyWhenRunOnBootupIsSet() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());

		Prefs.putBool(BoolKey.RunOnBootup, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Rolling.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void theLauncherShortcutOpensRollingOnlyWithTheStoredKey() {
		String key = Launcher.getOrCreateLauncherKey();
		assertTrue(key.matches("[a-z]{20}"));
		Launcher right = Robolectric.buildActivity(Launcher.class, new Intent().putExtra("key", key)).create().get();
		assertEquals(Rolling.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
		assertTrue(right.isFinishing());

		Launcher wrong = Robolectric.buildActivity(Launcher.class, new Intent().putExtra("key", key + "x")).create().get();
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertTrue(wrong.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wrong key"));
	}

	@Test
	public void theServiceRestartsRollingAfterACrashAtMostOncePerMinute() {
		Rolling.started = false;
		Prefs.putBool(BoolKey.RestartOnCrash, true);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // the app's clock starts at 0 here
		Robolectric.buildService(WebServer.class).create();
		assertEquals(Rolling.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildService(WebServer.class).create();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

package com.garbelio.webcam.configpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.s_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garbelio.webcam.Configuration;
import com.garbelio.webcam.Interop;
import com.garbelio.webcam.NativeSide;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.HttpIndexCache;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.BoolKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.LocalHttps;

/** Plug-ins from the script index (a local HTTPS server on the index's host): install, enable, run, remove. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptPluginTest.NativeServer.class)
public class ScriptPluginTest {
	@After
	public void endRollings() {
		NativeSide.endRollings();
	}

	static final String PLUGIN_JS = "ipwebcam.addEventListener('modet', function (on) { ipwebcam.toast('motion ' + on); });\n"
			+ "ipwebcam.addUrlHandler('/demo', function (r) { r.write('demo at ' + r.requestPath); });\n";
	static final String LANG = "\"lang\":{\"en\":{\"name\":\"Demo\",\"desc\":\"A test plug-in\"}}";
	LocalHttps repo;
	int indexStatus = 200;

	@Before
	public void serveIndex() throws Exception {
		repo = new LocalHttps(443, "repo.example", "plugin-repo.example");
		repo.server.createContext("/scriptrepo/", exchange -> {
			boolean zip = exchange.getRequestURI().getPath().endsWith("/demo.zip");
			byte[] body = zip ? pluginZip() : ("{\"demo\":{\"ver\":1,\"api_ver\":11," + LANG + "}}").getBytes();
			int status = zip ? 200 : indexStatus;
			// "not modified" answers only a request that names the copy it holds
			if (status == 304 && exchange.getRequestHeaders().getFirst("If-None-Match") == null)
				status = 200;
			if (!zip) exchange.getResponseHeaders().add("ETag", "\"1\"");
			LocalHttps.send(exchange, status, status == 200 ? body : new byte[0]);
		});
		repo.server.start();
		repo.trustIt();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		repo.stop();
	}

	static byte[] pluginZip() throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			String[][] files = {{"description.json", "{\"name\":\"demo\",\"ver\":1,\"api_ver\":11," + LANG + "}"},
					{"plugin.js", PLUGIN_JS}, {"config.html", "<html></html>"}};
			for (String[] f : files) {
				zip.putNextEntry(new ZipEntry(f[0]));
				zip.write(f[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/** The Plug-ins entry of the main settings page. */
	static ScriptListConfiguration openList() {
		Configuration config = Robolectric.buildActivity(Configuration.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		NavHostFragment host = (NavHostFragment) config.getSupportFragmentManager().getFragments().get(0);
		PreferenceFragmentCompat main = (PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment();
		for (int i = 0; i < main.getPreferenceScreen().getPreferenceCount(); i++) {
			Preference p = main.getPreferenceScreen().getPreference(i);
			if (config.getString(R.string.plugins).equals(String.valueOf(p.getTitle()))) p.performClick();
		}
		Intent next = shadowOf(config).getNextStartedActivity();
		return Robolectric.buildActivity(ScriptListConfiguration.class, next).setup().get();
	}

	static ScriptInstaller openInstaller(Intent intent) {
		ScriptInstaller installer = Robolectric.buildActivity(ScriptInstaller.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return installer;
	}

	static View row(Activity activity) {
		ListView list = activity.findViewById(R.id.list_view);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void installedPluginRunsOnlyWhenUnsignedAllowedOnMotionAndAnswersItsUrl() throws Exception {
		ScriptListConfiguration list = openList();
		list.findViewById(R.id.btn_install_manage).performClick();
		row(openInstaller(shadowOf(list).getNextStartedActivity())).findViewById(R.id.btn_download).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(s_2.m(), "demo/plugin.js").isFile());

		list = openList();
		assertEquals(1, ((ListView) list.findViewById(R.id.list_view)).getCount());
		View item = row(list);
		assertEquals("Demo", ((TextView) item.findViewById(R.id.title)).getText().toString());
		Rolling rolling = enableAndServe(list);
		list.findViewById(R.id.cb_allow_signed_only).performClick();
		NativeSide.send("RpcRunAllScripts", null);
		NativeSide.send("RpcMotionTriggered", ByteBuffer.allocate(4).order(Interop.nativeByteOrder).putInt(1).array());
		shadowOf(rolling.getHandler().getLooper()).idle();
		ShadowLooper.idleMainLooper();
		assertEquals("motion true", ShadowToast.getTextOfLatestToast());

		NativeServer.path = "/demo";
		byte[] reply = ByteBuffer.allocate(8).order(Interop.nativeByteOrder).putLong(7).array();
		NativeSide.send("RpcHandleScriptUrl", reply);
		assertEquals(1, ByteBuffer.wrap(reply).order(Interop.nativeByteOrder).getInt());
		assertEquals("demo at /demo", NativeServer.written);
	}

	/** Opens the listed plug-in's page, ticks Enabled, then starts the server: the unsigned plug-in is refused. */
	static Rolling enableAndServe(ScriptListConfiguration list) {
		row(list).performClick();
		ScriptConfiguration page = Robolectric.buildActivity(ScriptConfiguration.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		((CheckBox) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).performClick();

		ShadowPausedAsyncTask.overrideExecutor(null);
		NativeSide.freshEndpoints();
		Rolling rolling = Robolectric.buildActivity(Rolling.class).setup().get();
		NativeSide.send("RpcRunAllScripts", null);
		ShadowLooper.idleMainLooper();
		assertEquals(list.getString(R.string.unsigned_scripts_disabled), ShadowToast.getTextOfLatestToast());
		return rolling;
	}

	@Test
	public void aRefusedPluginLeavesMotionMessagesAndTheServersStopWorking() {
		row(openInstaller(null)).findViewById(R.id.btn_download).performClick();
		ShadowLooper.idleMainLooper();
		ScriptListConfiguration list = openList();
		Rolling rolling = enableAndServe(list);
		ShadowLog.clear();
		NativeSide.send("RpcMotionTriggered", ByteBuffer.allocate(4).order(Interop.nativeByteOrder).putInt(1).array());
		assertTrue(ShadowLog.getLogsForTag("IPWebcam").stream().noneMatch(log -> log.type == Log.ERROR));
		rolling.stopRunning();
		assertTrue(rolling.isFinishing());
		assertTrue(Prefs.getBool(BoolKey.StoppedSuccessfully));
	}

	@Test
	public void removingAPluginDeletesItsFolder() {
		ScriptInstaller installer = openInstaller(null);
		row(installer).findViewById(R.id.btn_download).performClick();
		ShadowLooper.idleMainLooper();
		File dir = new File(s_2.m(), "demo");
		assertTrue(dir.isDirectory());
		View row = row(installer);
		assertEquals(View.GONE, row.findViewById(R.id.btn_download).getVisibility());
		row.findViewById(R.id.btn_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dir.exists());
		assertEquals(View.GONE, row(installer).findViewById(R.id.btn_remove).getVisibility());
	}

	@Test
	public void failedIndexShowsTheErrorAndTheCachedIndexServesLater() {
		assertEquals(1, ((ListView) openInstaller(null).findViewById(R.id.list_view)).getCount());
		indexStatus = 500;
		ScriptInstaller failed = openInstaller(null);
		assertEquals(failed.getString(R.string.cannot_access_internet), ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
		indexStatus = 304;
		assertEquals("Demo", ((TextView) row(openInstaller(null)).findViewById(R.id.title)).getText().toString());
		// the platform clears the cache directory: the next visit downloads the index again
		for (File f : HttpIndexCache.cacheDir.listFiles())
			f.delete();
		HttpIndexCache.cacheDir.delete();
		assertEquals("Demo", ((TextView) row(openInstaller(null)).findViewById(R.id.title)).getText().toString());
	}

	/** The native server's side of a script URL request: its path, and what the script writes. */
	@Implements(Interop.class)
	public static class NativeServer {
		static String path;
		static String written;

		@Implementation
		protected static int requestGetPath(long request, byte[] b, int len) {
			System.arraycopy(path.getBytes(), 0, b, 0, path.length());
			return 0;
		}

		@Implementation
		protected static int webWriteHttpResponse(long request, byte[] b, int len) {
			written = new String(b, 0, len, StandardCharsets.UTF_8);
			return 0;
		}
	}
}

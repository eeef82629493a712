package com.garbelio.webcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Cheats typed in the settings' cheats menu, opened as an ipwcheat: link or given to Rolling. */
@RunWith(RobolectricTestRunner.class)
public class CheatTest {
	@After
	public void endRollings() {
		NativeSide.endRollings();
	}

	/** Enters the cheat in Configuration's cheats dialog; answers the toasts shown meanwhile. */
	static String cheat(String text) {
		Configuration screen = Robolectric.buildActivity(Configuration.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(screen).clickMenuItem(R.id.cheats_menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		ShadowToast.reset(); // a Rolling of an earlier test may toast too: look for this one among those shown
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		for (Toast toast : shadowOf(App.instance).getShownToasts())
			shown.append(ReflectionHelpers.<String>getField(Shadow.extract(toast), "text")).append('\n');
		return shown.toString();
	}

	@Test
	public void cheatsMenuSetsASettingAnswersTheVersionAndRefusesAnUnknownCheat() {
		String refused = App.context.getString(R.string.cheat_is_not_recognized);
		String shown = cheat("set(Quality,70);ver");
		assertTrue(shown, shown.contains(" version code 885\n"));
		assertFalse(shown.contains(refused));
		assertEquals(70, Prefs.getInt(Prefs.IntPref.Quality));
		assertTrue(cheat("nosuch").contains(refused));
		assertTrue(cheat("set(Quality,high)").contains(refused));
		assertEquals(70, Prefs.getInt(Prefs.IntPref.Quality));
	}

	static String sdcard(String name) throws Exception {
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()));
	}

	@Test
	public void dumpcfgCopiesEverySettingAsCheatsThatRestoreIt() throws Exception {
		Prefs.setString(Prefs.PrefKey.Login, "a,b(c)\\");
		Prefs.setInt(Prefs.IntPref.Quality, 42);
		cheat("dumpcfg");
		String cfg = ((ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertEquals(cfg, sdcard("ipwebcam.cfg"));
		Prefs.setString(Prefs.PrefKey.Login, "x");
		Prefs.setInt(Prefs.IntPref.Quality, 10);
		assertFalse(cheat(cfg).contains(App.context.getString(R.string.cheat_is_not_recognized)));
		assertEquals("a,b(c)\\", Prefs.getString(Prefs.PrefKey.Login));
		assertEquals(42, Prefs.getInt(Prefs.IntPref.Quality));
	}

	@Test
	public void rollingsCheatExtrasSkipGuardedSettingsAndPlusDebugLogsTheStartToAFile() throws Exception {
		Robolectric.buildActivity(Rolling.class, new Intent(Intent.ACTION_MAIN).putExtra("cheat", "+debug")
				.putExtra("cheats", new String[] {"set(Quality,33)", "set(Login,eve)"})).setup();
		cheat("-debug");
		Robolectric.buildActivity(Rolling.class, new Intent(Intent.ACTION_MAIN)).setup(); // no longer logged
		assertEquals(33, Prefs.getInt(Prefs.IntPref.Quality));
		assertEquals("", Prefs.getString(Prefs.PrefKey.Login));
		String log = sdcard("ipwebcam.log");
		assertTrue(log, log.startsWith("Started logging \n") && log.indexOf("Start Rolling") >= 0
				&& log.indexOf("Start Rolling") == log.lastIndexOf("Start Rolling"));
	}

	@Test
	public void ipwcheatLinkAppliesEachCheatEvenAGuardedOneAndListsTheOutcome() {
		QRCheatActivity screen = Robolectric.buildActivity(QRCheatActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("ipwcheat:set(Login,bob);nosuch"))).setup().get();
		assertEquals("bob", Prefs.getString(Prefs.PrefKey.Login));
		assertEquals("\u2714 set(Login,bob)\n\u2718 nosuch\n", ((TextView) screen.findViewById(R.id.cheatResult)).getText().toString());
	}
}

package com.garbelio.uied;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout.LayoutParams;
import com.garbelio.uied.editors.ControlEditor;
import com.garbelio.uied.editors.UiSettings;
import com.garbelio.webcam.NativeSide;
import com.garbelio.webcam.Configuration;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.SettingsKeys.CameraParam;
import com.garbelio.webcam.utils.Prefs;

import app.widget.FlipButton;

/** The custom interface editor: controls placed, configured and removed by touch, saved for Rolling. */
@RunWith(RobolectricTestRunner.class)
public class UiEditorTest {
	@After
	public void endRollings() {
		NativeSide.endRollings();
	}


	@Test
	public void placedButtonWithExposureStepShowsInRollingAndStepsTheCamera() {
		UiEditor ed = openEditor();
		View button = add(ed, 3); // "Button"
		openSlider(ed);
		dropOn(button, ed.addButton);
		ControlEditor ce = Robolectric.buildActivity(ControlEditor.class,
				shadowOf(ed).getNextStartedActivity()).setup().get();
		click(ce, 0); // action
		pick(1); // camera settings
		pick(0); // exposure
		pick(2); // increase or decrease
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("2");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Preference active = uiSettings(ed).getPreferenceScreen().getPreference(0);
		active.getOnPreferenceChangeListener().onPreferenceChange(active, "true"); // use the customized interface
		save(ed);
		LayoutParams placed = (LayoutParams) ed.addButton.getLayoutParams();

		Rolling r = Robolectric.buildActivity(Rolling.class).setup().get();
		SurfaceHolder holder = Rolling.previewView.getSurfaceView().getHolder();
		for (SurfaceHolder.Callback c : shadowOf(Rolling.previewView.getSurfaceView()).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(holder);
		ShadowLooper.idleMainLooper();
		View shown = r.scrollLayout.getChildAt(0);
		LayoutParams at = (LayoutParams) shown.getLayoutParams();
		assertTrue(shown instanceof FlipButton);
		assertEquals(placed.x + "," + placed.y, at.x + "," + at.y);
		shown.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2", r.endpointManager.core.settings.getDisplayValue(r, CameraParam.ExposureCompensation));
	}

	/** The copied layout goes through the ipwcheat link as it is: escaped characters of a caption survive. */
	@Test
	public void captionFromSettingsDialogIsInTheCopiedLayout() {
		UiEditor ed = openEditor();
		FlipButton button = (FlipButton) add(ed, 3);
		openSlider(ed);
		dropOn(button, ed.addButton);
		ControlEditor ce = Robolectric.buildActivity(ControlEditor.class,
				shadowOf(ed).getNextStartedActivity()).setup().get();
		click(ce, 1); // caption
		AlertDialog captionDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(captionDialog).getView()).setText("Zoom (x2), \\o/");
		captionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Zoom (x2), \\o/", button.getText().toString());
		click(uiSettings(ed), 2); // copy to clipboard
		String link = ((android.text.ClipboardManager) ed.getSystemService("clipboard")).getText().toString();
		Robolectric.buildActivity(com.garbelio.webcam.QRCheatActivity.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup();
		assertEquals(ed.serializeLayout(), Prefs.getString(Prefs.PrefKey.CustomInterface));
		assertTrue(ed.serializeLayout().contains("(caption,Zoom \\(x2\\)\\, \\\\o/)"));
	}

	/** Tapping Delete only tells how to delete; a control dropped on it is gone from the saved layout. */
	@Test
	public void controlDroppedOnDeleteIsNotSaved() {
		UiEditor ed = openEditor();
		add(ed, 3);
		View text = add(ed, 5); // "Text"
		openSlider(ed);
		int children = ed.dragLayout.getChildCount();
		ed.deleteButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(children, ed.dragLayout.getChildCount());
		dropOn(text, ed.deleteButton);
		assertEquals(children - 1, ed.dragLayout.getChildCount());
		save(ed);
		assertTrue(Prefs.getString(Prefs.PrefKey.CustomInterface).startsWith("button("));
		assertEquals(1, Prefs.getString(Prefs.PrefKey.CustomInterface).split("\\(x,").length - 1);
	}

	/** A control released with its centre just past the right edge stays; one wholly past the left edge is removed. */
	@Test
	public void onlyAControlReleasedWhollyOutsideIsRemoved() {
		UiEditor ed = openEditor();
		View half = add(ed, 5), gone = add(ed, 5);
		int children = ed.dragLayout.getChildCount();
		LayoutParams at = (LayoutParams) gone.getLayoutParams();
		release(half, ed.dragLayout.getWidth() + 1 - at.x);
		assertEquals(children, ed.dragLayout.getChildCount());
		release(gone, -at.width / 2 - 1 - at.x);
		assertEquals(children - 1, ed.dragLayout.getChildCount());
	}

	static void release(View control, float dx) {
		LayoutParams from = (LayoutParams) control.getLayoutParams();
		float cx = from.width / 2f, cy = from.height / 2f;
		touch(control, MotionEvent.ACTION_DOWN, cx, cy);
		touch(control, MotionEvent.ACTION_MOVE, cx + dx, cy);
		touch(control, MotionEvent.ACTION_UP, cx, cy);
	}

	/** From the launcher: the main settings page's last entry, "Custom interface". */
	static UiEditor openEditor() {
		Configuration c = Robolectric.buildActivity(Configuration.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		PreferenceScreen main = ((PreferenceFragmentCompat) c.getSupportFragmentManager().getPrimaryNavigationFragment()
				.getChildFragmentManager().getFragments().get(0)).getPreferenceScreen();
		assertEquals(c.getString(R.string.custom_interface), main.getPreference(main.getPreferenceCount() - 1).getTitle());
		main.getPreference(main.getPreferenceCount() - 1).performClick();
		UiEditor ed = Robolectric.buildActivity(UiEditor.class, shadowOf(c).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return ed;
	}

	/** The editor's settings button opens this. */
	static UiSettings uiSettings(UiEditor ed) {
		return Robolectric.buildActivity(UiSettings.class, new Intent(ed, UiSettings.class)
				.putExtra("uied", app.dict.ParcelUtils.encode(ed))).setup().get();
	}

	/** Adds the control of the given row of the add menu; it is the last child. */
	static View add(UiEditor ed, int row) {
		ed.addButton.performClick();
		pick(row);
		return ed.dragLayout.getChildAt(ed.dragLayout.getChildCount() - 1);
	}

	static void pick(int row) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		ShadowLooper.idleMainLooper();
	}

	static void click(PreferenceActivity screen, int row) {
		Preference p = screen.getPreferenceScreen().getPreference(row);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** A swipe up from below the middle, where new controls sit, slides the add, delete and settings buttons in at the bottom. */
	static void openSlider(UiEditor ed) {
		int x = ed.dragLayout.getWidth() / 2, y = ed.dragLayout.getHeight() * 7 / 8;
		touch(ed.dragLayout, MotionEvent.ACTION_DOWN, x, y);
		touch(ed.dragLayout, MotionEvent.ACTION_MOVE, x, y - 200);
		touch(ed.dragLayout, MotionEvent.ACTION_UP, x, y - 200);
	}

	/** Drags a control by touch (view-relative events, as a finger gives them) onto the target's centre. */
	static void dropOn(View control, View target) {
		LayoutParams from = (LayoutParams) control.getLayoutParams(), to = (LayoutParams) target.getLayoutParams();
		float cx = from.width / 2f, cy = from.height / 2f;
		touch(control, MotionEvent.ACTION_DOWN, cx, cy);
		touch(control, MotionEvent.ACTION_MOVE, cx + to.x - from.x, cy + to.y - from.y);
		touch(control, MotionEvent.ACTION_MOVE, cx, cy);
		touch(control, MotionEvent.ACTION_UP, cx, cy);
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Back, then "Save changes". */
	static void save(UiEditor ed) {
		ed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pick(0);
	}
}

/*
 * Activity for arranging camera controls on a drag-and-drop canvas. onCreate opens the default
 * camera only to read its settings table and then releases it. It then posts to a Handler to build
 * a DragDropLayout with a strip of add, delete and settings buttons parked off screen, which a
 * swipe from any edge slides in through SlideController and SlideAnimation. Controls come from
 * descriptor strings that loadLayout parses, taken from Prefs or from the static savedLayout, and
 * serializeLayout writes them back in the same name(config) form. The static fields carry the
 * layout across recreation: onDestroy stores it, and the back-key dialog saves it to Prefs or
 * discards it.
 */
package com.garbelio.uied;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.navigation.fragment.b_2;
import androidx.navigation.s_2;

import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout;
import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout.LayoutParams;
import com.garbelio.uied.dragdrop.DragDropLayout;
import com.garbelio.uied.editors.ControlEditor;
import com.garbelio.uied.editors.UiSettings;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.Prefs;

import app.dict.Dictionary;
import app.dict.ParcelUtils;
import app.dict.DictSerializable;
import app.dict.DictReader;

import app.drag.DragDropListener;
import app.drag.DropHandler;
import app.drag.Loadable;

import app.widget.DropButton;
import app.widget.SeekBarWidget;

import options.Choice;
import options.ChoiceDialog;

/** GUI editor activity
 * 
 */
public class UiEditor extends Activity {
	
	/**
	 * When true, onCreate loads the descriptor stored in Prefs. onCreate sets it false after
	 * loading, and any choice in the back-key dialog sets it true again, which makes onDestroy
	 * clear savedLayout.
	 */
	public static boolean useDefaultLayout = true;
	/**
	 * Static, so it outlives a destroyed instance in the same process; onDestroy fills it from
	 * serializeLayout() and onCreate reloads it while useDefaultLayout is false.
	 */
	public static String savedLayout = "";

    /**
     * Assigned only inside the camera-opened callback and null until then, which serializeLayout
     * checks for.
     */
    public DragDropLayout dragLayout;
	public DropButton addButton, deleteButton;
	public Drawable addIcon, editIcon;

	/**
	 * Tool strip in the order add, delete, settings; SlideController measures the strip's position
	 * from controls[0] alone.
	 */
	public View[] controls;
	/**
	 * The same LayoutParams objects the controls hold, cached so moveSlider can edit them in place
	 * and reassign them.
	 */
	public CenteredAbsoluteLayout.LayoutParams[] controlParams;
	
	public ChoiceDialog cameraSettings;

	/**
	 * -1 means no slide session. Otherwise 0 or 1 select a downward or upward swipe along Y, and 2
	 * or 3 a rightward or leftward swipe along X.
	 */
	public int dragAxis = -1;
	public AlphaAnimation blinkAnimation;
	/**
	 * Pixel distance a finger must move before a swipe picks an axis; onCreate's callback replaces
	 * it with 50dp in pixels.
	 */
	public float touchSlop = 50;
	/**
	 * These pixel sizes hold only until the camera callback converts dp values; for example, 160dp
	 * at density 2 gives a controlWidth of 320.
	 */
	public int controlWidth = 400;
	public int controlHeight = 80;
	/**
	 * Half the display size in pixels; used as the position of loaded entries without x or y, and
	 * to size and move the hand hint.
	 */
	public int centerX, centerY;
	public int iconSize = 50;

	/**
	 * Created only when the loaded layout has no Loadable child; removed the first time the strip
	 * is released past half its extent.
	 */
	public ImageView handHint = null;

	/**
	 * Built at field initialisation while controlHeight is still 80, so its extent is 80 until a
	 * swipe sets the real value.
	 */
	public SlideController slider = new SlideController();

	/**
	 * Applies a layout to the DragDropLayout by creating the specified control
	 * types and restoring them to the specified config values, read from a
	 * DictReader.
	 *
	 * @param desc the layout descriptor
	 */
	public final void loadLayout(String desc) {
		DictReader tk = DictReader.create(desc);
		// Each pass consumes one entry in the form serializeLayout writes: a name, then the
		// serialized Dictionary in parentheses; state 3 ends the loop.
		while (true) {
			tk.advance();
			// 3 marks the end of the descriptor
			if (tk.state == 3)
				break;
			String name = tk.readName();

			tk.advance();
			Dictionary conf = Dictionary.parse(tk.readText());

			// Entries without coordinates land at the screen center, which is why controls added
			// from the add dialog appear in the middle.
			int x = conf.getInt("x", centerX);
			int y = conf.getInt("y", centerY);
			// A null result skips the entry, so an unrecognised name is dropped without error.
			View button = b_2.h(this, name, false);
			if (button != null) {
				button.setVisibility(View.VISIBLE);
				CenteredAbsoluteLayout.LayoutParams p = new CenteredAbsoluteLayout.LayoutParams(0, 0, x, y);
				button.setLayoutParams(p);
				this.dragLayout.addView(button, p);
				// restore receives the parsed config plus running set to true. The view must
				// implement DictSerializable, or the cast throws ClassCastException.
				conf.putBoolean("running", true);
				((DictSerializable) button).restore(conf);
			}
		}
	}
	
	/** Builds on-disk string representation of the current layout.
	 * 
	 * @return A string storing the custom layout of this UI which can be loaded again later.
	 */
	public final String serializeLayout() {
		// Before the camera callback builds the canvas there are no views, so this returns the
		// descriptor onCreate would load.
		if (this.dragLayout == null)
			return useDefaultLayout ? Prefs.get(Prefs.PrefKey.CustomInterface) : savedLayout;
		int len = this.dragLayout.getChildCount();
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < len; i++) {
			View v = this.dragLayout.getChildAt(i);
			// Only Loadable children are written, so the tool strip buttons and the hand hint are
			// left out.
			if (v instanceof Loadable) {
				Loadable control = (Loadable) v;
				CenteredAbsoluteLayout.LayoutParams p = (LayoutParams) v.getLayoutParams();
				buf.append(control.getLoadableName()).append('(');
				Dictionary dict = control.getDict();
				// The control's current state goes into its dict first, then x and y are
				// overwritten with the dragged position; a control at (300, 500) is stored with x
				// 300 and y 500.
				control.applyDict(dict);
				dict.putInt("x", p.x);
				dict.putInt("y", p.y);
				buf.append(dict.serialize());
				buf.append(')');
			}
		}
		// Entries are joined without separators; the result is empty when there are no Loadable
		// children.
		return buf.toString();
	}
	
	/** Holds the screen position for the entire add/delete/settings buttons group
	 * 
	 */
	public final class SlideController {
		/**
		 * direction is the sign of travel (1 or -1), axis 0 moves along Y and 1 along X, origin is
		 * the hidden start coordinate and extent is the maximum travel from it.
		 */
		public int direction, axis, origin, extent;

		public SlideController() {
			direction = -1;
			axis = 0;
			origin = 0;
			extent = controlHeight;
		}

		/**
		 * @return the distance this.controls[0] has "travelled" from its origin, along its direction
		 */
		public final int getOffset() {
			// Example: axis 0, direction -1, height 1000 and controlHeight 80 give origin 1040, so
			// p.y 980 yields (980 - 1040) * -1 = 60.
			LayoutParams p = (LayoutParams) controls[0].getLayoutParams();
			return ((axis == 1 ? p.x : p.y) - origin) * direction;
		}

		/**
		 * Moves the holder to a new location.
		 *
		 * @param offset the amount to be applied to the holder's position
		 * @param absolute if <code>offset</code> is measured from the origin, or an
		 * offset of its current position
		 * @return the portion of <code>offset</code> that could not be applied due
		 * to the holder's {@link #extent}
		 */
		public final int moveSlider(int offset, boolean absolute) {
			LayoutParams p = (LayoutParams) controls[0].getLayoutParams();
			int left = 0;

			// Along X the buttons stack vertically, each centered in an equal cell; a height of
			// 900 gives cells of 300 and y values of 150, 450 and 750.
			if (axis == 1) {
				for (int i = 0; i < controls.length; i++) {
					LayoutParams p0 = controlParams[i];
					p0.y = (int) ((i + 0.5) * (double) (dragLayout.getHeight() / controls.length));
				}

				// In absolute mode the target is origin plus the offset capped at extent; in
				// relative mode it is the current coordinate moved by offset in the travel
				// direction.
				offset = absolute ? origin + Math.min(offset, extent) * direction :
						p.x + direction * offset;
				// Overshoot past the open limit, measured in the travel direction and floored at
				// 0; only the far side is clamped, so moving back can pass the origin and give a
				// negative getOffset.
				left = offset - (origin + extent * direction);
				left = Math.max(0, left * direction);
				int xPos = extent * direction + origin;
				// Worked case with direction -1 and width 1000: origin 1080 and extent 160 give a
				// limit of 920; x 930 moved 30 gives 900, left 20, and p.x is clamped to 920.
				p.x = Math.min(offset * direction, xPos * direction) * direction;

				// Every button shares the moved coordinate and is sized to one cell across the
				// strip.
				for (LayoutParams p2 : controlParams) {
					p2.x = p.x;
					p2.width = controlWidth;
					p2.height = dragLayout.getHeight() / controlParams.length;
				}
			} else {
				for (int i = 0; i < controls.length; i++) {
					LayoutParams p0 = controlParams[i];
					p0.x = (int) ((i + 0.5) * (double) (dragLayout.getWidth() / controls.length));
				}
				offset = absolute ? origin + Math.min(offset, extent) * direction :
						p.y + direction * offset;
				left = offset - (origin + extent * direction);
				left = Math.max(0, left * direction);
				int yPos = extent * direction + origin;
				p.y = Math.min(offset * direction, yPos * direction) * direction;
				for (LayoutParams p2 : controlParams) {
					p2.y = p.y;
					p2.width = dragLayout.getWidth() / controlParams.length;
					p2.height = controlHeight;
				}
			}

			// Reassigning the params makes each button request a new layout with the edited
			// positions.
			for (int i = 0; i < controls.length; i++)
				controls[i].setLayoutParams(controlParams[i]);

			// The caller turns this overshoot into an edge pull.
			return left;
		}
	}

	/** This animator alters {@link UiEditor#slider}'s position applying
	 * easing to the outcome.
	 */
	public final class SlideAnimation extends Animation {
		public float fromOffset, toOffset;

		public SlideAnimation(float curOffset, float targetOffset) {
			this.fromOffset = curOffset;
			this.toOffset = targetOffset;

			setInterpolator(new DecelerateInterpolator());
			// Two milliseconds per pixel of travel, so sliding from 30 to 160 lasts 260 ms.
			setDuration((long) (Math.abs((this.toOffset - curOffset)) / 0.5F));
		}

		@Override
		public final void applyTransformation(float interpolatedTime, Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			// Absolute mode caps the value at extent, so the animation never overshoots. It is
			// started on controls[0], but moveSlider moves all three buttons.
			UiEditor.this.slider.moveSlider((int) (fromOffset +
					interpolatedTime * (toOffset - fromOffset)), true);
		}
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_editor);
        // Fades alpha between 1 and 0.3 every 400 ms, reversing on each of 4 repeats.
        blinkAnimation = new AlphaAnimation(1f, .3f);
        blinkAnimation.setRepeatCount(4);
        blinkAnimation.setDuration(400L);
        blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);


		// The UI is built in a Runnable posted to this Handler, so it runs on the thread that
		// called onCreate.
		final Handler h = new Handler();
		final Activity activity = this;
		// The camera is opened only to read its settings table for the control editors; it is
		// released right after.
		CameraFactory factory = new CameraFactory(this);
		factory.callback = new CameraFactory.CameraCallback() {
			@Override
			public final void onCameraOpened(CameraHandle cam) {
				CameraSettings camSettings = cam.getSettings();
				cameraSettings = camSettings.getSettingsTable(activity);
				CheatUtils.configStore = cameraSettings;
				cam.release();
				final UiEditor ui = UiEditor.this;
				h.post(new Runnable() {
					@Override
                    public final void run() {
                        ui.dragLayout = new DragDropLayout(activity);
                        // Replaces the R.layout.ui_editor view set at the start of onCreate.
                        setContentView(dragLayout);

                        touchSlop = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 50,
                                getResources().getDisplayMetrics());
                        controlWidth = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 160,
                                getResources().getDisplayMetrics());
                        controlHeight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 80,
                                getResources().getDisplayMetrics());
                        iconSize = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 30,
                                getResources().getDisplayMetrics());

						deleteButton = new DropButton(ui);
						Drawable deleteIcon = getResources().getDrawable(R.drawable.ic_trashcan_holo);
						if (deleteIcon != null)
							deleteIcon.setBounds(0, 0, iconSize, iconSize);
						deleteButton.setVisibility(View.VISIBLE);
						// Negative coordinates keep the button off screen until the first swipe
						// positions the strip.
						LayoutParams deleteParams = new LayoutParams(0, 0, -controlWidth, -controlHeight);
						deleteButton.setLayoutParams(deleteParams);
                        dragLayout.addView(ui.deleteButton, deleteParams);
						deleteButton.setText(R.string.delete);
						deleteButton.setCompoundDrawables(deleteIcon, null, null, null);
						deleteButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								// The OK button does nothing; controls are deleted only by
								// dropping them onto this button.
								new AlertDialog.Builder(ui)
										.setMessage(R.string.delete_button)
										.setPositiveButton(R.string.ok, new DeleteConfirmListener())
										.show();
							}
						});

                        addButton = new DropButton(ui);
						addIcon = getResources().getDrawable(R.drawable.ic_action_new);
						if (addIcon != null)
							addIcon.setBounds(0, 0, iconSize, iconSize);
                        editIcon = getResources().getDrawable(R.drawable.ic_action_edit);
                        if (editIcon != null)
                        editIcon.setBounds(0, 0, iconSize, iconSize);
                        LayoutParams addParams = new LayoutParams(0, 0, -controlWidth, -controlHeight);
                        addButton.setVisibility(View.VISIBLE);
                        addButton.setLayoutParams(addParams);
                        dragLayout.addView(ui.addButton, addParams);
                        addButton.setText(R.string.add_control);
                        addButton.setCompoundDrawables(addIcon, null, null, null);
                        // Moves the add button to the end of the child order so it draws above the
                        // delete button.
                        addButton.bringToFront();

                        dragLayout.setOnDragDropListener(new DragDropListener() {

                        });

                        // The order matters: controls[0] is the button whose position drives the
                        // slider offset and the animation.
                        controls = new View[3];
                        controls[0] = ui.addButton;
                        controls[1] = ui.deleteButton;

                        Button settingsButton = new Button(ui);
                        Drawable settingsIcon = getResources().getDrawable(R.drawable.ic_action_settings);
                        if (settingsIcon != null)
							settingsIcon.setBounds(0, 0, iconSize, iconSize);
						LayoutParams settingsParams = new LayoutParams(0, 0, -controlWidth, -controlHeight);
						settingsButton.setVisibility(View.VISIBLE);
						settingsButton.setLayoutParams(settingsParams);
						dragLayout.addView(settingsButton, settingsParams);
						settingsButton.setText(R.string.ui_settings);
						settingsButton.setCompoundDrawables(
								settingsIcon, null, null, null);
						settingsButton.bringToFront();
						settingsButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								// UiSettings receives this activity encoded by ParcelUtils under
								// the "uied" extra.
								startActivity(
										new Intent().setClass(
												ui, UiSettings.class)
                                                .putExtra("uied",
                                                        ParcelUtils.encode(ui)));
                            }
                        });
                        controls[2] = settingsButton;

                        deleteButton.setDropListener(new DropHandler() {
                            @Override
                            public final void onDrop(View droped) {
                                // A removed control is no longer a child, so serializeLayout
                                // leaves it out.
                                dragLayout.removeView(droped);
                            }
                        });

						addButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								// Each choice loads a one-entry descriptor without x or y, which
								// adds one control at the screen center.
								final Choice which = s_2.d();
								final ChoiceDialog dialog = ChoiceDialog.create(
										ui,
										new Object[]{R.string.focus_control, R.string.record_video_button, R.string.take_photo_button,
                                        R.string.button, R.string.seeker, R.string.text},
										new Choice[]{which});
								new AlertDialog.Builder(ui)
										.setItems(dialog.getItems(which), new DialogInterface.OnClickListener() {
											@Override
											public final void onClick(DialogInterface dialog_, int btn) {
												// The item value is the string resource id itself,
												// compared against the ids offered above.
												final int val = (Integer) dialog.getValue(btn, which);
												if (val == R.string.focus_control) {
													loadLayout("round((zoom,3))");
												} else if (val == R.string.record_video_button) {
													loadLayout("round((zoom,3)(btn_type,rec))");
												} else if (val == R.string.take_photo_button) {
													loadLayout("round((zoom,3)(btn_type,photo))");
												} else if (val == R.string.button) {
													loadLayout("button((zoom,1.5)(aspect,21))");
												} else if (val == R.string.seeker) {
													loadLayout("seekbar((zoom,5))");
												} else if (val == R.string.text) {
													loadLayout("text()");
												}
											}
										})
										.show();
							}
						});

                        addButton.setDropListener(new DropHandler() {
							@Override
							public final void onDrop(View droped) {
								// Type 1 is a seek bar (bound to a setting range), type 2 anything else.
								final int controlType = droped instanceof SeekBarWidget ? 1 : 2;
								// Dropping a control onto the add button opens ControlEditor with
								// the encoded control and the camera settings table.
								startActivity(
										new Intent()
												.setAction(Intent.ACTION_MAIN)
												.setClass(ui, ControlEditor.class)
												.putExtra("control_type", controlType)
												.putExtra("control_object", ParcelUtils.encode(droped))
                                                .putExtra("camera_settings", ParcelUtils.encode(cameraSettings))
                                );
							}
						});

						// Cached once so moveSlider can change the params without fetching them
						// again.
						controlParams = new CenteredAbsoluteLayout.LayoutParams[controls.length];
						for (int i = 0; i < controls.length; i++) {
							controlParams[i] =
									(CenteredAbsoluteLayout.LayoutParams) controls[i].getLayoutParams();
						}
						// Taken from the display, since the layout is not yet measured in the pass
						// that added the views. These set default control positions and the hint
						// size.
						centerX = getResources().getDisplayMetrics().widthPixels / 2;
						centerY = getResources().getDisplayMetrics().heightPixels / 2;
						// Swiping on the canvas opens the tool strip. DOWN records the start
						// point, MOVE picks an axis and drags the strip, and UP settles it open or
						// closed.
						DragDropLayout.OnTouchListener handleList = new DragDropLayout.OnTouchListener() {
							public float startX = 0, startY = 0;

							@Override
							public final boolean onTouch(View v, MotionEvent ev) {
								// Action code without the pointer index bits
								int pointerIndex = ev.getAction() & MotionEvent.ACTION_MASK;
								if (pointerIndex == MotionEvent.ACTION_DOWN) {
									startX = ev.getX(); startY = ev.getY();
									for (View control : controls)
										control.clearAnimation();
									return true;
								}
								if (pointerIndex == MotionEvent.ACTION_MOVE) {
									// Start minus current, so dx and dy are positive when the
									// finger moves left or up.
									float dx = startX - ev.getX();
									float dy = startY - ev.getY();
									// The axis is chosen once per session; Y is tested after X, so
									// a move that passes the slop on both axes in one event picks
									// Y.
									if (dragAxis == -1) {
										if (Math.abs(dx) > touchSlop)
											dragAxis = dx < 0 ? 2 : 3;
										if (Math.abs(dy) > touchSlop)
											dragAxis = dy < 0 ? 0 : 1;
										if (dragAxis != -1) {
											switch (dragAxis) {
											case 0:
											case 1:
												slider.direction = dragAxis == 0 ? 1 : -1;
//											Y
												slider.axis = 0;
//											Start from the top|bottom screen edge depending on direction
												slider.origin = slider.direction == 1 ? -controlHeight / 2 :
														dragLayout.getHeight() + controlHeight / 2;
//											Travel distance
												slider.extent = controlHeight;
												break;
											case 2:
											case 3:
												slider.direction = dragAxis == 2 ? 1 : -1;
//											X
												slider.axis = 1;
//											Start from the left|right screen edge depending on direction
												slider.origin = slider.direction == 1 ? -controlWidth / 2 :
														dragLayout.getWidth() + controlWidth / 2;
//											Travel distance
												slider.extent = controlWidth;
											break;
											}
//											Start new slider session at its origin
											slider.moveSlider(0, true);
										}
									}

//									Session already alive, so try move with new coordinates
									if (dragAxis != -1) {
//										Movement along the slider's axis; the part beyond its extent stretches the edges
										int left = slider.moveSlider((int) (slider.axis == 0 ?
												-slider.direction * dy : -slider.direction * dx), false);
										// Overshoot along the slider axis pulls the edge ahead of
										// the strip, and a quarter of the perpendicular motion
										// pulls a side edge. For example, axis 0, direction 1 and
										// left 20 give deltaY -20, so edge 0 is pulled by 20
										// divided by the width.
										float deltaY;
										float deltaX;
										if (slider.axis == 0) {
											deltaY = left * -slider.direction;
											deltaX = (float) (0.25D * (double) dx);
										} else {
											deltaX = left * -slider.direction;
											deltaY = (float) (0.25D * (double) dy);
										}
										dragLayout.pullEdge((deltaY < 0 ? 0 : 1),
												Math.abs((deltaY / dragLayout.getWidth())));
										dragLayout.pullEdge((deltaX < 0 ? 2 : 3),
												Math.abs((deltaX / dragLayout.getWidth())));
										// Resetting the start makes dx and dy per-event steps,
										// which moveSlider's relative mode adds to the current
										// position.
										startX = ev.getX(); startY = ev.getY();
									}
									return true;
								}
								// With extent 80, an offset of 50 is over 40 and animates to 80
								// (open), while an offset of 30 animates back to 0.
								if (pointerIndex == MotionEvent.ACTION_UP) {
//									Undo if user didn't manage to drag enough to open
									if (slider.getOffset() < 0)
										dragAxis = -1;
//									If the user dragged far enough, animate to final open position,
//									or reset position otherwise.
									if (slider.getOffset() > slider.extent / 2) {
										controls[0].startAnimation(new SlideAnimation(slider.getOffset(), slider.extent));
										if (handHint != null) {
											// Disable hint animation
											handHint.setAnimation(null);
											dragLayout.removeView(handHint);
											handHint = null;
										}
									} else
										controls[0].startAnimation(new SlideAnimation(slider.getOffset(), 0));
//									Let the layout finish the drag
									if (dragAxis != -1)
										dragLayout.releaseEdges();
									// A slider that animates closed ends the slide session.
									if (slider.getOffset() <= slider.extent / 2)
										dragAxis = -1;

									return true;
								}
								return false;
							}
						};
						dragLayout.setOnTouchListener(handleList);

                        // The first launch reads the stored Prefs descriptor; a recreated instance
                        // reads what onDestroy kept in savedLayout.
                        if (useDefaultLayout) {
                            final String initial_custom_interface = Prefs.get(Prefs.PrefKey.CustomInterface);
                            loadLayout(initial_custom_interface);
                        } else {
                            loadLayout(savedLayout);
                        }
                        // From here onDestroy keeps the current layout in savedLayout until a
                        // back-key choice sets this true again.
                        useDefaultLayout = false;

						// Tool strip buttons and other non-Loadable children do not count as
						// controls.
						int c = ui.dragLayout.getChildCount();
						boolean hasControls = false;
						for (int i = 0; i < c; i++) {
							if (ui.dragLayout.getChildAt(i) instanceof Loadable) {
								hasControls = true;
								break;
							}
						}
						if (!hasControls) {
							ui.handHint = new ImageView(ui);
							ui.handHint.setImageDrawable(ui.getResources().getDrawable(R.drawable.hand));
							ui.handHint.setVisibility(View.VISIBLE);
							// The hint is a quarter of centerX wide and 1.37 times as tall; a
							// 1080-pixel-wide display gives 135 by 184.
							int handSize = ui.centerX / 4;
							LayoutParams hintParams = new LayoutParams(handSize, (int) (handSize * 1.37f), 0, 0);
							ui.handHint.setMaxWidth(ui.centerY / 4);
							ui.handHint.setMaxHeight(ui.centerY / 4);
							ui.handHint.setScaleType(ImageView.ScaleType.FIT_XY);
							// Moves the hand from the center down to twice centerY over 1.5 s,
							// restarting forever until the strip is opened.
							TranslateAnimation anim = new TranslateAnimation(centerX, centerX, centerY, centerY * 2);
							anim.setDuration(1500L);
							anim.setInterpolator(new DecelerateInterpolator());
							anim.setRepeatMode(TranslateAnimation.RESTART);
							anim.setRepeatCount(TranslateAnimation.INFINITE);
							ui.handHint.setAnimation(anim);
							ui.dragLayout.addView(ui.handHint);
							ui.handHint.setLayoutParams(hintParams);
							// Declining the tutorial uses a listener that only closes the dialog.
							new AlertDialog.Builder(ui)
									.setMessage(R.string.do_you_want_to_watch_tutorial)
									.setPositiveButton(R.string.watch_tutorial, new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(Intent.ACTION_VIEW,
													Uri.parse("http://tutorial.example/ui-editor")));
										}
									})
									.setNegativeButton(R.string.not_now, new DismissListener())
									.show();
						}
                    }
                });
			}
			@Override
			public final void onError(Exception ex) {
				// No UI is built on this path, so dragLayout stays null and serializeLayout falls
				// back to the stored descriptors.
				CheatUtils.showToast(getString(R.string.camera_is_used_by_another_app));
			}
		};
		// All editor views are created in the callback above, after this call opens the camera.
		factory.openCamera(CameraFactory.defaultCameraId());
    }

	/**
	 * Keeps the current UI layout in memory unless the editor is about to
	 * start again from the stored layout.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // useDefaultLayout is true after a back-key choice, so savedLayout is cleared and the next
        // launch reads Prefs.
        if(!useDefaultLayout) {
            savedLayout = serializeLayout();
        }else{
            savedLayout = "";
        }
    }

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a Save or Discard list and consumes the key; if the list is cancelled without
		// a choice, the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Choice which = s_2.d();
			final ChoiceDialog dialog = ChoiceDialog.create(this,
					new Object[]{R.string.save_changes, R.string.discard_changes},
					new Choice[]{which});
			new AlertDialog.Builder(this).setItems(dialog.getItems(which), new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog_, int btn) {
					// Save stores the serialized layout in Prefs before finishing; either choice
					// sets useDefaultLayout so onDestroy then clears savedLayout.
					int val = (Integer) dialog.getValue(btn, which);
					if (val == R.string.save_changes) {
						Prefs.put(Prefs.PrefKey.CustomInterface, serializeLayout());
						finish();
					} else if (val == R.string.discard_changes) {
						finish();
					}
					useDefaultLayout = true;
				}
			}).show();
			return true;
		}
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
    }
}

/*
 * Builds the camera settings preference page from the capabilities of up to two cameras.
 * createPreferences calls reloadCameras, which opens the default camera through a chain of
 * callback objects; each camera that opens is read into a CameraState by readState and released,
 * and the chain ends in updateScreen with one or two states. updateScreen posts to the handler
 * created in createPreferences, so buildCategory runs there and builds a fresh PreferenceScreen
 * from the states and the stored Prefs. The camera pickers write Prefs and call reloadCameras
 * again, which restarts the whole cycle.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.navigation.s_2;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.prefs.BasePrefsFragment.ValueChangeCallback;
import app.prefs.NavigateClickListener;
import app.prefs.BasePrefsFragment;

import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.SettingsKeys.CameraParam;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.AlertDialogPreference;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.CameraHandle;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Prefs.PrefKey;
import com.garbelio.webcam.utils.Size2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import options.Choice;
import options.ChoiceDialog;

public class CameraConfiguration extends BasePrefsFragment {

	public static final int DEFAULT_INDEX = 0;

	/**
	 * Snapshot of one camera's capabilities. It is an inner class, so building it needs an
	 * enclosing fragment, as in configuration.new CameraState(). The no-argument form leaves every
	 * list empty, both defaults null and fpsLimit zero, so a page built from it shows no size or
	 * mode entries.
	 */
	public final class CameraState {
		public List<Size2> previewSizes = new ArrayList();
		public List<Size2> videoSizes = new ArrayList();
		public int fpsLimit;
		public Size2 videoDefault;
		public Size2 photoDefault;
		public List<Integer> zoomLevels = new ArrayList();
		/**
		 * Filled only by the settings constructor, for the seven parameters it lists; a missing
		 * key makes getSupportedModes return null, which hides that mode's preference.
		 */
		public HashMap<CameraParam, ChoiceDialog> modeCapabilities = new HashMap(); 

		public CameraState() {}
		
		/**
		 * Copies sizes, limits and mode options from the opened camera's settings. readState calls
		 * it before releasing the camera, so the settings are still readable here.
		 */
		public CameraState(CameraSettings settings) {
			Context context = getPrefContext();
			
			this.previewSizes = settings.getPreviewSizes();
			this.videoSizes = settings.getVideoSizes();
			this.fpsLimit = settings.getMaxFps();
			this.videoDefault = settings.getVideoSize();
			this.photoDefault = settings.getPhotoSize();
			this.zoomLevels = settings.getZoomRatios();
			
			CameraParam[] modeParams = new CameraParam[] {
					CameraParam.FocusMode,
					CameraParam.FlashMode,
					CameraParam.Antibanding,
					CameraParam.SceneMode,
					CameraParam.WhiteBalance,
					CameraParam.ColorEffect,
					CameraParam.ExposureCompensation};
			
			for (CameraParam modeParam : modeParams) {
				this.modeCapabilities.put(
						modeParam, 
						settings.buildOption(context, modeParam));
			}
		}
	}	
	
	/**
	 * The video resolution entry. Each buildCategory replaces it, and refreshVideoRes reads this
	 * field when it runs, not when it is created.
	 */
	public PreferenceScreen screen;
	/**
	 * Created in createPreferences; updateScreen and the fallback callbacks post to it, so it must
	 * exist before any camera result arrives.
	 */
	public Handler handler;

	@Override
	public final void createPreferences() {
		androidx.navigation.fragment.b_2.s("CameraConfiguration", "CameraConfiguration opened");
		Rolling.logSettings();
		handler = new Handler();
		// Only starts the asynchronous probe; the page stays empty until a callback reaches
		// updateScreen.
		reloadCameras();
	}
	
	/**
	 * Adds a link to the recording settings and a category of camera settings to superScreen,
	 * storing default frame sizes in Prefs where needed. state belongs to the primary camera and
	 * screenState to the secondary. Any exception thrown here is caught by updateScreen, which
	 * then shows the camera-busy toast.
	 */
	public final PreferenceCategory buildCategory(PreferenceScreen superScreen, CameraState state, CameraState screenState) {
		Context context = getPrefContext();
		
		// With only the secondary result present, it is promoted to the main state and nothing is
		// compared against. If both are null, reading state.previewSizes below throws and
		// updateScreen handles it.
		if (state == null) {
			state = screenState;
			screenState = null;
		} 

		final List<Size2> previewSizes = state.previewSizes;
		final List<Size2> videoSizes = state.videoSizes;
		final int fpsLimit = state.fpsLimit;
		
		// Fall back to the camera's default sizes when none is stored
		if (state.videoDefault != null && Prefs.getFrameSize(FrameKind.Video).width < 0) {
			Prefs.setFrameSize(FrameKind.Video,
					state.videoDefault.width, 
					state.videoDefault.height); 
		}
		if (state.photoDefault != null) {
			Size2 photoSize = Prefs.getFrameSize(FrameKind.Photo);
			if (photoSize == null || photoSize.width < 0) {
				Prefs.setFrameSize(FrameKind.Photo,
						state.photoDefault.width,
						state.photoDefault.height);
			}
		}
		// Only gates the FPS limit preference further down.
		final boolean hasZoomLevels = (state.zoomLevels != null);

		// The secondary camera's preview sizes. A primary size missing from this list gets a
		// warning line in the resolution picker; when the list is null, every size counts as
		// supported.
		final List<Size2> optional = screenState != null? screenState.previewSizes : null;

		Preference recordingSettings = createPreferenceScreen(R.string.video_recording, R.string.video_recording_desc, new NavigateClickListener(this, R.id.action_cameraConfiguration_to_recorderConfiguration));
		superScreen.addPreference(recordingSettings); 
		
		PreferenceCategory category = new PreferenceCategory(context, null);
		superScreen.addPreference(category);
		category.setTitle(R.string.camera_settings);

		// Labels of the video sizes in WxH form; they feed the photo resolution list below.
		String[] videoResolutions = null;
		if (videoSizes != null) {
			videoResolutions = new String[videoSizes.size()];
			for (int i = 0; i < videoSizes.size(); i++) {
				videoResolutions[i] = formatResolution(videoSizes.get(i));
			}
		}
		
		Choice<Size2> supportedSizeChoice = new Choice<Size2>(Size2.class);
		Choice<String> stringChoice = s_2.e();
		Choice<Boolean> boolChoice = s_2.a();
		// A table with three columns (size, its label and a supported flag). It starts with no
		// rows; one row is added per preview size below.
		final ChoiceDialog rawChoiceDialog = ChoiceDialog.create(context, new Object[0],
				new Choice[] {supportedSizeChoice, stringChoice, boolChoice});
		
		for (Size2 size : previewSizes) {
			boolean supportedVideo = true;
			if (optional != null) {
				supportedVideo = CheatUtils.containsResolution(optional, size.width, size.height);
			}
			ChoiceDialog.Row row = rawChoiceDialog.addRow();
			rawChoiceDialog.setValue(row.index, supportedSizeChoice, size);
			rawChoiceDialog.setValue(row.index, stringChoice, formatResolution(size));
			rawChoiceDialog.setValue(row.index, boolChoice, supportedVideo);
		}

		// Keeps the stored video size valid. For example, a stored 1920x1080 on a camera offering
		// only 1280x720 and 640x480 is not found by label, so row 0 (1280x720) is stored instead.
		// With no rows, the stored value is left as it is.
		Size2 videoSize = Prefs.getFrameSize(FrameKind.Video);
		if (rawChoiceDialog.indexOf(formatSize(videoSize.width, videoSize.height), stringChoice) == -1 &&
				rawChoiceDialog.size() > 0) {
			Size2 v = rawChoiceDialog.get(0, supportedSizeChoice);
			Prefs.setFrameSize(FrameKind.Video, v.width, v.height);
		}		
		final String ffcHotswitchNotAvailableMessage = getString(R.string.ffc_hotswitch_not_available);
		final Choice<Size2> sizeChoice = supportedSizeChoice;
		// Shows the stored video size as the summary of the resolution entry. It reads the screen
		// field at run time, so it must not run before screen is assigned.
		final Runnable refreshVideoRes = new Runnable() {
			public void run() {
				Size2 videoSize = Prefs.getFrameSize(FrameKind.Video);
				screen.setSummary(formatSize(videoSize.width, videoSize.height));
			}
		};
		
		CameraFactory factory = new CameraFactory(context);
		factory.migrateCameraSettings();
		ChoiceDialog cameraChoices = factory.buildCameraOptions();
		
		// The camera pickers appear only when more than one camera is listed.
		if (cameraChoices.size() > 1) {
			String defaultCam = CameraFactory.defaultCameraId();
			
			Preference primCam = createListPreferenceFromArrays(
					R.string.main_camera,
					-1,
					Prefs.getPrefString(PrefKey.PrimaryCamera),
					-1,
					cameraChoices.valuesOf(CameraFactory.cameraIdKey), 
					cameraChoices.valuesOf(CameraFactory.cameraNameKey),
					new ValueChangeCallback() {

						@Override
						public void onValueChanged(
								Preference v,
								Object newValue,
								int index,
								String label,
								boolean cancelable) {

							ListPreference pref = (ListPreference)v;
							String val = (String)newValue;
							
							PrefKey key = PrefKey.PrimaryCamera;
							pref.setSummary(label);
							// Only a non-cancelable change is stored and triggers a reload; a
							// cancelable one just updates the summary.
							if (!cancelable) {
								// Keeps the two slots distinct by swapping. With primary "primary"
								// and secondary "ffc", picking "ffc" as primary sets the secondary
								// to "primary" before the primary becomes "ffc".
								if (val.equals(Prefs.getPrefString(
										PrefKey.SecondaryCamera))) {
									Prefs.setPrefString(PrefKey.SecondaryCamera, 
											Prefs.getPrefString(key));
								}
								Prefs.setPrefString(key, val);
								reloadCameras();
							}
						}
					}
			);
			
			category.addPreference(primCam);
			
			PrefKey secondaryCameraKey = PrefKey.SecondaryCamera;
			// A secondary equal to the default camera id is moved to the other of "primary" and
			// "ffc"; for example, default "primary" makes it "ffc".
			if (Prefs.getPrefString(secondaryCameraKey).equals(defaultCam)) {
				if ("primary".equals(defaultCam)) {
					Prefs.setPrefString(secondaryCameraKey, "ffc");
				} else {
					Prefs.setPrefString(secondaryCameraKey, "primary");
				}
			}
			
			Preference secCam = createListPreferenceFromArrays(
					R.string.secondary_camera,
					-1,
					Prefs.getPrefString(secondaryCameraKey),
					-1,
					cameraChoices.valuesOf(CameraFactory.cameraIdKey), 
					cameraChoices.valuesOf(CameraFactory.cameraNameKey),
					new ValueChangeCallback() {

						@Override
						public void onValueChanged(
								Preference v,
								Object newValue,
								int index,
								String label,
								boolean cancelable) {

							ListPreference pref = (ListPreference)v;
							String val = (String)newValue;
							
							PrefKey key = PrefKey.SecondaryCamera;
							pref.setSummary(label);
							if (!cancelable) {
								// Choosing the default camera id as secondary moves the previous
								// secondary into the primary slot before the new value is stored.
								if (val.equals(CameraFactory.defaultCameraId())) {
									Prefs.setPrefString(PrefKey.PrimaryCamera, 
											Prefs.getPrefString(key));
								}
								Prefs.setPrefString(key, val);
								reloadCameras();
							}
						}
					}
			);
			
			category.addPreference(secCam);
		}
		
		// A nested screen whose click opens CameraListClickListener's own list, so each row can
		// carry the warning subtitle built from the flag column.
		screen = createPreferenceScreen(R.string.video_resolution, -1, 
				new CameraListClickListener(rawChoiceDialog, stringChoice, boolChoice, 
				ffcHotswitchNotAvailableMessage, context, sizeChoice, refreshVideoRes));

		// Runs only after screen is assigned above, to set the initial summary; the picker runs it
		// again after each choice.
		refreshVideoRes.run();
		category.addPreference(screen);

		
		
		// The photo resolution list is shown only when the camera reports video sizes.
		if (videoResolutions != null && videoResolutions.length > 0) {
					
			Size2 photoSizeF = Prefs.getFrameSize(FrameKind.Photo);
			String sizeStr = formatSize(photoSizeF.width, photoSizeF.height);
			List<String> resList = Arrays.asList(videoResolutions);
			// A stored photo size that is not offered is replaced by the first video size. For
			// example, a stored 4000x3000 against ["1920x1080", "1280x720"] becomes 1920x1080.
			if (resList.indexOf(sizeStr) == -1 && videoResolutions.length > 0) {
				sizeStr = videoResolutions[0];
				Size2 s = findSize(sizeStr, videoSizes);
				Prefs.setFrameSize(FrameKind.Photo, s.width, s.height);
			}
			
			
			// Values and labels are the same WxH strings, so the callback turns the chosen string
			// back into a size with findSize.
			Preference videoResPref = createListPreferenceWithValues(
					R.string.photo_res, -1, 
					sizeStr, -1, 
					resList, resList, 
					new ValueChangeCallback() {

						@Override
						public void onValueChanged(Preference pref_, Object newValue,
								int index, String label, boolean cancelable) {
							ListPreference pref = (ListPreference)pref_;
							String val = (String)newValue;
							if (!cancelable) {
								Size2 size = findSize(val, videoSizes);
								Prefs.setFrameSize(FrameKind.Photo, size.width, size.height);
							}
							pref.setSummary(val);
						}
			}); 
			
			category.addPreference(videoResPref);
		}
		
		Choice<Integer> intChoice = s_2.c();
		Choice<Integer> intNotNullChoice = s_2.d();
		
		// Each row pairs a stored value from 0 to 3 with a label resource; the values become the
		// list values and the labels become its entries.
		final ChoiceDialog exifChoices = 
			ChoiceDialog.create(context, 
			new Object[] {
					0, R.string.exifloc_disabled,
					1, R.string.exifloc_gps_only,
					2, R.string.exifloc_network_only,
					3, R.string.exifloc_network_or_gps,
					
			},
			new Choice[] {intChoice, intNotNullChoice});
		
		Integer[] exifValues = exifChoices.valuesOf(intChoice);
		String[] exifLabels = exifChoices.labelsOf(intNotNullChoice);
		
		Preference exifLoc = this.createListPreferenceFromArrays(
				R.string.exif_location, 
				-1, 
				Prefs.getIntPref(IntPref.PhotoStoreExifLocation), 
				-1, 
				exifValues, 
				exifLabels, 
				new ExifLocationListener(exifChoices, intNotNullChoice));
		
		category.addPreference(exifLoc);
		
		Preference enableGpsOnStart = this.createCheckBoxPreferenceSimple(Prefs.BoolKey.EnableGpsOnStart, false, R.string.enable_gps_on_start, R.string.enable_gps_on_start_desc);
		category.addPreference(enableGpsOnStart);
		
		AlertDialogPreference qualityPreference;
		qualityPreference = new AlertDialogPreference(context, (AttributeSet)null);
		
		qualityPreference.setTitle(R.string.quality);
		// Quality is stored as 0 to 99 (the seek bar range) and shown plus one, so a stored 74
		// shows "75".
		qualityPreference.setSummary(String.valueOf(Prefs.getIntPref(IntPref.Quality) + 1));

		SeekBar seek = new SeekBar(context);
		seek.setMax(99);
		seek.setProgress(Prefs.getIntPref(IntPref.Quality));
		
		QualityDialogListener listener = new QualityDialogListener(seek, qualityPreference);
		
		qualityPreference.dialog = new AlertDialog.Builder(context)
		.setMessage(R.string.video_quality)
		.setView(seek)
		.setPositiveButton(R.string.ok, listener)
		.create();
		category.addPreference(qualityPreference);
		
		Choice<Integer> orientationChoice = s_2.d();
		final ChoiceDialog videoOrientationChoiceDialog = ChoiceDialog.create(context, new Object[] {
				R.string.landscape,
				R.string.portrait,
				R.string.upside_down,
				R.string.upside_down_portrait,
		}, new Choice[] {orientationChoice});
				
		String[] vals = videoOrientationChoiceDialog.labelsOf(orientationChoice);
		// The values are null and OrientationListener stores the chosen index. Rotation therefore
		// holds a position in these four labels, 0 for landscape up to 3.
		Preference videoOrientation = createListPreferenceWithValues(
				R.string.video_orientation, -1, 
				Prefs.getIntPref(IntPref.Rotation), -1, null, Arrays.asList(vals), new OrientationListener());
		
		category.addPreference(videoOrientation);
		
		Preference flip = createCheckBoxPreferenceSimple(Prefs.BoolKey.Flip, false, R.string.flip, R.string.flip_desc);
		category.addPreference(flip);

		
		if (hasZoomLevels) {
			final DecimalFormat df = new DecimalFormat("0.##");
			final EditTextPreference fpsLimitPreference = new EditTextPreference(context, null);
			// Stored Fps and the camera fpsLimit are both in thousandths of a frame per second; a
			// stored 15000 shows "15". A stored value of zero or less falls back to the camera
			// maximum.
			final int fpsLimit2 = Prefs.getIntPref(IntPref.Fps);
			if (fpsLimit2 > 0) {
				fpsLimitPreference.setText(df.format(fpsLimit2/1000d));
			} else {
				fpsLimitPreference.setText(df.format(fpsLimit/1000d));
			}
			initPreference(fpsLimitPreference);
			fpsLimitPreference.setOnBindEditTextListener(new NumberInputTypeInitializer());
			fpsLimitPreference.setTitle(R.string.fps_limit);
			String descr = getString(R.string.fps_description);
			// The "$VAL" placeholder is filled with the camera maximum; for example, 30000 becomes
			// "30".
			fpsLimitPreference.setDialogMessage(descr.replace("$VAL", df.format(fpsLimit/1000d)));

			
			// Run once now for the initial summary; FpsLimitListener runs it again after each
			// accepted change.
			final Runnable updater = new FpsLimitUpdater(fpsLimit, fpsLimitPreference, df);
			updater.run();
			fpsLimitPreference.setOnPreferenceChangeListener(new FpsLimitListener(updater));
			category.addPreference(fpsLimitPreference);
		}
		
		List<String> modes;

		// Each mode list appears only when the camera offers at least two values for it.
		modes = getSupportedModes(state, CameraParam.FocusMode);
		if (modes != null) {
			category.addPreference(createListPreference(
					R.string.focus_mode,
					PrefKey.FocusMode,
					modes,
					R.array.focus_modes));
		}
		
		modes = getSupportedModes(state, CameraParam.FlashMode);
		if (modes != null) {
			category.addPreference(createListPreference(
					R.string.flash_mode,
					PrefKey.FlashMode,
					modes,
					R.array.flash_modes));
		}
		
		modes = getSupportedModes(state, CameraParam.Antibanding);
		if (modes != null) {
			category.addPreference(createListPreference(
					R.string.antibanding_mode,
					PrefKey.Antibanding,
					modes,
					R.array.antibanding_modes));
		}
		
		modes = getSupportedModes(state, CameraParam.SceneMode);
		if (modes != null) {
			category.addPreference(createListPreference(
					R.string.scene_mode,
					PrefKey.SceneMode,
					modes,
					R.array.scene_modes));
		}
		
		modes = getSupportedModes(state, CameraParam.WhiteBalance);
		if (modes != null) {
			category.addPreference(createListPreference(
					R.string.white_balance,
					PrefKey.WhiteBalance,
					modes,
					R.array.white_balance_set));
		}
		
		modes = getSupportedModes(state, CameraParam.ColorEffect);
		if (modes != null) {
			category.addPreference(createListPreference(
					R.string.color_effect,
					PrefKey.ColorEffect,
					modes,
					R.array.color_effects));
		}
		
		modes = getSupportedModes(state, CameraParam.ExposureCompensation);
		if (modes != null) {
			// Numeric mode strings become list values, and any string that fails to parse maps to
			// 0. The labels stay the original strings, so "-2" to "2" become the values -2 to 2.
			List<Integer> values = new ArrayList<Integer>();
			for (int i = 0; i < modes.size(); i++) {
				try {
					values.add(Integer.valueOf(modes.get(i)));
				} catch (RuntimeException e) {
					values.add(Integer.valueOf(0));
				}
			}
			category.addPreference(createListPreferenceWithValues(
					R.string.exposure_compensation, 
					-1, 
					Prefs.getIntPref(IntPref.ExposureCompensation),
					-1, 
					values, 
					modes, 
					new ExposureCompensationListener()));
		}
		
		return category;
	}

	/**
	 * Linear search that compares WxH labels; it returns null when no size matches.
	 */
	public final Size2 findSize(CharSequence val, List<Size2> videoSizes) {
		Size2 s = null;
		for (Size2 vidSize : videoSizes) {
			if (formatResolution(vidSize).equals(val)) {
				s = vidSize;
				break;
			}
		}
		return s;
	}
	
	public final List<String> getSupportedModes(CameraState state, CameraParam paramMode) {
		ChoiceDialog cd = state.modeCapabilities.get(paramMode);
		if (cd == null) {
			return null;
		}
		// A parameter with a single option gets no preference, because there is nothing to choose.
		if (cd.size() <= 1) {
			return null;
		}
		return Arrays.asList(cd.valuesOf(CameraSettings.OPTION_VALUES_KEY));
	}
	
	/**
	 * The camera is released as soon as its settings are copied, so the next callback in the chain
	 * can open another camera; the handle must not be used after this call.
	 */
	public final CameraState readState(CameraHandle camera) {
		CameraSettings settings = camera.getSettings();
		CameraState state = new CameraState(settings);
		camera.release();
		return state;
	}
	
	/**
	 * Each call uses a new factory and a new callback chain, starting from the default camera.
	 */
	public final void reloadCameras() {
		Context context = getPrefContext();
		CameraFactory factory = new CameraFactory(context);
		final CameraOpenCallback next = new CameraOpenCallback(this, context);
		factory.callback = next;
		factory.openCamera(CameraFactory.defaultCameraId());
	}

	/**
	 * Posted to the handler so that preference building always runs on that handler's thread,
	 * whichever thread the camera callback arrived on. If buildCategory throws, the page is set to
	 * a null screen and a long toast is shown.
	 */
	public final void updateScreen(final CameraState first, final CameraState second) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				PreferenceScreen newScreen = getPreferenceManager().createPreferenceScreen(getPrefContext());

				PreferenceCategory category;
				try {
					category = buildCategory(newScreen, first, second);
				} catch (Exception e) {
					newScreen = null;
					category = null;
					Toast.makeText(getPrefContext(), R.string.camera_is_used_by_another_app, Toast.LENGTH_LONG).show();
					Log.e("CameraConfiguration", "createPreferenceScreen", e);
				}
				if (category != null) {
					newScreen.addPreference(category);
				}
				setScreen(newScreen);
			}

		});
	}

	/**
	 * For example, 1280 and 720 give "1280x720". These labels are the matching keys for indexOf,
	 * findSize and the photo list, so their format must stay the same everywhere.
	 */
	public final String formatSize(int width, int height) {
		return width + "x" + height;
	}

	public final String formatResolution(Size2 size) {
		return formatSize(size.width, size.height);
	}
}

/*
 * Turns a Camera2 device's characteristics into a table of user-editable settings, and turns the
 * stored choices back into capture requests. The constructor reads the characteristics, creates
 * the settings tables, loads defaults and picks a preview size. initDefaults builds one handler
 * per setting and records each in keyedSettings and definitions; choice and float handlers also go
 * into choiceSettings and floatSettings. Handlers check text values and write them into row 0 of
 * store. applyParameters reads store and those two tables to fill a CaptureRequest.Builder,
 * including the zoom crop region and an AE target FPS range, and attach sends the result as the
 * repeating preview request.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.garbelio.webcam.App;
import com.garbelio.webcam.SettingsKeys.CameraParam;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.PrefKey;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import options.Choice;
import options.ChoiceDialog;

/**
 * Every value a handler keeps lives in row 0 of store under one of the static Choice keys below,
 * and applyParameters reads that same row.
 */
public final class Camera2Parameters extends CameraSettings {

	/**
	 * Set by attach even when the source has no open device.
	 */
	public Camera2Source cameraSource;

	/**
	 * Marker with no members; FloatSetting casts whatever ListSource it holds to FloatList.
	 */
	public interface ListSource {

	}

	/**
	 * Sorted float choices with two-decimal labels: numbers.get(i) is the value behind
	 * labels.get(i), entries is labels as an array, and defaultValue is the smallest value as
	 * text.
	 */
	public static class FloatList implements ListSource {

		public ArrayList<String> labels = new ArrayList<>();
		public ArrayList<Float> numbers = new ArrayList<>();
		public String defaultValue;
		public String[] entries;

		public FloatList() {
			defaultValue = Float.toString(0f);
		}

		/**
		 * Sorts the caller's array in place, so a caller that reads numbers[0] afterwards gets the
		 * smallest value. Values whose rounded labels collide keep only the first, e.g. 1.501 and
		 * 1.504 both round to "1.50" and only 1.501 is kept. An empty array yields the single
		 * choice "0".
		 */
		public FloatList(float[] numbers) {
			if (numbers.length == 0) {
				labels.add("0");
				this.numbers.add(0f);
			} else {
				Arrays.sort(numbers);
				for (float num : numbers) {
					String strNum = new BigDecimal(num).setScale(2, RoundingMode.HALF_EVEN).toString();
					if (!labels.contains(strNum)) {
						labels.add(strNum);
						this.numbers.add(num);
					}
				}

				defaultValue = Float.toString(numbers[0]);
			}
			entries = this.labels.toArray(new String[this.labels.size()]);
		}
	}

	/**
	 * Up to 100 evenly spaced steps from min up to, but not including, max, then max itself. The
	 * step is (max - min) / 100 rounded to two decimals, so min 0 and max 10 give 0.00, 0.10, ...
	 * 9.90 and then 10.0. A null bound takes the other bound's value, so 0 and null give the
	 * single choice 0.0.
	 */
	public static final class FloatRange extends FloatList {

		public FloatRange(Float min, Float max) {
			super();
			if (max == null) {
				max = min;
			}
			if (min == null) {
				min = max;
			}

			BigDecimal decRange = new BigDecimal((max - min) / 100).setScale(2, RoundingMode.HALF_EVEN);
			BigDecimal decMin = new BigDecimal(min);
			defaultValue = decMin.toString();

			for (int i = 0; i < 100; ++i) {
				BigDecimal decVal = decMin.add(decRange.multiply(new BigDecimal(i)));
				float val = decVal.floatValue();
				// Stops short of max so that max is appended once below, labelled with
				// Float.toString rather than as a two-decimal BigDecimal.
				if (val >= max) break;
				// With a step that rounds to 0.00, e.g. a span of 0.3, every step equals min, so
				// this check leaves only min and max.
				if (!numbers.contains(val)) {
					labels.add(decVal.toString());
					numbers.add(decVal.floatValue());
				}
			}

			if (!numbers.contains(max)) {
				labels.add(Float.toString(max));
				numbers.add(max);
			}

			entries = labels.toArray(new String[labels.size()]);
		}
	}

	/**
	 * Copies the list in order, skipping null elements; the first pass counts the nulls so the
	 * array can be sized exactly.
	 */
	public static final class IntList implements ValueSource {

		public int[] values;

		public IntList(List<Integer> list) {
			int nullCount = 0;
			for (Integer val : list) {
				if (val == null) {
					nullCount += 1;
				}
			}

			values = new int[list.size() - nullCount];
			int i = 0;
			for (Integer val : list) {
				if (val == null) {
					continue;
				}

				values[i] = val.intValue();
				i += 1;
			}
		}

	}

	public static final class SupportedModes implements ValueSource {

		public final int[] modes;

		/**
		 * Treats a missing key as no modes and removes duplicates while keeping first-seen order,
		 * e.g. {1, 2, 1} becomes {1, 2}; the array is rebuilt only when a duplicate was dropped.
		 */
		public SupportedModes(CameraCharacteristics characteristics, CameraCharacteristics.Key<int[]> key) {
			ArrayList<Integer> modesList = new ArrayList<>();
			int[] modesArray = characteristics.get(key);
			if (modesArray == null) modesArray = new int[]{};
			for (int mode : modesArray) {
				if (! modesList.contains(mode)) {
					modesList.add(mode);
				}
			}

			if (modesList.size() != modesArray.length) {
				modesArray = new int[modesList.size()];
				for (int i = 0; i < modesList.size(); ++i) {
					modesArray[i] = modesList.get(i);
				}
			}

			modes = modesArray;
		}

	}

	/**
	 * Marker; ChoiceSetting casts any non-null ValueSource it receives to SupportedModes.
	 */
	public interface ValueSource {}

	/**
	 * Column keys of the option tables built by buildOptions: labelValues holds the stored text
	 * such as "auto", nameValues the translated display name, and idValues the integer written
	 * into the capture request.
	 */
	public static final Choice<String> labelValues = androidx.navigation.s_2.e();
	public static final Choice<String> nameValues = androidx.navigation.s_2.e();
	public static final Choice<Integer> idValues = androidx.navigation.s_2.c();

	/**
	 * Keys for per-setting values in store row 0; the string keys hold option label text or number
	 * text, never the request integer.
	 */
	public static final Choice<String> colorEffectKey = androidx.navigation.s_2.e();
	public static final Choice<String> focusModeKey = androidx.navigation.s_2.e();
	public static final Choice<String> flashModeKey = androidx.navigation.s_2.e();
	public static final Choice<String> antibandingKey = androidx.navigation.s_2.e();
	public static final Choice<String> sceneModeKey = androidx.navigation.s_2.e();
	public static final Choice<String> whiteBalanceKey = androidx.navigation.s_2.e();
	public static final Choice<Boolean> torchEnabled = androidx.navigation.s_2.a();
	/**
	 * Crop position in percent, 0 to 100, used by applyParameters to place the zoom window.
	 */
	public static final Choice<Integer> cropXPercent = androidx.navigation.s_2.c();
	public static final Choice<Integer> cropYPercent = androidx.navigation.s_2.c();

	/**
	 * Zoom as a percentage, where 100 means the full sensor; applyParameters divides it by 100.
	 */
	public static final Choice<Integer> zoomValue = androidx.navigation.s_2.c();
	/**
	 * Degrees as written by the rotation handler (0, 90, 180 or 270), with -1 as the initial
	 * value.
	 */
	public static final Choice<Integer> photoRotation = androidx.navigation.s_2.c();
	public static final SizeConverter previewSize = new SizeConverter();
	public static final SizeConverter photoSize = new SizeConverter();

	public static final Choice<String> focusDistanceKey = androidx.navigation.s_2.e();
	public static final Choice<String> focalLengthKey = androidx.navigation.s_2.e();
	public static final Choice<String> apertureKey = androidx.navigation.s_2.e();
	public static final Choice<String> filterDensityKey = androidx.navigation.s_2.e();
	/**
	 * exposureNsKey and frameDurationKey hold decimal long text that applyParameters parses;
	 * isoKey holds an Integer.
	 */
	public static final Choice<String> exposureNsKey = androidx.navigation.s_2.e();
	public static final Choice<String> frameDurationKey = androidx.navigation.s_2.e();
	public static final Choice<Integer> isoKey = androidx.navigation.s_2.c();

	/**
	 * When true, applyParameters writes 0 to CONTROL_AE_MODE and applies the stored exposure time,
	 * frame duration and ISO.
	 */
	public static final Choice<Boolean> manualSensorKey = androidx.navigation.s_2.a();

	/**
	 * Handler for an integer enum setting: the user picks a label from dialog, store keeps that
	 * label under valueKey, and getIndex maps it back to the id that applyParameters writes under
	 * requestKey.
	 */
	public static final class ChoiceSetting extends SettingHandler {

		public final IntList supported;
		public CaptureRequest.Key<Integer> requestKey;
		public ChoiceDialog dialog;
		public final Choice<String> valueKey;

		/**
		 * With no ValueSource, every id in dialog counts as supported. Otherwise the supported ids
		 * are every negative id in dialog, such as the -1 used for scene mode auto, plus the
		 * device's modes, so those negative entries stay selectable although no device reports
		 * them.
		 */
		public ChoiceSetting(ValueSource values, CaptureRequest.Key<Integer> requestKey, Choice<String> valueKey, ChoiceDialog dialog) {
			super();
			if (values == null) {
				this.supported = new IntList(Arrays.asList((Integer[]) dialog.getArray(Camera2Parameters.idValues)));
			} else {
				ArrayList<Integer> supportedValues = new ArrayList<>();
				for (int i = 0; i < dialog.count(); ++i) {
					Integer value = dialog.get(i, Camera2Parameters.idValues);
					if (value < 0) {
						supportedValues.add(value);
					}
				}

				for (int cur : ((SupportedModes) values).modes) {
					supportedValues.add(cur);
				}

				this.supported = new IntList(supportedValues);
			}

			this.requestKey = requestKey;
			this.dialog = dialog;
			this.valueKey = valueKey;
		}

		@Override
		public void fillOptions(CameraSettings p_params, Context context, Options target) {
			int[] supported = this.supported.values;
			ArrayList<String> summaries = new ArrayList<>();
			ArrayList<String> values = new ArrayList<>();
			for (int s : supported) {
				int i = dialog.indexOf(s, Camera2Parameters.idValues);
				if (i != -1) {
					summaries.add(dialog.get(i, Camera2Parameters.nameValues));
					values.add(dialog.get(i, Camera2Parameters.labelValues));
				}
			}

			target.values = target.entries = values.toArray(new String[values.size()]);
			target.labels = summaries.toArray(new String[summaries.size()]);
		}

		@Override
		public String currentValue(CameraSettings p_params, Context context) {
			Camera2Parameters params = (Camera2Parameters) p_params;
			String value = (String) p_params.store.get(0, valueKey);
			return value;
		}

		@Override
		public boolean setValue(CameraSettings p_params, CameraParam param, String value) {
			int index = dialog.indexOf(value, Camera2Parameters.labelValues);
			if (index == -1) return false;

			int setting = (Integer) dialog.get(index, Camera2Parameters.idValues);

			int[] supported = this.supported.values;
			if (setting >= 0) {
				boolean found = false;
				for (int s : supported) {
					if (s == setting) {
						found = true;
						break;
					}
				}

				if (!found) {
					return false;
				}
			}

			p_params.store.put(0, valueKey, value);
			return true;
		}

		/**
		 * Returns the request id for the stored label, not a row index, or 0 when the stored label
		 * is missing from dialog.
		 */
		public int getIndex(CameraSettings p_params) {
			int i = dialog.indexOf(p_params.store.get(0, valueKey), Camera2Parameters.labelValues);
			if (i == -1) return 0;
			return dialog.get(i, Camera2Parameters.idValues);
		}
	}

	/**
	 * Handler for a float setting whose choices come from a FloatList; store keeps the label text
	 * under choiceKey, which applyParameters parses back into a float for requestKey.
	 */
	public static final class FloatSetting extends SettingHandler {

		public final ListSource values;
		public final CaptureRequest.Key<Float> requestKey;
		public final Choice<String> choiceKey;

		public FloatSetting(ListSource values, CaptureRequest.Key<Float> requestKey, Choice<String> choiceKey) {
			this.values = values;
			this.requestKey = requestKey;
			this.choiceKey = choiceKey;
		}

		@Override
		public void fillOptions(CameraSettings params, Context context, Options target) {
			target.entries = target.values = target.labels = ((FloatList) this.values).entries;
		}

		@Override
		public String currentValue(CameraSettings params, Context context) {
			return (String) params.store.get(0, this.choiceKey);
		}

		@Override
		public boolean setValue(CameraSettings params, CameraParam param, String value) {
			String choice = null;
			float setting = 0f;
			FloatList settings = (FloatList) this.values;
			try {
				setting = Float.parseFloat(value);
				boolean found = false;
				for (int i = 0; i < settings.numbers.size(); ++i) {
					if (settings.numbers.get(i) > setting) {
						choice = i == 0 ? settings.defaultValue : settings.labels.get(i - 1);
						found = true;
						break;
					}
				}

				if (!found) {
					choice = settings.labels.get(settings.labels.size() - 1);
				}
			} catch (NumberFormatException e) {
				choice = settings.defaultValue;
			}

			params.store.put(0, this.choiceKey, choice);
			return true;
		}
	}

	/**
	 * Column key of floatSettings; each row holds one FloatSetting added by addFloatSetting.
	 */
	public static final Choice<FloatSetting> floatSettingKey = new Choice<FloatSetting>(FloatSetting.class);
	/**
	 * Created in the constructor and read by applyParameters.
	 */
	public ChoiceDialog floatSettings;

	/**
	 * choiceSettings rows pair each ChoiceSetting with its PrefKey, which lets applyParameters
	 * find the scene mode handler through PrefKey.SceneMode.
	 */
	public static final Choice<ChoiceSetting> choiceSettingKey = new Choice<ChoiceSetting>(ChoiceSetting.class);
	public static final Choice<PrefKey> settingIdKey = new Choice<PrefKey>(PrefKey.class);
	public ChoiceDialog choiceSettings = ChoiceDialog.create(null, new Object[]{}, choiceSettingKey, settingIdKey);
	/**
	 * Target frame rate; applyParameters divides its value by 1000 to get frames per second.
	 */
	public Prefs.FpsTarget fpsSetting;
	public CameraCharacteristics characteristics;
	/**
	 * Filled on the first getZoomRatios call made while characteristics is non-null, and reused
	 * after that.
	 */
	public ArrayList<Integer> zoomValues;
	/** Whether the camera has a flash unit to use as a torch. */
	public boolean torchOn;
	/** fieldTable under the name this class uses. */
	public ChoiceDialog keyedSettings;

	@Override
	public void attach(CameraHandle p_cam) {
		Camera2Source cam = (Camera2Source) p_cam;
		cameraSource = cam;
		CameraDevice camera = cam.cameraDevice;
		if (camera == null) return;
		try {
			CaptureRequest.Builder reqBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			applyParameters(reqBuilder);
			cam.sendRepeatingRequest(reqBuilder);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills builder from store in a fixed order, and later steps override earlier ones: scene mode
	 * is reset, every choice and float setting is written, then torch, rotation and manual sensor
	 * values, then the crop region and the FPS range. Returns the same builder.
	 */
	public final CaptureRequest.Builder applyParameters(CaptureRequest.Builder builder) {
		// Written before the choice loop, so a scene mode of auto, whose -1 id is skipped below,
		// leaves this value in place.
		builder.set(CaptureRequest.CONTROL_SCENE_MODE, 0);
		for (int i = 0; i < choiceSettings.count(); ++i) {
			ChoiceSetting setting = choiceSettings.get(i, choiceSettingKey);
			int value = setting.getIndex(this);
			// Negative ids leave the key unchanged; a stored label missing from the dialog gives
			// 0, which is written.
			if (value >= 0) {
				builder.set(setting.requestKey, value);
			}
		}

		for (int i = 0; i < floatSettings.count(); ++i) {
			FloatSetting setting = floatSettings.get(i, floatSettingKey);
			String strValue = (String) store.get(0, setting.choiceKey);
			Float value = 0f;
			// Null or unparseable text writes 0f for that key.
			if (strValue != null) {
				try {
					value = Float.parseFloat(strValue);
				} catch (NumberFormatException e) {
					Log.i("Camera2Parameters", "FloatSetting NFE", e);
					value = 0f;
				}
			}

			if (value == null) continue;
			builder.set(setting.requestKey, value);
		}

		Boolean tTorchEnabled = (Boolean) store.get(0, torchEnabled);
		if (tTorchEnabled == null) tTorchEnabled = Boolean.FALSE;
		// Torch on overrides the scene, AE and flash values written by the choice loop. With torch
		// off, CONTROL_MODE follows the scene mode setting: AUTO for the -1 auto entry,
		// USE_SCENE_MODE for any other.
		if (tTorchEnabled) {
			builder.set(CaptureRequest.CONTROL_SCENE_MODE, 0);
			builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
			builder.set(CaptureRequest.FLASH_MODE, 2);
		} else {
			int index = this.choiceSettings.indexOf(PrefKey.SceneMode, Camera2Parameters.settingIdKey);
			if (index != -1) {
				ChoiceSetting setting = this.choiceSettings.get(index, choiceSettingKey);
				int sceneMode = setting.getIndex(this);
				builder.set(CaptureRequest.CONTROL_MODE, sceneMode == -1 ? CameraMetadata.CONTROL_MODE_AUTO : CameraMetadata.CONTROL_MODE_USE_SCENE_MODE);
			}
		}

		Integer rotation = (Integer) this.store.get(0, this.photoRotation);
		// Only positive multiples of 90 are written, reduced modulo 360, e.g. 450 becomes 90; 0
		// and the -1 initial value leave JPEG_ORIENTATION unset.
		if (rotation != null && rotation > 0 && rotation % 90 == 0) {
			rotation %= 360;
			builder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
		}

		Boolean manualSensor = (Boolean) this.store.get(0, manualSensorKey);
		// Runs after the choice loop and the torch step, so the AE value written here replaces
		// both the flash mode choice and the torch's AE value. Unparseable exposure or duration
		// text leaves that key unset.
		if (manualSensor != null && manualSensor) {
			builder.set(CaptureRequest.CONTROL_AE_MODE, 0);
			String strLong = (String) this.store.get(0, exposureNsKey);
			if (strLong != null) {
				try {
					Long exposureTime = Long.parseLong(strLong);
					if (exposureTime != null) {
						builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
					}
				} catch (NumberFormatException e) {}
			}

			strLong = (String) this.store.get(0, frameDurationKey);
			if (strLong != null) {
				try {
					Long frameDuration = Long.parseLong(strLong);
					if (frameDuration != null) {
						builder.set(CaptureRequest.SENSOR_FRAME_DURATION, frameDuration);
					}
				} catch (NumberFormatException e) {}
			}

			Integer intSensitivity = (Integer) this.store.get(0, isoKey);
			if (intSensitivity != null) {
				builder.set(CaptureRequest.SENSOR_SENSITIVITY, intSensitivity);
			}
		}

		// The active array is trimmed to 16-pixel edges, shrunk by the zoom factor, shifted by the
		// crop percentages and clamped to the untrimmed array. With array 0,0,4000,3000, zoom 200
		// and crop 50/50: bottom trims to 2992, the window is 2000x1488, the offsets are 992 and
		// 752, and the centering step moves right from 2992 to 3008, giving 992,752,3008,2240.
		if (this.characteristics != null) {
			final Rect sensor = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			// Copy taken before trimming; the centering check below measures margins against these
			// untrimmed edges, and maxWidth and maxHeight also come from them.
			final Rect originalRect = new Rect(sensor);
			final int maxWidth = sensor.right;
			final int maxHeight = sensor.bottom;
			final float zoomFactor = ((Integer) this.store.get(0, zoomValue)).intValue() / 100f;
			Log.i("Camera2Parameters", "Sensor rect " + sensor.toShortString());
			int align = 16;
			boolean isQuirk = false;
			// Clearing the low four bits rounds each edge down to a multiple of 16, e.g. 3000
			// becomes 2992.
			if ((sensor.left % align) != 0) {sensor.left ^= sensor.left & 0xf; isQuirk = true;}
			if ((sensor.top % align) != 0) {sensor.top ^= sensor.top & 0xf; isQuirk = true;}
			if ((sensor.right % align) != 0) {sensor.right ^= sensor.right & 0xf; isQuirk = true;}
			if ((sensor.bottom % align) != 0) {sensor.bottom ^= sensor.bottom & 0xf; isQuirk = true;}
			if (isQuirk) {
				Log.w("Camera2Parameters", "Quirk rect " + sensor.toShortString());
			}
			int width = sensor.right - sensor.left;
			int height = sensor.bottom - sensor.top;
			// Dividing by the factor keeps the full size at 100 and halves each side at 200; the
			// result is rounded down to a multiple of 16, with 16 as the smallest size.
			int zoomWidth = (int)(width / zoomFactor);
			int zoomHeight = (int)(height / zoomFactor);

			zoomWidth ^= zoomWidth & 0xf;
			zoomHeight ^= zoomHeight & 0xf;
			if (zoomWidth < 16) zoomWidth = 16;
			if (zoomHeight < 16) zoomHeight = 16;
			sensor.right = sensor.left + zoomWidth;
			sensor.bottom = sensor.top + zoomHeight;
			int cropX = this.store.get(0, Camera2Parameters.cropXPercent);
			int cropY = this.store.get(0, Camera2Parameters.cropYPercent);
			// Places the window within the leftover space: 0 pins it to the left or top, 100 to
			// the right or bottom, and the offset is rounded down to 16 pixels.
			int offX = (width - zoomWidth) * cropX / 100;
			int offY = (height - zoomHeight) * cropY / 100;
			offX -= offX % align;
			offY -= offY % align;
			sensor.left += offX;
			sensor.right += offX;
			sensor.top += offY;
			sensor.bottom += offY;
			// When centered, a 16-pixel difference between opposite margins caused by the rounding
			// is absorbed by moving the edge on the side with the larger margin outward.
			if (cropX == 50 && cropY == 50) {
				int marginX = sensor.left - (originalRect.right - sensor.right);
				if (Math.abs(marginX) == 16) {
					if (marginX < 0) {
						sensor.right += 16;
					} else {
						sensor.left -= 16;
					}
				}

				int marginY = sensor.top - (originalRect.bottom - sensor.bottom);
				if (Math.abs(marginY) == 16) {
					if (marginY < 0) {
						sensor.bottom += 16;
					} else {
						sensor.top -= 16;
					}
				}
			}

			// Keeps the region inside the untrimmed active array after the shifts and the
			// centering step.
			if (sensor.top < 0) sensor.top = 0;
			if (sensor.left < 0) sensor.left = 0;
			if (sensor.right > maxWidth) sensor.right = maxWidth;
			if (sensor.bottom > maxHeight) sensor.bottom = maxHeight;

			Log.i("Camera2Parameters", "Zoom rect " + sensor.toShortString());
			builder.set(CaptureRequest.SCALER_CROP_REGION, sensor);

			// Among ranges that contain the target, a later range replaces the current choice only
			// if it is no wider and its upper bound is no lower. If none contains the target, the
			// result is the range with the smallest upper bound above the target, or else the one
			// with the highest upper bound. Target 30 with [15,30], [30,30], [7,60] gives [30,30];
			// target 60 with [15,30], [30,30] gives [30,30] through the last fallback.
			Range<Integer>[] fpsRanges = this.characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
			if (fpsRanges != null) {
				double fps = this.fpsSetting.getValue() / 1000d;
				if (fps < 1d) fps = 60; // no target set: fall back to 60 fps
				Range<Integer> fpsRange = null;
				Range<Integer> fallback = null;
				Range<Integer> leastWrong = null;
				int wrongness = Integer.MAX_VALUE;
				for (Range<Integer> r : fpsRanges) {
					// fallback ends as the range with the highest upper bound, with later ranges
					// winning ties.
					if (fallback == null || r.getUpper() >= fallback.getUpper()) {
						fallback = r;
					}

					if (r.getUpper() < fps) {
						continue;
					}

					// leastWrong ends as the range with the smallest upper bound at or above the
					// target, with the first range winning ties, whatever its lower bound.
					if (leastWrong == null || leastWrong.getUpper() > r.getUpper()) {
						leastWrong = r;
					}

					if (r.getLower() > fps) {
						continue;
					}

					int wrongValue = Math.abs(r.getUpper() - r.getLower());
					if (fpsRange == null) {
						fpsRange = r;
						wrongness = wrongValue;
					} else if (wrongValue > wrongness || r.getUpper() < fpsRange.getUpper()) {
					} else {
						fpsRange = r;
						wrongness = wrongValue;
					}
				}

				if (leastWrong == null) leastWrong = fallback;
				if (fpsRange == null) fpsRange = leastWrong;

				if (fpsRange != null) {
					Log.i("Camera2Parameters", "Selected FPS range " + fpsRange.toString());
					builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
				} else {
					Log.i("Camera2Parameters", "Couldn't find proper FPS range, using defaults");
				}
			}
		}

		return builder;
	}

	/**
	 * characteristics may be null, in which case torchOn stays false. floatSettings and
	 * keyedSettings are created before loadDefaults runs, and the preview size is picked last and
	 * stored only when getPreviewSizes returns at least one size.
	 */
	public Camera2Parameters(CameraCharacteristics characteristics) {
		super();

		this.floatSettings = ChoiceDialog.create(null, new Object[]{}, floatSettingKey);
		fpsSetting = new Prefs.FpsTarget(Prefs.IntPref.Fps);
		this.characteristics = characteristics;
		if (this.characteristics != null) {
			Boolean isTorchAvail = this.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			torchOn = isTorchAvail != null && isTorchAvail.booleanValue();
		}

		fieldTable = keyedSettings = ChoiceDialog.create(null, null, SETTINGS_TABLE.keys);
		keyedSettings.addRows(SETTINGS_TABLE.data);
		loadDefaults();

		List<Size2> previewSizes = this.getPreviewSizes();
		if (previewSizes.size() != 0) {
			Size2 cameraPreviewSize = this.pickBestSize(previewSizes);
			this.store.put(0, Camera2Parameters.previewSize, cameraPreviewSize);
		}
	}

	/**
	 * Skips sizes above 9437184 pixels, sizes of tier 1 or higher on LEGACY devices, and tier 2
	 * sizes everywhere. Among the rest it prefers an area of exactly 1920x1080; otherwise it walks
	 * down from larger areas, or up toward 1080p from smaller ones. For 640x480, 1280x720 and
	 * 2560x1440 in that order it returns 1280x720, and it returns null when every size is skipped.
	 */
	public final Size2 pickBestSize(List<Size2> supportedSizes) {
		int level = getHardwareLevel();
		Size2 selected = null;
		for (Size2 size : supportedSizes) {
			if (getArea(size) > 9437184) continue;
			int recordingTier = getRecordingTier(size);
			if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY && recordingTier > 0) continue;
			if (recordingTier > 1) continue;
			if (selected == null) selected = size;
			int sizeArea = size.width * size.height;
			if (sizeArea == 1920 * 1080) selected = size;
			int selectedArea = selected.width * selected.height;
			if (selectedArea > 1080 * 1920 && sizeArea <= selectedArea) selected = size;
			else if (selectedArea < 1080 * 1920 && sizeArea < 1080 * 1920 && sizeArea > selectedArea) selected = size;
		}

		return selected;
	}

	public final int getHardwareLevel() {
		Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
		// A device that does not report its level is treated as LEGACY.
		if (level == null) level = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
		return level;
	}

	public final int getArea(Size2 size) {
		return size.width * size.height;
	}

	/**
	 * Minimum frame duration for YUV_420_888 output at the current preview size, in nanoseconds; 0
	 * when there is no stream configuration map or the lookup throws.
	 */
	public final long getMinFrameDuration() {
		StreamConfigurationMap map = this.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if (map == null) return 0;
		Size2 previewSize = this.getPreviewSize();
		long duration = 0;
		try {
			duration = map.getOutputMinFrameDuration(ImageFormat.YUV_420_888, new Size(previewSize.width, previewSize.height));
		} catch (RuntimeException e) {
		}
		return duration;
	}

	@Override
	public Size2 getPhotoSize() {
		Size2 photoSize = store != null ? store.get(0, Camera2Parameters.photoSize) : null;
		int level = getHardwareLevel();
		int recordingTier = photoSize != null ? getRecordingTier(photoSize) : 2;
		if (photoSize == null || photoSize.height < 0 || photoSize.width < 0) {
			List<Size2> supportedSizes = this.getSupportedSizes();
			photoSize = pickBestSize(supportedSizes);
			if (store != null) {
				store.put(0, Camera2Parameters.photoSize, photoSize);
			}
		}

		int previewTier = this.getRecordingTier(getPreviewSize());
		boolean checkSize = level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY &&
				previewTier > 0 &&
				((level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED && recordingTier > 1) ||
						(level >= CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL &&
						(previewTier >= 2 || recordingTier > 1)));
		if (checkSize) {
			Size2 selected = null;
			for (Size2 size : this.getSupportedSizes()) {
				if (getRecordingTier(size) > 1) continue;
				if (selected == null) selected = size;
				if (getArea(size) > getArea(selected)) {
					selected = size;
				}
			}

			photoSize = selected;
		}

		return photoSize;
	}

	/**
	 * 0 for sizes within 1920x1088, 1 for sizes within the frame size of the profile
	 * CamcorderProfile.get(1) returns, 2 otherwise; so 3840x2160 is tier 1 only when that profile
	 * is at least that large.
	 */
	public final int getRecordingTier(Size2 size) {
		if (size.width <= 1920 && size.height <= 1088) {
			return 0;
		}

		CamcorderProfile recordingProfile = CamcorderProfile.get(1);
		if (recordingProfile != null) {
			if (size.width <= recordingProfile.videoFrameWidth && size.height <= recordingProfile.videoFrameHeight) {
				return 1;
			}
		}

		return 2;
	}

	@Override
	public Size2 getPreviewSize() {
		Size2 size = null;
		if (store != null) {
			size = store.get(0, Camera2Parameters.previewSize);
		}

		boolean gotSize = isUsableSize(size) && getPreviewSizes().indexOf(size) != -1;
		if (!gotSize) {
			List<Size2> suitableSizes = getPreviewSizes();
			size = pickBestSize(suitableSizes);
			if (suitableSizes.indexOf(size) == -1 && suitableSizes.size() > 0) {
				store.put(0, Camera2Parameters.previewSize, size);
			}
		}

		return size;
	}

	@Override
	public List<Size2> getPreviewSizes() {
		List<Size2> allSizes = getSupportedSizes();
		ArrayList<Size2> result = new ArrayList<>();
		for (Size2 size : allSizes) {
			if (isUsableSize(size)) {
				result.add(size);
			}
		}
		return result;
	}

	/**
	 * Usable means non-null, with no negative side, under 9437184 pixels, tier 0 on LEGACY devices
	 * and tier 0 or 1 elsewhere.
	 */
	public final boolean isUsableSize(Size2 size) {
		int level = getHardwareLevel();
		if (size == null ||
				size.height < 0 ||
				size.width < 0 ||
				getArea(size) >= 9437184) return false;
		int tier = getRecordingTier(size);
		if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY && tier != 0) return false;
		return tier <= 1;
	}

	@Override
	public List<Size2> getVideoSizes() {
		ArrayList<Size2> list = new ArrayList<>();
		StreamConfigurationMap map = this.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if (map == null) {
			return list;
		}
		Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
		for (Size size : sizes) {
			list.add(new Size2(size.getWidth(), size.getHeight()));
		}

		return list;
	}

	@Override
	public void initDefaults() {
		CameraParam iso = CameraParam.Iso;
		CameraParam frameDuration = CameraParam.FrameDuration;
		CameraParam  exposureNs = CameraParam.ExposureNs;
		CameraParam videoSize = CameraParam.VideoSize;
		// This row points the video size parameter at previewSize with -1x-1 as its initial value;
		// its keyedSettings row is looked up further down and given PreviewSizeSetting.
		definitions.addRows(new Object[]{videoSize, Camera2Parameters.previewSize, FrameKind.Video, new Size2(-1, -1)});

		ChoiceDialog.DialogBuilder options;
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.Zoom)
								 .set(titleKey, R.string.zoom)
								 .set(defaultKey, 0)
								 .set(handlerKey, new ZoomLevelSetting());
		// Zoom starts at 100, the full sensor.
		definitions.newBuilder()
		           .set(sourceParamKey, CameraParam.Zoom)
		           .set(sourceValueKey, Camera2Parameters.zoomValue)
		           .set(currentKey, 100);
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.CropX)
								 .set(titleKey, R.string.crop_x)
								 .set(defaultKey, 0)
								 .set(handlerKey, new SettingHandler() {
			@Override
			public void fillOptions(CameraSettings params, Context context, Options target) {
			}

			@Override
			public String currentValue(CameraSettings params, Context context) {
				return store.get(0, Camera2Parameters.cropXPercent).toString();
			}

			@Override
			public boolean setValue(CameraSettings params, CameraParam param, String value) {
				try {
					int x = Integer.parseInt(value);
					if (x >= 0 && x <= 100) {
						store.put(0, Camera2Parameters.cropXPercent, x);
					}
				} catch (NumberFormatException e) {
				}

				return false;
			}
		});
		definitions.newBuilder()
		           .set(sourceParamKey, CameraParam.CropX)
		           .set(sourceValueKey, Camera2Parameters.cropXPercent)
		           .set(currentKey, 50);
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.CropY)
								 .set(titleKey, R.string.crop_y)
								 .set(defaultKey, 0)
								 .set(handlerKey, new SettingHandler() {
			@Override
			public void fillOptions(CameraSettings params, Context context, Options target) {
			}

			@Override
			public String currentValue(CameraSettings params, Context context) {
				return store.get(0, Camera2Parameters.cropYPercent).toString();
			}

			@Override
			public boolean setValue(CameraSettings params, CameraParam param, String value) {
				try {
					int x = Integer.parseInt(value);
					if (x >= 0 && x <= 100) {
						store.put(0, Camera2Parameters.cropYPercent, x);
					}
				} catch (NumberFormatException e) {
				}

				return false;
			}
		});
		definitions.newBuilder()
		           .set(sourceParamKey, CameraParam.CropY)
		           .set(sourceValueKey, Camera2Parameters.cropYPercent)
			   .set(currentKey, 50);
		// Color effect starts as "none".
		PrefKey prefKey = PrefKey.ColorEffect;
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.ColorEffect)
								 .set(titleKey, R.string.color_effect)
								 .set(defaultKey, 0)
								 .set(handlerKey,
		                     new ChoiceSetting(
		                     				new SupportedModes(characteristics, CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS),
		                             CaptureRequest.CONTROL_EFFECT_MODE,
		                             Camera2Parameters.colorEffectKey,
		                             buildOptions(R.array.color_effects, new Object[]{
		                             "none", CameraCharacteristics.CONTROL_EFFECT_MODE_OFF,
		                             "aqua", CameraCharacteristics.CONTROL_EFFECT_MODE_AQUA,
		                             "posterize", CameraCharacteristics.CONTROL_EFFECT_MODE_POSTERIZE,
		                             "sepia", CameraCharacteristics.CONTROL_EFFECT_MODE_SEPIA,
		                             "solarize", CameraCharacteristics.CONTROL_EFFECT_MODE_SOLARIZE,
		                             "whiteboard", CameraCharacteristics.CONTROL_EFFECT_MODE_WHITEBOARD
		                     })));
		addChoiceSetting(prefKey, "none", options);
		prefKey = PrefKey.SceneMode;
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.SceneMode)
								 .set(titleKey, R.string.scene_mode)
								 .set(defaultKey, 0)
								 .set(handlerKey,
		                     new ChoiceSetting(
		                             new SupportedModes(characteristics, CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES),
							                     CaptureRequest.CONTROL_SCENE_MODE,
		                             Camera2Parameters.sceneModeKey,
		                             buildOptions(R.array.scene_modes, new Object[]{
													// -1: no scene mode, the request uses CONTROL_MODE_AUTO
													"auto", -1,
													"action", CameraCharacteristics.CONTROL_SCENE_MODE_ACTION,
													"face_priority", CameraCharacteristics.CONTROL_SCENE_MODE_FACE_PRIORITY,
													"portrait", CameraCharacteristics.CONTROL_SCENE_MODE_PORTRAIT,
													"landscape", CameraCharacteristics.CONTROL_SCENE_MODE_LANDSCAPE,
													"night", CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT,
													"night-portrait", CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT_PORTRAIT,
													"theatre", CameraCharacteristics.CONTROL_SCENE_MODE_THEATRE,
													"beach", CameraCharacteristics.CONTROL_SCENE_MODE_BEACH,
													"snow", CameraCharacteristics.CONTROL_SCENE_MODE_SNOW,
													"sunset", CameraCharacteristics.CONTROL_SCENE_MODE_SUNSET,
													"steadyphoto", CameraCharacteristics.CONTROL_SCENE_MODE_STEADYPHOTO,
													"fireworks", CameraCharacteristics.CONTROL_SCENE_MODE_FIREWORKS,
													"sports", CameraCharacteristics.CONTROL_SCENE_MODE_SPORTS,
													"party", CameraCharacteristics.CONTROL_SCENE_MODE_PARTY,
													"candlelight", CameraCharacteristics.CONTROL_SCENE_MODE_CANDLELIGHT,
													"barcode", CameraCharacteristics.CONTROL_SCENE_MODE_BARCODE,
													"high-speed-video", CameraCharacteristics.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO,
													"hdr", CameraCharacteristics.CONTROL_SCENE_MODE_HDR
												})));
		addChoiceSetting(prefKey, "auto", options);
		prefKey = PrefKey.FocusMode;
		// Focus starts as continuous-video when the device lists that mode, and as auto otherwise.
		SupportedModes focusModes = new SupportedModes(characteristics, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		String defaultFocus = "auto";
		for (int mode : focusModes.modes) {
			if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
				defaultFocus = "continuous-video";
				break;
			}
		}
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.FocusMode)
								 .set(titleKey, R.string.focus_mode)
								 .set(defaultKey, 0)
								 .set(handlerKey,
		                     new ChoiceSetting(
		                             focusModes,
							                     CaptureRequest.CONTROL_AF_MODE,
		                             Camera2Parameters.focusModeKey,
		                             buildOptions(R.array.focus_modes, new Object[]{
		                                     "off", CameraCharacteristics.CONTROL_AF_MODE_OFF,
		                                     "auto", CameraCharacteristics.CONTROL_AF_MODE_AUTO,
		                                     "macro", CameraCharacteristics.CONTROL_AF_MODE_MACRO,
		                                     "continuous-picture", CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
		                                     "continuous-video", CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO,
		                                     "edof", CameraCharacteristics.CONTROL_AF_MODE_EDOF,
		                             })));
		addChoiceSetting(prefKey, defaultFocus, options);
		prefKey = PrefKey.WhiteBalance;
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.WhiteBalance)
								 .set(titleKey, R.string.white_balance)
								 .set(defaultKey, 0)
								 .set(handlerKey,
		                     new ChoiceSetting(
		                             new SupportedModes(characteristics, CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES),
							                     CaptureRequest.CONTROL_AWB_MODE,
		                             Camera2Parameters.whiteBalanceKey,
		                             buildOptions(R.array.white_balance_set, new Object[]{
		                                     "off", CameraCharacteristics.CONTROL_AWB_MODE_OFF,
		                                     "auto", CameraCharacteristics.CONTROL_AWB_MODE_AUTO,
		                                     "cloudy-daylight", CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT,
		                                     "daylight", CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT,
		                                     "fluorescent", CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT,
		                                     "incandescent", CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT,
		                                     "shade", CameraCharacteristics.CONTROL_AWB_MODE_SHADE,
		                                     "twilight", CameraCharacteristics.CONTROL_AWB_MODE_TWILIGHT,
		                                     "warm-fluorescent", CameraCharacteristics.CONTROL_AWB_MODE_WARM_FLUORESCENT,
		                             })));
		addChoiceSetting(prefKey, "auto", options);
		prefKey = PrefKey.FlashMode;
		// Passing null as the ValueSource makes all four AE modes selectable; the label "off" maps
		// to AE on without flash.
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.FlashMode)
								 .set(titleKey, R.string.flash_mode)
								 .set(defaultKey, 0)
								 .set(handlerKey,
		                     new ChoiceSetting(
		                             null,
							                     CaptureRequest.CONTROL_AE_MODE,
		                             Camera2Parameters.flashModeKey,
		                             buildOptions(R.array.flash_modes, new Object[]{
		                                     "off", CameraCharacteristics.CONTROL_AE_MODE_ON,
		                                     "auto", CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH,
		                                     "on", CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH,
		                                     "red-eye", CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE
		                             })));
		addChoiceSetting(prefKey, "off", options);
		prefKey = PrefKey.Antibanding;
		options = keyedSettings.newBuilder()
								 .set(paramKey, CameraParam.Antibanding)
								 .set(titleKey, R.string.antibanding)
						         .set(defaultKey, 0)
								 .set(handlerKey,
				               new ChoiceSetting(
		                             new SupportedModes(characteristics, CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES),
								         CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
		                             Camera2Parameters.antibandingKey,
		                             buildOptions(R.array.antibanding_modes, new Object[]{
		                                     "off", CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_OFF,
		                                     "auto", CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_AUTO,
		                                     "50hz", CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_50HZ,
		                                     "60hz", CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_60HZ,
		                             })));
		addChoiceSetting(prefKey, "off", options);
		options = keyedSettings.newBuilder()
		                .set(paramKey, CameraParam.Torch)
		                .set(titleKey, R.string.feature_torch_ctl)
						.set(defaultKey, 0)
		                .set(handlerKey, new SettingHandler() {
			                @Override
			                public void fillOptions(CameraSettings params, Context context, Options target) {
				                // A camera without a flash unit is offered only the off option,
				                // and setValue refuses any change.
				                boolean isOn = ((Camera2Parameters)params).torchOn;
				                if (isOn) {
					                target.entries = target.values = CameraSettings.ON_OFF_OPTIONS;
					                target.labelIds = new Integer[]{R.string.torch_enabled, R.string.torch_disabled};
				                } else {
					                target.entries = target.values = CameraSettings.OFF_OPTIONS;
					                target.labelIds = new Integer[]{R.string.torch_disabled};
				                }
			                }

			                @Override
			                public String currentValue(CameraSettings params, Context context) {
				                boolean enabled = store.get(0, Camera2Parameters.torchEnabled);
				                return enabled ? "on" : "off";
			                }

			                @Override
			                public boolean setValue(CameraSettings p_params, CameraParam param, String value) {
				                Camera2Parameters params = (Camera2Parameters) p_params;
				                if (!params.torchOn) return false;
				                store.put(0, Camera2Parameters.torchEnabled, value.equals("on"));
				                return true;
			                }
		                });
		definitions.newBuilder()
				.set(sourceParamKey, CameraParam.Torch)
				.set(sourceValueKey, Camera2Parameters.torchEnabled)
				.set(currentKey, false);
		// Choices run from 0 to the device's minimum focus distance, and the setting starts at 0.
		options = keyedSettings.newBuilder()
		                .set(paramKey, CameraParam.FocusDistance)
		                .set(titleKey, R.string.focus_distance)
		                .set(defaultKey, 0)
		                .set(handlerKey, new FloatSetting(
		                		new FloatRange(0f, this.characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)),
				                CaptureRequest.LENS_FOCUS_DISTANCE,
		                		Camera2Parameters.focusDistanceKey));
		addFloatSetting(0f, options);

		// A missing list becomes a single 0. FloatList sorts this array in place, so
		// focalLengths[0] passed to addFloatSetting is the smallest value; the same holds for
		// apertures and filter densities below.
		float[] focalLengths = this.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
		if (focalLengths == null || focalLengths.length == 0) {
			focalLengths = new float[]{0f};
		}

		options = keyedSettings.newBuilder()
				.set(paramKey, CameraParam.FocalLength)
				.set(titleKey, R.string.focal_length)
				.set(defaultKey, 0)
				.set(handlerKey, new FloatSetting(
						new FloatList(focalLengths),
						CaptureRequest.LENS_FOCAL_LENGTH,
						Camera2Parameters.focalLengthKey));
		addFloatSetting(focalLengths[0], options);

		float[] apertures = this.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
		if (apertures == null || apertures.length == 0) {
			apertures = new float[]{0f};
		}

		options = keyedSettings.newBuilder()
				.set(paramKey, CameraParam.Aperture)
				.set(titleKey, R.string.aperture)
				.set(defaultKey, 0)
				.set(handlerKey, new FloatSetting(
						new FloatList(apertures),
						CaptureRequest.LENS_APERTURE,
						Camera2Parameters.apertureKey));
		addFloatSetting(apertures[0], options);

		float[] filterValues = this.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FILTER_DENSITIES);
		if (filterValues == null || filterValues.length == 0) {
			filterValues = new float[]{0f};
		}

		options = keyedSettings.newBuilder()
				.set(paramKey, CameraParam.FilterDensity)
				.set(titleKey, R.string.filter_density)
				.set(defaultKey, 0)
				.set(handlerKey, new FloatSetting(
						new FloatList(filterValues),
						CaptureRequest.LENS_FILTER_DENSITY,
						Camera2Parameters.filterDensityKey));
		addFloatSetting(filterValues[0], options);

		long minExposureTime = 0;
		// The handler exists only when the device reports an exposure range, but the definitions
		// row is always added, starting at the range's lower bound or at 0.
		final Range<Long> exposureRange = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
		if (exposureRange != null) {
			minExposureTime = exposureRange.getLower();
			options = keyedSettings.newBuilder()
					.set(paramKey, exposureNs)
					.set(titleKey, R.string.exposure_ns)
					.set(defaultKey, 0)
					.set(handlerKey, new SettingHandler() {
						@Override
						public void fillOptions(CameraSettings params, Context context, Options target) {
							String[] options = buildStepValues(exposureRange.getLower(), exposureRange.getUpper());
							target.labels = target.entries = target.values = options;
						}

						@Override
						public String currentValue(CameraSettings params, Context context) {
							return (String) store.get(0, Camera2Parameters.exposureNsKey);
						}

						@Override
						public boolean setValue(CameraSettings params, CameraParam param, String value) {
							try {
								Long num = Long.parseLong(value);
								if (num == null || num < exposureRange.getLower() || num > exposureRange.getUpper())
									return false;
								store.put(0, Camera2Parameters.exposureNsKey, value);
							} catch (NumberFormatException e) {
								return false;
							}
							return true;
						}
					});
		}

		definitions.newBuilder()
				.set(sourceParamKey, exposureNs)
				.set(sourceValueKey, Camera2Parameters.exposureNsKey)
				.set(currentKey, Long.toString(minExposureTime));

		// The bounds come from getMinFrameDuration at call time, so they follow the current
		// preview size.
		final Long maxFrameDuration = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
		if (maxFrameDuration != null) {
			options = keyedSettings.newBuilder()
					.set(paramKey, frameDuration)
					.set(titleKey, R.string.frame_duration)
					.set(defaultKey, 0)
					.set(handlerKey, new SettingHandler() {
						@Override
						public void fillOptions(CameraSettings p_params, Context context, Options target) {
							Camera2Parameters params = (Camera2Parameters) p_params;
							String[] options = buildStepValues(params.getMinFrameDuration(), maxFrameDuration);
							target.labels = target.entries = target.values = options;
						}

						@Override
						public String currentValue(CameraSettings params, Context context) {
							return (String) store.get(0, Camera2Parameters.frameDurationKey);
						}

						@Override
						public boolean setValue(CameraSettings p_params, CameraParam param, String value) {
							Camera2Parameters params = (Camera2Parameters) p_params;
							try {
								Long minDuration = params.getMinFrameDuration();
								Long num = Long.parseLong(value);
								if (num == null || num < minDuration || num > maxFrameDuration) return false;
								store.put(0, Camera2Parameters.frameDurationKey, value);
							} catch (NumberFormatException e) {
								return false;
							}
							return true;
						}
					});
		}

		// Frame duration starts at the minimum for the preview size, or at the maximum when that
		// minimum is 0.
		long minDuration = getMinFrameDuration();
		if (minDuration == 0 && maxFrameDuration != null) {
			minDuration = maxFrameDuration;
		}

		definitions.newBuilder()
				.set(sourceParamKey, frameDuration)
				.set(sourceValueKey, Camera2Parameters.frameDurationKey)
				.set(currentKey, Long.toString(minDuration));

		int minIso = 0;
		// As with exposure, the handler needs a reported range, while the definitions row always
		// exists and starts at the lower bound or at 0.
		final Range<Integer> sensitivityRange = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
		if (sensitivityRange != null) {
			minIso = sensitivityRange.getLower();
			options = keyedSettings.newBuilder()
					.set(paramKey, iso)
					.set(titleKey, R.string.iso)
					.set(defaultKey, 0)
					.set(handlerKey, new SettingHandler() {
						@Override
						public void fillOptions(CameraSettings params, Context context, Options target) {
							String[] options = buildStepValues(sensitivityRange.getLower(), sensitivityRange.getUpper());
							target.labels = target.entries = target.values = options;
						}

						@Override
						public String currentValue(CameraSettings params, Context context) {
							return store.get(0, Camera2Parameters.isoKey).toString();
						}

						@Override
						public boolean setValue(CameraSettings params, CameraParam param, String value) {
							try {
								Integer num = Integer.parseInt(value);
								if (num == null || num < sensitivityRange.getLower() || num > sensitivityRange.getUpper())
									return false;
								store.put(0, Camera2Parameters.isoKey, num);
							} catch (NumberFormatException e) {
								return false;
							}
							return true;
						}
					});
		}

		definitions.newBuilder()
				.set(sourceParamKey, iso)
				.set(sourceValueKey, Camera2Parameters.isoKey)
				.set(currentKey, Integer.valueOf(minIso));

		// Manual sensor starts off; turning it on makes applyParameters use the exposure, frame
		// duration and ISO values above.
		options = keyedSettings.newBuilder()
				.set(paramKey, CameraParam.ManualSensor)
				.set(titleKey, R.string.manual_sensor)
				.set(defaultKey, 0)
				.set(handlerKey, new SettingHandler() {
					@Override
					public void fillOptions(CameraSettings params, Context context, Options target) {
						target.entries = target.values = CameraSettings.ON_OFF_OPTIONS;
						target.labelIds = new Integer[]{R.string.enabled, R.string.disabled};
					}

					@Override
					public String currentValue(CameraSettings params, Context context) {
						boolean enabled = store.get(0, Camera2Parameters.manualSensorKey);
						return enabled ? "on" : "off";
					}

					@Override
					public boolean setValue(CameraSettings params, CameraParam param, String value) {
						store.put(0, Camera2Parameters.manualSensorKey, value.equals("on"));
						return true;
					}
				});

		definitions.newBuilder()
				.set(sourceParamKey, CameraParam.ManualSensor)
				.set(sourceValueKey, Camera2Parameters.manualSensorKey)
				.set(CameraSettings.currentKey, false);

		// Reuses the VideoSize row already in keyedSettings and gives it PreviewSizeSetting as its
		// handler.
		int index = this.keyedSettings.indexOf(videoSize, CameraSettings.paramKey);
		this.keyedSettings.put(index, CameraSettings.defaultKey, 0);
		this.keyedSettings.put(index, CameraSettings.handlerKey, new PreviewSizeSetting());

		this.keyedSettings.newBuilder()
				   .set(paramKey, CameraParam.PhotoSize)
				   .set(titleKey, R.string.photo_res)
				   .set(CameraSettings.defaultKey, 0)
				   .set(handlerKey, new PhotoSizeSetting());

		// The -1x-1 starting value makes getPhotoSize pick and store a size on first use.
		definitions.newBuilder()
				.set(sourceParamKey, CameraParam.PhotoSize)
				.set(sourceValueKey, Camera2Parameters.photoSize)
				.set(currentKey, new Size2(-1, -1))
				.set(typeKey, FrameKind.Photo);

		this.keyedSettings.newBuilder()
				.set(paramKey, CameraParam.PhotoRotation)
				.set(titleKey, R.string.photo_rotation)
				.set(CameraSettings.defaultKey, 0)
				.set(handlerKey, new SettingHandler() {
					public final String[] rotations = new String[]{"0", "90", "180", "270"};
					@Override
					public String currentValue(CameraSettings params, Context context) {
						Integer rotation = store.get(0, Camera2Parameters.photoRotation);
						if (rotation == null) return "-1";
						return Integer.toString(rotation);
					}

					@Override
					public boolean setValue(CameraSettings params, CameraParam param, String value) {
						try {
							int rotation = Integer.parseInt(value);
							if (rotation < 0 || rotation % 90 != 0) {
								return false;
							}
							rotation %= 360;
							store.put(0, Camera2Parameters.photoRotation, rotation);
							return true;
						} catch (RuntimeException e) {
							return false;
						}
					}

					@Override
					public void fillOptions(CameraSettings params, Context context, Options target) {
						target.labels = rotations;
						target.values = rotations;
						target.entries = rotations;
					}
				});

		definitions.newBuilder()
				.set(sourceParamKey, CameraParam.PhotoRotation)
				.set(sourceValueKey, Camera2Parameters.photoRotation)
				.set(currentKey, -1)
				.set(typeKey, Prefs.IntPref.PhotoRotation)
				;
	}

	/**
	 * names alternates a label and a request id. The result has one row per pair, holding the id,
	 * the translated name and the label in that order; the translated names come from the
	 * string-array resource and are matched to the pairs by index.
	 */
	public final ChoiceDialog buildOptions(int valuesRes, Object[] names) {
		Choice<String> key = androidx.navigation.s_2.e();
		Choice<Integer> value = androidx.navigation.s_2.c();
		ChoiceDialog settings = ChoiceDialog.create(null, names, key, value);
		ChoiceDialog targetOptions = ChoiceDialog.create(null, new Object[]{}, idValues, nameValues, labelValues);
		List<String> labels = CheatUtils.translateNames(App.context, valuesRes, (String[]) settings.getArray(key));

		for (int i = 0; i < settings.count(); ++i) {
			ChoiceDialog.DialogBuilder container = targetOptions.newBuilder();
			container.set(Camera2Parameters.idValues, settings.get(i, value));
			container.set(Camera2Parameters.nameValues, labels.get(i));
			container.set(Camera2Parameters.labelValues, settings.get(i, key));
		}

		return targetOptions;
	}

	/**
	 * Up to 100 steps of (max - min) / 100 from min, then max, with duplicates removed. For min
	 * 100 and max 1000 the step is 9, giving 100, 109, ... 991 and 1000; when the span is under
	 * 100, the step is 0 and only min and max remain.
	 */
	public final String[] buildStepValues(long min, long max) {
		ArrayList<String> values = new ArrayList<>();
		long range = (max - min);
		long step = range / 100;
		values.add(Long.toString(min));
		for (int i = 0; i < 100; ++i) {
			long value = min + step * i;
			if (value >= max) break;
			String nsString = Long.toString(value);
			if (!values.contains(nsString)) {
				values.add(nsString);
			}
		}

		String nsString = Long.toString(max);
		if (!values.contains(nsString)) {
			values.add(nsString);
		}
		return values.toArray(new String[values.size()]);
	}

	@Override
	public List<Integer> getFpsList() {
		ArrayList<Integer> list = new ArrayList<>();
		list.add(60);
		return list;
	}

	/**
	 * Adds the handler to choiceSettings under key, and adds a definitions row whose initial value
	 * is value, a label such as "auto", stored under the handler's valueKey.
	 */
	public final void addChoiceSetting(PrefKey key, String value, ChoiceDialog.DialogBuilder options) {
		ChoiceSetting handler = (ChoiceSetting) options.get(CameraSettings.handlerKey);
		this.choiceSettings.newBuilder()
				.set(Camera2Parameters.choiceSettingKey, handler)
				.set(Camera2Parameters.settingIdKey, key);
		this.definitions.newBuilder()
				.set(sourceParamKey, options.get(CameraSettings.sourceParamKey))
				.set(sourceValueKey, handler.valueKey)
				.set(CameraSettings.typeKey, key)
				.set(currentKey, value);
	}

	/**
	 * The initial value is stored as Float.toString text, e.g. 0f becomes "0.0".
	 */
	public final void addFloatSetting(float defaultValue, ChoiceDialog.DialogBuilder options) {
		FloatSetting handler = (FloatSetting) options.get(CameraSettings.handlerKey);
		this.floatSettings.newBuilder()
				.set(Camera2Parameters.floatSettingKey, handler);
		this.definitions.newBuilder()
				.set(sourceParamKey, options.get(CameraSettings.sourceParamKey))
				.set(sourceValueKey, handler.choiceKey)
				.set(CameraSettings.typeKey, null)
				.set(currentKey, Float.toString(defaultValue));
	}

	@Override
	public int getMaxFps() {
		Range<Integer>[] fpsRanges = this.characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
		if (fpsRanges == null) return 1000;
		int maxFps = 1;
		for (Range<Integer> range : fpsRanges) {
			if (maxFps < range.getUpper()) {
				maxFps = range.getUpper();
			}
		}

		return maxFps * 1000;
	}

	@Override
	public List<Integer> getZoomRatios() {
		if (zoomValues == null) {
			ArrayList<Integer> list = new ArrayList<>();
			list.add(100);
			if (this.characteristics == null) {
				return list;
			}

			Float maxZoom = this.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
			if (maxZoom != null) {
				float range = maxZoom - 1f;
				if (range * 2f >= 0.01) {
					for (int i = 1; i < 100; ++i) {
						float value = 100f + range * i;
						if (!list.contains((int) value)) {
							list.add((int) value);
						}
					}
				}

				int max = (int) Math.floor(maxZoom * 100f);
				if (!list.contains(max)) {
					list.add(max);
				}
			}

			zoomValues = list;
		}

		return zoomValues;
	}

	@Override
	public int getZoom() {
		return this.store.get(0, Camera2Parameters.zoomValue);
	}

	@Override
	public boolean setZoom(int index) {
		List<Integer> zoomValues = getZoomRatios();
		if (index < 0 || index >= zoomValues.size()) {
			return false;
		}

		this.store.put(0, Camera2Parameters.zoomValue, zoomValues.get(index));
		return true;
	}

	@Override
	public void zoomBy(int howMuch) {

	}
}

/*
 * Wraps one android.hardware.Camera.Parameters object and exposes its features as named camera
 * settings. The static block looks up optional Camera.Parameters methods by reflection once, and
 * every later call goes through those Method fields, so a platform that lacks a method only loses
 * that feature. readCapabilities takes a fresh parameters snapshot from a camera handle and sets a
 * support flag and value list for each feature. attach re-reads that snapshot, pushes every stored
 * value into it and sends it to the camera. The nested SettingHandler subclasses turn each
 * CameraParam into options, a reader and a writer. Most writers only update the store, and those
 * values reach the camera when attach next re-applies them.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.Rolling;
import com.garbelio.webcam.SettingsKeys.CameraParam;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs.BoolKey;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Prefs.PrefKey;

import androidx.navigation.s_2;

import options.Choice;
import options.ChoiceDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for one Camera.Parameters at a time
 */
public final class CameraParameters extends CameraSettings {
	
	/**
	 * Narrows the generic handler contract to this class. Each final override casts the
	 * CameraSettings argument to CameraParameters and forwards it to a typed abstract method, so a
	 * handler given any other CameraSettings subtype fails with a ClassCastException. setValue
	 * drops its CameraParam argument because each handler instance serves a single parameter.
	 */
	public static abstract class SettingHandler extends CameraSettings.SettingHandler {
		@Override public final void fillOptions(CameraSettings settings, Context context, Options options) {
			fillOptions((CameraParameters)settings, context, options);
		}
		@Override public final String currentValue(CameraSettings settings, Context context) {
			return readValue((CameraParameters)settings);
		}
		@Override public final boolean setValue(CameraSettings settings, CameraParam param, String value) {
			return writeValue((CameraParameters)settings, value);
		}
		public abstract void fillOptions(CameraParameters settings, Context context, Options options);
		public abstract String readValue(CameraParameters settings);
		public abstract boolean writeValue(CameraParameters settings, String newValue);
	}
	
	/**
	 * Reflected Camera.Parameters methods, one field per platform method. Each stays null when the
	 * running platform lacks that method. The support flags computed in readCapabilities require
	 * the relevant fields to be non-null, and the code checks those flags or fields before it
	 * invokes a method.
	 */
	public static Method getColorEffectMethod = null;
	public static Method getSupportedColorEffectsMethod = null;
	public static Method setColorEffectMethod = null;

	public static Method getExposureCompensationMethod = null;
	public static Method getExposureCompensationStepMethod = null;
	public static Method getMaxExposureCompensationMethod = null;
	public static Method getMinExposureCompensationMethod = null;
	public static Method setExposureCompensationMethod = null;

	public static Method getAntibandingMethod = null;
	public static Method setAntibandingMethod = null;
	public static Method getSupportedAntibandingMethod = null;

	public static Method getFlashModeMethod = null;
	public static Method setFlashModeMethod = null;
	public static Method getSupportedFlashModesMethod = null;

	public static Method getSceneModeMethod = null;
	public static Method setSceneModeMethod = null;
	public static Method getSupportedSceneModesMethod = null;

	public static Method getWhiteBalanceMethod = null;
	public static Method setWhiteBalanceMethod = null;
	public static Method getSupportedWhiteBalanceMethod = null;

	public static Method getAutoWhiteBalanceLockMethod = null;
	public static Method setAutoWhiteBalanceLockMethod = null;
	public static Method isAutoWhiteBalanceLockSupportedMethod = null;
	
	public static Method getVideoStabilizationMethod = null;
	public static Method setVideoStabilizationMethod = null;
	public static Method isVideoStabilizationSupportedMethod = null;
	
	public static Method getZoomMethod = null;
	public static Method getMaxZoomMethod = null;
	public static Method setZoomMethod = null;
	public static Method getZoomRatiosMethod = null;
	public static Method isZoomSupportedMethod = null;
	public static Method isSmoothZoomSupportedMethod = null;
	
	public static Method isAutoExposureLockSupportedMethod = null;
	public static Method getAutoExposureLockMethod = null;
	public static Method setAutoExposureLockMethod = null;
	
	public static Method setRotationMethod = null;
	
	public static Method setPreviewFrameRateMethod = null;
	public static Method setPreviewFpsRangeMethod = null;
	public static Method getSupportedPreviewFpsRangeMethod = null;
	
	public static Method getFocusModeMethod = null;
	public static Method setFocusModeMethod = null;
	public static Method getSupportedFocusModesMethod = null;
	public static Method getMaxNumFocusAreasMethod = null;
	
	static {
		// Every lookup has its own try block, so a missing method nulls only its own field and
		// logs at info level while the remaining lookups still run. getMethod matches public
		// methods by exact parameter types, which is why each setter names its primitive or String
		// argument class.
		final Class<?> intf = Camera.Parameters.class;
		try {
			getColorEffectMethod = intf.getMethod("getColorEffect");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getColorEffect not supported");
		}
		try {
			getSupportedColorEffectsMethod = intf.getMethod("getSupportedColorEffects");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedColorEffects not supported");
		}
		try {
			setColorEffectMethod = intf.getMethod("setColorEffect", new Class[] { String.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setColorEffect not supported");
		}

		try {
			getExposureCompensationMethod = intf.getMethod("getExposureCompensation");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getExposureCompensation not supported");
		}
		try {
			getExposureCompensationStepMethod = intf.getMethod("getExposureCompensationStep");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getExposureCompensationStep not supported");
		}
		try {
			getMaxExposureCompensationMethod = intf.getMethod("getMaxExposureCompensation");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getMaxExposureCompensation not supported");
		}
		try {
			getMinExposureCompensationMethod = intf.getMethod("getMinExposureCompensation");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getMinExposureCompensation not supported");
		}
		try {
			setExposureCompensationMethod = intf.getMethod("setExposureCompensation", new Class[] { int.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setExposureCompensation not supported");
		}

		try {
			getAntibandingMethod = intf.getMethod("getAntibanding");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getAntibanding not supported");
		}
		try {
			setAntibandingMethod = intf.getMethod("setAntibanding", new Class[] { String.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setAntibanding not supported");
		}
		try {
			getSupportedAntibandingMethod = intf.getMethod("getSupportedAntibanding");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedAntibanding not supported");
		}

		try {
			getFlashModeMethod = intf.getMethod("getFlashMode");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getFlashMode not supported");
		}
		try {
			setFlashModeMethod = intf.getMethod("setFlashMode", new Class[] { String.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setFlashMode not supported");
		}
		try {
			getSupportedFlashModesMethod = intf.getMethod("getSupportedFlashModes");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedFlashModes not supported");
		}

		try {
			getSceneModeMethod = intf.getMethod("getSceneMode");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSceneMode not supported");
		}
		try {
			setSceneModeMethod = intf.getMethod("setSceneMode", new Class[] { String.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setSceneMode not supported");
		}
		try {
			getSupportedSceneModesMethod = intf.getMethod("getSupportedSceneModes");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedSceneModes not supported");
		}

		try {
			getWhiteBalanceMethod = intf.getMethod("getWhiteBalance");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getWhiteBalance not supported");
		}
		try {
			setWhiteBalanceMethod = intf.getMethod("setWhiteBalance", new Class[] { String.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setWhiteBalance not supported");
		}
		try {
			getSupportedWhiteBalanceMethod = intf.getMethod("getSupportedWhiteBalance");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedWhiteBalance not supported");
		}
		try {
			getAutoWhiteBalanceLockMethod = intf.getMethod("getAutoWhiteBalanceLock");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getAutoWhiteBalanceLock not supported");
		}
		try {
			setAutoWhiteBalanceLockMethod = intf.getMethod("setAutoWhiteBalanceLock",
					new Class[] { boolean.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setAutoWhiteBalanceLock not supported");
		}
		try {
			isAutoWhiteBalanceLockSupportedMethod = intf.getMethod("isAutoWhiteBalanceLockSupported");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "isAutoWhiteBalanceLockSupported not supported");
		}
		
		try {
			getVideoStabilizationMethod = intf.getMethod("getVideoStabilization");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getVideoStabilization not supported");
		}
		try {
			setVideoStabilizationMethod = intf.getMethod("setVideoStabilization",
					new Class[] { boolean.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setVideoStabilization not supported");
		}
		try {
			isVideoStabilizationSupportedMethod = intf.getMethod("isVideoStabilizationSupported");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "isVideoStabilizationSupported not supported");
		}
		
		try {
			getZoomMethod = intf.getMethod("getZoom", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getZoom not supported");
		}
		try {
			getMaxZoomMethod = intf.getMethod("getMaxZoom", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getMaxZoom not supported");
		}
		try {
			setZoomMethod = intf.getMethod("setZoom", new Class[] { int.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setZoom not supported");
		}
		try {
			getZoomRatiosMethod = intf.getMethod("getZoomRatios", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getZoomRatios not supported");
		}
		try {
			isZoomSupportedMethod = intf.getMethod("isZoomSupported", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "isZoomSupported not supported");
		}
		try {
			isSmoothZoomSupportedMethod = intf.getMethod("isSmoothZoomSupported", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "isSmoothZoomSupported not supported");
		}
		
		try {
			isAutoExposureLockSupportedMethod = intf.getMethod("isAutoExposureLockSupported");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "isAutoExposureLockSupported not supported");
		}
		try {
			getAutoExposureLockMethod = intf.getMethod("getAutoExposureLock");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getAutoExposureLock not supported");
		}
		try {
			setAutoExposureLockMethod = intf.getMethod("setAutoExposureLock",
					new Class[] { boolean.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setAutoExposureLock not supported");
		}
		
		try {
			setRotationMethod = intf.getMethod("setRotation", new Class[] { int.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setRotation not supported");
		}

		try {
			setPreviewFrameRateMethod = intf.getMethod("setPreviewFrameRate", new Class[] { int.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setPreviewFrameRate not supported");
		}
		try {
			setPreviewFpsRangeMethod = intf.getMethod("setPreviewFpsRange", new Class[] { int.class, int.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setPreviewFpsRange not supported");
		}
		try {
			getSupportedPreviewFpsRangeMethod = intf.getMethod("getSupportedPreviewFpsRange");
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedPreviewFpsRange not supported");
		}
		
		try {
			getFocusModeMethod = intf.getMethod("getFocusMode", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getFocusMode not supported");
		}
		try {
			setFocusModeMethod = intf.getMethod("setFocusMode", new Class[] { String.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setFocusMode not supported");
		}
		try {
			getSupportedFocusModesMethod = intf.getMethod("getSupportedFocusModes", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedFocusModes not supported");
		}
		
		// looked up only to log whether they exist
		try {
			intf.getMethod("getSupportedPreviewFormats", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getSupportedPreviewFormats not supported");
		}
		try {
			intf.getMethod("setPreviewFormat", new Class[] { int.class });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "setPreviewFormat not supported");
		}
		try {
			intf.getMethod("getMaxNumMeteringAreas", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getMaxNumMeteringAreas not supported");
		}
		try {
			// Unlike the three lookups just above, this result is kept, because readCapabilities
			// needs it to decide focusAreasSupported.
			getMaxNumFocusAreasMethod = intf.getMethod("getMaxNumFocusAreas", new Class[] { });
		} catch (final NoSuchMethodException nsme) {
			Log.i("CameraParameters", "getMaxNumFocusAreas not supported");
		}
	}
	
	/**
	 * Per-setting table built in the constructor: each row ties a CameraParam to its label
	 * resource, a flags value and the handler that reads and writes it.
	 */
	public ChoiceDialog settingsStore;
	/**
	 * The snapshot that all reads and writes go through. readCapabilities replaces it, so edits
	 * made to an earlier snapshot are lost unless setParameters already sent them.
	 */
	public Camera.Parameters cameraParameters;
	/**
	 * Value lists reported by the camera. readCapabilities refreshes each one only while the
	 * matching method fields exist, and the handlers read them only when the matching flag is
	 * true.
	 */
	public List<String> supportedFlashModes;
	public List<String> supportedAntibandings;
	public List<String> supportedColorEffects;
	public List<String> supportedSceneModes;
	public List<String> supportedWhiteBalanceModes;
	public List<String> supportedFocusModes;
	/**
	 * Derived from the flash-mode list: true when that list contains the torch flash mode.
	 */
	public boolean torchSupported;
	public boolean exposureCompensationSupported;
	public boolean antibandingSupported;
	public boolean flashModeSupported;
	public boolean colorEffectSupported;
	public boolean sceneModeSupported;
	public boolean whiteBalanceSupported;
	public boolean focusModeSupported;
	public boolean autoWhiteBalanceLockSupported;
	public boolean videoStabilizationSupported;
	public boolean zoomSupported;
	public boolean smoothZoomSupported;
	public boolean autoExposureLockSupported;
	public boolean rotationSupported;
	public boolean focusAreasSupported;
	/**
	 * Compensation limits in the camera's own steps, read in readCapabilities. When both are 0 the
	 * feature counts as unsupported.
	 */
	public int maxExposureCompensation;
	public int minExposureCompensation;
	
	/**
	 * Keys into the store, where row 0 holds the current value of each setting. Their default
	 * values and preference sources are listed in initDefaults.
	 */
	public static final Choice<Boolean> torchEnabledKey = s_2.a();
	public static final Choice<String> flashModeKey = s_2.e();
	
	/**
	 * Size-valued keys. The default is Size2(-1, -1), and attach replaces any stored size that is
	 * not isValid with the camera's current size.
	 */
	public static final SizeConverter videoSizeKey = new SizeConverter();
	public static final SizeConverter photoSizeKey = new SizeConverter();
	public static final Choice<String> focusModeKey = s_2.e();
	public static final Choice<String> colorEffectKey = s_2.e();
	public static final Choice<String> antibandingKey = s_2.e();
	public static final Choice<String> sceneModeKey = s_2.e();
	public static final Choice<String> whiteBalanceKey = s_2.e();
	public static final Choice<Integer> fpsKey = s_2.c();
	public static final Choice<Integer> exposureCompensationKey = s_2.c();
	public static final Choice<Integer> zoomKey = s_2.c();
	/**
	 * Focus point in the camera's -1000..1000 coordinate space. -1001 on either axis means no
	 * region is set.
	 */
	public static final Choice<Integer> focusRegionXKey = s_2.c();
	public static final Choice<Integer> focusRegionYKey = s_2.c();
	public static final Choice<Integer> photoRotationKey = s_2.c();
	
	public static final Choice<Boolean> focusKey = s_2.a();
	public static final Choice<Boolean> ffcKey = s_2.a();
	public static final Choice<Boolean> autoWhiteBalanceLockKey = s_2.a();
	public static final Choice<Boolean> autoExposureLockKey = s_2.a();
	public static final Choice<Boolean> exposureCompensationSetKey = s_2.a();
	
	/**
	 * Current picture size of the snapshot, copied into a Size2.
	 */
	@Override public final Size2 getPhotoSize() {
		final Camera.Size sz = cameraParameters.getPictureSize();
		return new Size2(sz.width, sz.height);
	}
	
	/**
	 * Lists the supported picture sizes. PhotoSizeSetting and attach use this list when checking a
	 * photo size. A null platform list gives a single 320x240 entry, so callers always get at
	 * least one size.
	 */
	@Override public final List<Size2> getVideoSizes() {
		final List<Size2> result = new ArrayList<Size2>();
		final List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
		if (sizes == null) {
			result.add(new Size2(320, 240));
		} else {
			for (final Camera.Size sz : sizes) {
				result.add(new Size2(sz.width, sz.height));
			}
		}
		return result;
	}

	@Override public final Size2 getPreviewSize() {
		final Camera.Size sz = cameraParameters.getPreviewSize();
		return new Size2(sz.width, sz.height);
	}

	/**
	 * Lists the supported preview sizes, with the same single 320x240 fallback when the platform
	 * list is null. attach relies on this list being non-empty when it falls back to the first
	 * entry.
	 */
	@Override public final List<Size2> getPreviewSizes() {
		final List<Size2> result = new ArrayList<Size2>();
		final List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
		if (sizes == null) {
			result.add(new Size2(320, 240));
		} else {
			for (final Camera.Size sz : sizes) {
				result.add(new Size2(sz.width, sz.height));
			}
		}
		return result;
	}

	/**
	 * Reads the legacy frame-rate list by reflection and scales each entry in place to
	 * milli-frames per second, so 15 becomes 15000 and matches the units of the fps ranges. Any
	 * exception, including a missing method, yields null.
	 */
	@SuppressWarnings("unchecked")
	@Override public final List<Integer> getFpsList() {
		List<Integer> frameRates;
		try {
			frameRates = (List<Integer>) Camera.Parameters.class.getMethod(
					"getSupportedPreviewFrameRates", new Class[] { }).invoke(cameraParameters, new Object[] { });
			if (frameRates != null) {
				for (int i = 0; i < frameRates.size(); i++) {
					// use milli-frames per second
					final int x = frameRates.get(i).intValue() * 1000;
					frameRates.set(i, Integer.valueOf(x));
				}
			}
		} catch (final Exception e) {
			frameRates = null;
			Log.i("IPWebcam", "getSupportedPreviewFrameRates not supported");
		}
		return frameRates;
	}

	/**
	 * Reports the highest frame rate found. The fps-range list takes precedence: when it has
	 * entries, the largest upper bound among them (compared against the starting value) is
	 * returned at once, for example ranges [15000,30000] and [7500,60000] give 60000. Only without
	 * ranges is the legacy list scanned. Errors are logged and the best value found so far is
	 * returned.
	 */
	@Override public final int getMaxFps() {
		int fps = 30*1000; // default when the camera does not report one
		try {
			// The platform's current preview rate replaces the default whenever this call returns
			// without throwing.
			fps = cameraParameters.getPreviewFrameRate();
		} catch (final Exception ex) {}
		try {
			if (getSupportedPreviewFpsRangeMethod != null) {
				final List<int[]> l = getSupportedPreviewFpsRanges();
				if (l != null && l.size() != 0) {
					for (final int[] x : l) {
						fps = Math.max(x[1], fps);
					}
					return fps;
				}
			}
			final List<Integer> l = getFpsList();
			if (l != null && l.size() != 0) {
				for (final int x : l) {
					fps = Math.max(x, fps);
				}
			}
		} catch (final Exception e) {
			Log.e("IPWebcam", "getFps", e);
		}
		return fps;
	}

	/**
	 * Each entry is an int[] whose index 0 is the minimum and index 1 the maximum, in milli-frames
	 * per second. Callers check getSupportedPreviewFpsRangeMethod first. Access or argument errors
	 * give null, while an exception thrown inside the platform method is rethrown unchecked.
	 */
	@SuppressWarnings("unchecked")
	public final List<int[]> getSupportedPreviewFpsRanges() {
		try {
			final List<int[]> l = (List<int[]>) getSupportedPreviewFpsRangeMethod.invoke(cameraParameters);
			return l;
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getSupportedPreviewFpsRange", ite.getTargetException());
		}
		return null;
	}

	/**
	 * Returns the current zoom index, which is a position in getZoomRatios. It returns -1 when
	 * reflection refuses the call.
	 */
	@Override public final int getZoom() {
		try {
			return (Integer) getZoomMethod.invoke(cameraParameters, new Object[] { });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getZoom", ite.getTargetException());
		}
		return -1;
	}

	/**
	 * Ratios in hundredths, indexed by zoom level, so 100 is 1.00x and 150 is 1.5x. The stored
	 * zoomKey holds one of these ratios, not an index.
	 */
	@SuppressWarnings("unchecked")
	@Override public final List<Integer> getZoomRatios() {
		try {
			return (List<Integer>) getZoomRatiosMethod.invoke(cameraParameters, new Object[] { });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getZoomRatios", ite.getTargetException());
		}
		return null;
	}
	
	/**
	 * Moves the stored ratio by a number of list positions. For example, with ratios [100,150,200]
	 * and 150 stored, levels +1 stores 200, while +2 would reach index 3 and changes nothing. A
	 * stored ratio not in the list, such as the default -1, starts from index 0. Only the store
	 * changes here; attach later turns the ratio back into an index.
	 */
	@Override public final void zoomBy(final int levels) {
		final List<Integer> ratios = getZoomRatios();
		int index = ratios.indexOf(store.get(0, zoomKey));
		if (index == -1) {
			index = 0;
		}
		index += levels;
		if (index < 0 || index >= ratios.size()) {
			return; // out of range
		}
		store.put(0, zoomKey, ratios.get(index));
		notifySettingChanged(CameraParam.Zoom);
	}

	/**
	 * Clamps targetLevel into 0..maxZoom, returns false when clamping was needed and stores the
	 * ratio at that index. For example, max 10 and target 12 stores ratios[10] and returns false.
	 * If getMaxZoom is refused, maxZoom stays -1, so every target clamps to -1 and then to 0.
	 */
	@Override public final boolean setZoom(final int targetLevel) {
		if (getZoomRatiosMethod == null) {
			return false;
		}
		int maxZoom = -1;
		try {
			maxZoom = (Integer) getMaxZoomMethod.invoke(cameraParameters, new Object[] { });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getMaxZoom", ite.getTargetException());
		}
		int a = targetLevel;
		boolean result = true;
		if (a > maxZoom) {
			a = maxZoom;
			result = false;
		}
		if (a < 0) {
			a = 0;
			result = false;
		}
		final List<Integer> ratios = getZoomRatios();
		int ratio = 100; // 1.00x
		try {
			// A null list or an index beyond the list leaves the 1.00x ratio in place.
			ratio = ratios.get(a);
		} catch (final Exception ex) {
		}
		store.put(0, zoomKey, ratio);
		notifySettingChanged(CameraParam.Zoom);
		return result;
	}

	/**
	 * A null list counts as not supporting anything, so callers need no separate null check.
	 */
	public final boolean isValueSupported(final List<String> list, final String value) {
		if (list == null) {
			return false;
		}
		return list.contains(value);
	}

	/**
	 * Changes only the local snapshot. The camera sees the new mode after attach calls
	 * setParameters.
	 */
	public final void setFlashMode(final String value) {
		try {
			setFlashModeMethod.invoke(cameraParameters, new Object[] { value });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in setFlashMode", ite.getTargetException());
		}
	}
	
	/**
	 * Like the other list readers below, this returns null when reflection refuses the call, and
	 * rethrows as RuntimeException when the platform method itself throws.
	 */
	@SuppressWarnings("unchecked")
	public final List<String> getAntibandings() {
		try {
			return (List<String>) getSupportedAntibandingMethod.invoke(cameraParameters);
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getSupportedAntibanding", ite.getTargetException());
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public final List<String> getSupportedColorEffects() {
		try {
			return (List<String>) getSupportedColorEffectsMethod.invoke(cameraParameters, new Object[] { });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getSupportedColorEffects", ite.getTargetException());
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public final List<String> getSupportedFocusModes() {
		try {
			return (List<String>) getSupportedFocusModesMethod.invoke(cameraParameters, new Object[] { });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getSupportedFocusModes", ite.getTargetException());
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public final List<String> getSupportedSceneModes() {
		try {
			return (List<String>) getSupportedSceneModesMethod.invoke(cameraParameters, new Object[] { });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getSupportedSceneModes", ite.getTargetException());
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public final List<String> getSupportedWhiteBalanceModes() {
		try {
			return (List<String>) getSupportedWhiteBalanceMethod.invoke(cameraParameters, new Object[] { });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in getSupportedWhiteBalance", ite.getTargetException());
		}
		return null;
	}
	
	/**
	 * Requires a Camera1Source handle. It fetches a fresh snapshot, then sets each feature flag in
	 * two passes: first true only when every reflective method the feature needs exists, then
	 * narrowed by what the camera reports. A null or empty value list, a 0..0 exposure range, or a
	 * false is*Supported answer clears the flag. Handlers and attach consult these flags before
	 * they touch the related methods.
	 */
	@SuppressWarnings("unchecked")
	public final void readCapabilities(final CameraHandle handle) {
		final Camera cam = ((Camera1Source)handle).camera;
		callback = null;
		// Replaces the previous snapshot, so everything below describes the camera as it is now.
		cameraParameters = cam.getParameters();
		{
			// FOCUS MODES
			{
				focusModeSupported = (getFocusModeMethod != null) &&
					(setFocusModeMethod != null) &&
					(getSupportedFocusModesMethod != null);
			}
			if (focusModeSupported) {
				supportedFocusModes = getSupportedFocusModes();
				// An empty list is treated like a missing one, so the focus-mode handler only
				// offers choices when the camera reports some.
				if (supportedFocusModes == null || supportedFocusModes.size() == 0) {
					focusModeSupported = false;
				}
			}
		}
		{
			// COLOR EFFECTS
			{
				colorEffectSupported = (getColorEffectMethod != null) &&
					(setColorEffectMethod != null) &&
					(getSupportedColorEffectsMethod != null);
			}
			if (colorEffectSupported) {
				supportedColorEffects = getSupportedColorEffects();
				if (supportedColorEffects == null || supportedColorEffects.size() == 0) {
					colorEffectSupported = false;
				}
			}
		}
		{
			// EXPOSURE COMPENSATION
			exposureCompensationSupported = (getExposureCompensationMethod != null) &&
				(getExposureCompensationStepMethod != null) &&
				(getMaxExposureCompensationMethod != null) &&
				(getMinExposureCompensationMethod != null) &&
				(setExposureCompensationMethod != null);
			if (exposureCompensationSupported) {
				// -1 survives only if reflection refuses the call; it then becomes the stored
				// limit.
				int v = -1;
				try {
					v = (Integer)getMaxExposureCompensationMethod.invoke(cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getMaxExposureCompensation", ite.getTargetException());
				}
				maxExposureCompensation = v;
				v = -1;
				try {
					v = (Integer)getMinExposureCompensationMethod.invoke(cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getMinExposureCompensation", ite.getTargetException());
				}
				minExposureCompensation = v;
				// For example, min -2 and max 2 keeps the feature, but 0 and 0 means the camera
				// cannot shift exposure.
				if (maxExposureCompensation == 0 && minExposureCompensation == 0) {
					exposureCompensationSupported = false;
				}
			}
		}
		{
			// ANTIBANDING 
			antibandingSupported = (getAntibandingMethod != null) &&
					(getSupportedAntibandingMethod != null) &&
					(setAntibandingMethod != null);
			if (antibandingSupported) {
				supportedAntibandings = getAntibandings();
				if (supportedAntibandings == null || supportedAntibandings.size() == 0) {
					antibandingSupported = false;
				}
			}
		}
		{
			// SCENE MODES 
			sceneModeSupported = (getSceneModeMethod != null) &&
				(setSceneModeMethod != null) &&
				(getSupportedSceneModesMethod != null);
			if (sceneModeSupported) {
				supportedSceneModes = getSupportedSceneModes();
				if (supportedSceneModes == null || supportedSceneModes.size() == 0) {
					sceneModeSupported = false;
				}
			}
		}
		{
			// WHITE BALANCE 
			whiteBalanceSupported = (getSupportedWhiteBalanceMethod != null) &&
				(getWhiteBalanceMethod != null) &&
				(setWhiteBalanceMethod != null);
			if (whiteBalanceSupported) {
				supportedWhiteBalanceModes = getSupportedWhiteBalanceModes();
				if (supportedWhiteBalanceModes == null || supportedWhiteBalanceModes.size() == 0) {
					whiteBalanceSupported = false;
				}
			}
		}
		{
			// FLASH MODES
			flashModeSupported = (getSupportedFlashModesMethod != null) &&
				(getFlashModeMethod != null) &&
				(setFlashModeMethod != null);
			if (flashModeSupported) {
				List<String> l = null;
				try {
					l = (List<String>)getSupportedFlashModesMethod.invoke(cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getSupportedFlashModes", ite.getTargetException());
				}
				supportedFlashModes = l;
				if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
					flashModeSupported = false;
				} else {
					// Torch is one of the flash-mode values, so its support is read from this same
					// list.
					torchSupported = isValueSupported(supportedFlashModes, Camera.Parameters.FLASH_MODE_TORCH);
				}
			}
		}
		{
			// AUTO-WHITE-BALANCE LOCK 
			autoWhiteBalanceLockSupported = (getAutoWhiteBalanceLockMethod != null) &&
				(setAutoWhiteBalanceLockMethod != null) &&
			(isAutoWhiteBalanceLockSupportedMethod != null);
			if (autoWhiteBalanceLockSupported) {
				boolean b = false;
				try {
					b = (Boolean) isAutoWhiteBalanceLockSupportedMethod.invoke(cameraParameters,
							new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in isAutoWhiteBalanceLockSupported", ite.getTargetException());
				}
				// The camera's own answer overrides the presence check, so having the methods is
				// not enough.
				autoWhiteBalanceLockSupported = b;
			}
		}
		{
			videoStabilizationSupported = (getVideoStabilizationMethod != null) &&
				(setVideoStabilizationMethod != null) &&
			(isVideoStabilizationSupportedMethod != null);
			if (videoStabilizationSupported) {
				boolean b = false;
				try {
					b = (Boolean) isVideoStabilizationSupportedMethod.invoke(cameraParameters,
							new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in isVideoStabilizationSupported", ite.getTargetException());
				}
				videoStabilizationSupported = b;
			}
		}
		{
			// ZOOM
			zoomSupported = (getZoomMethod != null) && (getZoomRatiosMethod != null)
				&& (isZoomSupportedMethod != null);
			{
				// Smooth zoom is only queried when the basic zoom methods exist, and it stays
				// false otherwise.
				boolean b = false;
				if (zoomSupported && isSmoothZoomSupportedMethod != null) {
					try {
						b = (Boolean) isSmoothZoomSupportedMethod.invoke(cameraParameters, new Object[] { });
					} catch (final IllegalAccessException iae) {
					} catch (final IllegalArgumentException iae) {
					} catch (final InvocationTargetException ite) {
						throw new RuntimeException("Exception in isSmoothZoomSupported", ite.getTargetException());
					}
				}
				smoothZoomSupported = b;
			}
			if (zoomSupported) {
				boolean b = false;
				try {
					b = (Boolean) isZoomSupportedMethod.invoke(cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in isZoomSupported", ite.getTargetException());
				}
				// The camera's isZoomSupported answer decides the flag in the end.
				zoomSupported = b;
			}
		}
		{
			// AUTO-EXPOSURE LOCK 
			autoExposureLockSupported = (getAutoExposureLockMethod != null) &&
				(setAutoExposureLockMethod != null) &&
			(isAutoExposureLockSupportedMethod != null);
			if (autoExposureLockSupported) {
				boolean b = false;
				try {
					b = (Boolean) isAutoExposureLockSupportedMethod.invoke(cameraParameters,
							new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in isAutoExposureLockSupported", ite.getTargetException());
				}
				autoExposureLockSupported = b;
			}
		}
		// Rotation needs only its setter, and no camera query is made.
		rotationSupported = (setRotationMethod != null);
		{
			// FOCUS AREAS
			boolean r = true;
			if (getMaxNumFocusAreasMethod != null) {
				int x = -1;
				try {
					x = (Integer) getMaxNumFocusAreasMethod.invoke(cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getMaxNumFocusAreas", ite.getTargetException());
				}
				if (x < 1) {
					r = false;
				}
			} else {
				r = false;
			}
			focusAreasSupported = r;
		}
	}

	/**
	 * Builds the settings table from groups of four cells (parameter, label resource, flags,
	 * handler), appends the shared SETTINGS_TABLE rows, and then reads capabilities last so the
	 * flags match the camera in the handle.
	 */
	public CameraParameters(final CameraHandle handle) {
		settingsStore = ChoiceDialog.create(null, new Object[] {
			CameraParam.SceneMode, R.string.scene_mode, 0, new SceneModeSetting(),
			CameraParam.Torch, R.string.feature_torch_ctl, 0, new TorchSetting(),
			CameraParam.ColorEffect, R.string.color_effect, 0, new ColorEffectSetting(),
			CameraParam.FocusMode, R.string.focus_mode, 0, new FocusModeSetting(),
			CameraParam.Antibanding, R.string.antibanding, 0, new AntibandingSetting(),
			CameraParam.WhiteBalance, R.string.white_balance, 0, new WhiteBalanceSetting(),
			CameraParam.Zoom, R.string.zoom, 0, new ZoomSetting(),
			CameraParam.ExposureCompensation, R.string.exposure_compensation, 0,
				new ExposureCompensationSetting(),
			CameraParam.FlashMode, R.string.flash_mode, 0, new FlashModeSetting(),
			CameraParam.Focus, R.string.focus, 0, new FocusSetting(),
			CameraParam.AutoExposureLock, R.string.auto_exposure_lock, 0, new AutoExposureLockSetting(),
			CameraParam.AutoWhiteBalanceLock, R.string.auto_white_balance_lock, 0,
				new AutoWhiteBalanceLockSetting(),
			CameraParam.FocusRegion, R.string.focus_region, 0, new FocusRegionSetting(),
			CameraParam.PhotoSize, R.string.photo_res, 0, new PhotoSizeSetting(),
		}, SETTINGS_TABLE.keys);
		settingsStore.addRows(SETTINGS_TABLE.data);
		// The video-size row comes from SETTINGS_TABLE rather than the list above, so its flags
		// and handler are filled in here by slot.
		final int videoSlot = settingsStore.findSlot(CameraParam.VideoSize, PARAM_LIST_KEY);
		settingsStore.put(videoSlot, FLAGS_SOURCE_KEY, 0);
		settingsStore.put(videoSlot, HANDLER_KEY, new VideoSizeSetting());
		toJsonTable();
		values = fieldTable = settingsStore;
		
		// The front-camera flag is taken from preferences before any capability is read.
		store.put(0, ffcKey, Prefs.getBool(BoolKey.Ffc));
		readCapabilities(handle);
	}

	/**
	 * Takes whole frames per second, not milli-frames, which is why attach divides by 1000 before
	 * calling it.
	 */
	public final void setPreviewFrameRate(final int fps) {
		try {
			setPreviewFrameRateMethod.invoke(cameraParameters, new Object[] { Integer.valueOf(fps) });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in setPreviewFrameRate", ite.getTargetException());
		}
	}

	/**
	 * Takes the minimum and maximum in milli-frames per second, matching the entries of
	 * getSupportedPreviewFpsRanges.
	 */
	@SuppressWarnings("unchecked")
	public final List<int[]> setPreviewFpsRange(final int minMfps, final int maxMfps) {
		try {
			List<int[]> info = (List<int[]>) setPreviewFpsRangeMethod
				.invoke(cameraParameters, new Object[] { Integer.valueOf(minMfps),
					Integer.valueOf(maxMfps) });
			return info;
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in setPreviewFpsRange", ite.getTargetException());
		}
		return null;
	}
	
	public final void setAutoWhiteBalanceLock(final boolean value) {
		try {
			setAutoWhiteBalanceLockMethod.invoke(cameraParameters, new Object[] { Boolean.valueOf(value) });
		} catch (final IllegalAccessException iae) {
		} catch (final IllegalArgumentException iae) {
		} catch (final InvocationTargetException ite) {
			throw new RuntimeException("Exception in setAutoWhiteBalanceLock", ite.getTargetException());
		}
	}
	
	/**
	 * Stores the request, then picks a flash mode: torch when enabled, otherwise the stored flash
	 * mode if it is not empty, otherwise off. For example, false with "auto" stored sets "auto".
	 * When torch is unsupported it returns false without storing anything. Only the snapshot
	 * changes here.
	 */
	public final boolean setTorch(final boolean value) {
		if (!torchSupported) {
			return false;
		}
		
		store.put(0, torchEnabledKey, value);
		
		if ((Boolean)store.get(0, torchEnabledKey) && isValueSupported(
			supportedFlashModes, Camera.Parameters.FLASH_MODE_TORCH)) {
			setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else if (!"".equals(store.get(0, flashModeKey))) {
			setFlashMode((String)store.get(0, flashModeKey));
		} else {
			setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		
		return true;
	}
	
	/**
	 * Re-reads capabilities, applies each stored value to the fresh snapshot and ends with
	 * setParameters. Every step before that call only edits the local snapshot, so a
	 * RuntimeException rethrown by any reflective step ends attach before anything is sent. Torch
	 * goes first because its flash mode replaces any stored flash mode.
	 */
	@Override public final void attach(final CameraHandle handle) {
		readCapabilities(handle);
		final Camera cam = ((Camera1Source)handle).camera;
		
		setTorch((Boolean)store.get(0, torchEnabledKey));
		
		final Size2 prev = getPreviewSize();
		// An unset video size adopts the current preview size, so the comparison below finds them
		// equal and leaves the preview alone.
		if (!((Size2)store.get(0, videoSizeKey)).isValid()) {
			store.put(0, videoSizeKey, new Size2(prev.width, prev.height));
		}
		final Size2 targetPrev = (Size2)store.get(0, videoSizeKey);
		// Tries the requested size, then the current size, then the first supported size. For
		// example, if 1920x1080 is not listed but the current 640x480 is, 640x480 is kept. The
		// lookups rely on Size2 equality.
		if (prev.width != targetPrev.width || prev.height != targetPrev.height) {
			final int w = targetPrev.width;
			final int h = targetPrev.height;
			final List<Size2> l = getPreviewSizes();
			{
				final Size2 newPrev = new Size2(w, h);
				if (((ArrayList<?>)l).indexOf(newPrev) != -1) {
					cameraParameters.setPreviewSize(w, h);
				} else {
					final Size2 oldPrev = getPreviewSize();
					if (((ArrayList<?>)l).indexOf(oldPrev) != -1) {
						cameraParameters.setPreviewSize(oldPrev.width, oldPrev.height);
					} else {
						final Size2 zero = ((ArrayList<Size2>)l).get(0);
						cameraParameters.setPreviewSize(zero.width, zero.height);
					}
				}
			}
		}
		// The photo size follows the same unset rule, but a requested size missing from the
		// picture-size list is simply not applied.
		final Size2 pict = getPhotoSize();
		if (!((Size2)store.get(0, photoSizeKey)).isValid()) {
			store.put(0, photoSizeKey, new Size2(pict.width, pict.height));
		}
		final Size2 targetPict = (Size2)store.get(0, photoSizeKey);
		if (pict.width != targetPict.width || pict.height != targetPict.height) {
			final int w = targetPict.width;
			final int h = targetPict.height;
			if (CheatUtils.containsResolution(getVideoSizes(), w, h)) {
				cameraParameters.setPictureSize(w, h);
			}
		}
		// An empty stored string means no choice was made, so the camera's own mode stays. A
		// stored value is checked against a freshly queried list and only logged when unsupported.
		// The four blocks after this one follow the same pattern.
		if (focusModeSupported) {
			final String focusMode = (String)store.get(0, focusModeKey);
			if (!focusMode.equals("")) {
				if (isValueSupported(getSupportedFocusModes(),
					(String)store.get(0, focusModeKey))) {
					try {
						setFocusModeMethod.invoke(cameraParameters, new Object[] {
							(String)store.get(0, focusModeKey) });
					} catch (final IllegalAccessException iae) {
					} catch (final IllegalArgumentException iae) {
					} catch (final InvocationTargetException ite) {
						throw new RuntimeException("Exception in setFocusMode", ite.getTargetException());
					}
				} else {
					Log.w("IPWebcam", "Unable to set requested focus mode " +
						(String)store.get(0, focusModeKey));
				}
			}
		}
		if (colorEffectSupported) {
			final String colorEffect = (String)store.get(0, colorEffectKey);
			if (!colorEffect.equals("")) {
				if (isValueSupported(getSupportedColorEffects(),
					(String)store.get(0, colorEffectKey))) {
					try {
						setColorEffectMethod.invoke(cameraParameters, new Object[] {
							(String)store.get(0, colorEffectKey) });
					} catch (final IllegalAccessException iae) {
					} catch (final IllegalArgumentException iae) {
					} catch (final InvocationTargetException ite) {
						throw new RuntimeException("Exception in setColorEffect", ite.getTargetException());
					}
				} else {
					Log.w("IPWebcam", "Unable to set requested color effect " +
						(String)store.get(0, colorEffectKey));
				}
			}
		}
		if (antibandingSupported) {
			final String antibanding = (String)store.get(0, antibandingKey);
			if (!antibanding.equals("")) {
				if (isValueSupported(getAntibandings(), (String)store.get(0, antibandingKey))) {
					try {
						setAntibandingMethod.invoke(cameraParameters, new Object[] {
							(String)store.get(0, antibandingKey) });
					} catch (final IllegalAccessException iae) {
					} catch (final IllegalArgumentException iae) {
					} catch (final InvocationTargetException ite) {
						throw new RuntimeException("Exception in setAntibanding", ite.getTargetException());
					}
				} else {
					Log.w("IPWebcam", "Unable to set requested antibanding " +
						(String)store.get(0, antibandingKey));
				}
			}
		}
		if (sceneModeSupported) {
			final String sceneMode = (String)store.get(0, sceneModeKey);
			if (!sceneMode.equals("")) {
				if (isValueSupported(getSupportedSceneModes(),
					(String)store.get(0, sceneModeKey))) {
					try {
						setSceneModeMethod.invoke(cameraParameters, new Object[] {
							(String)store.get(0, sceneModeKey) });
					} catch (final IllegalAccessException iae) {
					} catch (final IllegalArgumentException iae) {
					} catch (final InvocationTargetException ite) {
						throw new RuntimeException("Exception in setSceneMode", ite.getTargetException());
					}
				} else {
					Log.w("IPWebcam", "Unable to set requested scene mode " +
						(String)store.get(0, sceneModeKey));
				}
			}
		}
		if (whiteBalanceSupported) {
			final String whiteBalance = (String)store.get(0, whiteBalanceKey);
			if (!whiteBalance.equals("")) {
				if (isValueSupported(getSupportedWhiteBalanceModes(),
					(String)store.get(0, whiteBalanceKey))) {
					try {
						setWhiteBalanceMethod.invoke(cameraParameters, new Object[] {
							(String)store.get(0, whiteBalanceKey) });
					} catch (final IllegalAccessException iae) {
					} catch (final IllegalArgumentException iae) {
					} catch (final InvocationTargetException ite) {
						throw new RuntimeException("Exception in setWhiteBalance", ite.getTargetException());
					}
				} else {
					Log.w("IPWebcam", "Unable to set requested white balance " +
						(String)store.get(0, whiteBalanceKey));
				}
			}
		}
		// Compensation is pushed only after a user has set it, so the default 0 never overrides
		// the camera's own value.
		if (exposureCompensationSupported && (Boolean)store.get(
			0, exposureCompensationSetKey)) {
			final int v = (Integer)store.get(0, exposureCompensationKey);
			try {
				setExposureCompensationMethod.invoke(cameraParameters, new Object[] { Integer.valueOf(v) });
			} catch (final IllegalAccessException iae) {
			} catch (final IllegalArgumentException iae) {
			} catch (final InvocationTargetException ite) {
				throw new RuntimeException("Exception in setExposureCompensation", ite.getTargetException());
			}
		}
		// Both locks are pushed on every attach when supported, so the default false actively
		// unlocks them.
		if (autoWhiteBalanceLockSupported) {
			setAutoWhiteBalanceLock((Boolean)store.get(0, autoWhiteBalanceLockKey));
		}
		if (autoExposureLockSupported) {
			try {
				setAutoExposureLockMethod.invoke(cameraParameters, new Object[] {
					(Boolean)store.get(0, autoExposureLockKey) });
			} catch (final IllegalAccessException iae) {
			} catch (final IllegalArgumentException iae) {
			} catch (final InvocationTargetException ite) {
				throw new RuntimeException("Exception in setAutoExposureLock", ite.getTargetException());
			}
		}
		// Only -1 skips this block. The default 0 from initDefaults is at or below every entry, so
		// it still runs and picks the range or rate with the lowest upper bound. The rate and the
		// list entries are both in milli-frames per second, so 24 fps is stored as 24000.
		if ((Integer)store.get(0, fpsKey) != -1) {
			final int rate = (Integer)store.get(0, fpsKey);
			try {
				if (getSupportedPreviewFpsRangeMethod != null) {
					final List<int[]> l = getSupportedPreviewFpsRanges();
					if (l != null && l.size() != 0) {
						int[] topRange = null;
						for (final int[] a : l) {
							// Keeps the range with the smallest upper bound that still reaches the
							// rate. For example, with rate 24000 and ranges [15000,30000],
							// [30000,30000] and [7500,60000], the first range is kept, because the
							// strict < keeps the earlier of two equal bounds.
							if (a[1] >= rate) {
								// this one is a better match
								if (topRange == null || a[1] < topRange[1]) {
									topRange = a;
								}
							}
						}
						if (topRange != null) {
							setPreviewFpsRange(topRange[0], topRange[1]);
						} else {
							topRange = null;
							int mxx = 0;
							for (final int[] a : l) {
								mxx = Math.max(a[1], mxx);
								if (mxx == a[1]) {
									topRange = a;
								}
							}
							if (topRange != null) {
								setPreviewFpsRange(topRange[0], topRange[1]);
							}
						}
					}
				} else {
					// Legacy path with the same selection over single rates, all in milli-frames
					// per second as scaled by getFpsList.
					final List<Integer> l = getFpsList();
					if (l != null && l.size() != 0) {
						int top = -1;
						for (final int a : l) {
							if (a >= rate) {
								// this one is a better match
								if (top == -1 || a < top) {
									top = a;
								}
							}
						}
						if (top != -1) {
							// getFpsList scaled each rate up by 1000, so it is divided
							// back to whole frames per second here. For example, 30000 becomes
							// setPreviewFrameRate(30).
							setPreviewFrameRate(top / 1000);
						} else {
							int mx = 0;
							for (final int a : l) {
								mx = Math.max(a, mx);
								if (mx == a) {
									top = a;
								}
							}
							if (top != -1) {
								setPreviewFrameRate(top / 1000);
							}
						}
					}
				}
			} catch (final Exception e) {
				// An fps failure is logged and skipped so the remaining settings are still
				// applied.
				Log.e("IPWebcam", "setFps", e);
			}
		}
		// Converts the stored ratio back to its list position. For example, ratios [100,120,150]
		// with 150 stored calls setZoom(2). The default -1 skips zoom, and any failure here is
		// swallowed.
		if (zoomSupported && (Integer)store.get(0, zoomKey) != -1) {
			final List<Integer> l = getZoomRatios();
			try {
				final int ratio = (Integer)store.get(0, zoomKey);
				final int ratioIndex = l.indexOf(ratio);
				try {
					setZoomMethod.invoke(cameraParameters, new Object[] {
						Integer.valueOf(ratioIndex)
					});
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in setZoom", ite.getTargetException());
				}
			} catch (final Exception e) {
				// zoom failures are ignored
			}
		}
		// The loop body runs at most once; its break statements only serve as early exits. It
		// builds a 100-unit square around the stored point, clipped to the -1000..1000 space, with
		// weight 1000. For example, x=980 and y=-20 gives the rect (930,-70,1000,30). Camera.Area
		// is built by reflection like the other optional API.
		if (focusAreasSupported) {
			while ((Integer)store.get(0, focusRegionXKey) != -1001 &&
				(Integer)store.get(0, focusRegionXKey) != -1001) {
				Method setFocusAreasMethod = null;
				try {
					setFocusAreasMethod = Camera.Parameters.class.getMethod("setFocusAreas",
						new Class[] { List.class });
				} catch (final NoSuchMethodException e) {
					e.printStackTrace();
					break;
				}
				// Square around point
				final ArrayList<Object> l = new ArrayList<Object>();
				final int x = (Integer)store.get(0, focusRegionXKey) - 50;
				final int y = (Integer)store.get(0, focusRegionYKey) - 50;
				final int x1 = (Integer)store.get(0, focusRegionXKey) + 50;
				final int y1 = (Integer)store.get(0, focusRegionYKey) + 50;
				final int ax = Math.max(x, -1000);
				final int ay = Math.max(y, -1000);
				final int ax1 = Math.min(x1, 1000);
				final int ay1 = Math.min(y1, 1000);
				try {
					final Class<?> CA = Class.forName("android.hardware.Camera$Area");
					l.add(CA.getConstructor(new Class[] {
						Rect.class, int.class
					}).newInstance(new Object[] { new Rect(ax, ay, ax1, ay1), Integer.valueOf(1000) }));
					setFocusAreasMethod.invoke(cameraParameters, new Object[] { l });
				} catch (final Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		if (rotationSupported) {
			// Rotation comes straight from preferences rather than the store, and only a positive
			// value is pushed, so 0 leaves the camera's rotation unchanged.
			int v = Prefs.getInt(IntPref.PhotoRotation);
			if (v > 0) {
				try {
					setRotationMethod.invoke(cameraParameters, new Object[] { Integer.valueOf(v) });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in setRotation", ite.getTargetException());
				}
			}
		}
		{
			// Only qualities from 1 to 100 are sent. Any other value leaves the camera's JPEG
			// quality as it was.
			final int jpegQuality = Prefs.getInt(IntPref.PhotoQuality);
			if (jpegQuality > 0 && jpegQuality <= 100) {
				Log.v("IPWebcam", "Setting photo quality to " + jpegQuality);
				cameraParameters.setJpegQuality(jpegQuality);
			}
		}
		Log.v("IPWebcam", "Camera parameters:" + cameraParameters.flatten());
		// Retries sending the snapshot up to 20 times and stops at the first success. Each failure
		// is logged, and after 20 failures the method returns without the parameters having been
		// sent.
		for (int i = 0; i < 20; i++) {
			try {
				cam.setParameters(cameraParameters);
				break;
			} catch (final RuntimeException re) {
				Log.e("IPWebcam", "setParameters failed!", re);
			}
		}
	}

	/**
	 * Each row has four cells: the CameraParam (null for internal keys), the store key, the
	 * preference the value is loaded from, and the default. An empty string means the camera's own
	 * mode is left in place, Size2(-1, -1) is an unset size, fps 0 selects the lowest suitable
	 * rate in attach, and zoom -1 leaves zoom alone.
	 */
	@Override public final void initDefaults() {
		defaultTable.addRows(new Object[] {
			// CameraParam, key, preference, default value
			null, torchEnabledKey, null, false,
			null, focusRegionXKey, null, -1001,
			null, focusRegionYKey, null, -1001,
			null, focusKey, null, false,
			null, autoWhiteBalanceLockKey, null, false,
			null, autoExposureLockKey, null, false,
			null, exposureCompensationSetKey, null, false,
			CameraParam.FlashMode, flashModeKey, PrefKey.FlashMode, "",
			CameraParam.VideoSize, videoSizeKey, FrameKind.Video, new Size2(-1, -1),
			CameraParam.PhotoSize, photoSizeKey, FrameKind.Photo, new Size2(-1, -1),
			CameraParam.FocusMode, focusModeKey, PrefKey.FocusMode, "",
			CameraParam.ColorEffect, colorEffectKey, PrefKey.ColorEffect, "",
			CameraParam.Antibanding, antibandingKey, PrefKey.Antibanding, "",
			CameraParam.SceneMode, sceneModeKey, PrefKey.SceneMode, "",
			CameraParam.WhiteBalance, whiteBalanceKey, PrefKey.WhiteBalance, "",
			CameraParam.Fps, fpsKey, IntPref.Fps, 0,
			CameraParam.ExposureCompensation, exposureCompensationKey, IntPref.ExposureCompensation, 0,
			CameraParam.Zoom, zoomKey, IntPref.Zoom, -1,
			CameraParam.PhotoRotation, photoRotationKey, IntPref.PhotoRotation, 0,
			CameraParam.Ffc, ffcKey, BoolKey.Ffc, false,
		});
	}

	/**
	 * Offers on and off only when torch is supported, otherwise off alone. Writing delegates to
	 * setTorch, so any value other than "on" turns torch off and the flash mode falls back to the
	 * stored mode.
	 */
	public static final class TorchSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.torchSupported) {
				options.entries = ON_OFF_VALUES;
				options.values = ON_OFF_VALUES;
				options.labelIds = new Integer[] { R.string.torch_enabled, R.string.torch_disabled };
			} else {
				options.entries = OFF_VALUES;
				options.values = OFF_VALUES;
				options.labelIds = new Integer[] { R.string.torch_disabled };
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			// Returns null while isAudioOnly() is true, as the other value readers below do.
			if (isAudioOnly()) { return null; }
			return settings.torchSupported && (Boolean)settings.store.get(0, torchEnabledKey) ? "on" : "off";
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			return settings.setTorch("on".equals(newValue));
		}
	}
	
	/**
	 * Records an on/off flag in the store and always accepts the write. Any value other than "on"
	 * stores false.
	 */
	public static final class FocusSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			options.entries = options.values = ON_OFF_VALUES;
			options.labelIds = ON_OFF_LABELS;
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			return (Boolean)settings.store.get(0, focusKey) ? "on" : "off";
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			settings.store.put(0, focusKey, newValue.equals("on"));
			return true;
		}
	}
	
	/**
	 * When unsupported, only the off entry is offered. The reader reports off unless the lock is
	 * both supported and stored as on.
	 */
	public static final class AutoWhiteBalanceLockSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.autoWhiteBalanceLockSupported) {
				options.entries = options.values = ON_OFF_VALUES;
				options.labelIds = ON_OFF_LABELS;
			} else {
				options.entries = OFF_VALUES;
				options.labelIds = DISABLED_LABELS;
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			return settings.autoWhiteBalanceLockSupported && (Boolean)settings.store.get(0, autoWhiteBalanceLockKey) ? "on" : "off";
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			final boolean target = "on".equals(newValue);
			if (settings.autoWhiteBalanceLockSupported) {
				settings.store.put(0, autoWhiteBalanceLockKey, target);
				// The direct write takes effect only if these parameters are sent before the next
				// attach. That call reloads the parameters and re-applies the value
				// from the store.
				settings.setAutoWhiteBalanceLock(target);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Same shape as the white-balance lock handler, but its writer calls the reflected setter on
	 * the snapshot itself.
	 */
	public static final class AutoExposureLockSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.autoExposureLockSupported) {
				options.entries = options.values = ON_OFF_VALUES;
				options.labelIds = ON_OFF_LABELS;
			} else {
				options.entries = OFF_VALUES;
				options.labelIds = DISABLED_LABELS;
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			return settings.autoExposureLockSupported && (Boolean)settings.store.get(0, autoExposureLockKey) ? "on" : "off";
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			final boolean target = "on".equals(newValue);
			if (settings.autoExposureLockSupported) {
				settings.store.put(0, autoExposureLockKey, target);
				
				// Applied at once to the current parameters. The stored value is what
				// attach re-applies after a reload.
				try {
					setAutoExposureLockMethod.invoke(settings.cameraParameters, new Object[] {
						Boolean.valueOf(target)
					});
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in setAutoExposureLock",
						ite.getTargetException());
				}
				
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Options are the camera's own flash-mode strings, with labels from CheatUtils.translateNames
	 * and the flash_modes array.
	 */
	public static final class FlashModeSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.flashModeSupported) {
				options.entries = options.values = settings.supportedFlashModes.toArray(new String[0]);
				options.labels = (String[]) CheatUtils.translateNames(ctx, R.array.flash_modes, (String[])options.entries).toArray(new String[0]);
			}
		}
		/**
		 * Reads from the snapshot, not the store, so while torch is on this reports the torch mode
		 * that setTorch wrote.
		 */
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.flashModeSupported) {
				String flashMode = null;
				try {
					flashMode = (String)getFlashModeMethod.invoke(settings.cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getFlashMode", ite.getTargetException());
				}
				return flashMode;
			}
			return null;
		}
		/**
		 * Only stores a listed mode. It reaches the camera through setTorch during attach, and
		 * only while torch is off.
		 */
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			if (settings.flashModeSupported && settings.isValueSupported(settings.supportedFlashModes, newValue)) {
				settings.store.put(0, flashModeKey, newValue);
				return true;
			}
			return false;
		}
	}
	
	public static final class ExposureCompensationSetting extends SettingHandler {
		/**
		 * One option per compensation step. For example, min -3 and max 3 gives seven strings from
		 * "-3" to "3". Entries, labels and values share one array.
		 */
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.exposureCompensationSupported) {
				final int minExposure = settings.minExposureCompensation;
				final int maxExposure = settings.maxExposureCompensation;
				options.entries = options.labels = options.values = new String[maxExposure - minExposure + 1];
				for (int i = 0; i < options.entries.length; i++) {
					((String[])options.entries)[i] = Integer.toString(minExposure + i);
				}
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.exposureCompensationSupported) {
				int c = -1;
				try {
					// -1 is returned as the reading when reflection refuses the call.
					c = (Integer)getExposureCompensationMethod.invoke(settings.cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getExposureCompensation", ite.getTargetException());
				}
				return Integer.toString(c);
			}
			return null;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			try {
				// Marks compensation as explicitly chosen, so attach starts pushing
				// it. Input that is not a number, or is outside min..max, is rejected.
				final int c = Integer.parseInt(newValue);
				if (settings.exposureCompensationSupported && c <= settings.maxExposureCompensation &&
					c >= settings.minExposureCompensation) {
					settings.store.put(0, exposureCompensationKey, c);
					settings.store.put(0, exposureCompensationSetKey, true);
					return true;
				}
			} catch (final NumberFormatException nfe) {}
			return false;
		}
	}
	
	public static final class ZoomSetting extends SettingHandler {
		/**
		 * Values and entries are the ratio strings, and labels show the multiplier, so 150 becomes
		 * "1.5".
		 */
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.zoomSupported) {
				final List<Integer> l = settings.getZoomRatios();
				options.values = new String[l.size()];
				options.labels = new String[l.size()];
				options.entries = new String[l.size()];
				for (int i = 0; i < l.size(); i++) {
					final int k = l.get(i);
					options.values[i] = Integer.toString(k);
					options.entries[i] = Integer.toString(k);
					options.labels[i] = Double.toString((double)k / 100.0d);
				}
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.zoomSupported) {
				final List<Integer> l = settings.getZoomRatios();
				// Maps the camera's current index to its ratio. An index outside the list,
				// including the -1 from a refused call, reads as 100.
				final int k = settings.getZoom();
				return Integer.toString(k >= 0 && k < l.size() ? l.get(k) : 100);
			}
			return null;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			if (!settings.zoomSupported) {
				return false;
			}
			try {
				final int k = Integer.parseInt(newValue);
				// Accepts only a ratio that is in the list, such as "150". A level number or
				// unparsable text is rejected.
				if (settings.getZoomRatios().indexOf(k) != -1) {
					settings.store.put(0, zoomKey, k);
					return true;
				}
			} catch (final NumberFormatException nfe) {}
			return false;
		}
	}
	
	/**
	 * Options, reader and writer follow the flash-mode pattern: camera strings as values,
	 * translated labels, the reader from the snapshot and the writer storing only a listed value.
	 */
	public static final class WhiteBalanceSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.whiteBalanceSupported) {
				options.entries = options.values = settings.supportedWhiteBalanceModes.toArray(new String[0]);
				options.labels = (String[]) CheatUtils.translateNames(ctx, R.array.white_balance_set, (String[])options.entries).toArray(new String[0]);
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.whiteBalanceSupported) {
				String k = null;
				try {
					k = (String)getWhiteBalanceMethod.invoke(settings.cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getWhiteBalance", ite.getTargetException());
				}
				return k;
			}
			return null;

		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			if (settings.whiteBalanceSupported && settings.isValueSupported(settings.supportedWhiteBalanceModes, newValue)) {
				settings.store.put(0, whiteBalanceKey, newValue);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Same pattern as white balance, using the scene-mode list and the scene_modes label array.
	 */
	public static final class SceneModeSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.sceneModeSupported) {
				options.values = options.entries = settings.supportedSceneModes.toArray(new String[0]);
				options.labels = (String[]) CheatUtils.translateNames(ctx, R.array.scene_modes, (String[])options.entries).toArray(new String[0]);
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.sceneModeSupported) {
				String k = null;
				try {
					k = (String)getSceneModeMethod.invoke(settings.cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getSceneMode", ite.getTargetException());
				}
				return k;
			}
			return null;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			if (settings.sceneModeSupported && settings.isValueSupported(settings.supportedSceneModes, newValue)) {
				settings.store.put(0, sceneModeKey, newValue);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Sizes are written as "WxH", for example "640x480". On a match the size is stored, and if a
	 * camera reference exists, motion detection is inhibited and the preview is re-attached so the
	 * new size applies at once.
	 */
	public static final class VideoSizeSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			final List<Size2> l = settings.getPreviewSizes();
			options.values = new String[l.size()];
			for (int i = 0; i < l.size(); i++) {
				final Size2 k = l.get(i);
				options.values[i] = "" + k.width + "x" + k.height;
			}
			options.labels = options.values;
			options.entries = options.values;
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			final Size2 k = settings.getPreviewSize();
			return "" + k.width + "x" + k.height;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			final List<Size2> l = settings.getPreviewSizes();
			for (int i = 0; i < l.size(); i++) {
				final Size2 k = l.get(i);
				if (("" + k.width + "x" + k.height).equals(newValue)) {
					settings.store.put(0, videoSizeKey, k);
					if (settings.cameraRef != null) {
						Interop.inhibitMotionDetection();
						((Rolling)settings.cameraRef).attachPreview();
					}
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Uses the picture-size list from getVideoSizes. A match is stored and also written into the
	 * snapshot right away.
	 */
	public static final class PhotoSizeSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			final List<Size2> l = settings.getVideoSizes();
			options.values = new String[l.size()];
			for (int i = 0; i < l.size(); i++) {
				final Size2 k = l.get(i);
				options.values[i] = "" + k.width + "x" + k.height;
			}
			options.labels = options.values;
			options.entries = options.values;
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			final Size2 k = settings.getPhotoSize();
			return "" + k.width + "x" + k.height;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			final List<Size2> l = settings.getVideoSizes();
			for (int i = 0; i < l.size(); i++) {
				final Size2 k = l.get(i);
				if (("" + k.width + "x" + k.height).equals(newValue)) {
					settings.store.put(0, photoSizeKey, k);
					settings.cameraParameters.setPictureSize(k.width, k.height);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Values are "x,y" strings. "-1001" on either side clears both axes; otherwise both numbers
	 * must lie in -1000..1000. For example, "200,-300" is stored, while "1200,0" or non-numeric
	 * text is rejected. No options are offered.
	 */
	public static final class FocusRegionSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			
		}
		@Override public final String readValue(final CameraParameters settings) {
			return settings.store.get(0, focusRegionXKey)+","+settings.store.get(0, focusRegionYKey);
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			final String split[] = newValue.split(",");
			if (split.length != 2) {
				return false;
			}
			if ("-1001".equals(split[0]) || "-1001".equals(split[1])) {
				settings.store.put(0, focusRegionXKey, -1001);
				settings.store.put(0, focusRegionYKey, -1001);
				return true;
			}
			try {
				final int x = Integer.valueOf(split[0]);
				final int y = Integer.valueOf(split[1]);
				if (x < -1000 || x > 1000 || y < -1000 || y > 1000) {
					return false;
				}
				settings.store.put(0, focusRegionXKey, x);
				settings.store.put(0, focusRegionYKey, y);
				return true;
			} catch (final Exception ex) {
				return false;
			}
		}
	}
	
	/**
	 * Same pattern as white balance, using the focus-mode list and the focus_modes label array.
	 */
	public static final class FocusModeSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.focusModeSupported) {
				options.entries = options.values = settings.supportedFocusModes.toArray(new String[0]);
				options.labels = (String[]) CheatUtils.translateNames(ctx, R.array.focus_modes, (String[])options.entries).toArray(new String[0]);
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.focusModeSupported) {
				String a = null;
				try {
					a = (String)getFocusModeMethod.invoke(settings.cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getFocusMode", ite.getTargetException());
				}
				return a;
			}
			return null;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			if (settings.focusModeSupported && settings.isValueSupported(settings.supportedFocusModes, newValue)) {
				settings.store.put(0, focusModeKey, newValue);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Same pattern as white balance, using the color-effect list and the color_effects label
	 * array.
	 */
	public static final class ColorEffectSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.colorEffectSupported) {
				options.entries = options.values = settings.supportedColorEffects.toArray(new String[0]);
				options.labels = (String[]) CheatUtils.translateNames(ctx, R.array.color_effects, (String[])options.entries).toArray(new String[0]);
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.colorEffectSupported) {
				String a = null;
				try {
					a = (String)getColorEffectMethod.invoke(settings.cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getColorEffect", ite.getTargetException());
				}
				return a;
			}
			return null;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			if (settings.colorEffectSupported && settings.isValueSupported(settings.supportedColorEffects, newValue)) {
				settings.store.put(0, colorEffectKey, newValue);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Same pattern as white balance, using the antibanding list and the antibanding_modes label
	 * array.
	 */
	public static final class AntibandingSetting extends SettingHandler {
		@Override public final void fillOptions(final CameraParameters settings, final Context ctx, final Options options) {
			if (settings.antibandingSupported) {
				options.entries = options.values = settings.supportedAntibandings.toArray(new String[0]);
				options.labels = (String[]) CheatUtils.translateNames(ctx, R.array.antibanding_modes, (String[])options.entries).toArray(new String[0]);
			}
		}
		@Override public final String readValue(final CameraParameters settings) {
			if (isAudioOnly()) { return null; }
			if (settings.antibandingSupported) {
				String a = null;
				try {
					a = (String)getAntibandingMethod.invoke(settings.cameraParameters, new Object[] { });
				} catch (final IllegalAccessException iae) {
				} catch (final IllegalArgumentException iae) {
				} catch (final InvocationTargetException ite) {
					throw new RuntimeException("Exception in getAntibanding", ite.getTargetException());
				}
				return a;
			}
			return null;
		}
		@Override public final boolean writeValue(final CameraParameters settings, final String newValue) {
			if (settings.antibandingSupported && settings.isValueSupported(settings.supportedAntibandings, newValue)) {
				settings.store.put(0, antibandingKey, newValue);
				return true;
			}
			return false;
		}
	}
	
}

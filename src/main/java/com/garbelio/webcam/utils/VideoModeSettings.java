/*
 * A CameraSettings for video mode in which the only preview, video and photo size is the stored
 * video size from Prefs. The rate is fixed at 30 fps and zoom at 100, and attach does nothing. The
 * constructor fills fieldTable from SETTINGS_TABLE and then initializes. initDefaults gives the
 * video size row default index 0 and a VideoSizeOptions handler, but only when audio mode is not
 * 2.
 */
package com.garbelio.webcam.utils;

import android.content.Context;

import com.garbelio.webcam.SettingsKeys.CameraParam;

import java.util.ArrayList;
import java.util.List;

import options.ChoiceDialog;

public final class VideoModeSettings extends CameraSettings{
	
	public static final class VideoSizeOptions extends SettingHandler{

		@Override public final void fillOptions(CameraSettings settings, Context exports, Options result){
			// Values, labels and entries share one array of "WxH" strings; here there is a single
			// entry.
			List<Size2> sizes = settings.getPreviewSizes();
			String[] values = new String[sizes.size()];
			for (int i = 0; i < sizes.size(); i++) {
				Size2 size = sizes.get(i);
				values[i] = size.width + "x" + size.height;
			}
			result.values = values;
			result.labels = values;
			result.entries = values;
		}

		@Override public final String currentValue(CameraSettings settings, Context exports){
			// A disabled setting reports null instead of a size.
			if (isDisabled()){
				return null;
			}
			final Size2 size = settings.getPreviewSize();
			return size.width + "x" + size.height;
		}
	}
	
	@Override public final List<Size2> getPreviewSizes(){
		List<Size2> result = new ArrayList<Size2>(1);
		result.add(Prefs.getSize(Prefs.FrameKind.Video));
		return result;
	}
	
	@Override public final List<Size2> getVideoSizes(){
		return getPreviewSizes();
	}

	public VideoModeSettings(){
		super();
		fieldTable = ChoiceDialog.create(null, new Object[0], SETTINGS_TABLE.keys);
		fieldTable.addRows(SETTINGS_TABLE.data);
		initialize();
	}

	@Override public final void initDefaults(){
		
		// The video size row is changed only when the audio mode preference is something other
		// than 2.
		boolean audioEnabled = Prefs.getInt(Prefs.IntPref.AudioMode) == 2;
		
		if (!audioEnabled){
			int category = fieldTable.find(CameraParam.VideoSize, PARAM_LIST_KEY);
			fieldTable.set(category, defaultKey, 0);
			fieldTable.set(category, HANDLER_KEY, new VideoSizeOptions());
		}
		
	}
	
	@Override public final int getMaxFps(){
		// 30 * 1000 = 30000, the 30 from getFpsList multiplied by 1000.
		return 30 * 1000;
	}
	
	@Override public final List<Integer> getFpsList(){
		List<Integer> vals = new ArrayList<Integer>(1);
		vals.add(30);
		return vals;
	}

	@Override public final List<Integer> getZoomRatios(){
		List<Integer> result = new ArrayList<Integer>(1);
		// 100 is the only zoom ratio; getZoom returns the same value and setZoom always returns
		// false.
		result.add(100);
		return result;
	}

	@Override public final void attach(CameraHandle reader){}

	@Override public final Size2 getPhotoSize(){
		return getPreviewSize();
	}

	@Override public final boolean setZoom(int zoomFactor){
		return false;
	}

	@Override public final void zoomBy(int delta){}
	
	@Override public final int getZoom(){
		return 100;
	}

	@Override public final Size2 getPreviewSize(){
		return Prefs.getSize(Prefs.FrameKind.Video);
	}

}

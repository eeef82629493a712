package com.garbelio.webcam;

import android.widget.SeekBar;

import options.ChoiceDialog;
import app.widget.SeekBarWidget;
import com.garbelio.webcam.utils.CameraSettings;

public final class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {

	public final Rolling rolling;
	public final SeekBarWidget seek;
	public final ChoiceDialog items;
	public final SettingsKeys.CameraParam target;
	
	public Object pendingLock;
	public int pendingProgress;
	
	public final Rolling.SeekBarBinding tracking;
	
	public SeekBarHandler(Rolling rolling, SeekBarWidget seek, ChoiceDialog items, SettingsKeys.CameraParam target,
			Rolling.SeekBarBinding tracking) {
		super();
		this.rolling = rolling;
		this.seek = seek;
		this.items = items;
		this.target = target;
		this.tracking = tracking;
		pendingLock = new Object();
		pendingProgress = -1;
	}

	// only changes made by the user are applied
	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress,
			boolean fromUser) {
		if (!fromUser)
			return;
		
		synchronized (pendingLock) {
			pendingProgress = progress;
		}

		// apply shortly after, unless the user has moved the bar again
		if (progress >= 0)
			seek.postDelayed(new Runnable() {

				@Override
				public void run() {
					synchronized (pendingLock) {
						if (pendingProgress != progress)
							return;
						if (progress < 0 || progress > items.count() - 1)
							return;
					}
	
					rolling.endpointManager.setSetting(target,
							(String) items.valueAt(progress, CameraSettings.OPTION_VALUES_KEY));
				}
			}, 5);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking.userDragging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking.userDragging = false;
	}
}

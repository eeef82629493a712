/*
 * Yes-button handler for the resolution suggestion. It stores the suggested video size, bitrate
 * 1200000 and Fps 7000, then runs onDone if one was given.
 */
package com.garbelio.webcam.configpages;

import android.content.DialogInterface;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Size2;

public final class ResolutionOptimizeListener implements DialogInterface.OnClickListener
{
	public final Size2 best;
	public final Runnable onDone;

	public ResolutionOptimizeListener(Size2 best, Runnable onDone)
	{
		this.best = best;
		this.onDone = onDone;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		Prefs.setSize(FrameKind.Video, best.width, best.height);
		Prefs.setInt(IntPref.VideoBitrate, 1200000);
		Prefs.setInt(IntPref.Fps, 7000);
		
		if (onDone != null)
			onDone.run();
	}
}

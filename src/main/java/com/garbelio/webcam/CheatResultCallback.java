/*
 * Cheat result callback whose onResult does nothing, so success and failure are treated alike.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.utils.CheatUtils;

public final class CheatResultCallback implements CheatUtils.BooleanCallback
{
	@Override
	public final void onResult(boolean b)
	{
		
	}
}

package com.garbelio.webcam;

import android.os.Bundle;

import androidx.navigation.NavController;

/**
 * Added in Configuration.onCreate; it ignores every destination change.
 */
public final class DestinationChangeListener implements NavController.b_2
{
	@Override
	public final void a(NavController c, androidx.navigation.i_2 dest, Bundle extras)
	{
		
	}
}

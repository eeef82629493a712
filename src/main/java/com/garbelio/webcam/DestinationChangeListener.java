/*
 * Destination-change listener registered by Configuration; its callback is empty, so navigation
 * changes trigger nothing here.
 */
package com.garbelio.webcam;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

public final class DestinationChangeListener implements NavController.OnDestinationChangedListener
{
	@Override
	public final void onDestinationChanged(NavController c, NavDestination dest, Bundle extras)
	{
		
	}
}

package app.prefs.handlers;

import com.garbelio.webcam.utils.Size2;

import java.util.Comparator;

/**
 * Orders sizes of up to 720 lines (and the non-widescreen ones) largest first, so the probe tries
 * the best picture first.
 */
public final class ResolutionSortComparator implements Comparator<Size2>
{
	@Override
	public final int compare(Size2 a, Size2 b)
	{
		return Integer.compare(b.width * b.height, a.width * a.height);
	}
}

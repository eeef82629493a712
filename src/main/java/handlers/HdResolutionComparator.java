package handlers;

import com.garbelio.webcam.utils.Size2;

import java.util.Comparator;

/**
 * Orders widescreen sizes above 720 lines smallest first: past 720p the size nearest to it is
 * preferred for the streaming bitrate.
 */
public final class HdResolutionComparator implements Comparator<Size2>
{
	@Override
	public final int compare(Size2 a, Size2 b)
	{
		return Integer.compare(a.width * a.height, b.width * b.height);
	}
}

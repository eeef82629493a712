/*
 * Replaces the path of a URI builder with the given text, as typed.
 */
package com.garbelio.webcam.configpages;

import android.net.Uri;

public final class PathSetter implements SrtConfiguration.UriEditor {

	public final CharSequence s;

	public PathSetter(CharSequence s) {
		this.s = s;
	}

	@Override
	public final void edit(Uri.Builder ub) {
		ub.path(s.toString());
	}

}

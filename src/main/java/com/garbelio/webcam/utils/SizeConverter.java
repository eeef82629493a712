/*
 * Converts Size2 values to and from text such as 1280x720.
 */
package com.garbelio.webcam.utils;

import options.Choice;
import options.Converter;

public final class SizeConverter extends Choice<Size2> implements Converter {

	public SizeConverter() {
		super(Size2.class);
	}

	@Override
	public final Object encode(Object decoded) {
		final Size2 size = (Size2) decoded;
		if (size == null)
			return null;
		return Integer.toString(size.width) + "x" + Integer.toString(size.height);
	}

	@Override
	public final Object decode(Object encoded) {
		if (encoded == null)
			return null;
		// Splitting on x must give exactly two integers: 1280x720 gives Size2(1280, 720), while
		// 1280 or axb yields null instead of an exception.
		String[] parts = encoded.toString().split("x");
		Size2 size = null;
		if (parts.length == 2)
			try {
				size = new Size2(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			} catch (NumberFormatException ex) {
			}
		return size;
	}
}

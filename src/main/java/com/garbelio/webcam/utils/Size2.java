/*
 * Mutable width and height pair compared by value and printed as WIDTHxHEIGHT, for example
 * 640x480.
 */
package com.garbelio.webcam.utils;

public final class Size2 {
	public int width, height;

	public Size2() {
	}

	public Size2(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null)
			return false;

		// Any Size2 matches on equal width and height; other types fall back to identity equality.
		if (Size2.class.isAssignableFrom(obj.getClass())) {
			final Size2 compareTo = (Size2) obj;
			return compareTo.width == width && compareTo.height == height;
		} else
			return super.equals(obj);
	}

	/**
	 * Both sides must be positive, so 0x480 is invalid.
	 */
	public final boolean isValid() {
		return width > 0 && height > 0;
	}

	@Override
	public final String toString() {
		return String.format("%dx%d", width, height);
	}
}

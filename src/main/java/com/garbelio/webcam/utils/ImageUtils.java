package com.garbelio.webcam.utils;

/**
 * Sizes of camera frame buffers.
 */
public final class ImageUtils {

	/** Bytes of one width x height frame in a 4:2:2 format such as YUYV: two per pixel. */
	public static int frameBufferSize(int width, int height) {
		return width * height * 2;
	}
}

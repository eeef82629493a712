package com.garbelio.webcam.utils;

/**
 * Sizes of camera frame buffers.
 */
public final class ImageUtils {

	/**
	 * Bytes of one width x height NV21 frame, the format UsbCamera asks the UVC library for and
	 * reads its frames as: a full luma plane and interleaved chroma at quarter size.
	 */
	public static int frameBufferSize(int width, int height) {
		return width * height * 3 / 2;
	}
}

/*
 * Extends CameraHandle.FrameConsumer with one extra no-argument callback, onFinished.
 */
package com.garbelio.webcam.utils;

public interface FinishListener extends CameraHandle.FrameConsumer {
	void onFinished();
}

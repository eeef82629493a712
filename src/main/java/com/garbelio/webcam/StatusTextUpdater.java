package com.garbelio.webcam;

/** Shows a status text on the background view's label when it differs from the last one shown. */
public final class StatusTextUpdater implements Runnable {
	public final WebServer.CameraStatusChecker checker;
	public final int textRes;

	public StatusTextUpdater(WebServer.CameraStatusChecker checker, int textRes) {
		this.checker = checker;
		this.textRes = textRes;
	}

	@Override
	public void run() {
		WebServer.BgLayout view = WebServer.bgView;
		if (view == null || checker.lastStatus == textRes) return;
		checker.lastStatus = textRes;
		view.label.setText(textRes);
	}
}

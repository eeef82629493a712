/*
 * Writes debug lines to both logcat and an append-mode file on external storage, gated by a static
 * enabled flag. Call setEnabled(true) before expecting file output, because the writer is created
 * only there.
 */
package com.garbelio.webcam.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class DebugLog {
	public static OutputStreamWriter logWriter;
	public static FileOutputStream logStream;
	public static boolean enabled;
	
	/**
	 * Joins the values with no separator for logcat but with spaces for the file line, and flushes
	 * after each line so the file stays current. An IOException is printed, not thrown.
	 */
	public static synchronized void log(Object ...objects) {
		if (!enabled)
			return;
		String s = "";
		for (Object o: objects)
			s += o.toString();
		Log.w("IPW", s);
		try {
			for (Object o: objects) {
				logWriter.write(o.toString());
				logWriter.write(" ");
			}
			logWriter.write("\n");
			logWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Enabling sets the flag before logging so the start and device lines pass the check in log.
	 * Passing the current state only logs a restart line, which log drops when logging is already
	 * off.
	 */
	public static void setEnabled(boolean value) throws IOException {
		if (value == enabled)
			log("Restarted logging");
		else {
			if (value) {
				logStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/ipwebcam.log", true);
				logWriter = new OutputStreamWriter(logStream);
				enabled = value;
				log("Started logging");
				log(Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE);
			} else {
				enabled = value;
				if (logWriter != null)
					logWriter.close();
				logStream = null;
				logWriter = null;
			}
		}
	}

}

package com.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;

import license.CachedPolicy;
import license.LicenseRequest;

/**
 * Stand-in for the Play licensing library's checker (not served). The Play licensing service is
 * not on these machines: a bind fails, and whatever connects is no licensing service, so every
 * queued check ends in the connection-error path, which answers RETRY and never licensed. No
 * key is used.
 */
public class b_2 implements ServiceConnection {
	public static final SecureRandom j = new SecureRandom();
	/** The bound licensing service: there is none here, so it stays null. */
	public ILicensingService a;
	public final Context c;
	public final CachedPolicy d;
	public final Handler e;
	public final String f, g;
	public final Queue<LicenseRequest> i = new LinkedList<>();

	public b_2(Context context, CachedPolicy policy, String publicKey) {
		c = context;
		d = policy;
		f = context.getPackageName();
		String version = "";
		try {
			version = String.valueOf(context.getPackageManager().getPackageInfo(f, 0).versionCode);
		} catch (PackageManager.NameNotFoundException ex) {
		}
		g = version;
		HandlerThread thread = new HandlerThread("background thread");
		thread.start();
		e = new Handler(thread.getLooper());
	}

	/** No licensing service answered: the policy records RETRY, which it never allows. */
	public synchronized void c(LicenseRequest request) {
		d.processServerResponse(CachedPolicy.RETRY);
		request.callback.onLicenseResult(CachedPolicy.RETRY);
	}

	/** Runs the queued checks; without a licensing service each ends in the error path. */
	public synchronized void d() {
		LicenseRequest request;
		while ((request = i.poll()) != null) c(request);
	}

	/** Unbinds from the service. */
	public synchronized void b() {
		try {
			c.unbindService(this);
		} catch (IllegalArgumentException ex) {
		}
		a = null;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		d();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		a = null;
	}
}

package com.google.firebase.analytics.connector.internal;

/** Stand-in for Firebase's analytics connector registrar (Firebase is not served): there is no analytics service here, so no connector. */
public final class AnalyticsConnectorRegistrar {
	public static Object _lambda$getComponents$0(d4.c_2 container) {
		return null;
	}
}

package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry analytics, whose served package lacks onStartSession(Context, String).
 * Analytics is not rebuilt: sessions are started and ended recording nothing.
 */
public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}

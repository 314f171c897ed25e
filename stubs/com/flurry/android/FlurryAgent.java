package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent, which no served package provides with these members:
 * it sends nothing and only logs what the app reports.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * Unlike Flurry's agent, this ignores apiKey.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.v(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId) {
		Log.v(TAG, "event " + eventId);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.v(TAG, "error " + errorId + " " + message + " " + errorClass);
	}
}

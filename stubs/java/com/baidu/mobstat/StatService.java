// Stand-in for the Baidu statistics SDK, which no registry serves: logs what it is told and does nothing else.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume(" + context + ")");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause(" + context + ")");
	}

	public static void onResume(Fragment fragment) {
		Log.i(TAG, "onResume(" + fragment + ")");
	}

	public static void onPause(Fragment fragment) {
		Log.i(TAG, "onPause(" + fragment + ")");
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.i(TAG, "onEvent(" + context + ", eventId=" + eventId + ", label=" + label + ", acc=" + acc + ")");
	}
}

// Stand-in for the Baidu push SDK, which no registry serves: logs what it is told and does nothing else.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork(" + context + ", loginType=" + loginType + ", apiKey=" + apiKey + ")");
	}

	public static void stopWork(Context context) {
		Log.i(TAG, "stopWork(" + context + ")");
	}
}

/*
 * Keeps boolean flags in the app's private "yys" SharedPreferences file, which is looked up
 * through the YysApplication instance on every call.
 */
package com.briratec.yys.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratec.yys.YysApplication;

public class PreferencesUtils {

	private static SharedPreferences getPreferences() {
		return YysApplication.getInstance().getSharedPreferences("yys", Context.MODE_PRIVATE);
	}

	public static void SetBoolean(String key, boolean value) {
		// commit writes to disk before it returns, on the calling thread.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * False when the key was never set.
	 */
	public static boolean GetBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}
}

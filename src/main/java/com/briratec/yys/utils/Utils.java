/*
 * Returns this app's own PackageInfo with no extra flags and leaves NameNotFoundException to the
 * caller.
 */
package com.briratec.yys.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {

	public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}
}

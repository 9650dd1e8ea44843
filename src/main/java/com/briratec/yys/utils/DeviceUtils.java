package com.briratec.yys.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

	/**
	 * The manifest's meta-data value of that name, or null.
	 */
	public static String getMetaValue(Context context, String name) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(name);
		} catch (Exception e) {
			return null;
		}
	}
}

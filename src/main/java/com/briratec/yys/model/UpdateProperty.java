/*
 * Gives the update check its URL and the installed version code, which is read once when the
 * object is built.
 */
package com.briratec.yys.model;

import android.content.Context;

import com.briratec.yys.utils.Utils;

/**
 * Where the update check asks, and the version installed now.
 */
public class UpdateProperty {
	private String updateUrl = "http://mobile.guide-app.example/strategy/update";
	private int versionCode;

	public UpdateProperty(Context context) {
		// If the package info can't be read, the stack trace is printed and versionCode stays 0.
		try {
			versionCode = Utils.getPackageInfo(context).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}
}

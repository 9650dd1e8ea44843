package com.briratec.yys;

import android.app.Application;

/**
 * The application, named in the manifest; the static helpers take their Context from it.
 */
public class YysApplication extends Application {
	private static YysApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static YysApplication getInstance() {
		return instance;
	}
}

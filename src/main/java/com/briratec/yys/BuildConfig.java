package com.briratec.yys;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

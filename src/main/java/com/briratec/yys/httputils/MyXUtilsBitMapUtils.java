/*
 * Loads an image from a URL into an ImageView, but skips the load while the settings picture
 * switch is on.
 */
package com.briratec.yys.httputils;

import android.content.Context;
import android.widget.ImageView;

import com.briratec.yys.activity.SettingActivity;
import com.briratec.yys.utils.PreferencesUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 * Loads images from the network into views, unless the settings picture switch is on.
 */
public class MyXUtilsBitMapUtils {
	private BitmapUtils bitmapUtils;

	private MyXUtilsBitMapUtils(Context context) {
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Each call creates a new wrapper and a new BitmapUtils for the given context; nothing is kept
	 * between calls.
	 */
	public static MyXUtilsBitMapUtils GetBitmapUtils(Context context) {
		return new MyXUtilsBitMapUtils(context);
	}

	public void GetXUtilsImage(ImageView imageView, String url) {
		// A true value for the picture switch means the view is left exactly as it was.
		if (!PreferencesUtils.GetBoolean(SettingActivity.ISPICTURE_PATH)) {
			bitmapUtils.display(imageView, url);
		}
	}
}

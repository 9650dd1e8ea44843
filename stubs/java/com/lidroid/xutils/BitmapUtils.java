// Stand-in for xUtils' BitmapUtils (xUtils is served by no registry): fetches an image url on a worker
// thread and sets the decoded bitmap on the ImageView on the main thread; on failure logs and leaves it.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView imageView, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				byte[] bytes = UrlFetcher.get(url);
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null) {
					Log.w(TAG, "display: cannot decode image from " + url);
					return;
				}
				main.post(() -> imageView.setImageBitmap(bitmap));
			} catch (Exception e) {
				Log.w(TAG, "display: cannot load " + url + ": " + e);
			}
		}, "BitmapUtils").start();
	}
}

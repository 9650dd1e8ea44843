package com.briratec.yys.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.yys.YysApplication;
import com.briratec.yys.activity.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads apps into the app's files dir, keeps their progress and records them in the download
 * store.
 */
public class DownloadService {
	/**
	 * Percent done of the downloads under way, by target file.
	 */
	private static Map<String, Integer> progress = new HashMap<String, Integer>();

	public interface ProgressListener {
		/**
		 * On the main thread: 0 to 99 while the download moves, 100 when the file is complete, -1
		 * when it failed.
		 */
		void onProgress(int percent);
	}

	public static DownloadDao getDownloadDao() {
		return new DownloadDao(YysApplication.getInstance());
	}

	public static File getFile(String url) {
		return new File(YysApplication.getInstance().getFilesDir(), Uri.parse(url).getLastPathSegment());
	}

	/**
	 * -1 before the download of url starts, then its percent; 100 once the file is complete.
	 */
	public static int getProgress(String url) {
		File file = getFile(url);
		Integer percent = progress.get(file.getPath());
		return percent != null ? percent : file.exists() ? 100 : -1;
	}

	/**
	 * Records data under route and downloads it, broadcasting action_update_all_data as it moves.
	 */
	public static void start(DownloadData data, int route) {
		getDownloadDao().saveDownloadData(data, route);
		final String key = getFile(data.getDownloadPath()).getPath();
		progress.put(key, 0);
		download(data.getDownloadPath(), new File(key), new ProgressListener() {

			@Override
			public void onProgress(int percent) {
				if (percent < 0 || percent == 100) {
					progress.remove(key);
				} else {
					progress.put(key, percent);
				}
				ActivityManager.getInstance().boardCast(100, "action_update_all_data");
			}
		});
	}

	/**
	 * Copies url into file on a worker thread.
	 */
	public static void download(final String url, final File file, final ProgressListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				File part = new File(file.getPath() + ".part");
				int result = -1;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					int length = connection.getContentLength();
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						long total = 0;
						int n, shown = 0;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							total += n;
							int percent = length > 0 ? (int) (total * 99 / length) : 0;
							if (percent > shown) {
								shown = percent;
								post(handler, listener, percent);
							}
						}
					}
					if (part.renameTo(file)) {
						result = 100;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				post(handler, listener, result);
			}
		}.start();
	}

	private static void post(Handler handler, final ProgressListener listener, final int percent) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onProgress(percent);
			}
		});
	}

	/**
	 * Hands the apk to the system installer.
	 */
	public static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Shows data's download on button and bar, and makes a click follow it: 下载 starts it under
	 * route, then runs onStart if there is one; 安装 opens the installer; 打开 launches the installed
	 * app.
	 */
	public static void showDownload(final Context context, final DownloadData data, final int route,
			TextView button, ProgressBar bar, final Runnable onStart) {
		int percent = getProgress(data.getDownloadPath());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(data.getDownloadPackage());
		bar.setVisibility(launch == null && percent >= 0 && percent < 100 ? View.VISIBLE : View.GONE);
		bar.setProgress(percent);
		button.setText(launch != null ? "打开" : percent >= 100 ? "安装" : percent >= 0 ? percent + "%" : "下载");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int percent = getProgress(data.getDownloadPath());
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(data.getDownloadPackage());
				if (launch != null) {
					context.startActivity(launch);
				} else if (percent >= 100) {
					install(context, getFile(data.getDownloadPath()));
				} else if (percent < 0) {
					start(data, route);
					if (onStart != null) {
						onStart.run();
					}
				}
			}
		});
	}
}

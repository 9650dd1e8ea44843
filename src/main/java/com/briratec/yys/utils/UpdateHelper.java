/*
 * startUpdate sends a GET to the property's update URL and registers this object as the callback.
 * Succeed parses the answer and compares its versionCode with the installed one. Failure handles
 * both network errors and answers that parse to null. Both paths end in end(), which fires while
 * any update dialog is still open, so the handler learns that the check is over, not what the user
 * chose. Accepting the dialog starts DownloadService and shows progress until the file installs or
 * the download fails.
 */
package com.briratec.yys.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.briratec.yys.download.DownloadService;
import com.briratec.yys.httputils.MyFastJsonUtils;
import com.briratec.yys.httputils.MyHttpXUtitls;
import com.briratec.yys.interfaces.XUtilsInterface;
import com.briratec.yys.model.UpdateProperty;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;

/**
 * Asks the server for the newest version; when it is above the installed one, offers it and
 * installs the download. With a handler, sends it 99 once the check has ended.
 */
public class UpdateHelper implements XUtilsInterface {
	private Context context;
	private UpdateProperty property;
	private Handler handler;
	/**
	 * Off by default, so without setShowToast(true) the "already newest" and failure outcomes show
	 * nothing.
	 */
	private boolean showToast = false;

	public UpdateHelper(Context context, UpdateProperty property) {
		this(context, property, null);
	}

	public UpdateHelper(Context context, UpdateProperty property, Handler handler) {
		this.context = context;
		this.property = property;
		this.handler = handler;
	}

	/**
	 * With true, an answer that offers nothing new, or none at all, is told in a toast.
	 */
	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	public void startUpdate() {
		MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(property.getUpdateUrl(), this, "update");
	}

	@Override
	public void Succeed(String result, String iden) {
		JSONObject update = MyFastJsonUtils.GetGameData(result, JSONObject.class);
		if (update == null) {
			// A null parse result is routed through Failure(null), so it gets the same failure
			// toast and the handler still receives 99.
			Failure(null);
			return;
		}
		// getIntValue gives 0 for a missing versionCode, so such an answer never offers an update.
		// For example, a server code of 12 against an installed 11 opens the dialog, while 11
		// against 11 does not.
		if (update.getIntValue("versionCode") > property.getVersionCode()) {
			showUpdateDialog(update);
		} else if (showToast) {
			ToastUtil.showShort(context, "当前已是最新版本");
		}
		end();
	}

	@Override
	public void Failure(HttpException exception) {
		if (showToast) {
			ToastUtil.showShort(context, "检查更新失败");
		}
		end();
	}

	private void end() {
		if (handler != null) {
			handler.sendEmptyMessage(99);
		}
	}

	private void showUpdateDialog(final JSONObject update) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + update.getString("versionName"))
				.setMessage(update.getString("description"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(update.getString("url"));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(String url) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本...");
		// Not cancelable, so only onProgress can close it: at exactly 100 the file is installed,
		// and at any negative value a failure toast is shown.
		progressDialog.setCancelable(false);
		progressDialog.show();
		final File file = DownloadService.getFile(url);
		DownloadService.download(url, file, new DownloadService.ProgressListener() {

			@Override
			public void onProgress(int percent) {
				progressDialog.setProgress(percent);
				// Values from 0 to 99 only move the bar; 100 and negative values both dismiss the
				// dialog.
				if (percent == 100) {
					progressDialog.dismiss();
					DownloadService.install(context, file);
				} else if (percent < 0) {
					progressDialog.dismiss();
					ToastUtil.showShort(context, "下载失败");
				}
			}
		});
	}
}

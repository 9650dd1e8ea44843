// Stand-in for xUtils' HttpUtils (xUtils is served by no registry): GETs a url on a worker thread and
// reports the UTF-8 body, or the failure, to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.StandardCharsets;

public class HttpUtils {
	public HttpUtils() {
	}

	public void send(HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				final String body = new String(UrlFetcher.get(url), StandardCharsets.UTF_8);
				main.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
			} catch (final Exception e) {
				main.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
			}
		}, "HttpUtils").start();
	}
}

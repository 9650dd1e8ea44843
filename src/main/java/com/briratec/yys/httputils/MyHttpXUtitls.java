/*
 * Sends GET requests through one shared HttpUtils. On success the body goes to the interface's
 * Succeed along with the iden the caller passed in; on failure only the exception goes to Failure.
 */
package com.briratec.yys.httputils;

import com.briratec.yys.interfaces.XUtilsInterface;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * The app's GET requests: the answer reaches the XUtilsInterface on the main thread, tagged with iden.
 */
public class MyHttpXUtitls {
	private static MyHttpXUtitls myHttpXUtitls = new MyHttpXUtitls();
	/**
	 * Every request goes through this single HttpUtils, because callers reach it only through the
	 * static instance.
	 */
	private HttpUtils httpUtils = new HttpUtils();

	public static MyHttpXUtitls GetMyHttpXUtils() {
		return myHttpXUtitls;
	}

	public void XUtilsGet(String url, final XUtilsInterface xUtilsInterface, final String iden) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The callback is typed String, so result is the whole response body as text.
				xUtilsInterface.Succeed(responseInfo.result, iden);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only the exception is passed on; msg and iden are not.
				xUtilsInterface.Failure(error);
			}
		});
	}
}

/*
 * Fetches the banner's advert data with a GET through the shared MyHttpXUtitls helper. On success
 * the response body is parsed by MyFastJsonUtils into an AdvertInfo and passed to onSuccess. On
 * failure the HttpException is passed to onFailure unchanged.
 */
package com.briratec.yys.utils;

import com.briratec.yys.httputils.MyFastJsonUtils;
import com.briratec.yys.httputils.MyHttpXUtitls;
import com.briratec.yys.interfaces.IApiCallBack;
import com.briratec.yys.interfaces.XUtilsInterface;
import com.briratec.yys.model.AdvertInfo;
import com.lidroid.xutils.exception.HttpException;

public class HttpRequestUtil {

	/**
	 * Fetches the ad banner's AdvertInfo; the callback runs on the main thread.
	 */
	public static void getAdvertInfo(final IApiCallBack<Object> callBack) {
		MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet("http://mobile.guide-app.example/strategy/advert",
				new XUtilsInterface() {

					@Override
					public void Succeed(String result, String iden) {
						callBack.onSuccess(MyFastJsonUtils.GetGameData(result, AdvertInfo.class));
					}

					@Override
					public void Failure(HttpException exception) {
						callBack.onFailure(exception);
					}
				}, "advert");
	}
}

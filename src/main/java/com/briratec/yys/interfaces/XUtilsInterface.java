package com.briratec.yys.interfaces;

import com.lidroid.xutils.exception.HttpException;

/**
 * Answer of MyHttpXUtitls.XUtilsGet, on the main thread; iden is the tag the request was sent with.
 */
public interface XUtilsInterface {
	void Succeed(String result, String iden);

	void Failure(HttpException exception);
}

/*
 * Callback with a typed success and an untyped failure; either can carry extra values in obj.
 */
package com.briratec.yys.interfaces;

public interface IApiCallBack<T> {
	void onSuccess(T response, Object... obj);

	void onFailure(Object errorResponse, Object... obj);
}

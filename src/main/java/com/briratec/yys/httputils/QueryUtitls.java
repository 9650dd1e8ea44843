/*
 * Fetches one entry with AQuery and passes it on as a MomoModel through IResponse.onBoardCast.
 */
package com.briratec.yys.httputils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.briratec.yys.interfaces.IResponse;
import com.briratec.yys.model.MomoModel;

public class QueryUtitls {
	private static final String MOMO_URL = "http://mobile.gamesite.example/strategy/momo";

	/**
	 * Fetches the MOMO app's entry; the answer comes as onBoardCast(1, MOMO_URL, MomoModel).
	 */
	public static void getMomoAppInfo(AQuery aQuery, final IResponse response) {
		aQuery.ajax(MOMO_URL, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// GetGameData returns null when the text can't be parsed or has no "data" object.
				// In that case no broadcast is made, so the caller gets no answer.
				MomoModel momoModel = MyFastJsonUtils.GetGameData(json, MomoModel.class);
				if (momoModel != null) {
					// The url passed on is the one AQuery reports for the request; the message
					// code is always 1.
					response.onBoardCast(1, url, momoModel);
				}
			}
		});
	}
}

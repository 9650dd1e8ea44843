package com.briratec.yys.httputils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * Parses the server's answers, {"data":..., "extra":...}; every method gives null for text that
 * isn't JSON.
 */
public class MyFastJsonUtils {

	/**
	 * The "data" list, or null when it is missing or empty.
	 */
	public static <T> List<T> GetListData(String json, Class<T> cls) {
		try {
			JSONArray data = JSON.parseObject(json).getJSONArray("data");
			return data == null || data.isEmpty() ? null : data.toJavaList(cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static <T> List<T> GetSearchData(String json, Class<T> cls) {
		return GetListData(json, cls);
	}

	/**
	 * The whole answer.
	 */
	public static <T> T GetMainData(String json, Class<T> cls) {
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The "data" object.
	 */
	public static <T> T GetGameData(String json, Class<T> cls) {
		try {
			return JSON.parseObject(json).getObject("data", cls);
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Holds one post as text fields with getters and setters. It is Serializable so lists of posts can
 * be written out whole.
 */
package com.briratec.yys.model;

import java.io.Serializable;

public class FragmentListModel implements Serializable {
	private String type;
	private String title;
	private String detail_url;
	private String icon;
	/**
	 * Shown as given in the row's time view; it is not parsed.
	 */
	private String time;
	/**
	 * Kept as text and shown after the 阅读 label in FragmentListAdapter.
	 */
	private String number;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}

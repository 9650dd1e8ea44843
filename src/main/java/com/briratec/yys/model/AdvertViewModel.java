/*
 * Holds one banner: its title, detail URL and icon. It is Serializable so it can be saved inside a
 * FragmentMainModel.
 */
package com.briratec.yys.model;

import java.io.Serializable;

public class AdvertViewModel implements Serializable {
	private String title;
	/**
	 * The property is named with its underscore, through getDetail_url and setDetail_url.
	 */
	private String detail_url;
	private String icon;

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
}

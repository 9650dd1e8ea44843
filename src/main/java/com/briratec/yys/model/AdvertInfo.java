/*
 * Holds one advert as plain text fields: link, title, subtitle, icon and remaining time, each with
 * a getter and setter.
 */
package com.briratec.yys.model;

public class AdvertInfo {
	private String url;
	private String title;
	private String subtitle;
	private String icon;
	/**
	 * The remaining time is kept as text, and nothing here parses it.
	 */
	private String remaintTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRemaintTime() {
		return remaintTime;
	}

	public void setRemaintTime(String remaintTime) {
		this.remaintTime = remaintTime;
	}
}

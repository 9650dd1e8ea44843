/*
 * Holds one app entry with the same text fields as GameModel, minus size, version and route.
 * MomoAdapter supplies null for the first two and uses route 0.
 */
package com.briratec.yys.model;

public class MomoModel {
	private String id;
	private String name;
	private String icon;
	private String description;
	/**
	 * The package name checked for a launch intent to decide whether the button opens the app.
	 */
	private String packages;
	/**
	 * The download URL; its last path segment names the saved file.
	 */
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackages() {
		return packages;
	}

	public void setPackages(String packages) {
		this.packages = packages;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Carries one download's seven text fields from the adapters to DownloadService and on into
 * DownloadDao's columns. The fields are set only in the constructor and have no setters.
 */
package com.briratec.yys.download;

/**
 * One downloaded app as the download store keeps it; downloadPath is the URL it comes from.
 */
public class DownloadData {
	private String downloadId;
	private String downloadName;
	private String downloadImagePath;
	private String downloadPackage;
	private String downloadSize;
	private String downloadPath;
	private String downloadVersionName;

	/**
	 * All seven parameters are Strings, so two swapped arguments still compile. Callers pass the
	 * URL sixth; MomoAdapter passes null for size and version.
	 */
	public DownloadData(String downloadId, String downloadName, String downloadImagePath, String downloadPackage,
			String downloadSize, String downloadPath, String downloadVersionName) {
		this.downloadId = downloadId;
		this.downloadName = downloadName;
		this.downloadImagePath = downloadImagePath;
		this.downloadPackage = downloadPackage;
		this.downloadSize = downloadSize;
		this.downloadPath = downloadPath;
		this.downloadVersionName = downloadVersionName;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public String getDownloadName() {
		return downloadName;
	}

	public String getDownloadImagePath() {
		return downloadImagePath;
	}

	public String getDownloadPackage() {
		return downloadPackage;
	}

	public String getDownloadSize() {
		return downloadSize;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public String getDownloadVersionName() {
		return downloadVersionName;
	}
}

/*
 * Holds one saved search term. It is Serializable so the history can be written to a file.
 */
package com.briratec.yys.model;

import java.io.Serializable;

public class SearchHistoryModel implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

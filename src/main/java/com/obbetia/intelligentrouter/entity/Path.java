package com.obbetia.intelligentrouter.entity;

/**
 * One path for the router's delete command. JSON key path.
 */
public class Path {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

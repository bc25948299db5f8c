/*
 * Plain holder of a path with quality, width and height, all as strings. It does not extend
 * RequestMessage, and the caller gives numeric values as text.
 */
package com.obbetia.intelligentrouter.http.message;

public class GenerateRequest {
	private String path;
	private String quality;
	private String width;
	private String height;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}

/*
 * Response message carrying one Android Bitmap, picture, stored by reference and null until set.
 */
package com.obbetia.intelligentrouter.http.message;

import android.graphics.Bitmap;

/**
 * 二维码生成 响应
 */
public class GenerateResponse extends ResponseMessage {

	private Bitmap picture;

	public Bitmap getPicture() {
		return picture;
	}

	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}

}

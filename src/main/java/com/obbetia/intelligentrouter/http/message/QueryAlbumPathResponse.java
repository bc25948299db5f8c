/*
 * Reply holding one string path, null until set, with getter and setter.
 */
package com.obbetia.intelligentrouter.http.message;

public class QueryAlbumPathResponse extends ResponseMessage {
	
	private String album_path;

	public String getAlbum_path() {
		return album_path;
	}

	public void setAlbum_path(String album_path) {
		this.album_path = album_path;
	}

}

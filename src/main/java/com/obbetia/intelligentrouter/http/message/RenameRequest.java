/*
 * Names a rename from old_path to new_path on top of the RequestMessage fields; nothing here
 * checks that the paths differ or are set.
 */
package com.obbetia.intelligentrouter.http.message;

public class RenameRequest extends RequestMessage {
	private String old_path;
	private String new_path;

	public String getOld_path() {
		return old_path;
	}

	public void setOld_path(String old_path) {
		this.old_path = old_path;
	}

	public String getNew_path() {
		return new_path;
	}

	public void setNew_path(String new_path) {
		this.new_path = new_path;
	}
}

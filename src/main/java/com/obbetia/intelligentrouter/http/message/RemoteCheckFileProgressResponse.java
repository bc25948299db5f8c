/*
 * Reply holding a list of FileResourceInfo entries; the field is sqlist while the accessors are
 * getList and setList.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.FileResourceInfo;

import java.util.List;

public class RemoteCheckFileProgressResponse extends ResponseMessage {
	
	/**
	 * Read and written only through getList and setList.
	 */
	private List<FileResourceInfo> sqlist;

	public List<FileResourceInfo> getList() {
		return sqlist;
	}

	public void setList(List<FileResourceInfo> list) {
		this.sqlist = list;
	}

}

/*
 * Response message pairing a list of RouterFileInfo entries with three strings: task_id, offset
 * and dir_path. offset is kept as a String, so any arithmetic on it needs a parse by the caller.
 * The getter and setter share one list object, without copying, and every field is null until set.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.RouterFileInfo;

import java.util.List;

/**
 * 文件列表 响应
 */
public class FileListResponse extends ResponseMessage {

	private String task_id;
	private String offset;
	private String dir_path;
	private List<RouterFileInfo> list;

	public List<RouterFileInfo> getList() {
		return list;
	}

	public void setList(List<RouterFileInfo> list) {
		this.list = list;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getDir_path() {
		return dir_path;
	}

	public void setDir_path(String dir_path) {
		this.dir_path = dir_path;
	}

}

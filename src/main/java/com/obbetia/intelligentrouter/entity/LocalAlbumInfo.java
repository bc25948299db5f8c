package com.obbetia.intelligentrouter.entity;

import java.io.File;
import java.util.List;

/**
 * One local photo folder: its name and path, the pictures in it, how many there are, a few
 * paths shown as previews, and whether the user picked it.
 */
public class LocalAlbumInfo {

	private String albumName;
	private String path;
	private List<File> childList;
	private int count = 0;
	private String[] childPath;
	private boolean check;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<File> getChildList() {
		return childList;
	}

	public void setChildList(List<File> childList) {
		this.childList = childList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String[] getChildPath() {
		return childPath;
	}

	public void setChildPath(String[] childPath) {
		this.childPath = childPath;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

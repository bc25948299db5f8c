/*
 * Holds two string values, NewFolder and NewFile, each read and written only through its own
 * getter and setter.
 */
package com.obbetia.intelligentrouter.entity;

public class FileRight {

	private String NewFolder;

	private String NewFile;

	public String getNewFile() {
		return NewFile;
	}

	public void setNewFile(String newFile) {
		this.NewFile = newFile;
	}

	public String getNewFolder() {
		return NewFolder;
	}

	public void setNewFolder(String newFolder) {
		this.NewFolder = newFolder;
	}
}

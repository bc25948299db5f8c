/*
 * Narrower local-storage contract that FileViewInteractionHub depends on. The hub calls
 * getViewById, getItem, getAllFiles, getItemCount, onRefreshFileList, sortCurrentList, onCheck and
 * onDataChanged. Unlike IFileInteractionListener, onGetMediaURL takes only the file here.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.view.View;

import com.obbetia.intelligentrouter.entity.FileInfo;

import java.util.Collection;

public interface LocalIFileInteractionListener {

	FileInfo getItem(int pos);
	
	Collection<FileInfo> getAllFiles();

	/**
	 * The hub calls this on every reload, passing the current path and its shared sort helper.
	 */
	boolean onRefreshFileList(String path, FileSortHelper mFileSortHelper, boolean updatePath);

	void onGetMediaURL(FileInfo info);

	View getViewById(int id);
	void addSingleFile(FileInfo f);
	boolean onOperation(int id);
	void onCheck();
	/**
	 *
	 * @return  视图是否显示操作栏（例如ActionBar）
	 */
	boolean shouldShowOperationPane();

	void sortCurrentList(FileSortHelper mFileSortHelper2);
	int getItemCount();
	/**
	 *
	 * @param displayPath 展示路径
	 * @return 真实路径
	 */
	String getRealPath(String displayPath);
	String getDisplayPath(String realpath);
	void onOperationCloud(Boolean isCloud);
	FileIconHelper getFileIconHelper();
	void onDataChanged();
}

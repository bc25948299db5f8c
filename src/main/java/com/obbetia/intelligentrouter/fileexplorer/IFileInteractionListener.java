/*
 * Lists what a file browsing screen must supply to the code that drives it: items by position and
 * in bulk, list reloads and sorting, views by id, selection and data-change callbacks, menu
 * visibility and operations, and mapping between displayed and real paths. It also covers
 * partitions, media URLs, a cloud switch, image loading and loading indicators. Implementers own
 * the data and views, and callers use them only through these members.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.view.View;

import com.obbetia.intelligentrouter.entity.FileInfo;

import java.util.ArrayList;
import java.util.Collection;

public interface IFileInteractionListener {

	public abstract Context getContext();

	public abstract FileInfo getItem(int pos);
	
	public abstract Collection<FileInfo> getAllFiles();

	/**
	 * Reloads the list for path using the given sort order; updatePath is a flag passed through to
	 * the implementer.
	 */
	public abstract boolean onRefreshFileList(String path, FileSortHelper mFileSortHelper, boolean
			updatePath);

	public abstract void onPick(FileInfo f);

	public abstract View getViewById(int id);

	public abstract void onDataChanged();

	public abstract void addSingleFile(FileInfo f);

	public abstract boolean onOperation(int id);

	public abstract void deleteFile(ArrayList<FileInfo> fList);

	public abstract void onCheck();

	/**
	 *
	 * @return  视图是否显示操作栏（例如ActionBar）
	 */
	public abstract boolean shouldShowOperationPane();

	public abstract FileIconHelper getFileIconHelper();

	/**
	 * 通过id获取菜单项的可见性。
	 */
	public abstract boolean shouldHideMenu(int menu);

	public abstract void sortCurrentList(FileSortHelper mFileSortHelper2);

	public abstract int getItemCount();

	/**
	 *
	 * @param displayPath 展示路径
	 * @return 真实路径
	 */
	public abstract String getRealPath(String displayPath);
	public abstract String getDisplayPath(String realpath);
	public abstract void setPartion(String key);
	public abstract void onRefreshPartionList();
	public abstract void onGetMediaURL(FileInfo info , String url);
	public abstract void onOperationCloud(Boolean isCloud);
	public void startLoadImg(boolean initPos);
	public void stopLoadImg();
	public void startLoadingView();
	/**
	 * Overload of startLoadingView that also takes a count.
	 */
	public void startLoadingView(int loadCount);
	public void stopLoadingView();
	public void goneSearch();

    public void showPartionList(boolean show);
}

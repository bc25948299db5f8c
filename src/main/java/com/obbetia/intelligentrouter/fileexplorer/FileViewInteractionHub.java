/*
 * Connects a file list screen to its breadcrumb navigation bar and tracks which files are
 * selected. It reaches views and data only through the LocalIFileInteractionListener given to the
 * constructor. It keeps mRoot and mCurrentPath as the navigation state. Each refreshFileList call
 * clears the selection, appends breadcrumb items for mCurrentPath and asks the listener to reload.
 * List clicks toggle selection, open a file or enter a folder, while breadcrumb clicks and
 * onKeyDown move back up. mCheckedFileNameList is kept in step with each FileInfo's Selected flag,
 * which the adapter reads to draw checkboxes.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.AutoFilter;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the progress listener of its own FileOperationHelper, which reports back through
 * onFinish and onFileChanged.
 */
public class FileViewInteractionHub implements FileOperationHelper.IOperationProgressListener {
	private static final String LOG_TAG = "FileViewInteractionHub";
	private Context mContext;
	private FileSortHelper mFileSortHelper;
	private FileOperationHelper mFileOperationHelper;

	// variables for copy and paste
	private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();

	/**
	 * Returns the live list, not a copy, so callers that change it change the hub's selection.
	 */
	public ArrayList<FileInfo> getSelectedFileList() {
		return mCheckedFileNameList;
	}
	/**
	 * Null until setMode is called; onListItemClick only checks it to stop files from opening in
	 * Pick mode.
	 */
	private Mode mCurrentMode;

	public enum Mode {
		View, Pick
	};

	/**
	 * -1 means no long-pressed item, and addContextMenuSelectedItem then adds nothing.
	 */
	private int mListViewContextMenuSelectedItem = -1;

	/**
	 * onFinish dismisses and refreshes only while this is non-null.
	 */
	private ProgressDialog progressDialog;
    /**
     * Breadcrumb row; each child's tag is the path it leads to, and the code casts child 1 of each
     * item to the separator ImageView.
     */
    private ViewGroup headerNavigation;
	private HorizontalScrollView mNavigationScrollview;
	/**
	 * Stop point for onKeyDown and fallback target when a breadcrumb has no tag.
	 */
	private String mRoot;
	private String mCurrentPath;

	public FileSortHelper getSortHelper() {
		return mFileSortHelper;
	}

	public void sortCurrentList() {
		mFileViewListener.sortCurrentList(mFileSortHelper);
	}
	
	
	/**
	 * Adds the long-pressed item only when nothing is already selected, so an existing
	 * multi-selection is used as it stands.
	 */
	public void addContextMenuSelectedItem() {
		if (mCheckedFileNameList.size() == 0) {
			if (mListViewContextMenuSelectedItem != -1) {
				FileInfo f = mFileViewListener
						.getItem(mListViewContextMenuSelectedItem);
				if (f != null) {
					mCheckedFileNameList.add(f);
				}
			}
		}
	}

	public boolean canPaste() {
		return mFileOperationHelper.canPaste();
	}

	/**
	 * Refreshes only after a dialog was showing, so a second onFinish call does nothing.
	 */
	public void onFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			this.refreshFileList();
		}
	}

	public FileInfo getItem(int pos) {
		return mFileViewListener.getItem(pos);
	}

	public boolean isInSelection() {
		return mCheckedFileNameList.size() > 0;
	}
	/**
	 * True while the helper is in a move or still holds something to paste.
	 */
	public boolean isMoveState(){
		return mFileOperationHelper.isMoveState()||mFileOperationHelper.canPaste();
	}
    /**
     * mFileViewListener must be assigned before setup, because setup fetches every view through
     * it; sorting starts by name.
     */
    public FileViewInteractionHub(LocalIFileInteractionListener f , Context context) {
        assert (f != null);
        mFileViewListener = f;
        setup();
        mFileOperationHelper = new FileOperationHelper(this);
        mFileSortHelper = new FileSortHelper(FileSortHelper.SortMethod.name);
        this.mContext = context;
    }
    
	private void setup() {
		setupNaivgationBar();
		setupFileListView();
	}

	/**
	 * Empties the bar so that createFirstNavigation or createHeaderNavigation can rebuild it from
	 * scratch.
	 */
	private void setupNaivgationBar() {
        headerNavigation = (ViewGroup) mFileViewListener.getViewById(R.id.dir_navigation);
        headerNavigation.removeAllViews();
        mNavigationScrollview = (HorizontalScrollView) mFileViewListener.getViewById(R.id.dir_navigation_scrollview);
	}

	/**
	 * Returns v's index, or the child count when v is not in the bar; the click handlers treat
	 * that value as "ignore".
	 */
	private int navigationIsCurrentClicker(View v){
        int iCount = headerNavigation.getChildCount();
        int i = 0;
        for(; i < iCount; i++){
        	View currentView = headerNavigation.getChildAt(i);
        	if(currentView.equals(v)){
        		break;
        	}
        }
        return i;
	}
	/**
	 * Collects the views first, because removing inside the index loop would shift the indices and
	 * shrink the count; with 4 children and index 1, children 2 and 3 are removed.
	 */
	private void navaigationDeleteAfterCurrent(int index){
		List<View> viewItems = new ArrayList<View>();
        for(int i = index+1; i<headerNavigation.getChildCount();i++){
        	viewItems.add(headerNavigation.getChildAt(i));
        }
        Iterator<View> iterator = viewItems.iterator();
        while(iterator.hasNext()){
        	View view = iterator.next();
        	headerNavigation.removeView(view);
        }
	        
	}
	private void removeAllNavigationItem(){
		headerNavigation.removeAllViews();
	}
	/**
	 * Chooses between the two sets of separator images for the root item.
	 */
	private boolean haveMoreSDCard = false;
	/**
	 * Resets the bar to one root item labelled name and points mRoot and mCurrentPath at rootPath.
	 */
	public void createFirstNavigation(String name , String rootPath){
	 	removeAllNavigationItem();
        View headerBtn  = LayoutInflater.from(mContext).inflate(R.layout.router_dir_navigation_layout, null);
	 	headerBtn.setTag(rootPath);
	 	mRoot = rootPath;
		mCurrentPath = rootPath;
	 	final ImageView img = (ImageView) headerBtn.findViewById(R.id.header_img);
	 	headerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the root drops every later item, restores the root separator image
				// and reloads at the root.
				int index = navigationIsCurrentClicker(v);
                if(index!=headerNavigation.getChildCount()){
                    navaigationDeleteAfterCurrent(index);
					if(haveMoreSDCard){
						img.setImageResource(R.drawable.file_splite3);
					}else{
						img.setImageResource(R.drawable.file_splite0);
					}
                    String path = (String) v.getTag();
					if(path == null){
						mCurrentPath = mRoot;
					}else{
						mCurrentPath = path ;
					}
                    refreshFileList();
                }
			}
	 		
	 	});
	 	TextView pathText = (TextView) headerBtn.findViewById(R.id.file_header_txt);
		pathText.setPadding(20,0,20,0);
	 	pathText.setText(name);
	 	if(haveMoreSDCard){
	 		img.setImageResource(R.drawable.file_splite3);
			pathText.setBackgroundResource(R.color.white);
		}else{
			img.setImageResource(R.drawable.file_splite0);
			pathText.setBackgroundResource(R.color.file_navigation_root);
		}
	 	headerNavigation.addView(headerBtn);
		// Reloads directly instead of through refreshFileList, so the selection is not cleared and
		// no extra breadcrumb is added.
		mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper,true);
	}
	/**
	 * Appends one item labelled with the last path segment, and first switches the old last item's
	 * separator to the "has next" image (file_splite1 or file_splite2 for the root, file_splite2
	 * otherwise).
	 */
	private void doCreateNavaigationItem(String currentPath){
        View headerBtn  = LayoutInflater.from(mContext).inflate(R.layout.router_dir_navigation_layout, null);
        headerBtn.setTag(currentPath);
        headerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = navigationIsCurrentClicker(v);
                if(index!=headerNavigation.getChildCount()){
                    navaigationDeleteAfterCurrent(index);
                    // After truncation the clicked item is last, so its separator is set back to
                    // the "end" image.
                    ViewGroup lastPointView = (ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount()-1);
                    ((ImageView)lastPointView.getChildAt(1)).setImageResource(R.drawable.file_splite3);
                    String path = (String)v.getTag();
                    if(path == null){
                        mCurrentPath = mRoot;
                    }else{
                        mCurrentPath = path ;
                    }
                    refreshFileList();
                }
			}
        });
        TextView pathText = (TextView) headerBtn.findViewById(R.id.file_header_txt);
        // For example "/sdcard/DCIM" gives "DCIM", and "/" gives an empty label.
        String path = currentPath.substring(currentPath.lastIndexOf("/") + 1);
		if(headerNavigation.getChildCount() == 1){
			if(haveMoreSDCard){
				((ImageView)(((ViewGroup)headerNavigation.getChildAt(0)).getChildAt(1))).setImageResource(R.drawable.file_splite2);
			}else {
				((ImageView)(((ViewGroup)headerNavigation.getChildAt(0)).getChildAt(1))).setImageResource(R.drawable.file_splite1);
			}
		}
		if(headerNavigation.getChildCount() >= 2){
			((ImageView)((ViewGroup)headerNavigation.getChildAt(headerNavigation.getChildCount()-1)).getChildAt(1)).setImageResource(R.drawable.file_splite2);
		}
        pathText.setText(path);
        headerNavigation.addView(headerBtn);

        // 在布局完成后滚动到最右侧，显示最新的导航项
        mNavigationScrollview.post(new Runnable() {
            @Override
            public void run() {
                mNavigationScrollview.fullScroll(View.FOCUS_RIGHT);
                mNavigationScrollview.invalidate();
            }
        });
	}
	/**
	 * Lists the path and each ancestor, deepest first, ending with the separator; "/a/b/c" gives
	 * ["/a/b/c", "/a/b", "/a", "/"]. A path without a separator gives [path, "/"].
	 */
	private List<String> getPathList(String path){
		List<String> pathList = new ArrayList<String>();
		int pos = path.lastIndexOf(java.io.File.separator);
		while(pos != -1
				&& pos != 0)
		{
			pathList.add(path);
			path = path.substring(0, pos);
			pos = path.lastIndexOf(java.io.File.separator);
		}
		pathList.add(path);
		pathList.add(java.io.File.separator);
		return pathList;
	}
	

	
	
	/**
	 * Skips work when the last item already shows currentPath, so repeated refreshes add no
	 * duplicate items.
	 */
	private void createHeaderNavigation(String currentPath) {
        if(headerNavigation.getChildCount() > 0){
            View view = headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
            String viewTag = (String)view.getTag();
            if(currentPath.equals(viewTag)){
                return;
            }
        }
		// An empty bar is rebuilt as the whole chain from the root; otherwise only one item is
		// appended, so the new path is expected to be one level below the last item.
		if(headerNavigation.getChildCount() == 0 && !currentPath.equals(java.io.File.separator))
		{
			List<String> pathList = getPathList(currentPath);
			// Iterates backwards so items are added root first.
			for(int i = pathList.size()-1 ; i >= 0 ; i--){
				String path = pathList.get(i);
				doCreateNavaigationItem(path);
			}
		}
		else
		{
			doCreateNavaigationItem(currentPath);
		}

	}

	/**
	 * The only source of views, items and reloads for this hub.
	 */
	LocalIFileInteractionListener mFileViewListener;

	/**
	 * 监听选择/取消动作，切换画面的全选标记。
	 */
	public void onOperationSelectAllOrCancel() {
		if (!isSelectedAll()) {
			onOperationSelectAll();
		} else {
			clearSelection();
		}
	}
	
	/**
	 * 执行全选操作。
	 */
	public void onOperationSelectAll() {
		// Clears first so that no file is listed twice, and sets Selected on each file so the
		// adapter draws it as checked.
		mCheckedFileNameList.clear();
		for (FileInfo f : mFileViewListener.getAllFiles()) {
			f.Selected = true;
			mCheckedFileNameList.add(f);
		}
		mFileViewListener.onDataChanged();
	}

	public void onOperationSearch() {
	}

	/**
	 * 监听排序方式切换事件。
	 */
	public void onSortChanged(FileSortHelper.SortMethod s) {
		// Sorts again only when the method really changes.
		if (mFileSortHelper.getSortMethod() != s) {
			mFileSortHelper.setSortMethog(s);
			sortCurrentList();
		}
	}

	public void clearNavigationItem(){
        headerNavigation.removeAllViews();
	}
	/**
	 * 当重新载入文件夹、文件变化的时候，刷新当前文件夹列表视图。
	 */
	public void refreshFileList() {
		clearSelection();
		updateNavigationPane();
		mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper,true);
	}

	/**
	 * 根据当前路径刷新导航栏。
	 */
	private void updateNavigationPane() {
        createHeaderNavigation(mCurrentPath);
	}

	/** 通知多媒体数据库更新 */
	private void notifyFileSystemChanged(String path) {
		if (path == null) {
			return;
		}
		File f = new File(path);
		final Intent intent;
		if (f.isDirectory()) {
			intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setClassName("com.android.providers.media",
					"com.android.providers.media.MediaScannerReceiver");
			intent.setData(Uri.fromFile(f));
			Log.v(LOG_TAG, "directory changed, send broadcast:" + intent.toString());
		} else {
			intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(path)));
			Log.v(LOG_TAG, "file changed, send broadcast:" + intent.toString());
		}
		mContext.sendBroadcast(intent);
	}

	/** 设置文件列表的点击监听 */
	private void setupFileListView() {
		mFileListView = (ListView) this.mFileViewListener
				.getViewById(R.id.disc_file_list);
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent,view,position,id);
            }
        });
	}

	/** 判断文件是否被选中 */
	public boolean isFileSelected(String filePath) {
		return mFileOperationHelper.isFileSelected(filePath);
	}

	/** 设置当前模式 */
	public void setMode(Mode m) {
		mCurrentMode = m;
	}

	public Mode getMode() {
		return mCurrentMode;
	}

	// File list view's item click listener
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo lFileInfo = mFileViewListener.getItem(position);
		if (lFileInfo == null) {
			Log.e(LOG_TAG, "file does not exist on position:" + position);
			return;
		}

		if (isInSelection()) {
			boolean selected = lFileInfo.Selected;
			ImageView checkbox = (ImageView)view.findViewById(R.id.file_checkbox);
			if (selected) {
				mCheckedFileNameList.remove(lFileInfo);
				checkbox.setImageResource(R.drawable.l_file_check_off);
			} else {
				mCheckedFileNameList.add(lFileInfo);
				checkbox.setImageResource(R.drawable.l_file_check_on);
			}
			lFileInfo.Selected = !selected;
			mFileViewListener.onCheck();
			FileTool.updateActionModeTitle(mContext,mCheckedFileNameList.size());
		} else if (!lFileInfo.IsDir) {
			if (mCurrentMode != Mode.Pick) {
				viewFile(lFileInfo);
			}
		} else {
			// 通过文件路径取得文件目录，判断是否需要重置NavigationItem
			String parentPath = FileTool.getPathFromFilepath(lFileInfo.filePath);
			// A folder whose parent is not mCurrentPath clears the bar so createHeaderNavigation
			// rebuilds the full chain; otherwise the name is appended, so "/sdcard" plus "DCIM"
			// gives "/sdcard/DCIM".
			if(!parentPath.equals(mCurrentPath)){
				removeAllNavigationItem();
				mCurrentPath = lFileInfo.filePath;
			}else{
				mCurrentPath = getAbsoluteName(mCurrentPath, lFileInfo.fileName);
			}
			refreshFileList();
		}
	}

	/**
	 * When no app can open the file, the error is only logged.
	 */
	private void viewFile(FileInfo lFileInfo) {
		try {
            IntentBuilder.viewFile(mContext,lFileInfo.filePath);
		} catch (ActivityNotFoundException e) {
			Log.e(LOG_TAG, "fail to view file: " + e.toString());
		}
	}
	
	public void setRootPath(String path){
		mRoot = path;
	}
	public String getRootPath(){
		return mRoot;
	}
	public String getCurrentPath(){
		return mCurrentPath;
	}
	public void setCurrentPath(String path){
		mCurrentPath = path;
	}
	// 拼成绝对路径
	private String getAbsoluteName(String path, String name) {
		if (path.equals("/")) {
			return path + name;
		} else {
			return path + java.io.File.separator + name;
		}

	}

	/**
	 * 
	 * @param f
	 * @return 表示是否需要，更新界面
	 */
	public boolean onCheckItem(FileInfo f, View v) {
		if (isSelectingFiles() && f.IsDir) {
			return false;
		}

		if (f.Selected) {
			mCheckedFileNameList.add(f);
		} else {
			mCheckedFileNameList.remove(f);
		}
		mFileViewListener.onCheck();
		return true;
	}
	
	private boolean isSelectingFiles() {
		return mSelectFilesCallback != null;
	}


	/**
	 * 返回当前模式是否是全选。
	 */
	public boolean isSelectedAll() {
		return mFileViewListener.getItemCount() != 0
				&& mCheckedFileNameList.size() == mFileViewListener
						.getItemCount();
	}

	public boolean isSelected() {
		return mCheckedFileNameList.size() != 0;
	}

	/**
	 * 清空选中列表。
	 */
	public void clearSelection() {
		if (mCheckedFileNameList.size() > 0) {
			for (FileInfo f : mCheckedFileNameList) {
				if (f != null) {
					f.Selected = false;
				}
			}
			mCheckedFileNameList.clear();
			mFileViewListener.onDataChanged();
		}
	}


	@Override
	public void onFileChanged(String path) {
		notifyFileSystemChanged(path);
	}
	
	private FileViewActivity.SelectFilesCallback mSelectFilesCallback;
	private ListView mFileListView;

	/**
	 * A non-null callback makes isSelectingFiles true, so onCheckItem rejects folders from then
	 * on.
	 */
	public void startSelectFiles(FileViewActivity.SelectFilesCallback callback) {
		mSelectFilesCallback = callback;
	}





	/**
	 * Keeps selected files that exist and whose extension AutoFilter accepts as a picture; a null
	 * extension skips the file.
	 */
	public ArrayList<File> getSelectedPicture() {
        ArrayList<File> items = new ArrayList<>();
        for(FileInfo item : getSelectedFileList()){
			File  file = new File(item.filePath);
			String ext = AutoFilter.canAccept(file);
			if(ext !=null && file.exists()&& AutoFilter.acceptPicture(ext)){
				items.add(file);
			}
        }
		return  items;
	}

	public boolean isHaveMoreSDCard() {
		return haveMoreSDCard;
	}

	public void setHaveMoreSDCard(boolean haveMoreSDCard) {
		this.haveMoreSDCard = haveMoreSDCard;
	}

	/**
	 * Returns false at the root so the caller can handle Back itself. Otherwise it strips the last
	 * segment ("/sdcard/DCIM" becomes "/sdcard"), drops the last breadcrumb, restores the new last
	 * item's "end" separator (root style if only the root is left) and reloads without clearing
	 * the selection.
	 */
	public boolean onKeyDown() {
		if (mCurrentPath.equals(mRoot)) {
			return  false;
		}else{
			mCurrentPath = mCurrentPath.substring(0,mCurrentPath.lastIndexOf("/"));
			headerNavigation.removeViewAt(headerNavigation.getChildCount()-1);

			if(headerNavigation.getChildCount() == 1){
				if(haveMoreSDCard){
					((ImageView)((ViewGroup)headerNavigation.getChildAt(headerNavigation.getChildCount()-1)).getChildAt(1)).setImageResource(R.drawable.file_splite3);
				}else{
					((ImageView)((ViewGroup)headerNavigation.getChildAt(headerNavigation.getChildCount()-1)).getChildAt(1)).setImageResource(R.drawable.file_splite0);
				}
			}else{
				((ImageView)((ViewGroup)headerNavigation.getChildAt(headerNavigation.getChildCount()-1)).getChildAt(1)).setImageResource(R.drawable.file_splite3);
			}
			mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper,true);
			return  true;
		}
	}
}

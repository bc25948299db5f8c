/*
 * Links a router file browser's views (a header bar of path levels, the file list and a move/copy
 * confirmation bar) to file requests sent through FileManager and the download services. A list
 * click either toggles the item in the shared selection list, opens or picks a file, or enters a
 * directory by extending mCurrentPath and asking the listener to reload. updateNavigationPane then
 * appends a header for the new path. Copy and move take two steps: the menu handler stages the
 * selection in copyFileNameList and shows the confirmation bar, and the confirm button sends one
 * request per file aimed at the directory shown at that moment. Accepted requests show a loading
 * view, and onFinish clears the selection and reloads the list. The back key and header clicks
 * trim the header bar and mCurrentPath together.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.MediaHelper;
import com.obbetia.intelligentrouter.common.StorageUtil;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.MoveORCopyParam;
import com.obbetia.intelligentrouter.entity.Path;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.imageloader.ImagePagerActivity;
import com.obbetia.intelligentrouter.service.DownloadService;
import com.obbetia.intelligentrouter.service.FileListGetService;
import com.obbetia.intelligentrouter.service.RemoteDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements the progress listener so that finished operations (onFinish) and changed paths
 * (onFileChanged) come back to this hub.
 */
@SuppressLint("NewApi")
public class RouterFileViewInteractionHub implements FileOperationHelper.IOperationProgressListener {
    private static final String LOG_TAG = "RouterFileViewInteractionHub";

    /**
     * Files the user has ticked. Each entry's Selected flag stays true while it is here, and
     * clearSelection resets the flags before emptying the list.
     */
    private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<>();
    /**
     * Files staged by copy or move, kept while the user browses to a destination. The list is
     * emptied after confirm or cancel.
     */
    private ArrayList<FileInfo> copyFileNameList = new ArrayList<>();
    private FileManager mFileManager;

    /**
     * Result of the last create, rename or delete request. It is written inside dialog callbacks,
     * so it may change after the method that showed the dialog has returned.
     */
    private boolean mIsSuccessOperation = false;
    /**
     * Set by the menu handler just before staging. At confirm time it decides whether the staged
     * files are moved or copied.
     */
    private boolean isMove = false;

    /**
     * Passed to every FileManager request.
     */
    private Handler mHandler;

    //Root path
    private String mRoot;

    //Currently shown directory
    private String mCurrentPath;
    /**
     * In Pick mode a clicked file goes to the listener's onPick; in any other mode it is opened.
     */
    private Mode mCurrentMode;
    /**
     * Write flag of the directory last entered from the list, forwarded on each refresh.
     */
    private boolean mFileWrite;
    /**
     * Position of the item whose context menu is open; -1 means no item. Rename and favorite check
     * it.
     */
    private int mListViewContextMenuSelectedItem;
    /**
     * While visible, staged files are waiting for a destination, and checkboxes are hidden.
     */
    private View mConfirmOperationBar;
    private FileSortHelper mFileSortHelper;
    private IFileInteractionListener mFileViewListener;

    /**
     * Holds one child per path level, each tagged with its full path. Child 1 of each header is
     * its separator image, which later code swaps.
     */
    private ViewGroup headerNavigation;
    private HorizontalScrollView mNavigationScrollview;
    /**
     * Header last clicked; headerNavigationClick removes every header after it.
     */
    private View currentClickHeaderView;
    /**
     * Set by a click on a non-root header, so the next updateNavigationPane trims the bar before
     * adding a header for the path.
     */
    private boolean isClickRefresh = false;

    private ListView mFileListView;

    private Context mContext;

    /**
     * Shared by both buttons of the confirmation bar. Cancel also drops the staged files.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_moving_confirm:// 确认
                    onOperationButtonConfirm();
                    break;
                case R.id.button_moving_cancel:// 取消
                    onOperationButtonCancel();
                    copyFileNameList.clear();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * setup looks views up through the listener, so its layout must already hold the navigation
     * bar, the list and the operation bar when the hub is built.
     */
    public RouterFileViewInteractionHub(IFileInteractionListener fileViewListener,
                                        Handler handler, FileSortHelper mSortHelper) {
        super();
        // The assert is checked only when assertions are enabled.
        assert (fileViewListener != null);
        mFileViewListener = fileViewListener;
        mHandler = handler;
        mFileManager = new FileManager();
        setup();
        mFileSortHelper = mSortHelper;
        mContext = mFileViewListener.getContext();
    }


    /**
     * Switching partition discards every header so that the bar is rebuilt from the new
     * partition's paths.
     */
    public void setPartion(String partion) {
        mFileViewListener.setPartion(partion);
        headerNavigation.removeAllViews();
    }

    public void sortCurrentList() {
        mFileViewListener.sortCurrentList(mFileSortHelper);
    }

    /**
     * No new ticks can be made while a paste is pending.
     */
    public boolean canShowCheckBox() {
        return mConfirmOperationBar.getVisibility() != View.VISIBLE;
    }

    private void showConfirmOperationBar(boolean show) {
        mConfirmOperationBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * When nothing is ticked, the item whose context menu opened becomes the selection, so menu
     * operations still have a target.
     */
    public void addContextMenuSelectedItem() {
        if (mCheckedFileNameList.size() == 0) {
            if (mListViewContextMenuSelectedItem != -1) {
                FileInfo fileInfo = mFileViewListener.getItem(mListViewContextMenuSelectedItem);
                if (fileInfo != null) {
                    mCheckedFileNameList.add(fileInfo);
                }
            }
        }
    }

    public ArrayList<FileInfo> getSelectedFileList() {
        return mCheckedFileNameList;
    }

    /**
     * Runs when a file operation ends. refreshFileList also calls clearSelection; that second call
     * finds the list empty and does nothing.
     */
    @Override
    public void onFinish() {
        clearSelection();
        refreshFileList();
    }

    public FileInfo getItem(int pos) {
        return mFileViewListener.getItem(pos);
    }

    public boolean isInSelection() {
        return mCheckedFileNameList.size() > 0;
    }

    /**
     * Called from the constructor, before mFileSortHelper and mContext are set. The steps it runs
     * only use the listener.
     */
    public void setup() {
        setupNaivgationBar();
        setupFileListView();
        setupOperationPane();
    }

    private void setupNaivgationBar() {
        headerNavigation = (ViewGroup) mFileViewListener.getViewById(R.id.dir_navigation);
        headerNavigation.removeAllViews();
        mNavigationScrollview = (HorizontalScrollView) mFileViewListener.getViewById(R.id.dir_navigation_scrollview);
    }

    /**
     * Appends a header for the given path to the navigation bar
     */
    public void createHeaderNavigation(final String currentPath) {
        //Skip if the last header already shows this path
        if ((headerNavigation.getChildCount() > 0)) {
            // The last header's tag is compared with the path so that repeated refreshes of one
            // directory do not stack duplicate headers.
            View view = headerNavigation.getChildAt((headerNavigation.getChildCount() - 1));
            String viewTag = (String) view.getTag();
            if (currentPath.equals(viewTag)) {
                return;
            }
        }
        // Inflated without a parent; the separator image sits at child index 1 of this layout.
        View headerBtn = LayoutInflater.from(mContext).inflate(
                R.layout.router_dir_navigation_layout, null);
        final TextView pathText = (TextView) headerBtn.findViewById(R.id.file_header_txt);
        ImageView img = (ImageView) headerBtn.findViewById(R.id.header_img);
        headerBtn.setTag(currentPath);
        headerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so that headerNavigationClick can cut the headers after this one,
                // either right away for the root or later in updateNavigationPane.
                currentClickHeaderView = v;
                String path = (String) v.getTag();
                if (path == null) {
                    mCurrentPath = mRoot;
                } else {
                    mCurrentPath = path;
                }
                // The root header returns to the partition list instead of listing a directory.
                if (path.equals(mRoot)) {
                    headerNavigationClick();
                    mFileViewListener.onRefreshPartionList();
                    clearSelection();
                } else {
                    // Trimming is left to updateNavigationPane, which runs after the reload.
                    isClickRefresh = true;
                    refreshFileList();
                }

            }
        });
        // Label: the whole path if it ends with a separator, otherwise its last segment
        String path = "";
        // The label comes from mCurrentPath, not from the parameter. A path ending in the
        // separator is shown whole, for example "/" stays "/". Otherwise only the last segment is
        // shown, for example "/sda1/photos" gives "photos".
        if (mCurrentPath.endsWith(File.separator)) {
            path = mCurrentPath;
        } else {
            path = mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1);
        }
        // The root header gets extra padding and the root colour.
        if (path.equals("/")) {
            pathText.setPadding(28, 0, 28, 0);
            pathText.setBackgroundColor(mContext.getResources().getColor(R.color.file_navigation_root));

        }
        // A lone header keeps separator 0. Once a second header arrives, the first switches to
        // separator 1, and with two or more headers present the previous last one gets separator
        // 2. For example, adding a third header leaves headers 1 and 2 with separators 1 and 2,
        // while the new one keeps its layout default.
        if (headerNavigation.getChildCount() == 0) {
            img.setImageResource(R.drawable.file_splite0);
        } else {
            ((ImageView) ((ViewGroup) headerNavigation.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.file_splite1);
        }
        if (headerNavigation.getChildCount() >= 2) {
            ((ImageView) ((ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1)).setImageResource(R.drawable.file_splite2);
        }
        pathText.setText(path);
        headerNavigation.addView(headerBtn);
        // Posted so the scroll runs after layout has measured the new child, keeping the newest
        // header in view.
        mNavigationScrollview.post(new Runnable() {
            public void run() {
                mNavigationScrollview.fullScroll(View.FOCUS_RIGHT);
                mNavigationScrollview.invalidate();
            }
        });

    }

    /**
     * Finds the clicked header and removes every header after it. Views are collected before
     * removal so that indexes do not shift during the scan. The remaining last header gets
     * separator 0 if it is alone, otherwise separator 3.
     */
    public void headerNavigationClick() {
        if (null != currentClickHeaderView) {
            int iCount = headerNavigation.getChildCount();
            for (int i = 0; i < iCount; i++) {
                View currentView = headerNavigation.getChildAt(i);
                if (currentView == currentClickHeaderView) {
                    List<View> viewItems = new ArrayList<View>();
                    for (int j = (i + 1); j < iCount; j++) {
                        viewItems.add(headerNavigation.getChildAt(j));
                    }
                    for (View view : viewItems) {
                        headerNavigation.removeView(view);
                    }
                    break;
                }
            }
            //Set the image of the last item
            if (headerNavigation.getChildCount() == 1) {
                ((ImageView) ((ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1)).setImageResource(R.drawable.file_splite0);
            } else {
                ((ImageView) ((ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1)).setImageResource(R.drawable.file_splite3);
            }
        }
    }

    private void setupOperationPane() {
        mConfirmOperationBar = mFileViewListener.getViewById(R.id.moving_operation_bar);
        setupClick(mConfirmOperationBar, R.id.button_moving_confirm);
        setupClick(mConfirmOperationBar, R.id.button_moving_cancel);
    }

    private void setupClick(View v, int id) {
        // With a parent view the button is looked up inside that view; otherwise it is looked up
        // through the listener.
        View button = (v != null) ? v.findViewById(id) : mFileViewListener.getViewById(id);
        if (button != null) {
            button.setOnClickListener(buttonClick);
        }
    }

    private void onOperationReferesh() {
        refreshFileList();
    }

    /**
     * Uses the context-menu item's path when an item is set and found, otherwise the current
     * directory, and passes the result to the path overload.
     */
    private void onOperationFavorite() {
        String path = mCurrentPath;
        if (mListViewContextMenuSelectedItem != -1) {
            FileInfo fileInfo = mFileViewListener.getItem(mListViewContextMenuSelectedItem);
            if (fileInfo != null) {
                path = fileInfo.filePath;
            }
        }
        onOperationFavorite(path);
    }

    /**
     * A failure to start the settings screen is only logged.
     */
    private void onOperationSetting() {
        Intent intent = new Intent(mContext, FileExplorerPreferenceActivity.class);
        if (intent != null) {
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "fail to start setting: " + e.toString());
            }
        }
    }

    private void onOperationFavorite(String path) {
    }

    /**
     * Toggles between ticking every listed file and clearing all ticks.
     */
    public void onOperationSelectAllOrCancel() {
        if (!isSelectedAll()) {
            onOperationSelectAll();
        } else {
            clearSelection();
        }
    }

    /**
     * Rebuilds the selection from every listed file, marks each one Selected, then redraws the
     * list.
     */
    public void onOperationSelectAll() {
        mCheckedFileNameList.clear();
        for (FileInfo f : mFileViewListener.getAllFiles()) {
            f.Selected = true;
            mCheckedFileNameList.add(f);
        }
        mFileViewListener.onDataChanged();
    }

    public void onOperationCreateFolder() {
        TextInputDialog dialog = new TextInputDialog(mContext, mContext.getString(R.string.operation_create_folder), mContext.getString(R.string.operation_create_folder_message), null,
                new TextInputDialog.OnFinishListener() {
                    @Override
                    public boolean onFinish(String text) {
                        // The callback's return value reports whether the folder request was
                        // accepted; it is also kept in mIsSuccessOperation.
                        mIsSuccessOperation = doCreateFolder(text);
                        return mIsSuccessOperation;
                    }
                });
        dialog.create().show();
        dialog.setFileCreateEditText(R.string.tips_folder);
    }

    private boolean doCreateFolder(String text) {
        boolean RetBool = false;
        String newFolder = inputSpaceLimit(text);
        // An empty name after trimming shows a centred toast and sends no request.
        if (TextUtils.isEmpty(newFolder)) {
            Toast toast = Toast.makeText(mContext, R.string.tips_input_folder_name, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return RetBool;
        } else {
            // After inputSpaceLimit removes one space from each end, one more trailing space is
            // removed here. Example: "  a  " becomes " a " and then " a".
            if (newFolder.endsWith(" ") && newFolder.length() > 0) {//Folder Suffixe
                newFolder = newFolder.substring(0, newFolder.length() - 1);
            }
            // The new folder's path is the current directory, "/" and the name. Example: /sda1 and
            // docs give /sda1/docs.
            final String sourcePath = mCurrentPath + "/" + newFolder;
            // When the request is accepted, a loading view is shown until onFinish; when it is
            // refused, a warning dialog appears.
            mIsSuccessOperation = mFileManager.Mkdir(mHandler, sourcePath);
            if (!mIsSuccessOperation) {//Show the creation of folder failed
                new CustomDialog.Builder(mContext)
                        .setTitle(R.string.tips_warm_prompt)
                        .setMessage(R.string.fail_to_create_folder)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else {
                mFileViewListener.startLoadingView(R.string.loading_txt_create);
            }
            RetBool = mIsSuccessOperation;
        }
        return RetBool;
    }

    public void onOperationSearch() {

    }

    /**
     * Re-sorts only when the method actually changes.
     */
    public void onSortChanged(FileSortHelper.SortMethod s) {
        if (mFileSortHelper.getSortMethod() != s) {
            mFileSortHelper.setSortMethog(s);
            sortCurrentList();
        }
    }

    public boolean onOperationCopyORMove(ArrayList<FileInfo> files) {
        // Stages the current selection, clears the ticks and shows the confirmation bar so the
        // user can browse to a destination. This method returns false in every case.
        if (canOperate()) {
            copyFileNameList.addAll(getSelectedFileList());
            clearSelection();
            showConfirmOperationBar(true);
        }
        return false;
    }

    public boolean onOperationCopyORMove() {
        return onOperationCopyORMove(getSelectedFileList());
    }

    public void onOperationButtonConfirm() {
        // A paste at "/" is refused with a toast. The staged files and the bar stay in place.
        if (mCurrentPath.equals("/")) {
            Toast.makeText(mContext, R.string.tips_not_allowe_to_paste_at_root, Toast.LENGTH_SHORT).show();
            return;
        }
        List<FileInfo> fileList = copyFileNameList;
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        // One request per staged file, each targeting the directory shown now.
        List<MoveORCopyParam> fileNameList = new ArrayList<MoveORCopyParam>();
        for (FileInfo fileInfo : fileList) {
            MoveORCopyParam param = new MoveORCopyParam();
            param.setFrom(fileInfo.filePath);
            param.setTo(mCurrentPath);
            fileNameList.add(param);
        }
        boolean isSuccess = false;
        boolean forbidOperate = false;

        // Forbid pasting into the source itself or into one of its subdirectories
        if (fileNameList != null && fileNameList.size() > 0) {
            for (MoveORCopyParam checkParam : fileNameList) {
                String toPath = checkParam.getTo() + File.separator;
                String fromPath = checkParam.getFrom() + File.separator;
                if (toPath.equals(fromPath)) {
                    forbidOperate = true;
                } else if (toPath.length() >= fromPath.length()) {
                    String parentPath = toPath.substring(0, fromPath.length());
                    if (fromPath.equals(parentPath)) {
                        forbidOperate = true;
                    }
                }
            }
        }

        int msg;
        if (isMove) {
            if (forbidOperate) {
                Toast.makeText(mContext, R.string.tips_not_allowe_to_move, Toast.LENGTH_LONG).show();
            } else {
                isSuccess = mFileManager.Move(mHandler, fileNameList);
            }
            msg = R.string.operation_moving;
        } else {
            if (forbidOperate) {
                Toast.makeText(mContext, R.string.tips_not_allowe_to_copy, Toast.LENGTH_LONG).show();
            } else {
                isSuccess = mFileManager.Copy(mHandler, fileNameList);
            }
            msg = R.string.loading_txt_coping;
        }

        // When forbidden, only the earlier toast appears. Otherwise an accepted request shows a
        // loading view until onFinish, and a refused one shows a network error toast.
        if (!forbidOperate) {
            if (isSuccess) {//show loading view
                mFileViewListener.startLoadingView(msg);
            } else {
                Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
            }
        }
        // Past the checks above, the bar is hidden and the staging is emptied whether or not a
        // request was sent, so a forbidden paste must be staged again.
        showConfirmOperationBar(false);
        copyFileNameList.clear();
    }

    public void refreshFileList() {
        // Ticks are dropped before the listener reloads mCurrentPath with the current sort and
        // write flag.
        clearSelection();
        mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper, mFileWrite);
    }

    /**
     * After a header-click refresh, trims the headers past the clicked one, then appends a header
     * for mCurrentPath unless it is already last.
     */
    public void updateNavigationPane() {
        if (isClickRefresh) {
            headerNavigationClick();
        }
        createHeaderNavigation(mCurrentPath);
        isClickRefresh = false;
    }

    public boolean canOperate() {
        // Needs at least one ticked file; otherwise it shows a toast and returns false.
        if (getSelectedFileList() != null && getSelectedFileList().size() != 0) {
            return true;
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.fail_to_no_select), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean onOperationRename() {
        boolean RetBool = false;
        // Needs a context-menu item and a selection, and renames the first selected file. The
        // ticks are cleared before the dialog opens, and f keeps the target.
        if (mListViewContextMenuSelectedItem != -1 && canOperate()) {
            final FileInfo f = getSelectedFileList().get(0);
            clearSelection();

            final String title = mContext.getString(R.string.operation_rename_message);
            final String message = mContext.getString(R.string.operation_rename_message);
            TextInputDialog dialog = new TextInputDialog(mContext, title, message, f.fileName, new TextInputDialog.OnFinishListener() {
                @Override
                public boolean onFinish(String text) {
                    return doRename(f, text);
                }
            });
            dialog.create().show();
            if (f.IsDir) {
                dialog.setFileCreateEditText(R.string.tips_folder);
            } else {
                dialog.setFileCreateEditText(R.string.tips_file);
            }
            // Reads mIsSuccessOperation right after showing the dialog, before doRename has run
            // for this file.
            RetBool = mIsSuccessOperation;
        }
        return RetBool;
    }

    /**
     * Removes one trailing and one leading space from the name
     */
    public String inputSpaceLimit(String newFileName) {
        // Removes at most one space from each end. Example: " a " becomes "a", and "  a" becomes "
        // a". The input must not be null.
        if (newFileName.endsWith(" ") && newFileName.length() > 0) {//Folder suffix
            newFileName = newFileName.substring(0, newFileName.length() - 1);
        }
        if (newFileName.startsWith(" ") && newFileName.length() > 0) {//Folder prefix
            newFileName = newFileName.substring(1, newFileName.length());
        }
        return newFileName;
    }

    /**
     * Trims the name and renames within the current directory. If the new path equals the old one,
     * for example /sda1/a.txt renamed to a.txt in /sda1, it returns true without sending a
     * request. An accepted request shows a loading view; a refused one shows a network error
     * toast.
     */
    private boolean doRename(FileInfo f, String text) {
        boolean RetBool = false;
        text = inputSpaceLimit(text);
        if (TextUtils.isEmpty(text)) {
            Toast toast = Toast.makeText(mContext, R.string.tips_rename_is_null, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return RetBool;
        } else {
            final String sourcePath = f.filePath;
            final String destPath = mCurrentPath + File.separator + text;
            if (sourcePath.equals(destPath)) {
                RetBool = true;
                return RetBool;
            } else {
                mIsSuccessOperation = mFileManager.Rename(mHandler, sourcePath, destPath);
                if (mIsSuccessOperation) {
                    mFileViewListener.startLoadingView(R.string.loading_txt_rename);
                } else {
                    Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                }
                RetBool = mIsSuccessOperation;
            }
        }
        return RetBool;
    }

    /**
     * A null path is ignored. A directory is scanned through the media provider receiver; a file
     * is scanned alone.
     */
    private void notifyFileSystemChanged(String path) {
        if (path == null) {
            return;
        }
        File f = new File(path);
        final Intent intent;
        if (f.isDirectory()) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // For directories, the broadcast is aimed at the media provider's scanner receiver by
            // class name; files use the plain scan action.
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(f));
            Log.v(LOG_TAG, "directory changed, send broadcast:" + intent.toString());
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            Log.v(LOG_TAG, "file changed, send broadcast:" + intent.toString());
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Splits the selection into files and directories and sums the sizes of both for the
     * free-space check. Directories go to FileListGetService.downloadDir. Files get a task id and
     * go to the local or the remote download service, depending on DataCache's remote flag.
     */
    public boolean onSaveToLocal() {
        if (canOperate()) {
            ArrayList<FileInfo> items = getSelectedFileList();
            ArrayList<FileInfo> fileItems = new ArrayList<FileInfo>();
            ArrayList<String> dirList = new ArrayList<String>();
            long downloadTotalSize = 0;
            for (FileInfo fileInfo : items) {
                downloadTotalSize += fileInfo.fileSize;
                if (!fileInfo.IsDir) {
                    fileItems.add(fileInfo);
                } else {
                    dirList.add(fileInfo.filePath);
                }
            }

            // If the total exceeds free space at the current storage path, the method stops before
            // anything is queued.
            if (downloadTotalSize > StorageUtil.getCurrentPathMemorySize()) {
                Toast.makeText(mContext, R.string.out_of_disk_space, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (fileItems.size() == 0 && dirList.size() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.fail_to_no_select_file), Toast.LENGTH_SHORT).show();
                return false;
            }

            boolean isRemote = DataCache.getInstance().isRemote();
            FileListGetService.getInstance().downloadDir(dirList);
            int rand;
            for (FileInfo fileInfo : fileItems) {
                // Math.random gives [0,1), so the id is in 100000..999999; for example, 0.5 gives
                // (4.5+1)*100000 = 550000. Ids are not checked against each other.
                rand = (int) ((Math.random() * 9 + 1) * 100000);
                fileInfo.task_id = String.valueOf(rand);
            }

            if (!isRemote) {
                DownloadService.getInstance().submitFileListTask(fileItems);
            } else {
                RemoteDownloadService.getInstance().submitFileListTask(fileItems);
            }
            clearSelection();
            mFileViewListener.startLoadImg(false);
            // Tells the user where downloads are saved, using the configured default download
            // path.
            String downDir = mContext.getString(R.string.tips_download_catalogue) +
                    DataCache.getInstance().getConfig().getDefaultDownloadPath();
            Toast.makeText(mContext, downDir, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public boolean onOperationDelete() {
        return doOperationDelete(getSelectedFileList());
    }

    /**
     * Deletes the file at one list position, whether or not it is ticked; a position with no item
     * returns false.
     */
    public boolean onOperationDelete(int position) {
        boolean RetBool = false;
        FileInfo file = mFileViewListener.getItem(position);
        if (file == null) {
            return RetBool;
        }
        ArrayList<FileInfo> selectedFileList = new ArrayList<FileInfo>();
        selectedFileList.add(file);
        RetBool = doOperationDelete(selectedFileList);
        return RetBool;
    }

    /**
     * Returns early only when the list is empty and canOperate fails, which shows a toast. On
     * confirm, the files are turned into Path entries and sent as one request. Both buttons clear
     * the selection. The method returns the false set at its start, because mIsSuccessOperation is
     * set only when the confirm button is pressed.
     */
    private boolean doOperationDelete(final ArrayList<FileInfo> selectedFileList) {
        mIsSuccessOperation = false;
        if (selectedFileList.isEmpty() && !canOperate()) {
            return mIsSuccessOperation;
        }
        Dialog dialog = new CustomDialog.Builder(mContext)
                .setTitle(R.string.delete)
                .setMessage(R.string.operation_delete_confirm_message)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                List<Path> fileNameList = new ArrayList<Path>();
                                for (FileInfo fileInfo : selectedFileList) {
                                    Path path = new Path();
                                    path.setPath(fileInfo.filePath);
                                    fileNameList.add(path);
                                }
                                mIsSuccessOperation = mFileManager.Delete(mHandler, fileNameList);
                                if (mIsSuccessOperation) {//show loading view
                                    mFileViewListener.startLoadingView(R.string.operation_deleting);
                                } else {
                                    Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
                                }
                                clearSelection();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                clearSelection();
                                dialog.dismiss();
                            }
                        })
                .create();
        dialog.show();
        return mIsSuccessOperation;
    }

    /**
     * With several files it builds a summary FileInfo. The path is the parent path of the last
     * file, and the date is the last file's date. Directories add their Count and files add 1. For
     * size, a non-positive running total is replaced by the next size, and otherwise non-negative
     * sizes are added. Example: sizes 0, 10 and 5 give 0, then 10, then 15.
     */
    public void onOperationInfo() {
        if (getSelectedFileList().size() == 0) {
            return;
        }
        FileInfo file = null;
        if (getSelectedFileList().size() > 1) {
            file = new FileInfo();
            for (FileInfo fileInfo : getSelectedFileList()) {
                file.filePath = FileTool.getPathFromFilepath(fileInfo.filePath);

                if (file.fileSize <= 0) {
                    file.fileSize = fileInfo.fileSize;
                } else if (fileInfo.fileSize >= 0) {
                    file.fileSize += fileInfo.fileSize;
                }

                file.ModifiedDate = fileInfo.ModifiedDate;
                file.Count += fileInfo.IsDir ? fileInfo.Count : 1;
                file.fileName = mContext.getString(R.string.operation_attribute);
            }
        } else {
            file = getSelectedFileList().get(0);
        }
        if (null != file) {
            InformationDialog informationDialog = new InformationDialog(mContext, file, mFileViewListener.getFileIconHelper());
            Dialog dialog = informationDialog.create();
            dialog.show();
            // The selection is cleared once the dialog is on screen.
            clearSelection();
        }
    }

    /**
     * Clears the ticks and hides the bar; the button handler also empties the staged files.
     */
    public void onOperationButtonCancel() {
        clearSelection();
        showConfirmOperationBar(false);
    }

    private void setupFileListView() {
        mFileListView = (ListView) mFileViewListener.getViewById(R.id.disc_file_list);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Maps menu ids to operations. Ids 18, 98 and 99 do nothing. isMove is set before staging so
     * that the later confirm knows which request to send. The result comes from copy, move, delete
     * and save only.
     */
    public boolean doMunuItemClick(int itemId) {
        boolean isSuccess = false;
        switch (itemId) {
            case 100:// new folder
                onOperationCreateFolder();
                break;
            case 18:
            case 98:
            case 99:

                break;
            case 1:// search
                onOperationSearch();
                break;
            case 104:// copy
                isMove = false;
                isSuccess = onOperationCopyORMove();
                break;
            case 106:// move
                isMove = true;
                isSuccess = onOperationCopyORMove();
                break;
            case 9:// Delete
                isSuccess = onOperationDelete();
                break;
            case 8:// rename
                onOperationRename();
                break;
            case 97:// Save to local
                isSuccess = onSaveToLocal();
                break;
            case 10:// Property
                onOperationInfo();
                break;
            case 11:// Sort by name
                onSortChanged(FileSortHelper.SortMethod.name);
                break;
            case 12:// Sort by size
                onSortChanged(FileSortHelper.SortMethod.size);
                break;
            case 13: // Sort by date
                onSortChanged(FileSortHelper.SortMethod.date);
                break;
            case 14: // Sort by type
                onSortChanged(FileSortHelper.SortMethod.type);
                break;
            case 101:// Favorite
                onOperationFavorite();
                break;
            case 15:// Refresh
                onOperationReferesh();
                break;
            case 16:// Select all or cancel selection
                onOperationSelectAllOrCancel();
                break;
            case 17:// Settings
                onOperationSetting();
                break;
        }
        return isSuccess;
    }

    public void setMode(Mode m) {
        mCurrentMode = m;
    }

    public Mode getMode() {
        return mCurrentMode;
    }

    /**
     * In selection mode a click toggles the item's tick and checkbox image, then updates the
     * action-mode title with the count. Otherwise a file is picked or opened, and a directory is
     * entered: its write flag is kept, its name is appended to mCurrentPath and the list is
     * reloaded.
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        FileInfo lFileInfo = mFileViewListener.getItem(position);

        if (lFileInfo == null) {
            Log.e(LOG_TAG, "file does not exist on position:" + position);
            return;
        }
        if (isInSelection()) {
            boolean selected = lFileInfo.Selected;
            ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
            if (selected) {
                mCheckedFileNameList.remove(lFileInfo);
                checkBox.setImageResource(R.drawable.l_file_check_off);
            } else {
                mCheckedFileNameList.add(lFileInfo);
                checkBox.setImageResource(R.drawable.l_file_check_on);
            }
            lFileInfo.Selected = !selected;
            mFileViewListener.onCheck();
            FileTool.updateActionModeTitle(mContext, mCheckedFileNameList.size());
        } else {
            if (!lFileInfo.IsDir) {
                if (mCurrentMode == Mode.Pick) {
                    mFileViewListener.onPick(lFileInfo);
                } else {
                    viewFile(lFileInfo);
                }
            } else {
                mFileWrite = lFileInfo.canWrite;
                // Example: "/" and "sda1" give "/sda1"; "/sda1" and "x" give "/sda1/x".
                mCurrentPath = getAbsoluteName(mCurrentPath, lFileInfo.fileName);
                refreshFileList();
            }
        }
    }

    public void setRootPath(String path) {
        mRoot = path;
    }

    public String getRootPath() {
        return mRoot;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String path) {
        // Each call also appends a header for the path.
        mCurrentPath = path;
        updateNavigationPane();
    }

    /**
     * Splits a comma-separated list and applies the entries from last to first, skipping empty
     * ones, then reloads once. Example: "/a/b,/a" adds headers /a then /a/b and leaves /a/b as the
     * current path. A null input does nothing.
     */
    public void setLongPath(String longPath) {
        if (longPath != null) {
            String[] path = longPath.split(",");
            for (int i = (path.length - 1); i >= 0; i--) {
                String childPath = path[i];
                if (!childPath.equals("")) {
                    setCurrentPath(childPath);
                }
            }
            refreshFileList();
        } else {
            return;
        }
    }

    /**
     * Restores mCurrentPath from the last header's tag, falling back to "/" when there is no
     * header or no tag.
     */
    public void setmCurrentPath() {
        isClickRefresh = false;
        if (headerNavigation.getChildCount() == 0) {
            mCurrentPath = "/";
        } else {
            View v = headerNavigation.getChildAt(headerNavigation.getChildCount() - 1);
            if (null == v) {
                mCurrentPath = "/";
            } else {
                String path = (String) v.getTag();
                if (null == path) {
                    mCurrentPath = "/";
                } else {
                    mCurrentPath = path;
                }
            }
        }
    }

    /**
     * The separator is skipped at the root to avoid a double slash.
     */
    private String getAbsoluteName(String path, String name) {
        return path.equals("/") ? (path + name) : (path + File.separator + name);
    }

    /**
     * The caller has already set f.Selected; this mirrors that flag into the selection list and
     * notifies the listener.
     */
    public boolean onCheckItem(FileInfo f, View v) {
        if (f.Selected) {
            mCheckedFileNameList.add(f);
        } else {
            mCheckedFileNameList.remove(f);
        }
        mFileViewListener.onCheck();
        return true;
    }

    public boolean isSelectedAll() {
        // An empty listing never counts as fully selected; otherwise the tick count is compared
        // with the item count.
        return mFileViewListener.getItemCount() == 0 ? false : (mCheckedFileNameList.size() == mFileViewListener.getItemCount());
    }

    public boolean isSelected() {
        return mCheckedFileNameList.size() == 0 ? false : true;
    }

    public void clearSelection() {
        // The listener is notified only when something was ticked.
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

    /**
     * View opens clicked files, and Pick hands them to the listener.
     */
    public enum Mode {
        View, Pick
    }

    /**
     * Local files go through viewMedia; an ActivityNotFoundException is only logged.
     */
    private void viewFile(FileInfo lFileInfo) {
        try {
            boolean bIsRemote = DataCache.getInstance().isRemote();
            if (bIsRemote) {
            } else {
                if (!viewMedia(lFileInfo)) {

                }
            }

        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "fail to view file: " + e.toString());
        }
    }

    /**
     * Builds a gallery from the image files in the current listing and starts at the clicked one.
     * Example: in a listing [a.jpg, dir, b.png, c.txt], a click on b.png sends [a.jpg, b.png] with
     * position 1. If the file is not found, the position stays 0.
     */
    private void startImagePagerActivity(FileInfo argFileInfo) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        Collection<FileInfo> listFile = mFileViewListener.getAllFiles();
        ArrayList<FileInfo> listImageFile = new ArrayList<FileInfo>();
        for (FileInfo fileInfo : listFile) {
            if (!fileInfo.IsDir && MediaHelper.isImage(fileInfo.filePath)) {
                listImageFile.add(fileInfo);
            }
        }

        if (listImageFile.size() == 0) {
            return;
        }
        String[] imageUrls = new String[listImageFile.size()];
        String[] imageSizes = new String[listImageFile.size()];
        int i = 0;
        int j = 0;
        for (FileInfo fileInfo : listImageFile) {
            imageUrls[i] = fileInfo.filePath;
            imageSizes[i] = String.valueOf(fileInfo.fileSize);
            if (fileInfo.filePath.equals(argFileInfo.filePath)) {
                j = i;
            }
            i++;
        }
        // Paths, start index and sizes are passed as parallel arrays under these extra keys.
        intent.putExtra("com.obbetia.intelligentrouter.imageloader.IMAGES", imageUrls);
        intent.putExtra("com.obbetia.intelligentrouter.imageloader.IMAGE_POSITION", j);
        intent.putExtra("com.obbetia.intelligentrouter.imageloader.size", imageSizes);

        mContext.startActivity(intent);
    }

    /**
     * Checks the file type in this order: image, music, video, document. Anything else returns
     * false.
     */
    private boolean viewMedia(FileInfo fileInfo) {
        boolean bRet = true;
        if (MediaHelper.isImage(fileInfo.filePath)) {
            startImagePagerActivity(fileInfo);
        } else if (MediaHelper.isMusic(fileInfo.filePath)) {
            mFileViewListener.onGetMediaURL(fileInfo, "audio/*");
        } else if (MediaHelper.isVideo(fileInfo.filePath)) {
            mFileViewListener.onGetMediaURL(fileInfo, "video/*");
        } else if (MediaHelper.isDocument(fileInfo.filePath)) {
            mFileViewListener.onGetMediaURL(fileInfo, "text/plain");
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Progress callback: the changed path goes to the media scanner.
     */
    @Override
    public void onFileChanged(String path) {
        notifyFileSystemChanged(path);
    }

    /**
     * Pops the last header and strips the last path segment. Example: with headers [/, sda1,
     * photos] and path /sda1/photos, the path becomes /sda1 and is reloaded with the write flag
     * true. A second press leaves only the root header, so the path becomes "/" and the partition
     * list is shown.
     */
    public boolean onKeyDown() {
        boolean bRet = false;
        if (headerNavigation.getChildCount() == 1) {
            bRet = false; // Only the root header is left, not handled here
        } else {
            mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
            headerNavigation.removeViewAt((headerNavigation.getChildCount() - 1));
            if (headerNavigation.getChildCount() == 1) {
                ((ImageView) ((ViewGroup) headerNavigation.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.file_splite0);
                mCurrentPath = "/";
                mFileViewListener.onRefreshPartionList();
                mFileViewListener.showPartionList(true);
                clearSelection();
                bRet = true;
            } else {
                ((ImageView) ((ViewGroup) headerNavigation.getChildAt(headerNavigation.getChildCount() - 1)).getChildAt(1)).setImageResource(R.drawable.file_splite3);
                mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper, true);
                bRet = true;
            }
        }
        return bRet;
    }
}

/*
 * Lets the user browse local storage volumes, select files and folders, and start their upload to
 * the folder passed in the launching intent. FileViewInteractionHub drives navigation and
 * selection and calls back into onRefreshFileList, which refills the shared mFileNameList in
 * place, sorts it and restores the scroll row worked out by computeScrollPosition. The upload
 * button expands each selected folder into its non-empty readable files, with one task id per
 * folder, and shows a confirm dialog. On confirm, a background thread hands the list to
 * UploadService or RemoteUploadService depending on DataCache.isRemote, and the activity finishes
 * at once.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.AutoFilter;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.FileUtil;
import com.obbetia.intelligentrouter.common.SearchEngine;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.service.RemoteUploadService;
import com.obbetia.intelligentrouter.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileViewActivity extends Activity implements LocalIFileInteractionListener {
    private final static String LOG_TAG = "FileViewActivity";
     
    private FileViewInteractionHub mFileViewInteractionHub;
    private FileCategoryHelper mFileCagetoryHelper;
    private FileIconHelper mFileIconHelper;
    /**
     * The one list behind the adapter. Both onRefreshFileList overloads clear and refill this same
     * object rather than replacing it, so the adapter built in onCreate keeps showing the current
     * contents.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
    private ListView mFileListView;
    
    private LinearLayout SDCardContent,moreSDCardBtn;
    private RelativeLayout SDCardLayout;
    private Button upBtn;
    private ImageButton returnBtn;
    private TextView title;

    private ArrayAdapter<FileInfo> mAdapter;
    private String mTargetFolder;
    /**
     * Reset to false before each confirm dialog and set true only when the user confirms a
     * non-empty list. It is returned to the caller as the "HasUpload" extra.
     */
    private boolean mHasUpload = false;

    private String mPreviousPath;
    /**
     * Stack of ancestor directories, each with the first visible row it had when the user went
     * deeper. Only computeScrollPosition reads or changes it.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.local_file);
        // Registering with DataCache lets the return button, the back key and the confirm button
        // close this screen through DataCache.finishActivity.
        DataCache.getInstance().addActivity(this);
        // Null when the caller sets no "TargetFolder" extra. It is passed unchanged to the upload
        // services.
        mTargetFolder = getIntent().getStringExtra("TargetFolder");
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.select_up_file);

        returnBtn = (ImageButton)findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(FileViewActivity.this);
            }
        });

        mFileCagetoryHelper = new FileCategoryHelper(this);
        
        moreSDCardBtn = (LinearLayout)findViewById(R.id.more_sdcard);
        moreSDCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDCardLayout.setVisibility(View.VISIBLE);
            }
        });
        
        SDCardLayout = (RelativeLayout)findViewById(R.id.more_sdcard_layout);
        SDCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDCardLayout.setVisibility(View.GONE);
            }
        });
        
        SDCardContent = (LinearLayout)findViewById(R.id.sdcard_content);
        
        mFileListView = (ListView)findViewById(R.id.disc_file_list);
        mFileIconHelper = new FileIconHelper(this);
        mFileViewInteractionHub = new FileViewInteractionHub(this,this);
        // The adapter wraps mFileNameList directly, so list changes become visible only through
        // onDataChanged.
        mAdapter = new FileListAdapter(this,R.layout.router_file_list_item, mFileNameList, mFileViewInteractionHub, mFileIconHelper);
        mFileListView.setAdapter(mAdapter);
        
        upBtn = (Button)findViewById(R.id.up_btn);
        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only folders and non-empty readable files are collected. A selection that yields
                // nothing shows a toast, and no selection at all shows a different toast.
                ArrayList<FileInfo> items = mFileViewInteractionHub.getSelectedFileList();

                if(items != null && items.size() != 0) {
                    ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
                    // The filter is reused for each selected folder. Its collected file list is
                    // cleared before every search, so results from an earlier folder are not
                    // counted again.
                    AutoFilter filter = new AutoFilter(false, false, false, false, true);
                    List<String > filterPaths = new ArrayList<String>();

                    for(FileInfo item : items) {
                        if(item.IsDir) {
                            String searchPath = item.filePath;
                            filterPaths.clear();
                            filterPaths.add(searchPath);

                            // pos is the index just after the folder's parent path, so
                            // substring(pos) keeps the folder name and everything below it. For
                            // folder /sdcard/Music, pos is 8, and /sdcard/Music/a/b.mp3 gets
                            // suffix_name "Music/a/b.mp3".
                            int pos = searchPath.lastIndexOf("/") + 1;
                            filter.getAllFileList().clear();
                            SearchEngine.searchFile(filterPaths, filter);
                            // one six-digit task id shared by all files of this folder
                            int taskId = (int) ((Math.random()*9+1)*100000);
                            for (File f : filter.getAllFileList()) {
                                FileInfo fileInfo = FileTool.GetFileInfo(f);
                                if (fileInfo != null && f.canRead()) {
                                    // Zero-length files are skipped here, just as unreadable ones
                                    // and files FileTool gives no info for are skipped above.
                                    if(f.length() > 0) {
                                        fileInfo.task_id = String.valueOf(taskId);
                                        fileInfo.dir_name = item.fileName;
                                        if(f.getPath()!=null)
                                            fileInfo.suffix_name = f.getPath().substring(pos);
                                        fileInfoList.add(fileInfo);
                                    }
                                }
                            }
                        } else {
                            // A directly selected file gets its own random id. Math.random() in
                            // [0,1) times 9 plus 1 gives [1,10), and times 100000 then cast gives
                            // 100000 to 999999.
                            if(item.fileSize != 0 && item.canRead) {
                                int taskId = (int) ((Math.random()*9+1)*100000);
                                item.task_id = String.valueOf(taskId);
                                fileInfoList.add(item);
                            }
                        }
                    }

                    if(fileInfoList.size() == 0) {
                        Toast.makeText(
                                FileViewActivity.this,
                                R.string.tips_upload_file_is_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Cleared here because the confirm handler sets it only on a confirmed upload.
                    // Cancelling leaves it false.
                    mHasUpload = false;
                    Dialog dialog = onCreateUploadDialog(fileInfoList);
                    if(dialog != null) {
	                dialog.show();
                    }
                } else {
                    Toast.makeText(
                            FileViewActivity.this,
                            R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);

        updateUI();
        loadData();
    }
    /**
     * Builds the dialog that confirms uploading the given files to the target folder.
     */
    public Dialog onCreateUploadDialog(final ArrayList<FileInfo> fileInfoList) {
	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
	String msg = getString(R.string.tips_upload_file_confirm);
	// The string resource holds the literal word "number" as a placeholder. For example, three
	// files turn it into "3".
	msg = msg.replace("number", fileInfoList.size() + "");
	customBuilder.setTitle(R.string.transport_up)
		.setMessage(msg)
		.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,
			    int which) {
			dialog.dismiss();
		    }
		}).setPositiveButton(R.string.confirm,
			new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,
			    int which) {
			dialog.dismiss();
			if (fileInfoList.size() > 0) {
			    mHasUpload = true;
			    // The upload runs on its own thread, so the dialog closes and the activity
			    // finishes without waiting. The thread keeps its own references to fileInfoList
			    // and mTargetFolder.
			    new Thread(new Runnable() {
				public void run() {
				    // The flag is read when the thread runs, not when the dialog was built.
				    boolean isRemote = DataCache.getInstance().isRemote();
				    if (!isRemote) {
					UploadService.getInstance().doSaveToCloud(
						mTargetFolder, fileInfoList,
						false);
				    } else {
					RemoteUploadService.getInstance().doSaveToCloud(
						mTargetFolder, fileInfoList,
						false);
				    }

				}
			    }).start();

			    
			}
			Intent objIntent = new Intent();
			objIntent.putExtra("HasUpload", mHasUpload);
			// The result code is RESULT_CANCELED whether or not an upload started. The caller can
			// tell the two apart only through the "HasUpload" extra.
			setResult(RESULT_CANCELED, objIntent);
			DataCache.getInstance().finishActivity(FileViewActivity.this);
		    }
		});

	Dialog dialog = customBuilder.create();
	// Only the two buttons close the dialog, so a touch outside it cannot skip both choices.
	dialog.setCanceledOnTouchOutside(false);
	return dialog;
    }

    @Override
    public void onDestroy(){
    	mAdapter = null;
    	setContentView(R.layout.view_null);
        // Pairs with registerReceiver in onCreate. Every created instance registered the receiver
        // exactly once.
        unregisterReceiver(mReceiver);
        System.gc();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to the hub first, then used to close the storage overlay. In both
            // cases it returns false without calling super. Otherwise the activity is finished
            // through DataCache and the key still goes on to super.
            if (mFileViewInteractionHub.onKeyDown())
                return false;
            if(SDCardLayout.getVisibility() == View.VISIBLE) {
            	SDCardLayout.setVisibility(View.GONE);
            	return false;
            }
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void loadData() {
        // With more than one volume, an overlay entry is added for every volume, including the
        // first. With one or none, the "more" button is hidden. Browsing starts at the first
        // volume, labelled "SD0", and an empty list starts no navigation.
        List<String> sdcardPathList = FileUtil.findStorageDirectory(this);
        int sdcardCount = sdcardPathList.size();
        if(sdcardCount > 1) {
            mFileViewInteractionHub.setHaveMoreSDCard(true);
			for (int i = 0; i < sdcardPathList.size(); i++) {
				createSDCardLayout(sdcardPathList.get(i), i);
			}
        } else {
            mFileViewInteractionHub.setHaveMoreSDCard(false);
            moreSDCardBtn.setVisibility(View.GONE);
        }
        if(sdcardCount > 0)
        	mFileViewInteractionHub.createFirstNavigation("SD0", sdcardPathList.get(0));
    }
    
    public void createSDCardLayout(String path, final int count) {
        // At click time the path is taken from this fresh list by index, so the label "SD" + count
        // matches the volume only while findStorageDirectory returns volumes in the same order as
        // in loadData.
        final List<String> sdcardPathList = FileUtil.findStorageDirectory(this);
        path = path.substring(path.lastIndexOf("/") + 1);
        View sdCardView = LayoutInflater.from(this).inflate(R.layout.local_file_sdcard, null);
	TextView sdCardNametxt = (TextView) sdCardView.findViewById(R.id.sdcard_name);
	sdCardNametxt.setText("SD" + count);
	sdCardView.setOnClickListener(new View.OnClickListener() { 
	    @Override public void onClick(View v) {
	    	mFileViewInteractionHub.createFirstNavigation("SD" + count, sdcardPathList.get(count));
	    	SDCardLayout.setVisibility(View.GONE);
	    }
	});  
        SDCardContent.addView(sdCardView);
    }

    /**
     * One stack entry: a directory path and the first visible row saved for it.
     */
    private class PathScrollPositionItem {
        String path;
        int pos;

        PathScrollPositionItem(String _path, int _pos) {
            path = _path;
            pos = _pos;
        }
    }

    /**
     * Returns the row to scroll to for path. Going deeper (or refreshing the same path, which also
     * passes startsWith) saves the row of the previous path. Going elsewhere pops back to the
     * deepest saved ancestor. Example: open /sd (0), scroll to row 5, open /sd/a: (/sd,5) is
     * pushed and 0 is returned. Back to /sd: the loop gives i=1, pos=5, and the stack is emptied.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if(mPreviousPath == null) { 
            pos = 0; 
        } else if(path.startsWith(mPreviousPath)) {
            int firstVisiblePosition = mFileListView.getFirstVisiblePosition();
            // If the previous path is already on top of the stack, its row is updated rather than
            // pushed twice, and that same row is returned.
            if(mScrollPositionList.size() != 0 && mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                mScrollPositionList.get(mScrollPositionList.size() - 1).pos = firstVisiblePosition;
                Log.i(LOG_TAG, "computeScrollPosition: update item: " + mPreviousPath + " " + firstVisiblePosition + " stack count:" + mScrollPositionList.size());
                pos = firstVisiblePosition;
            } else {
                mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition));
                Log.i(LOG_TAG, "computeScrollPosition: add item: " + mPreviousPath + " " + firstVisiblePosition + " stack count:" + mScrollPositionList.size());
            }
        } else { 
            int i = 0;
            for(; i < mScrollPositionList.size(); ++i) {
                // Counts the leading stack entries that are string prefixes of the new path. Stack
                // order runs from shallow to deep.
                if(path.startsWith(mScrollPositionList.get(i).path) == false) {
                    break;
                }
            }
            
            if(i > 0) {
                pos = mScrollPositionList.get(i - 1).pos;
            }
            // Removes index i-1 and everything above it, so the restored entry is popped too. With
            // i=0, the j>=0 guard makes this clear the whole stack.
            for(int j = mScrollPositionList.size() - 1; j >= i - 1 && j >= 0; --j) {
                mScrollPositionList.remove(j);
            }
        }
        Log.i(LOG_TAG, "computeScrollPosition: result pos: " + path + " " + pos + " stack count:" + mScrollPositionList.size());
        mPreviousPath = path;
        return pos;
    }
    
    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort, boolean pathCanWrite) {

        File file = new File(path);
        ArrayList<FileInfo> fileList = mFileNameList;
        
        fileList.clear();

        int pos = 0;
        // A missing path or a non-directory leaves the list empty with row 0, and the empty view
        // is then shown. Scroll tracking only ever records paths that exist as directories.
        if (file.exists() && file.isDirectory()) {

            pos = computeScrollPosition(path);
            File[] listFiles = file.listFiles(mFileCagetoryHelper.getFilter());
            // listFiles returns null on an I/O error, which is treated like an empty directory.
            if(listFiles != null) {
                for (File child : listFiles) {
                    
                    String absolutePath = child.getAbsolutePath();
                    // A child must pass both FileTool checks. GetFileInfo can still return null
                    // under the category filter and hidden-file setting, and such children are
                    // dropped too.
                    if ((FileTool.isNormalFile(absolutePath) && FileTool.shouldShowFile(absolutePath)) == false)
                        continue;
                    FileInfo lFileInfo = FileTool.GetFileInfo(child, mFileCagetoryHelper.getFilter(), Settings.instance()
                            .getShowDotAndHiddenFiles());

                    if (lFileInfo != null) {
                        fileList.add(lFileInfo);
                    }
                }
            }
        }
        final int iPos = pos;
        sortCurrentList(sort);
        showEmptyView(fileList.size() == 0);
        // The selection is posted so it runs after the list has handled the adapter change
        // triggered by sortCurrentList.
        mFileListView.post(new Runnable() {
            @Override
            public void run() {
                mFileListView.setSelection(iPos);
            }
        });
        onCheck();
        return true;
    }
    
    /**
     * Fills the list from files the caller already chose instead of reading the directory. It does
     * not move the scroll position, update the empty view or touch the scroll stack.
     */
    public boolean onRefreshFileList(String path, FileSortHelper sort, List<File> listFiles) {

        File file = new File(path);
        ArrayList<FileInfo> fileList = mFileNameList;
        
        fileList.clear();

        if (file.exists() && file.isDirectory()) {

            for (File child : listFiles) {
                FileInfo lFileInfo = FileTool.GetFileInfo(child, mFileCagetoryHelper.getFilter(), 
                                                        Settings.instance().getShowDotAndHiddenFiles());
                if (lFileInfo != null) {
                    fileList.add(lFileInfo);
                }
            }
        }
        sortCurrentList(sort);
        onCheck();
        return true;
    }

    private void updateUI() {
        // With sdCardReady fixed at true, each call shows the file list and hides the
        // not-available page. The media broadcasts only re-run this.
        boolean sdCardReady = true;
        View noSdView = findViewById(R.id.sd_not_available_page);
        noSdView.setVisibility(sdCardReady == true ? View.GONE : View.VISIBLE);
        mFileListView.setVisibility(sdCardReady == false ? View.GONE : View.VISIBLE);
    }

    private void showEmptyView(boolean show) {
        View emptyView = findViewById(R.id.empty_view);
        // The layout may lack an empty_view, in which case nothing is shown.
        if(emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Media mount broadcasts carry a file: URI, which is why onCreate adds the "file" data scheme
     * for this filter to match. The UI update is posted to the UI thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(LOG_TAG, "received broadcast:" + intent.toString());
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        }
    };

    @Override
	public View getViewById(int id) {
		return findViewById(id);
	}

	@Override
	public boolean onOperation(int id) {
		return false;
	}

	@Override
	public boolean shouldShowOperationPane() {
		return true;
	}

	/**
	 * Display paths and real paths are the same on this screen, so both mappings return their
	 * argument.
	 */
	@Override
	public String getDisplayPath(String path) {
		return path;
	}

	@Override
	public String getRealPath(String displayPath) {
		return displayPath;
	}
	

    public interface SelectFilesCallback {

        public void selected(ArrayList<FileInfo> selected);

    }
    
    public void startSelectFiles(SelectFilesCallback callback) {
        mFileViewInteractionHub.startSelectFiles(callback);
    }

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}
	
    public boolean setPath(String path) {
        // Paths outside the hub's root are refused with false, and the view stays unchanged.
        if (path.startsWith(mFileViewInteractionHub.getRootPath()) == false) {
            return false;
        }
        mFileViewInteractionHub.setCurrentPath(path);
        mFileViewInteractionHub.refreshFileList();
        return true;
    }
    
    public FileInfo getItem(int pos) {
        // When the list is empty, size()-1 is -1, so every pos returns null.
        if (pos < 0 || pos > mFileNameList.size() - 1)
            return null;
        return mFileNameList.get(pos);
    }

    public void sortCurrentList(FileSortHelper sort) {
        // Sorts the shared list in place with the helper's comparator, then tells the adapter.
        Collections.sort(mFileNameList, sort.getComparator());
        onDataChanged();
    }

    public ArrayList<FileInfo> getAllFiles() {
        return mFileNameList;
    }

    public void addSingleFile(FileInfo file) {
        mFileNameList.add(file);
        onDataChanged();
    }

    public int getItemCount() {
        return mFileNameList.size();
    }

    public void onDataChanged() {
    	mAdapter.notifyDataSetChanged();
    }

	/**
	 * These listener callbacks do nothing here. onCheck is still called after every refresh.
	 */
	@Override
	public void onCheck() {
	}

	@Override
	public void onGetMediaURL(FileInfo f) {
	}

	@Override
	public void onOperationCloud(Boolean isSuccess) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
}

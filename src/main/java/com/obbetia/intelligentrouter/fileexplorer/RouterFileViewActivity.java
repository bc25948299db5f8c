/*
 * Shows the files on the router's storage. The activity starts with a partition screen filled from
 * an info request. Tapping a partition loads that folder in pages of 500 entries, and the toolbar,
 * upload screens and file taps drive create, rename, copy, move, delete and open actions. Each
 * FileManager request is given mHandler, whose handleMessage sends each message code to one
 * Handler or Handle method on the main thread. Move, copy and delete replies carry a task id that
 * is polled until it reports 100, and text files are fetched into a local cache on a Timer thread
 * before they are opened. RouterFileViewInteractionHub keeps the selection and the displayed path,
 * and it calls back through the IFileInteractionListener methods implemented here.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.Loading;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.activity.TransportList;
import com.obbetia.intelligentrouter.common.AnimationController;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.DownloadProgressInterface;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.ImageDownloader;
import com.obbetia.intelligentrouter.common.LoadImgShake;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.PartionInfo;
import com.obbetia.intelligentrouter.entity.RouterFileInfo;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.http.message.FileListResponse;
import com.obbetia.intelligentrouter.http.message.GetStreamURLResponse;
import com.obbetia.intelligentrouter.http.message.InfoResponse;
import com.obbetia.intelligentrouter.http.message.MoveORCopyORDeleteResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.QueryTaskProgressResponse;
import com.obbetia.intelligentrouter.imageloader.DiskCache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The anonymous mHandler holds a reference to the activity. To stop that reference from being used
 * after the activity ends, onDestroy sets mHandler to null, and handleMessage ignores every
 * message that arrives after that.
 */
@SuppressLint("HandlerLeak")
public class RouterFileViewActivity extends Activity implements
		IFileInteractionListener, DownloadProgressInterface,
		AbsListView.OnScrollListener {
	private static final String LOG_TAG = "RouterFileViewActivity";
	private RouterFileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIconHelper;
	private ListView mFileListView;
	private ArrayAdapter<FileInfo> mAdapter;
	/**
	 * Rows behind mAdapter. Pages of a folder listing are appended here, and the list is cleared
	 * only when a reply for offset 0 arrives.
	 */
	private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();

	private HorizontalScrollView dirNavigation;
	public static final int ACTION_SAVE_TO_CLOUD = 2;

	private FileManager mFileManager;
	private Loading mLoading;
	/**
	 * Localized name of the running operation. mHandler sets it before handing a reply on, and the
	 * progress text and the success text both show it. onRefreshFileList() resets it to an empty
	 * string.
	 */
	private String operate = "";
	/**
	 * Id of the server-side move, copy or delete task being polled. Setting it to null stops
	 * polling, because a pending QUERY_TASK_PROGRESS message queries again only while this is
	 * non-null.
	 */
	private String task_ID = null;

	private AnimationController aController;
	private View diskLayout;
	private List<PartionInfo> partionList = new ArrayList<PartionInfo>();
	/**
	 * "/" means the partition screen is showing. The refresh button and onActivityResult test for
	 * this value to decide between reloading partitions and reloading the folder.
	 */
	private String mCurrentPath = "/";
	/**
	 * Path given to the last computeScrollPosition call. The next call compares against it to tell
	 * whether the user went deeper or back up.
	 */
	private String mPreviousPath;
	private TextView inDiskSpace, externalDiskSpace, title;
	private LinearLayout inDiskLayout, externalDiskLayout, externalDisk;
	private RelativeLayout privateLayout, publicLayout;
	private ImageButton returnBtn, refreshBtn;
	private ImageView externalDiskUninstall;
	/**
	 * Number of type "1" partitions found in the last refresh. createExternalDisk also uses it to
	 * number the labels of those disks.
	 */
	private int externalDiskCount;

	private RelativeLayout upBtn, downBtn, createBtn, moreBtn, transportBtn,
			copyBtn, renameBtn, moveBtn, deleteBtn, attributeBtn;
	private TextView selectAll;
	private LinearLayout toolBarLayout;
	private RelativeLayout moreLayout;
	private View uploadFileDialog, mPictureUpload, mVideoUpload, mOtherUpload;
	private Button uploadCancelBtn;
	public static final int MessageFileDownload = 1111;
	/**
	 * Write flag received with the last path-based refresh. The refresh button passes it back
	 * unchanged when it reloads the same folder.
	 */
	private boolean mFileWrite;

	/**
	 * Page size sent, as a string, with every Filelist request. onScrollStateChanged also uses it
	 * as the threshold below which paging restarts from 0.
	 */
	private static final int Get_FileList_Count = 500;
	private FileSortHelper mSortHelper;
	/**
	 * Stack of (folder, first visible row) pairs, from the outermost folder to the current one.
	 * computeScrollPosition uses it to restore the scroll position when the user goes back up.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();
	private LoadImgShake loadImgShake;
	private View fileDownloadView;
	private TextView fileDownloadProgress;
	private Button fileDownloadCancel;
	/**
	 * fileTaskId is the listing task id from the last page reply, and more pages are loaded only
	 * while it is non-null. getStreamURLType is the MIME type chosen in onGetMediaURL and is read
	 * again when the stream URL reply arrives.
	 */
	private String fileTaskId, getStreamURLType;
	/**
	 * Offset for the next page request. It is 0 for a fresh listing and is otherwise taken from
	 * the reply's offset field.
	 */
	private int fileOffset;
	/**
	 * Gate shared by text-file downloads and task polling. Cancel and give-up paths set it to
	 * false, so progress messages that arrive later are ignored.
	 */
	private boolean canfileDownload = true;
	/**
	 * Consecutive failed progress queries. A successful reply resets it to 0, and polling stops
	 * once it exceeds queryProgressFailedMaxCount.
	 */
	private int queryProgressFailedCount = 0;
	private static int queryProgressFailedMaxCount = 3;

	private View mLoadMoreView;
	private ProgressBar loadMorePogreBar;
	private TextView loadMoreTxt;
	/**
	 * Timer that runs the current text-file download. It is cancelled before a new one starts, and
	 * on cancel, failure, finish and onDestroy.
	 */
	private Timer fileDownloadtimer;
	private DiskCache diskCache;

	/**
	 * Optional "LongPath" extra. When it is present, the partition request is skipped and the path
	 * is handed to the hub instead.
	 */
	private String mLongCurrentPath;
	/**
	 * lastItem is the position just past the last visible row, footer included. previousItem stops
	 * the same bottom position from asking for another page twice.
	 */
	private int lastItem, previousItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_file);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.file_manager);
		mLoading = new Loading(this, R.id.loading);
		loadImgShake = new LoadImgShake(this, mHandler);
		mFileManager = new FileManager();
		mLongCurrentPath = getIntent().getStringExtra("LongPath");
		mSortHelper = new FileSortHelper();
		dirNavigation = (HorizontalScrollView) findViewById(R.id.dir_navigation_scrollview);

		// mHandler is a field initializer, so it is already built when it is passed here. The hub
		// must exist before setFileList, because the adapter receives it.
		mFileViewInteractionHub = new RouterFileViewInteractionHub(
				(IFileInteractionListener) this, mHandler, mSortHelper);
		mFileViewInteractionHub.setRootPath("/");
		mFileViewInteractionHub.setCurrentPath("/");
		mFileIconHelper = new FileIconHelper(this);

		setFileList();
		diskCache = new DiskCache();
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				finishRouterFile();
			}
		});
		selectAll = (TextView) findViewById(R.id.select_all);
		selectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mFileViewInteractionHub.doMunuItemClick(16);
			}
		});

		refreshBtn = (ImageButton) findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// At "/" the partition screen is showing, so the partitions are reloaded.
				// Otherwise the current folder is reloaded with the same sort helper and write
				// flag.
				if (mCurrentPath.equals("/")) {
					onRefreshPartionList();
				} else {
					onRefreshFileList(mCurrentPath, mSortHelper, mFileWrite);
				}
			}
		});

		// The disk and toolbar views are looked up here, before any request is sent, because the
		// reply handlers and onCheck use them.
		initDiskLayout();
		initToolBar();

		fileDownloadView = findViewById(R.id.file_downloading);
		fileDownloadProgress = (TextView) findViewById(R.id.progress);
		fileDownloadCancel = (Button) findViewById(R.id.load_cancel);

		// With no long path, the activity opens on the partition list. Otherwise the hub takes the
		// path and no info request is made here.
		if (mLongCurrentPath == null || mLongCurrentPath.equals("")) {
			onRefreshPartionList();
		} else {
			mFileViewInteractionHub.setLongPath(mLongCurrentPath);
		}
	}

	private void setFileList() {
		mAdapter = new RouterFileListAdapter(this, R.layout.router_file_list_item,
				mFileNameList, mFileViewInteractionHub, mFileIconHelper, true);
		mFileListView = (ListView) findViewById(R.id.disc_file_list);
		// The load-more footer is added before setAdapter, because older Android versions accept
		// footer views only before an adapter is set.
		mLoadMoreView = getLayoutInflater().inflate(
				R.layout.feedback_foot_load, null);
		loadMoreTxt = (TextView) mLoadMoreView.findViewById(R.id.load_more_txt);
		loadMorePogreBar = (ProgressBar) mLoadMoreView
				.findViewById(R.id.progressBarLoading);
		mFileListView.addFooterView(mLoadMoreView);
		mFileListView.setAdapter(mAdapter);
		mFileListView.setOnScrollListener(this);
	}

	public void finishRouterFile() {
		DataCache.getInstance().finishActivity(this);
	}

	public void initDiskLayout() {
		diskLayout = findViewById(R.id.partion_layout);
		inDiskLayout = (LinearLayout) findViewById(R.id.in_disk_layout);
		externalDiskLayout = (LinearLayout) findViewById(R.id.external_disk_layout);
		externalDiskUninstall = (ImageView) findViewById(R.id.uninstall_disk);
		externalDisk = (LinearLayout) findViewById(R.id.external_disk);

		privateLayout = (RelativeLayout) findViewById(R.id.private_layout);
		privateLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The tag holds the partition name that refreshDiskLayout stored. It becomes the
				// folder path, and an empty or missing tag leaves the click without a request.
				mCurrentPath = (String) privateLayout.getTag();
				if (mCurrentPath == null || mCurrentPath.equals("")) {

				} else {
					onRefreshFileList();
				}

			}
		});

		publicLayout = (RelativeLayout) findViewById(R.id.public_layout);
		publicLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mCurrentPath = (String) publicLayout.getTag();
				if (mCurrentPath == null || mCurrentPath.equals("")) {

				} else {
					onRefreshFileList();
				}

			}
		});

		inDiskSpace = (TextView) findViewById(R.id.in_disk_space);
		externalDiskSpace = (TextView) findViewById(R.id.external_disk_space);

	}

	/**
	 * Handles the info reply. A non-200 status or an empty list leaves partitionList empty, so the
	 * screen shows the empty view. A null reply only clears the list and leaves the layout as it
	 * was.
	 */
	private void HandlerInfoRes(Message msg) {
		mLoading.end();
		// The list is cleared first so that a failed reply never shows stale partitions.
		partionList.clear();
		if (msg.obj != null) {

			InfoResponse objResponse = (InfoResponse) msg.obj;

			if (objResponse.getStatusCode() == 200) {
				if (objResponse.getList() != null) {
					partionList = objResponse.getList();
				}
			}

			refreshDiskLayout();
			showPartionList(true);

		}
	}

	/**
	 * Rebuilds the partition screen from partitionList. Type "0" fills the public row, "-1" fills
	 * the private row, and each "1" becomes one external disk row. A row whose type is missing is
	 * hidden, as is the whole internal section when both internal types are missing.
	 */
	public void refreshDiskLayout() {
		diskLayout.setVisibility(View.VISIBLE);
		// Old external rows and the counter are cleared so that a refresh does not add the same
		// disks twice.
		externalDisk.removeAllViews();
		externalDiskCount = 0;
		long inDiskUsed = 0, inDisktotal = 0, externalDiskUsed = 0, externalDiskTotal = 0;
		PartionInfo privatePartion = null;
		PartionInfo publicPartion = null;
		PartionInfo externalPartion = null;
		for (PartionInfo partionInfo : partionList) {
			if (partionInfo.getPartion_type().equals("0")) {
				publicPartion = partionInfo;
				publicLayout.setTag(partionInfo.getPartion_name());
				inDiskUsed = Long.parseLong(partionInfo.getPartion_used());
				inDisktotal = Long.parseLong(partionInfo.getPartion_size());
			} else if (partionInfo.getPartion_type().equals("-1")) {
				privatePartion = partionInfo;
				privateLayout.setTag(partionInfo.getPartion_name());
				inDiskUsed = Long.parseLong(partionInfo.getPartion_used());
				inDisktotal = Long.parseLong(partionInfo.getPartion_size());
			} else if (partionInfo.getPartion_type().equals("1")) {
				externalPartion = partionInfo;
				// External sizes are summed over all type "1" partitions. For example, used values
				// of 1000 and 3000 are shown as the converted form of 4000.
				externalDiskUsed += Long.parseLong(partionInfo.getPartion_used());
				externalDiskTotal += Long.parseLong(partionInfo.getPartion_size());
				externalDiskCount++;
				createExternalDisk(partionInfo);
			}
		}
		inDiskSpace.setText(getString(R.string.tips_used)
				+ FileTool.convertStorage(inDiskUsed) + "/"
				+ getString(R.string.tips_total)
				+ FileTool.convertStorage(inDisktotal));
		externalDiskSpace.setText(getString(R.string.tips_used)
				+ FileTool.convertStorage(externalDiskUsed) + "/"
				+ getString(R.string.tips_total)
				+ FileTool.convertStorage(externalDiskTotal));
		if (publicPartion == null) {
			publicLayout.setVisibility(View.GONE);
		} else {
			publicLayout.setVisibility(View.VISIBLE);
		}
		if (privatePartion == null) {
			privateLayout.setVisibility(View.GONE);
		} else {
			privateLayout.setVisibility(View.VISIBLE);
		}
		if (publicPartion == null && privatePartion == null) {
			inDiskLayout.setVisibility(View.GONE);
		} else {
			inDiskLayout.setVisibility(View.VISIBLE);
		}
		if (externalPartion == null) {
			externalDiskLayout.setVisibility(View.GONE);
		} else {
			externalDiskLayout.setVisibility(View.VISIBLE);
			// Set again on each refresh, which replaces the previous listener, so only one dialog
			// opens per tap.
			externalDiskUninstall.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					UninstallDiskDialog().show();
				}
			});
		}
	}

	public void createExternalDisk(final PartionInfo partionInfo) {
		View item = LayoutInflater.from(this).inflate(
				R.layout.router_partion_item, null);
		TextView name = (TextView) item.findViewById(R.id.external_disk_name);
		// The counter has already been incremented for this partition, so the first external disk
		// is numbered 1.
		String diskName = "skywifi_usb" + externalDiskCount;
		name.setText(diskName);
		item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mCurrentPath = partionInfo.getPartion_name();
				if (mCurrentPath == null || mCurrentPath.equals("")) {

				} else {
					onRefreshFileList();
				}

			}
		});
		externalDisk.addView(item);
	}

	/**
	 * Builds the confirmation dialog for unmounting the external disk. Confirming sends the
	 * request, and its reply, message 124, reloads the partitions when the status is 200.
	 */
	public Dialog UninstallDiskDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.tips_uninstall_external_disk)
				.setMessage(R.string.tips_uninstall_external_disk_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {

								dialogInterface.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A false return means the request could not be sent. In that case
								// no loading view is started and a network error toast is shown.
								if (mFileManager.uninstallDisk(mHandler)) {
									mLoading.start(R.string.loading_txt_uninstall_external_disk);
								} else {
									Toast.makeText(RouterFileViewActivity.this,
											R.string.error_network_error,
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}

	/**
	 * Sends the info request. Its reply, message 101, fills the partition screen through
	 * HandlerInfoRes.
	 */
	public void onRefreshPartionList() {
		boolean isSuccess = mFileManager.info(mHandler);
		if (isSuccess) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		}
		// The path is set to "/" even when the request fails, so the refresh button keeps asking
		// for partitions.
		mCurrentPath = "/";
	}

	/**
	 * Switches between the partition screen (true) and the folder list with its toolbar and path
	 * bar (false). The empty view is shown only when there are no partitions.
	 */
	public void showPartionList(boolean yes) {
		if (yes) {
			diskLayout.setVisibility(View.VISIBLE);
			mFileListView.setVisibility(View.GONE);
			toolBarLayout.setVisibility(View.GONE);
			dirNavigation.setVisibility(View.GONE);
			showEmptyView(partionList.size() == 0 ? true : false);
		} else {
			diskLayout.setVisibility(View.GONE);
			mFileListView.setVisibility(View.VISIBLE);
			toolBarLayout.setVisibility(View.VISIBLE);
			dirNavigation.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Reloads mCurrentPath from offset 0 with no task id, so the reply replaces the list. It also
	 * clears the selection and resets operate.
	 */
	public boolean onRefreshFileList() {
		mFileViewInteractionHub.clearSelection();
		fileOffset = 0;
		fileTaskId = null;
		boolean isSuccess = mFileManager.Filelist(mHandler, mCurrentPath,
				fileTaskId, fileOffset + "", null, null, Get_FileList_Count
						+ "");
		if (isSuccess) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			// When the request cannot be sent, a null reply is processed, which makes the activity
			// take its path back from the hub.
			doRefreshFileList(null);
		}
		operate = "";
		return true;
	}
	
	/**
	 * Merges one listing reply into mFileNameList and updates the list view. The first page
	 * (fileOffset 0) replaces the rows and restores the remembered scroll position. Later pages
	 * are appended. A null reply takes the path from the hub and adds nothing.
	 */
	private void doRefreshFileList(FileListResponse objResponse) {
		int pos = -1;

		// The scroll position is computed only for a first page, so loading a later page does not
		// move the list.
		if (fileOffset == 0) {
			pos = computeScrollPosition(mCurrentPath);
		}
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		if (objResponse == null) {
			// The hub's setmCurrentPath runs first, and mCurrentPath is then read back from the
			// hub, so after a failed request the activity's path follows the hub's.
			mFileViewInteractionHub.setmCurrentPath();
			mCurrentPath = mFileViewInteractionHub.getCurrentPath();
		} else if ((objResponse.getList() == null || objResponse.getList()
				.size() == 0)) {
			// An empty later page ends the paging and keeps the rows already shown.
			if (fileOffset == 0) {
				mFileNameList.clear();
			}
			fileTaskId = null;
			mFileViewInteractionHub.setCurrentPath(mCurrentPath);
		} else {
			if (fileOffset == 0) {
				mFileNameList.clear();
			}
			mFileViewInteractionHub.setCurrentPath(mCurrentPath);

			// The reply's task id and offset carry the paging state. An empty offset ends paging
			// by clearing both. An offset of "500" makes the next request start at 500.
			fileTaskId = objResponse.getTask_id();
			if (objResponse.getOffset() == null
					|| "".equals(objResponse.getOffset())) {
				fileOffset = 0;
				fileTaskId = null;
			} else {
				fileOffset = Integer.valueOf(objResponse.getOffset())
						;
			}

			for (RouterFileInfo child : objResponse.getList()) {
				FileInfo lFileInfo = FileTool.GetFileInfo(child);
				if (lFileInfo != null) {
					fileList.add(lFileInfo);
				}
			}
		}
		// Each page is sorted on its own before it is appended, so the rows are ordered within
		// each page, not across pages.
		sortCurrentPageList(mSortHelper, fileList);
		for (FileInfo info : fileList) {
			mFileNameList.add(info);
		}
		onDataChanged();
		// At "/" the partition screen stays in place. Any other path switches to the folder list
		// and shows the empty view when no rows remain.
		if (!mCurrentPath.equals("/")) {
			showPartionList(false);
			showEmptyView(mFileNameList.size() == 0 ? true : false);
		}
		if (pos != -1) {
			final int i = pos;
			// Posted so that the selection is applied after the list has laid out the new rows.
			mFileListView.post(new Runnable() {
				@Override
				public void run() {
					mFileListView.setSelection(i);
				}
			});
		}
		onCheck();
	}

	/**
	 * Handles a listing reply, message 109. previousItem is reset so the same bottom position can
	 * request the next page, and the footer is hidden until the user scrolls again.
	 */
	private void HandlerFilelistRes(Message msg) {
		mLoading.end();
		previousItem = 0;
		mLoadMoreView.setVisibility(View.GONE);
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			doRefreshFileList(null);

		} else {
			FileListResponse objResponse = (FileListResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				doRefreshFileList(objResponse);

			} else {
				Constants.showErrowCode(this, objResponse.getError_code());
				doRefreshFileList(null);

			}
		}
	}

	private void showEmptyView(boolean show) {
		View emptyView = findViewById(R.id.empty_view);
		if (emptyView != null)
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Handles move, copy and delete replies. On 200 the returned task id is stored and its
	 * progress is queried at once, starting a fresh polling round with the failure counter at 0
	 * and the gate open.
	 */
	private void HandlerFileOperateRes(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			doRefreshFileList(null);
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			MoveORCopyORDeleteResponse objResponse = (MoveORCopyORDeleteResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				canfileDownload = true;
				queryProgressFailedCount = 0;
				task_ID = objResponse.getTask_id();
				mFileManager.QueryTaskProgress(mHandler,
						objResponse.getTask_id());
			} else {
				Constants.showErrowCode(this, objResponse.getError_code());
				onRefreshFileList();
			}
		}
	}

	/**
	 * url stays "" if decoding fails. Images open in a viewer. Text files are downloaded into the
	 * cache on a Timer thread and opened when the download ends. Other types go to an external
	 * player.
	 */
	private void HandlerGetStreamURLRes(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			GetStreamURLResponse objResponse = (GetStreamURLResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {

				Intent intent;
				String url = "";
				try {
					url = URLDecoder.decode(objResponse.getUrl(), "UTF-8");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// getStreamURLType was set in onGetMediaURL before the request was sent. It
				// decides whether the URL is shown as an image, downloaded as text or handed to
				// another app.
				if (getStreamURLType.equals("image/*")) {
					intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), getStreamURLType);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (getStreamURLType.equals("text/plain")) {
					canfileDownload = true;
					// Only one text download runs at a time. The old timer is cancelled, and the
					// new task starts on the new timer's own thread with no delay, so the download
					// stays off the main thread.
					if (fileDownloadtimer != null) {
						fileDownloadtimer.cancel();
					}
					fileDownloadtimer = new Timer();
					fileDownloadtimer.schedule(new fileDownloadTask(objResponse), 0);

				} else {
					// A file path ending in ".qsv" is offered first to one of two installed player
					// packages, checked in order. The early return skips the generic view intent.
					if (objResponse.getFilePath() != null
							&& !objResponse.getFilePath().equals("")
							&& objResponse.getFilePath().endsWith(".qsv")) {
						if (isInstallByread("com.qiyi.video")) {
							playIqiyiVideo(false, url, objResponse.getFilePath());
							return;
						} else if (isInstallByread("tv.pps.mobile")) {
							playIqiyiVideo(true, url, objResponse.getFilePath());
							return;
						}
					}
					intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), getStreamURLType);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// When no installed app handles the MIME type, startActivity throws, and a
					// toast is shown instead.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, R.string.tips_open_file_fail,
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	// 播放爱奇艺视频
	public void playIqiyiVideo(boolean isPPS, String url, String filePath) {
		url = url + ".qsv";
		// Takes the file name without its folder or extension. For "/mnt/usb/movie.qsv", start is
		// 8 and end is 14, start becomes 9, and substring gives "movie". When no dot follows the
		// last slash, start is set to end and the name is empty.
		int start=filePath.lastIndexOf("/");
		int end=filePath.lastIndexOf(".");
		if(start<end){
			start+=1;
		}else{
			start=end;
		}
		String fileName = filePath.substring(start, end);
		StringBuilder params = new StringBuilder(32);
		params.append(isPPS ? "qiyimobile://self/tv_pps_mobile/res.made"
				: "qiyimobile://self/com_qiyi_video/res.made");
		params.append("?").append("identifier").append("=").append("qymobile");
		params.append("&").append("to").append("=").append("1");
		params.append("&").append("from_type").append("=").append("27");
		params.append("&").append("from_sub_type").append("=").append("117");
		params.append("&").append("progress").append("=").append("0");
		params.append("&").append("rotation").append("=").append("0");
		params.append("&").append("down").append("=").append("0");
		params.append("&").append("offline_text").append("=")
				.append(fileName);
		
		params.append("&").append("offline_local_url").append("=")
				.append(url);
		params.append("&").append("feedback_broadCast").append("=")
				.append("feedback_play_history_to_third_partner");
		Intent i = new Intent();
		i.setData(Uri.parse(params.toString()));
		i.setAction("android.intent.action.qiyivideo.player");
		i.setPackage(isPPS ? "tv.pps.mobile" : "com.qiyi.video");
		startActivity(i);

	}

	// 判断是否安装爱奇艺
	private boolean isInstallByread(String packageName) {
		return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}


	@SuppressWarnings("deprecation")
	public void downloadRemoteFile(String a_url, String size, String middleUrl) {
		Log.i("intelligentrouter", "DownloadFileThread url:" + a_url);

		if (middleUrl != null) {
			// The cache file name comes from the same path-and-size pair that onGetMediaURL later
			// passes to downloadFileExist when it checks for an already downloaded copy.
			String fileName = diskCache.getDownloadFileName(a_url, size + "");
			String fileDir = DataCache.getInstance().getConfig().getCachePath();
			String token = DataCache.getInstance().getUserInfo().getToken();
			int fileSize = Util.getInteger(size);
			String url = "";
			try {
				// If decoding fails, url stays empty and that empty string is passed to the
				// downloader.
				url = URLDecoder.decode(middleUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ImageDownloader.download(this, url, token, fileName, fileSize, fileDir, 0);

		}

	}

	/**
	 * Progress codes from updateProgress: -2 means failure, and -1 is shown as finished (100) and
	 * opens the file. Any other value is shown as a percentage.
	 */
	public void fileDownload(Message msg) {
		if (canfileDownload) {
			int progress = msg.arg2;
			final String fileName = (String) msg.obj;
			// The progress panel slides up on the first progress message of a download only.
			if (fileDownloadView.getVisibility() == View.GONE) {
				openUpLayout(fileDownloadView);
			}
			if (progress != -2) {
				if (progress == -1) {
					progress = 100;
				}
				fileDownloadProgress.setText(getString(R.string.loadint_txt_ready_to_open)
						+ progress + "%");
			}
			// The listener is set again on every message so that it captures the latest file name.
			// Cancel closes the gate, stops the timer and deletes the partly downloaded cache
			// file.
			fileDownloadCancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					canfileDownload = false;
					closeDownLayout(fileDownloadView);
					if (fileDownloadtimer != null) {
						fileDownloadtimer.cancel();
					}

					String filePath = diskCache.downloadFileExist(fileName);
					if (filePath != null) {
						File cacheFile = new File(filePath);
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
					}
				}
			});

			if (progress == -2) {
				closeDownLayout(fileDownloadView);
				if (fileDownloadtimer != null) {
					fileDownloadtimer.cancel();
				}
				Toast.makeText(RouterFileViewActivity.this,
						R.string.tips_open_file_fail,
						Toast.LENGTH_SHORT).show();
			}

			// msg.arg2 is tested here instead of progress, because progress has already been
			// rewritten from -1 to 100 above.
			if (msg.arg2 == -1) {
				closeDownLayout(fileDownloadView);
				String filePath = diskCache.downloadFileExist(fileName);
				if (fileDownloadtimer != null) {
					fileDownloadtimer.cancel();
				}
				if (filePath != null) {
					IntentBuilder.viewFile(RouterFileViewActivity.this, filePath);
				}
			}
		}
	}

	/**
	 * Handles create and rename replies. A 200 status posts the success message, which reloads the
	 * folder without the loading view. Other statuses reload first and then show the error code. A
	 * null reply rolls back the path.
	 */
	private void HandleNobodyRes(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			doRefreshFileList(null);
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {

				sendMessageSuccess();
			} else {
				onRefreshFileList();
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	/**
	 * Handles message 200. It re-sorts all rows with the current sort helper, which also notifies
	 * the adapter, and scrolls back to the position computed for the current path.
	 */
	private void refreshThumb() {
		final int pos = computeScrollPosition(mCurrentPath);
		ArrayList<FileInfo> fileList = mFileNameList;
		sortCurrentList(mSortHelper);
		showEmptyView(fileList.size() == 0);
		mFileListView.post(new Runnable() {
			@Override
			public void run() {
				if (mFileListView != null)
					mFileListView.setSelection(pos);
			}
		});
	}

	/**
	 * One entry of mScrollPositionList: a folder path and the first visible row when the user left
	 * it to go deeper.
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
	 * Returns the row to scroll to for path and updates the stack. Going deeper, for example from
	 * "/a" to "/a/b", records the current first visible row under "/a" and returns it. Reloading
	 * the same path also takes this branch, because a path starts with itself. Going back up pops
	 * every entry from the first one that is not a prefix of the new path, and returns the
	 * position saved just before it.
	 */
	private int computeScrollPosition(String path) {
		int pos = 0;
		if (mPreviousPath != null) {
			if (path.startsWith(mPreviousPath)) {
				int firstVisiblePosition = mFileListView
						.getFirstVisiblePosition();
				if (mScrollPositionList.size() != 0
						&& mPreviousPath
								.equals(mScrollPositionList
										.get(mScrollPositionList.size() - 1).path)) {
					mScrollPositionList.get(mScrollPositionList.size() - 1).pos = firstVisiblePosition;
					pos = firstVisiblePosition;
					Log.i(LOG_TAG, "computeScrollPosition: update item: "
							+ mPreviousPath + " " + firstVisiblePosition
							+ " stack count:" + mScrollPositionList.size());
				} else {
					mScrollPositionList.add(new PathScrollPositionItem(
							mPreviousPath, firstVisiblePosition));
					Log.i(LOG_TAG, "computeScrollPosition: add item: "
							+ mPreviousPath + " " + firstVisiblePosition
							+ " stack count:" + mScrollPositionList.size());
				}
			} else {
				// Worked case: the stack is [("/",3), ("/a",7)], the previous path is "/a/b" and
				// the new path is "/a". Both entries are prefixes, so i is 2 and pos is 7. Then
				// the entry at index 1 is removed, which leaves [("/",3)].
				int i = 0;
				for (; i < mScrollPositionList.size(); i++) {
					if (path.startsWith(mScrollPositionList.get(i).path)) {
						continue;
					}
					break;
				}
				if (i > 0) {
					pos = mScrollPositionList.get(i - 1).pos;
				}

				for (int j = mScrollPositionList.size() - 1; j >= i - 1
						&& j >= 0; j--) {
					mScrollPositionList.remove(j);
				}
			}
		}
		Log.i(LOG_TAG, "computeScrollPosition: result pos: " + path + " " + pos
				+ " stack count:" + mScrollPositionList.size());
		// The path is remembered even when no stack change was made, so the next call compares
		// against it.
		mPreviousPath = path;
		return pos;
	}

	/**
	 * Same reload as onRefreshFileList() but with no loading view and no toast, used after a
	 * successful operation. It does not reset operate.
	 */
	public boolean onRefreshFileListNoLoading() {
		mFileViewInteractionHub.clearSelection();
		fileOffset = 0;
		fileTaskId = null;
		boolean isSuccess = mFileManager.Filelist(mHandler, mCurrentPath,
				fileTaskId, fileOffset + "", null, null, Get_FileList_Count
						+ "");
		if (!isSuccess) {// fail
			doRefreshFileList(null);
		}
		return true;
	}

	public static final int QUERY_TASK_PROGRESS = 1000;

	/**
	 * Schedules the next progress query 3000 ms away, or 10000 ms when the session is remote. The
	 * delayed QUERY_TASK_PROGRESS message queries again only if task_ID is still set when it
	 * fires.
	 */
	public void queryTaskProgress() {
		Message msg = new Message();
		msg.what = QUERY_TASK_PROGRESS;
		int queryTime = 3000;
		if (DataCache.getInstance().isRemote()) {
			queryTime = 10000;
		}
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, queryTime);
		}
	}

	/**
	 * Handles a progress reply, message 126. Failed or non-200 replies are retried at once while
	 * the counter is at most 3, and the counter grows after each one. Counting from 0, four
	 * retries are made, and the fifth failure in a row closes the panel, clears task_ID and
	 * reloads the folder.
	 */
	private void HandlerQueryTaskProgressRes(Message msg) {
		if (msg.obj == null) {
			if (queryProgressFailedCount > queryProgressFailedMaxCount) {
				canfileDownload = false;
				closeDownLayout(fileDownloadView);
				task_ID = null;
				Toast.makeText(this, R.string.error_network_error,
						Toast.LENGTH_SHORT).show();
				onRefreshFileList();
			} else {
				mFileManager.QueryTaskProgress(mHandler, task_ID);
			}
			queryProgressFailedCount++;
			Log.i("tag queryProgressFailedCount",
					queryProgressFailedCount + "");
		} else {
			QueryTaskProgressResponse objResponse = (QueryTaskProgressResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				queryProgressFailedCount = 0;
				showTaskProgress(objResponse);
				Log.i("tag queryProgressFailedCount",
						queryProgressFailedCount + "");
			} else {
				if (queryProgressFailedCount > queryProgressFailedMaxCount) {
					canfileDownload = false;
					closeDownLayout(fileDownloadView);
					task_ID = null;
					Constants.showErrowCode(this, objResponse.getError_code());
					onRefreshFileList();
				} else {
					mFileManager.QueryTaskProgress(mHandler, task_ID);
				}
				queryProgressFailedCount++;
				Log.i("tag queryProgressFailedCount",
						queryProgressFailedCount + "");
			}
		}
	}

	/**
	 * Handles the cancel reply, message 128, which only reports a server error code. The caller of
	 * CancelTask has already closed the panel and reloaded the folder.
	 */
	private void HandlerCancelTaskRes(Message msg) {
		if (msg.obj != null) {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() != 200) {
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	/**
	 * Updates the progress panel from a poll reply. Any value other than "100" schedules the next
	 * poll. "100" posts the success message, closes the panel if it is open and stops polling.
	 */
	public void showTaskProgress(QueryTaskProgressResponse obj) {
		if (canfileDownload) {
			String progress = obj.getProgress();

			if (fileDownloadView.getVisibility() == View.GONE) {
				openUpLayout(fileDownloadView);
			}

			if (!progress.equals("100")) {
				queryTaskProgress();
			}
			fileDownloadProgress.setText(getString(R.string.tips_doing) + operate
							+ "···("
							+ FileTool.KBconvertStorage(obj.getComplete_size())
							+ "/"
							+ FileTool.KBconvertStorage(obj.getSize())
							+ ")"
							+ progress + "%");
			// Cancel clears task_ID after sending CancelTask, so a poll that is already scheduled
			// does nothing.
			fileDownloadCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					canfileDownload = false;
					mFileManager.CancelTask(mHandler, task_ID);
					task_ID = null;
					closeDownLayout(fileDownloadView);
					onRefreshFileList();
				}
			});

			if (progress.equals("100")) {
				sendMessageSuccess();
				if (fileDownloadView.getVisibility() == View.VISIBLE) {
					closeDownLayout(fileDownloadView);
					task_ID = null;
				}
			}
		}
	}

	/**
	 * Shows the success text for the current operate value and posts message 5000, which mHandler
	 * turns into a reload without the loading view.
	 */
	public void sendMessageSuccess() {
		mLoading.setSuccess(operate + " " + getString(R.string.tips_success));
		Message msg = new Message();
		msg.what = 5000;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles message 124. A 200 status reloads the partitions so the removed disk disappears.
	 * Other statuses show the error code.
	 */
	private void HandlerUninstallDiskRes(Message msg) {
		mLoading.end();
		if (msg.obj != null) {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				onRefreshPartionList();
			} else {
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	/**
	 * Looks up the toolbar, the "more" panel and the upload chooser, and sends every one of their
	 * buttons to a new OnToolbarClick, which switches on the view id. Tapping the dimmed "more"
	 * background closes that panel.
	 */
	public void initToolBar() {
		aController = new AnimationController(this);
		toolBarLayout = (LinearLayout) findViewById(R.id.edit_toolbar);
		moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		upBtn = (RelativeLayout) findViewById(R.id.file_up);
		downBtn = (RelativeLayout) findViewById(R.id.file_down);
		createBtn = (RelativeLayout) findViewById(R.id.file_add);
		moreBtn = (RelativeLayout) findViewById(R.id.file_more);
		transportBtn = (RelativeLayout) findViewById(R.id.file_transport);

		copyBtn = (RelativeLayout) findViewById(R.id.copy_layout);
		renameBtn = (RelativeLayout) findViewById(R.id.rename_layout);
		moveBtn = (RelativeLayout) findViewById(R.id.move_layout);
		deleteBtn = (RelativeLayout) findViewById(R.id.delete_layout);
		attributeBtn = (RelativeLayout) findViewById(R.id.attribute_layout);

		uploadFileDialog = findViewById(R.id.select_upload_file_layout);
		mPictureUpload = findViewById(R.id.upload_file_picture);
		mVideoUpload = findViewById(R.id.upload_file_video);
		mOtherUpload = findViewById(R.id.upload_file_other);
		uploadCancelBtn = (Button) findViewById(R.id.upload_file_cancel_button);

		moreLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeDownLayout(moreLayout);
			}
		});

		upBtn.setOnClickListener(new OnToolbarClick());
		mPictureUpload.setOnClickListener(new OnToolbarClick());
		mVideoUpload.setOnClickListener(new OnToolbarClick());
		mOtherUpload.setOnClickListener(new OnToolbarClick());
		uploadCancelBtn.setOnClickListener(new OnToolbarClick());

		downBtn.setOnClickListener(new OnToolbarClick());
		createBtn.setOnClickListener(new OnToolbarClick());
		moreBtn.setOnClickListener(new OnToolbarClick());
		transportBtn.setOnClickListener(new OnToolbarClick());

		copyBtn.setOnClickListener(new OnToolbarClick());
		renameBtn.setOnClickListener(new OnToolbarClick());
		moveBtn.setOnClickListener(new OnToolbarClick());
		deleteBtn.setOnClickListener(new OnToolbarClick());
		attributeBtn.setOnClickListener(new OnToolbarClick());
	}

	/**
	 * Any running animation is cleared first, so a panel toggled quickly does not finish an older
	 * animation.
	 */
	public void openUpLayout(View view) {
		view.clearAnimation();
		aController.setPush_up_in();
		view.startAnimation(aController.getPush_up_in());
		view.setVisibility(View.VISIBLE);
	}

	public void closeDownLayout(View view) {
		view.clearAnimation();
		aController.setPush_down_out();
		view.startAnimation(aController.getPush_down_out());
		view.setVisibility(View.GONE);
	}

	@Override
	public View getViewById(int id) {
		return findViewById(id);
	}

	/**
	 * Each adapter refresh also re-runs onCheck, so the toolbar follows the current selection.
	 */
	@Override
	public void onDataChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			onCheck();
		}
	}

	public boolean shouldShowOperationPane() {
		return true;
	}

	public Context getContext() {
		return this;
	}

	@Override
	public boolean onOperation(int id) {
		return false;
	}

	@Override
	public void onPick(FileInfo f) {

	}

	// return the real path that will show to user
	@Override
	public String getDisplayPath(String path) {
		return path;
	}

	// return the real path which can access file
	@Override
	public String getRealPath(String displayPath) {
		return displayPath;
	}

	@Override
	public boolean shouldHideMenu(int menu) {
		return false;
	}

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}

	@Override
	public FileInfo getItem(int pos) {
		if (pos < 0 || pos > mFileNameList.size() - 1)
			return null;
		return mFileNameList.get(pos);
	}

	@Override
	public void sortCurrentList(FileSortHelper sort) {
		if (sort != null && mFileNameList != null && mFileNameList.size() > 0) {
			Collections.sort(mFileNameList, sort.getComparator());
		}
		onDataChanged();
	}

	private void sortCurrentPageList(FileSortHelper sort,
			ArrayList<FileInfo> fileList) {
		if (sort != null && fileList != null && fileList.size() > 0) {
			Collections.sort(fileList, sort.getComparator());
		}
	}

	@Override
	public Collection<FileInfo> getAllFiles() {
		return mFileNameList;
	}

	@Override
	public void addSingleFile(FileInfo file) {
		mFileNameList.add(file);
		onDataChanged();
	}

	@Override
	public void deleteFile(ArrayList<FileInfo> selectedFiles) {
		if (selectedFiles == null || selectedFiles.size() == 0) {
			return;
		}
		for (FileInfo fileInfo : selectedFiles) {
			mFileNameList.remove(fileInfo);
		}
		onDataChanged();
	}

	@Override
	public boolean onRefreshFileList(String path, FileSortHelper sort,boolean fileCanWrite) {
		boolean isSuccess = true;
		if (path == null) {
			isSuccess = false;
		} else {
			mSortHelper = sort;
			mCurrentPath = path;
			mFileWrite = fileCanWrite;
			fileOffset = 0;
			fileTaskId = null;
			isSuccess = mFileManager.Filelist(mHandler, path, fileTaskId,
					fileOffset + "", null, null, Get_FileList_Count + "");
			if (isSuccess) {
				mLoading.setLoadTxt(R.string.loading);
				mLoading.start();
			} else {
				doRefreshFileList(null);
				Toast.makeText(this, R.string.error_network_error,
						Toast.LENGTH_SHORT).show();
			}
			mFileViewInteractionHub.clearSelection();
			onCheck();
		}
		return isSuccess;
	}

	@Override
	public int getItemCount() {
		return mFileNameList.size();
	}

	@Override
	public void onOperationCloud(Boolean isSuccess) {

	}

	@Override
	public void goneSearch() {

	}

	/**
	 * Selection mode: upload and create are hidden, while download, more and select-all are shown.
	 * Rename is shown only when exactly one file is selected, and refresh is hidden.
	 */
	public void enableButton() {
		upBtn.setVisibility(View.GONE);
		createBtn.setVisibility(View.GONE);
		downBtn.setVisibility(View.VISIBLE);
		moreBtn.setVisibility(View.VISIBLE);
		renameBtn.setVisibility(View.VISIBLE);
		if (mFileViewInteractionHub.getSelectedFileList().size() > 1) {
			renameBtn.setVisibility(View.GONE);
		}
		selectAll.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(View.INVISIBLE);
	}

	public void unEnableButton() {
		upBtn.setVisibility(View.VISIBLE);
		createBtn.setVisibility(View.VISIBLE);
		downBtn.setVisibility(View.GONE);
		moreBtn.setVisibility(View.GONE);
		selectAll.setVisibility(View.GONE);
		refreshBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches the toolbar between selection mode and browse mode, and toggles the select-all
	 * label when everything is selected.
	 */
	public void onCheck() {
		if (mFileViewInteractionHub.getSelectedFileList().size() > 0) {
			enableButton();
		} else {
			unEnableButton();
		}
		if (mFileViewInteractionHub.isSelectedAll()) {
			selectAll.setText(R.string.select_all_cancel);
		} else {
			selectAll.setText(R.string.select_all);
		}
	}

	@Override
	protected void onDestroy() {
		if (fileDownloadtimer != null) {
			fileDownloadtimer.cancel();
		}
		mHandler = null;
		diskLayout = null;
		partionList = null;
		mFileListView = null;
		mFileManager = null;
		mFileViewInteractionHub = null;
		mFileIconHelper = null;
		mFileNameList = null;
		mSortHelper = null;
		mScrollPositionList = null;
		loadImgShake = null;
		toolBarLayout = null;
		moreLayout = null;
		dirNavigation = null;
		fileDownloadView = null;
		diskCache = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void setPartion(String deviceID) {

	}

	@Override
	public void startLoadingView() {
		mLoading.start();
	}

	@Override
	public void startLoadingView(int txt) {
		mLoading.start(txt);

	}

	@Override
	public void stopLoadingView() {
		mLoading.end();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoading.isShow()) {
				mLoading.end();
				return handled;
			} else if (moreLayout.getVisibility() == View.VISIBLE) {
				closeDownLayout(moreLayout);
				return handled;
			} else if (uploadFileDialog.getVisibility() == View.VISIBLE) {
				closeDownLayout(uploadFileDialog);
				return handled;
			} else if (mFileViewInteractionHub.onKeyDown()) {
				return handled;
			} else if (fileDownloadView.getVisibility() == View.VISIBLE) {
				if (task_ID != null) {
					mFileManager.CancelTask(mHandler, task_ID);
					onRefreshFileList();
				}
				task_ID = null;

				closeDownLayout(fileDownloadView);
				return handled;
			} else {

				finishRouterFile();
			}

		}

		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * An upload screen reports success through the boolean extra "HasUpload". A missing intent or
	 * extra counts as false.
	 */
	public boolean doSaveToCloud(int requestCode, int resultCode, Intent data) {
		if (data != null && data.hasExtra("HasUpload")) {
			return data.getBooleanExtra("HasUpload", false);
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTION_SAVE_TO_CLOUD) {
			boolean isSuccess = doSaveToCloud(requestCode, resultCode, data);
			if (isSuccess) {
				loadImgShake.start(true);
			}
			mFileViewInteractionHub.onOperationButtonCancel();
		}else if(requestCode==5000){
			if (!mCurrentPath.equals("/")) {
				onRefreshFileList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGetMediaURL(FileInfo f, String type) {
		String strURL = f.filePath;
		getStreamURLType = type;
		if (getStreamURLType.equals("text/plain")) {
			String filePath = diskCache.downloadFileExist(f.filePath,
					f.fileSize + "");

			if (filePath != null) {
				IntentBuilder.viewFile(RouterFileViewActivity.this, filePath);
				return;
			} else {
				// A zero-length text file never requests a stream URL. An empty file is created in
				// the cache directory instead, where the next tap finds it.
				if (f.fileSize == 0) {
					String fileName = diskCache.getDownloadFileName(f.filePath, f.fileSize
							+ "");

					String fileDir = DataCache.getInstance().getConfig()
							.getCachePath();
					String path = fileDir + File.separator + fileName;
					File newFile = new File(path);
					try {
						newFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
			}
		}
		// The size is sent as text together with the remote path. If the request cannot be sent,
		// the path is rolled back like any failed request.
		boolean isSuccess = mFileManager.GetStreamURL(mHandler, strURL,
				f.fileSize + "");

		if (isSuccess) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			doRefreshFileList(null);
		}
	}

	public class OnToolbarClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Each upload screen receives the hub's current path as "TargetFolder". All of them
			// return through ACTION_SAVE_TO_CLOUD.
			String targetFolder = mFileViewInteractionHub.getCurrentPath();
			switch (v.getId()) {
				case R.id.file_up:
					openUpLayout(uploadFileDialog);
					break;
	
				case R.id.file_down:
					mFileViewInteractionHub.doMunuItemClick(97);
					break;
	
				case R.id.file_more:
					if (moreLayout.getVisibility() == View.VISIBLE) {
						closeDownLayout(moreLayout);
					} else {
						openUpLayout(moreLayout);
					}
					break;
	
				case R.id.file_add:
					mFileViewInteractionHub.doMunuItemClick(100);
					break;
	
				case R.id.copy_layout:
					mFileViewInteractionHub.doMunuItemClick(104);
					closeDownLayout(moreLayout);
					break;
	
				case R.id.rename_layout:
					mFileViewInteractionHub.doMunuItemClick(8);
					closeDownLayout(moreLayout);
					break;
	
				case R.id.move_layout:
					mFileViewInteractionHub.doMunuItemClick(106);
					closeDownLayout(moreLayout);
					break;
	
				case R.id.delete_layout:
					mFileViewInteractionHub.doMunuItemClick(9);
					closeDownLayout(moreLayout);
					break;
	
				case R.id.attribute_layout:
					mFileViewInteractionHub.doMunuItemClick(10);
					closeDownLayout(moreLayout);
					break;
	
				case R.id.upload_file_cancel_button:
					closeDownLayout(uploadFileDialog);
					break;
	
				case R.id.upload_file_picture:
					intent.setClass(RouterFileViewActivity.this, FileLocalAlbum.class);
					intent.putExtra("TargetFolder", targetFolder);
					startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
					closeDownLayout(uploadFileDialog);
					break;
	
				case R.id.upload_file_video:
					intent.setClass(RouterFileViewActivity.this, FileLocalVideo.class);
					intent.putExtra("TargetFolder", targetFolder);
					startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
					closeDownLayout(uploadFileDialog);
					break;
	
				case R.id.upload_file_other:
					intent.putExtra("TargetFolder", targetFolder);
					intent.setClass(RouterFileViewActivity.this, FileViewActivity.class);
					startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
					closeDownLayout(uploadFileDialog);
					break;
	
				case R.id.file_transport:
					intent.setClass(RouterFileViewActivity.this, TransportList.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void startLoadImg(boolean isUp) {
		loadImgShake.start(isUp);
	}

	@Override
	public void stopLoadImg() {
		loadImgShake.end();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				case 101:
					HandlerInfoRes(msg);
					break;
				case 109:
					HandlerFilelistRes(msg);
					break;
				case 107:
					operate = getString(R.string.tips_create);
					HandleNobodyRes(msg);
					break;
				case 117:
					operate = getString(R.string.operation_rename);
					HandleNobodyRes(msg);
					break;
				case 111:
					operate = getString(R.string.operation_move);
					HandlerFileOperateRes(msg);
					break;
				case 113:
					operate = getString(R.string.operation_copy);
					HandlerFileOperateRes(msg);
					break;
				case 115:
					operate = getString(R.string.operation_delete);
					HandlerFileOperateRes(msg);
					break;
				case 123:
					HandlerGetStreamURLRes(msg);
					break;
				case 124:
					HandlerUninstallDiskRes(msg);
					break;
				case QUERY_TASK_PROGRESS:
					// This is the delayed poll from queryTaskProgress. A null task_ID means the
					// task was cancelled or given up, so no query is sent.
					if (task_ID != null) {
						mFileManager.QueryTaskProgress(mHandler, task_ID);
					}
					break;
				case 126:
					HandlerQueryTaskProgressRes(msg);
					break;
				case 128:
					HandlerCancelTaskRes(msg);
					break;
				case MessageFileDownload:
					fileDownload(msg);
					break;
				case 200:
					refreshThumb();
					break;
				case 5000:
					onRefreshFileListNoLoading();
					break;
				case 351:
					if (loadImgShake != null) {
						loadImgShake.end();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * TimerTask that runs downloadRemoteFile on the timer's thread, using the path, size and URL
	 * from a stream URL reply.
	 */
	public class fileDownloadTask extends TimerTask {

		private GetStreamURLResponse obj;

		public fileDownloadTask(GetStreamURLResponse objResponse) {
			obj = objResponse;
		}

		@Override
		public void run() {
			downloadRemoteFile(obj.getFilePath(), obj.getSize(), obj.getUrl());
		}
	}

	@Override
	public boolean updateProgress(long progress, String targetPath) {
		Message msg = new Message();
		msg.what = MessageFileDownload;
		msg.arg2 = (int) progress;
		msg.obj = targetPath;
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(msg);
		}
		return false;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The count includes the footer, so with 500 rows lastItem becomes 501 once the footer is
		// visible.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mLoadMoreView.setVisibility(View.VISIBLE);

		// The condition holds when the footer is on screen, which means adapter count plus one,
		// and this bottom position has not already asked for a page. The request is sent only
		// after scrolling stops.
		if (lastItem != previousItem && lastItem == mAdapter.getCount() + 1) {
			if (scrollState == SCROLL_STATE_IDLE) {
				previousItem = lastItem;
				mLoadMoreView.setVisibility(View.VISIBLE);
				// More pages exist only while the last reply gave both an offset and a task id.
				// Otherwise the footer shows the end text.
				if (fileOffset != -1 && fileTaskId != null) {
					loadMoreTxt.setText(R.string.feedback_load);
					loadMorePogreBar.setVisibility(View.VISIBLE);
					// An offset below one page restarts from 0 with no task id, so the reply
					// counts as a first page and replaces the list instead of adding to it.
					if (fileOffset < Get_FileList_Count) {
						fileOffset = 0;
						fileTaskId = null;
					}
					boolean isSuccess = mFileManager.Filelist(mHandler, mCurrentPath,
							fileTaskId, fileOffset + "", null, null, Get_FileList_Count
									+ "");
					if (!isSuccess) {

						Toast.makeText(this, R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					loadMoreEnd();
				}

			}
		}
	}

	/**
	 * Shows the no-more-rows text and hides the spinner.
	 */
	public void loadMoreEnd() {
		loadMoreTxt.setText(R.string.feedback_load_end);
		loadMorePogreBar.setVisibility(View.GONE);
	}

}

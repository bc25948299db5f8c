/*
 * Shows upload and download transfer tasks in two expandable lists that sit on a two-page
 * ViewPager, switched either by swiping or by two radio buttons. Every MESSAGE_DELAY milliseconds
 * the handler calls refreshDisplay, which reloads only the visible direction from Database. It
 * resubmits tasks with status 1 or 2 to the local or remote service and carries checked marks over
 * to the fresh objects by task ID. It then splits the tasks into group 0 (everything not finished)
 * and group 1 (status 5) in the static childUpMap or childDownMap, which the adapters read for
 * every count and row. Row buttons pause or resume a task, and the select-all and delete buttons
 * act on the checked items of the visible list. The static maps must exist before the first
 * refresh runs, so onCreate creates them before it sets any radio button.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.CommonTool;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.DownloadItem;
import com.obbetia.intelligentrouter.entity.FileResourceInfo;
import com.obbetia.intelligentrouter.entity.UploadItem;
import com.obbetia.intelligentrouter.file.FileManager;
import com.obbetia.intelligentrouter.fileexplorer.FileIconHelper;
import com.obbetia.intelligentrouter.http.message.DownloadFileControlResponse;
import com.obbetia.intelligentrouter.http.message.RemoteCheckFileProgressResponse;
import com.obbetia.intelligentrouter.service.DownloadService;
import com.obbetia.intelligentrouter.service.RemoteDownloadService;
import com.obbetia.intelligentrouter.service.RemoteUploadService;
import com.obbetia.intelligentrouter.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传和下载的传输列表
 * 
 * 任务状态：1 传输中，2 等待，3 暂停，4 失败，5 完成；
 * 列表分组：0 进行中，1 已完成
 */
@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class TransportList extends Activity {

	private ImageButton returnBtn;
	private ExpandableListView upList;
	private ExpandableListView downList;
	// Pages handed to the ViewPager in order: index 0 is the upload list and index 1 the download
	// list, matching the positions used by onPageSelected and setCurrentItem.
	private List<View> listViews = new ArrayList<View>();
	private ViewPager viewPager;
	private ViewPageAdapter pagerAdapter;
	private RadioButton upBox;
	private RadioButton downBox;
	private ImageView selectAllBtn;
	private ImageView deleteBtn;
	private TextView title;
	// Current state of the upload select-all toggle; besides the select-all button, each child
	// click recomputes it by comparing the number of checked items with the total.
	private boolean upSelectAll;
	private boolean downSelectAll;
	private FileIconHelper fileIconHelper;
	private Intent intent;

	// The adapters and child maps are static because the static refresh, upload and download
	// methods reach them directly; each new instance of this activity replaces them in initContent
	// and onCreate.
	private static DownExpandableAdapter downAdapter;
	private static UpExpandableAdapter upAdapter;
	// Key 0 holds the in-progress list and key 1 the finished list; both lists are rebuilt from
	// scratch by every refresh of that direction.
	private static Map<Integer, List<DownloadItem>> childDownMap;
	private static Map<Integer, List<UploadItem>> childUpMap;
	// Five ticks are skipped between two remote progress checks.
	private static final int mRefreshRemoteFileStatusMaxCount = 5;
	// Starting at the maximum makes the first call of refreshRemoteFileStatus query at once; after
	// that the counter runs 0,1,2,3,4,5, so a query is sent on every sixth call (about every 18
	// seconds at the 3 s refresh pace while the upload tab is shown).
	private int mRefreshRemoteFileStatusCount = mRefreshRemoteFileStatusMaxCount;

	// Sends the remote progress check and the download control requests; both pass mHandler, and
	// the replies come back as messages with what 139 and 142.
	private FileManager mFileManager;

	/** 临时用的上传任务队列 **/
	private static Map<String, UploadItem> mTempTaskMap;

	/** 临时用的下载任务队列 **/
	private static Map<String, DownloadItem> mTempTaskDownloadMap;

	/** 执行刷新的时间 **/
	private static int MESSAGE_DELAY = 3 * 1000;

	/** 定时刷新的消息 **/
	private static final int MESSAGE_REFRESH_WHAT = 30000;

	// Created on the main thread, so every refresh and every response handler below runs on the UI
	// thread.
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// onDestroy sets the field to null, so a message that is already queued ends here
			// without refreshing or posting the next tick, and the refresh loop stops.
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {

			case MESSAGE_REFRESH_WHAT:
				refreshDisplay();
				// Re-posting after each refresh keeps a steady loop; the back key and return
				// button end it with removeMessages.
				mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_WHAT,
						MESSAGE_DELAY);
				break;

			// 查在传输文件进度
			case 139:
				// msg.obj is expected to be a RemoteCheckFileProgressResponse for this code.
				handleCheckFileProgressResponse(msg);
				break;

			// 远程下载文件控制
			case 142:
				// msg.obj is expected to be a DownloadFileControlResponse for this code.
				handleDownloadFileControlResponse(msg);
				break;

			default:
				break;
			}
		}
	};

	// 按开始时间升序排序
	public static final Comparator<UploadItem> SortUploadByCreateTime = new Comparator<UploadItem>() {
		// Ascending order by parsed start date; explicit comparisons are used instead of
		// subtracting and casting to int, which could flip the sign for large differences.
		public int compare(UploadItem s, UploadItem m) {
			long l1 = Util.getLong(s.getBeginUploadDate());
			long l2 = Util.getLong(m.getBeginUploadDate());
			if (l1 == l2) {
				return 0;
			} else if (l1 > l2) {
				return 1;
			} else {
				return -1;
			}
		}
	};

	// 按开始时间降序排序
	public static final Comparator<UploadItem> SortUploadByFinishTime = new Comparator<UploadItem>() {

		// Multiplying by -1 reverses the natural order; e.g. dates 100 and 200 compare as -1, are
		// returned as 1, and 200 sorts first. Despite the name, the key is the begin upload date.
		private int mSortDirection = -1;

		public int compare(UploadItem s, UploadItem m) {
			long l1 = Util.getLong(s.getBeginUploadDate());
			long l2 = Util.getLong(m.getBeginUploadDate());
			int iReturn = 0;
			if (l1 == l2) {
				iReturn = 0;
			} else if (l1 > l2) {
				iReturn = 1;
			} else {
				iReturn = -1;
			}
			return mSortDirection * iReturn;
		}
	};

	// 按开始时间升序排序
	public static final Comparator<DownloadItem> SortDownloadByCreateTime = new Comparator<DownloadItem>() {
		// Same ascending start-date order as the upload comparator, applied to download items.
		public int compare(DownloadItem s, DownloadItem m) {
			long l1 = Util.getLong(s.getBeginDownloadDate());
			long l2 = Util.getLong(m.getBeginDownloadDate());
			if (l1 == l2) {
				return 0;
			} else if (l1 > l2) {
				return 1;
			} else {
				return -1;
			}
		}
	};

	// 按开始时间降序排序
	public static final Comparator<DownloadItem> SortDownloadByFinishTime = new Comparator<DownloadItem>() {

		// Reverses the order as in the upload version, so the newest begin download date comes
		// first.
		private int mSortDirection = -1;

		public int compare(DownloadItem s, DownloadItem m) {
			long l1 = Util.getLong(s.getBeginDownloadDate());
			long l2 = Util.getLong(m.getBeginDownloadDate());
			int iReturn = 0;
			if (l1 == l2) {
				iReturn = 0;
			} else if (l1 > l2) {
				iReturn = 1;
			} else {
				iReturn = -1;
			}
			return mSortDirection * iReturn;
		}
	};

	// Builds the screen, picks the initial tab from the intent or from the task counts, runs one
	// refresh and starts the periodic refresh loop.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow();
		// The no-title feature has to be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transport_list);
		// Registers the activity with DataCache so that finishActivity on the return button and
		// back key can close it.
		DataCache.getInstance().addActivity(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.up_and_down);
		mFileManager = new FileManager();

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops the refresh loop before finishing so no further ticks run against a
				// closing activity.
				mHandler.removeMessages(MESSAGE_REFRESH_WHAT);
				DataCache.getInstance().finishActivity(TransportList.this);
			}
		});

		fileIconHelper = new FileIconHelper(this);

		// initContent creates the pager and both adapters, which the radio listeners registered
		// next rely on.
		initContent();
		upBox = (RadioButton) findViewById(R.id.up_radio);
		upBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		downBox = (RadioButton) findViewById(R.id.down_radio);
		downBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());

		// The maps are created before any setChecked(true) below, because checking the download
		// radio fires OnCheckedChangeImpl, which immediately calls refreshDisplay and fills these
		// maps.
		childDownMap = new HashMap<Integer, List<DownloadItem>>();
		childUpMap = new HashMap<Integer, List<UploadItem>>();

		mTempTaskMap = new ConcurrentHashMap<String, UploadItem>();

		mTempTaskDownloadMap = new ConcurrentHashMap<String, DownloadItem>();

		intent = getIntent();
		// Without an "isUp" extra, the download tab is chosen only when there are no upload tasks
		// and at least one download task, counted in the remote or the local services according to
		// DataCache.isRemote.
		if (null == intent.getStringExtra("isUp")) {

			if (DataCache.getInstance().isRemote()) {
				if (RemoteUploadService.getInstance().getRemoteUploadCount() == 0
						&& RemoteDownloadService.getInstance()
								.getRemoteDownloadCount() > 0) {
					downBox.setChecked(true);
				}
			} else {
				if (UploadService.getInstance().getUploadCount() == 0
						&& DownloadService.getInstance().getDownloadCount() > 0) {
					downBox.setChecked(true);
				}
			}
		} else {
			// An extra equal to "isDown" opens the download tab; any other value leaves the
			// download radio unchecked.
			if ("isDown".equals(intent.getStringExtra("isUp"))) {
				downBox.setChecked(true);
			} else {
				// Unchecking does not trigger a refresh, because OnCheckedChangeImpl only acts
				// when a button becomes checked.
				downBox.setChecked(false);
			}
		}

		deleteBtn = (ImageView) findViewById(R.id.delete);
		deleteBtn.setOnClickListener(new deleteOnClickListener());

		selectAllBtn = (ImageView) findViewById(R.id.select_all);
		selectAllBtn.setOnClickListener(new selectOnClickListener());

		// If setChecked(true) above already refreshed the download list, it is loaded a second
		// time here.
		refreshDisplay();
		mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_WHAT, MESSAGE_DELAY);
	}

	// Creates both expandable lists in code with their adapters, puts them into the ViewPager,
	// links page swipes to the radio buttons and makes child taps toggle the checked mark.
	public void initContent() {

		upList = new ExpandableListView(this);
		upList.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		upList.setGroupIndicator(null);
		upList.setDivider(null);
		// The adapter reads its group labels through getString while it is constructed, so it
		// needs the live activity.
		upAdapter = new UpExpandableAdapter(this);
		upList.setAdapter(upAdapter);

		downList = new ExpandableListView(this);
		downList.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		downList.setGroupIndicator(null);
		downList.setDivider(null);
		downAdapter = new DownExpandableAdapter(this);
		downList.setAdapter(downAdapter);

		listViews.add(upList);
		listViews.add(downList);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPageAdapter(listViews);
		viewPager.setAdapter(pagerAdapter);
		// Swiping checks the radio button of the new page, and OnCheckedChangeImpl then unchecks
		// the other one and refreshes the list that is now shown.
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						if (position == 0) {
							upBox.setChecked(true);
						} else {
							downBox.setChecked(true);
						}
					}
				});

		upList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				UploadItem item = (UploadItem) upAdapter.getChild(groupPosition,
						childPosition);
				// Toggles the checked mark on the data object itself, so it survives view
				// recycling and is carried over by the next refresh.
				item.setChecked(!item.isChecked());
				upAdapter.notifyDataSetChanged();

				// Keeps the select-all flag in step with manual taps: with 3 items all checked it
				// becomes true, so the next select-all click clears all three instead of checking
				// them again.
				if (upAdapter.getCount() == upAdapter.getSelectedItems().size()) {
					upSelectAll = true;
				} else {
					upSelectAll = false;
				}
				// Returning false reports the click as not consumed by this listener.
				return false;
			}
		});

		downList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// Same toggle and select-all bookkeeping as the upload list, applied to the
				// download adapter.
				DownloadItem item = (DownloadItem) downAdapter.getChild(
						groupPosition, childPosition);
				item.setChecked(!item.isChecked());
				downAdapter.notifyDataSetChanged();

				if (downAdapter.getCount() == downAdapter.getSelectedItems()
						.size()) {
					downSelectAll = true;
				} else {
					downSelectAll = false;
				}
				return false;
			}
		});
	}

	// Reloads only the tab that is shown; the remote progress check runs only on the upload tab,
	// and group 0 is expanded on each call so the in-progress group stays open.
	private void refreshDisplay() {
		if (upBox.isChecked()) {
			refreshDisplayUpload();
			refreshRemoteFileStatus();
			upList.expandGroup(0);
		} else if (downBox.isChecked()) {
			refreshDisplayDownload();
			downList.expandGroup(0);
		}
	}

	/**
	 * 更新远程传送文件至路由的进度
	 */
	private void refreshRemoteFileStatus() {
		// In remote mode, asks for the router transfer progress of the remote files that Database
		// reports as not yet delivered to the router; the reply arrives as message 139.
		boolean isRemote = DataCache.getInstance().isRemote();
		if (isRemote) {
			if (mRefreshRemoteFileStatusCount >= mRefreshRemoteFileStatusMaxCount) {
				List<String> listResourceID = Database.getInstance()
						.getNotToRouterRemoteFile();
				// The counter is reset even when the list is empty and no request goes out, so the
				// next check still waits six calls.
				if (listResourceID.size() > 0) {
					mFileManager.RemoteCheckFileProgress(mHandler,
							listResourceID);
				}
				mRefreshRemoteFileStatusCount = 0;
			} else {
				mRefreshRemoteFileStatusCount++;
			}
		}

	}

	/**
	 * 刷新上传列表<br>
	 * 
	 * 1、从本地数据库获取所有的上传任务<br>
	 * 2、将正在上传和等待上传的任务重新提交到上传队列<br>
	 * 3、保持已选中任务的选中状态<br>
	 * 4、将任务分别归置到上传中列表和上传完成列表中
	 * 
	 */
	private static void refreshDisplayUpload() {

		// The database stores a remote flag as 1 or 0, and only the records of the current mode
		// are loaded.
		boolean isRemote = DataCache.getInstance().isRemote();
		int iRemote = 0;
		if (isRemote) {
			iRemote = 1;
		}
		Map<String, UploadItem> mapItems = Database.getInstance()
				.getUploadRecord(iRemote);
		// The display map is rebuilt from the database on each call, so records deleted elsewhere
		// drop out of the list.
		mTempTaskMap.clear();
		// 在本地数据库取出所有的上传文件数据
		for (UploadItem uploadItem : mapItems.values()) {
			// Each refresh resubmits transferring (1) and waiting (2) file tasks to the service
			// that matches the item's own remote flag.
			if (uploadItem.getStatus() == 1
					|| uploadItem.getStatus() == 2) {
				if (uploadItem.getIsRemote() == 0) {
					UploadService.getInstance().submitTask(uploadItem, true);
				} else {
					RemoteUploadService.getInstance().submitTask(uploadItem,
							true);
				}
			}

			// A record with a null task ID can still be resubmitted above, but it is left out of
			// the map and so is never shown.
			if (uploadItem.getTaskID() != null) {
				mTempTaskMap.put(uploadItem.getTaskID(), uploadItem);
			}
		}

		// 在本地数据库取出所有的上传文件夹数据
		Map<String, UploadItem> mDirMapItems = Database.getInstance()
				.getUploadDirRecord(iRemote);
		// Folder records go into the same map; a folder whose task ID equals a file record's
		// replaces that entry. Active folders go through upload(), which submits all files of the
		// folder.
		for (UploadItem uploadItem : mDirMapItems.values()) {
			mTempTaskMap.put(uploadItem.getTaskID(), uploadItem);
			if (uploadItem.getStatus() == 1
					|| uploadItem.getStatus() == 2) {
				upload(uploadItem);
			}
		}

		// The selection is read from the lists of the previous refresh, before childUpMap is
		// replaced, and is copied onto the new objects by task ID; items that no longer exist have
		// their mark cleared.
		List<UploadItem> uploadList = upAdapter.getSelectedItems();
		// 保持已选中任务的选中状态
		for (UploadItem uploadItem : uploadList) {
			if (mTempTaskMap.containsKey(uploadItem.getTaskID())) {
				UploadItem tmpItem = mTempTaskMap.get(uploadItem.getTaskID());
				tmpItem.setChecked(true);
			} else {
				uploadItem.setChecked(false);
			}
		}

		// 按状态分为进行中和已完成
		List<UploadItem> doingItems = new ArrayList<UploadItem>();
		List<UploadItem> finishItems = new ArrayList<UploadItem>();
		for (UploadItem uploadItem : mTempTaskMap.values()) {
			if (uploadItem.getStatus() == 5) {
				finishItems.add(uploadItem);
			} else {
				doingItems.add(uploadItem);
			}
		}

		// In-progress tasks are listed oldest first and finished tasks newest first.
		Collections.sort(doingItems, SortUploadByCreateTime);
		Collections.sort(finishItems, SortUploadByFinishTime);

		// The groups are replaced in one step right before notifying, so the adapter sees both new
		// lists together.
		childUpMap.clear();
		childUpMap.put(0, doingItems);
		childUpMap.put(1, finishItems);
		upAdapter.notifyDataSetChanged();
	}

	/**
	 * 在上传的UI上删除任务信息
	 * 
	 * @param uploadList
	 */
	private void deleteUpload(List<UploadItem> uploadList) {
		// For each item, deletes the database record, drops the task from the service that matches
		// the item's remote flag and removes it from the visible group; the next refresh no longer
		// finds it in the database.
		for (UploadItem uploadItem : uploadList) {
			// 删除数据库信息，同时删除正在上传队列中的数据
			Database.getInstance().deleteUploadRecord(uploadItem.getTaskID());
			if (uploadItem.getIsRemote() == 0) {
				UploadService.getInstance().clearCache(uploadItem);
			} else {
				RemoteUploadService.getInstance().clearCache(uploadItem);
			}
			upAdapter.remove(uploadItem);
			upAdapter.notifyDataSetChanged();
		}
	}

	// Marks the task paused in the database, removes it from its service queue and sets status 3
	// locally, so the row draws as paused before the next refresh reloads it.
	private void pauseUpload(UploadItem item) {
		Database.getInstance().pauseUploadStatus(item.getTaskID());
		if (item.getIsRemote() == 0) {
			UploadService.getInstance().clearCache(item);
		} else {
			RemoteUploadService.getInstance().clearCache(item);
		}
		item.setStatus(3);
	}

	// Adapter for the upload list with two fixed groups (in progress, finished); its children come
	// from the static childUpMap, and a tap on a row button changes task state through checkItem.
	public class UpExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Group labels by index: 0 is in progress and 1 is finished, matching the keys of
		 * childUpMap.
		 */
		private String[] group = new String[] {
				getString(R.string.tips_uploading),
				getString(R.string.tips_upload_finish) };
		private Context mContext;

		public UpExpandableAdapter(Context context) {
			mContext = context;
		}

		public int getGroupCount() {
			return group.length;
		}

		/**
		 * Reports 0 while a group is not yet in the map, so the list can be drawn before the first
		 * refresh.
		 */
		public int getChildrenCount(int groupPosition) {
			return childUpMap.get(groupPosition) == null ? 0 : childUpMap.get(
					groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}

		public Object getChild(int groupPosition, int childPosition) {
			// No null check: callers only pass positions below getChildrenCount, which is 0 for a
			// missing group.
			return childUpMap.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The header is inflated anew on every call, and convertView is not reused; the label
			// shows the group name with its child count, e.g. a name followed by "(3)".
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.transport_group_item, parent, false);
			TextView itemName = (TextView) view.findViewById(R.id.item_name);
			ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);
			itemName.setText(getGroup(groupPosition) + "("
					+ getChildrenCount(groupPosition) + ")");
			if (isExpanded) {
				itemImg.setImageResource(R.drawable.more_btn_up);
			} else {
				itemImg.setImageResource(R.drawable.more_btn);
			}
			return view;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final UploadItem item = (UploadItem) getChild(groupPosition,
					childPosition);
			final ViewHolder holder;

			// A new row caches its views in a ViewHolder stored as the tag, so recycled rows skip
			// the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.transport_child_item, parent, false);
				holder = new ViewHolder();
				holder.loadName = (TextView) convertView
						.findViewById(R.id.load_name);
				holder.loadprogress = (TextView) convertView
						.findViewById(R.id.load_txt_progress);
				holder.loadStatus = (TextView) convertView
						.findViewById(R.id.load_txt_state);
				holder.box = (ImageView) convertView
						.findViewById(R.id.load_check);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.load_progress);
				holder.loadBtn = (ImageButton) convertView
						.findViewById(R.id.load_btn);
				holder.loadBtnlayout = (RelativeLayout) convertView
						.findViewById(R.id.loginBtnlayout);
				holder.finishName = (TextView) convertView
						.findViewById(R.id.finish_name);
				holder.finishTime = (TextView) convertView
						.findViewById(R.id.finish_time);
				holder.finishSize = (TextView) convertView
						.findViewById(R.id.finish_size);
				holder.doingLayout = (RelativeLayout) convertView
						.findViewById(R.id.doing_layout);
				holder.finishLayout = (LinearLayout) convertView
						.findViewById(R.id.finish_layout);
				holder.fileType = (ImageView) convertView
						.findViewById(R.id.file_type);
				holder.remoteFinishStatus = (TextView) convertView
						.findViewById(R.id.remote_finish_status);
				holder.finishPath = (TextView) convertView
						.findViewById(R.id.path);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Group 0 rows show the progress area with the pause/resume button, and group 1 rows
			// show name, size, time and path instead.
			if (groupPosition == 0) {
				holder.finishLayout.setVisibility(View.GONE);
				holder.doingLayout.setVisibility(View.VISIBLE);
				holder.loadBtnlayout.setVisibility(View.VISIBLE);

				// setEvent below replaces this drawable for statuses 1 to 4, so the choice made
				// here only remains for status 5 and for codes outside 1 to 5.
				if (item.getStatus() == 5) {
					holder.progressBar
							.setProgressDrawable(getResources()
									.getDrawable(
											R.drawable.transport_list_successed_selector));
				} else {
					holder.progressBar
							.setProgressDrawable(getResources()
									.getDrawable(
											R.drawable.transport_list_failed_selector));
				}

				// A size of exactly "0" shows 0% and leaves the bar unchanged; otherwise the bar
				// gets an integer percent, e.g. progress 250 of size 1000 gives 100*250/1000 = 25.
				if (!item.getFile_size().equals(String.valueOf(0))) {
					long lProgress = Util.getLong(item.getProgress());
					long lSize = Util.getLong(item.getFile_size());
					String percent = CommonTool.getPercent(lProgress, lSize,
							true);

					// The zero test covers a size that parses to 0 without being the text "0",
					// which would otherwise divide by zero.
					int lPer = lSize == 0 ? 0 : (int) ((100 * lProgress) / lSize);
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress(lPer);
					holder.loadprogress.setText(percent);
				} else {
					holder.loadprogress.setText("0%");
				}
				// Folder rows add "(done/total)" from the folder's file counts, e.g. "(2/5)".
				String statusDes = getStatus(item.getStatus());
				if (item.isDir()) {
					holder.loadName.setText(item.getFilename());
					holder.loadStatus
							.setText(statusDes + "(" + item.getDirCompleteCount()
									+ "/" + item.getDirTotalCount() + ")");
				} else {
					// A non-empty format is appended to the name as an extension.
					if (item.getFormat() != null && !item.getFormat().equals("")) {
						holder.loadName.setText(item.getFilename() + "."
								+ item.getFormat());
					} else {
						holder.loadName.setText(item.getFilename());
					}
					holder.loadStatus.setText(statusDes);
				}

				// setEvent styles the button, bar and status color for the current status, and for
				// a status 5 item still in group 0 it removes the item and reloads the whole list.
				setEvent(item, holder.loadBtn, holder.progressBar,
						holder.loadStatus);
				// The listener is set again on every bind so it acts on the item currently shown
				// in this recycled row.
				holder.loadBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// checkItem changes the status first, so the text set next already shows
						// the new state, before the next refresh.
						checkItem(item, holder.loadBtn, holder.progressBar,
								holder.loadStatus);
						String statusDes = getStatus(item.getStatus());
						if (item.isDir()) {
							holder.loadStatus.setText(statusDes + "("
									+ item.getDirCompleteCount() + "/"
									+ item.getDirTotalCount() + ")");
						} else {
							holder.loadStatus.setText(statusDes);
						}
					}
				});

			} else {
				holder.finishLayout.setVisibility(View.VISIBLE);
				holder.doingLayout.setVisibility(View.GONE);
				holder.loadBtnlayout.setVisibility(View.GONE);

				if (item.isDir()) {
					holder.finishName.setText(item.getFilename());
				} else {
					if (item.getFormat() != null && !item.getFormat().equals("")) {
						holder.finishName.setText(item.getFilename() + "."
								+ item.getFormat());
					} else {
						holder.finishName.setText(item.getFilename());
					}
				}

				// 远程上传时显示是否已传送至路由
				if (item.getIsRemote() == 1) {
					if (item.getFile_to_router() == 1) {
						holder.remoteFinishStatus.setText(" ("
								+ getString(R.string.tips_to_router_success)
								+ ")");
					} else {
						holder.remoteFinishStatus.setText(" ("
								+ getString(R.string.tips_offline_upload_success)
								+ ")");
					}
					holder.remoteFinishStatus.setVisibility(View.VISIBLE);
				} else {
					holder.remoteFinishStatus.setVisibility(View.GONE);
				}

				// An empty or null size is stored back as "0" on the item, because Long.valueOf
				// throws NumberFormatException on an empty string.
				if (item.getFile_size() == null
						|| item.getFile_size().equals("")) {
					item.setFile_size("0");
				}
				holder.finishSize.setText(FileTool.convertStorage(Long
						.valueOf(item.getFile_size())));
				// An empty or null date likewise becomes "0" before it is parsed with
				// Long.parseLong.
				if (item.getBeginUploadDate() == null
						|| item.getBeginUploadDate().equals("")) {
					item.setBeginUploadDate("0");
				}
				holder.finishTime.setText(FileTool.formatDateString(mContext,
						Long.parseLong(item.getBeginUploadDate())));

				holder.finishPath.setVisibility(View.VISIBLE);
				// Util.getRouterFilePath turns the target path into the displayed router path.
				holder.finishPath.setText("path:"
						+ Util.getRouterFilePath(item.getTargetPath(), mContext));
			}

			// Files get an icon chosen from their local path, and folders a fixed folder icon.
			if (!item.isDir()) {
				fileIconHelper.setTransportIcon(item.getPath(),
						holder.fileType);
			} else {
				holder.fileType.setImageResource(R.drawable.folder);
			}

			// The check image mirrors item.isChecked(), which child clicks and select-all toggle.
			if (item.isChecked()) {
				holder.box.setImageResource(R.drawable.l_file_check_on);
			} else {
				holder.box.setImageResource(R.drawable.l_file_check_off);
			}

			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewHolder {
			TextView loadName;
			TextView loadprogress;
			TextView loadStatus;
			ProgressBar progressBar;
			ImageButton loadBtn;
			ImageView box;
			RelativeLayout loadBtnlayout;
			RelativeLayout doingLayout;
			TextView finishName;
			TextView finishTime;
			TextView finishSize;
			LinearLayout finishLayout;
			ImageView fileType;
			TextView remoteFinishStatus;
			TextView finishPath;
		}

		/**
		 * Maps status codes 1 to 5 to their upload labels; any other code yields an empty string.
		 */
		private String getStatus(int status) {
			String statusDes = "";
			if (status == 5) {
				statusDes = getString(R.string.tips_upload_finish);
			} else if (status == 4) {
				statusDes = getString(R.string.tips_upload_fail);
			} else if (status == 2) {
				statusDes = getString(R.string.tips_upload_watting);
			} else if (status == 1) {
				statusDes = getString(R.string.tips_uploading);
			} else if (status == 3) {
				statusDes = getString(R.string.tips_upload_pause);
			}

			return statusDes;
		}

		/**
		 * Total of both groups; select-all uses it to do nothing on an empty list and to tell when
		 * every item is checked.
		 */
		public int getCount() {
			return getChildrenCount(0)
					+ getChildrenCount(1);
		}

		/**
		 * Removes the item from the first group that contains it, checking in-progress before
		 * finished.
		 */
		public void remove(UploadItem item) {
			if (childUpMap.get(0) != null
					&& childUpMap.get(0)
							.contains(item)) {
				childUpMap.get(0).remove(
						item);
			} else if (childUpMap.get(1) != null
					&& childUpMap.get(1)
							.contains(item)) {
				childUpMap.get(1).remove(item);
			}
		}

		/**
		 * Walks both groups in order and collects checked items; the result is never null and is
		 * empty when nothing is checked.
		 */
		public List<UploadItem> getSelectedItems() {
			List<UploadItem> selectedItems = new ArrayList<UploadItem>();
			for (int i = 0; i < getGroupCount(); i++) {
				for (int j = 0; j < getChildrenCount(i); j++) {
					UploadItem item = (UploadItem) getChild(i, j);
					if (item.isChecked()) {
						selectedItems.add(item);
					}
				}
			}
			return selectedItems;
		}

		/**
		 * Failed (4) or paused (3) tasks become waiting (2) and are resubmitted; waiting or
		 * transferring tasks are paused; finished tasks are left unchanged.
		 */
		private void checkItem(final UploadItem item, ImageButton loadBtn,
				ProgressBar progressBar, TextView loadStatus) {
			if (item.getStatus() == 4
					|| item.getStatus() == 3) {
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_successed_selector));
				loadBtn.setImageResource(R.drawable.transport_list_pause);
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_success));
				// Setting 2 first matters for folders: upload() queries the folder's file records
				// with the folder's current status, so that query uses 2.
				item.setStatus(2);
				if (item.isDir()) {
					// Folders are submitted on a new thread, keeping the database lookup of all
					// the folder's files off the UI thread; single files are submitted directly.
					new Thread(new Runnable() {
						public void run() {
							upload(item);
						}
					}).start();
				} else {
					upload(item);
				}
			} else if (item.getStatus() == 2
					|| item.getStatus() == 1) {
				loadBtn.setImageResource(R.drawable.transport_list_start);
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_pause));
				// pauseUpload writes status 3, so the next click on this row takes the resume
				// branch.
				pauseUpload(item);
			}
		}

		private void setEvent(final UploadItem item, ImageButton loadBtn,
				ProgressBar progressBar, TextView loadStatus) {
			// A finished task that is still listed in group 0 is dropped from that list and a full
			// reload moves it to the finished group.
			if (item.getStatus() == 5) {
				if (childUpMap.get(0)
						.contains(item)) {
					childUpMap.get(0)
							.remove(item);
				}
				notifyDataSetChanged();
				refreshDisplayUpload();
			}
			// Failed rows show the restart icon, active rows the pause icon, and paused rows the
			// start icon, each with its matching bar drawable and text color.
			if (item.getStatus() == 4) {
				loadBtn.setImageResource(R.drawable.transport_list_restart);
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_failed_selector));
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_fail));
			} else if (item.getStatus() == 2
					|| item.getStatus() == 1) {
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_success));
				loadBtn.setImageResource(R.drawable.transport_list_pause);
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_successed_selector));
			} else if (item.getStatus() == 3) {
				loadBtn.setImageResource(R.drawable.transport_list_start);
				progressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_pause));
			}
		}
	}

	// Download counterpart of the upload adapter, reading the static childDownMap; it also shows
	// the download path in the finished group header, treats a progress of -1 as 0 and has no
	// remote delivery label or path row.
	public class DownExpandableAdapter extends BaseExpandableListAdapter {

		private String[] group = new String[] {
				getString(R.string.tips_downloading),
				getString(R.string.tips_download_finish) };

		private Context mContext;

		public DownExpandableAdapter(Context context) {
			mContext = context;
		}

		public int getGroupCount() {
			return group.length;
		}

		public int getChildrenCount(int groupPosition) {
			return childDownMap.get(groupPosition) == null ? 0 : childDownMap
					.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childDownMap.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.transport_group_item, parent, false);
			TextView itemName = (TextView) view.findViewById(R.id.item_name);
			ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);
			TextView downloadPath = (TextView) view
					.findViewById(R.id.other_txt);
			ViewGroup pathGroup = (ViewGroup) view
					.findViewById(R.id.path_group);

			// The count is read once and used both for the label and to decide whether the path
			// row is shown.
			int childCount = getChildrenCount(groupPosition);
			itemName.setText(getGroup(groupPosition) + "(" + childCount + ")");
			// The path comes from the default download path in the DataCache config.
			downloadPath.setText(getString(R.string.transport_download_path)
					+ DataCache.getInstance().getConfig()
							.getDefaultDownloadPath());
			if (isExpanded) {
				itemImg.setImageResource(R.drawable.more_btn_up);

				// 下载列表下“已下载”
				if (groupPosition == 1 && childCount > 0) {
					pathGroup.setVisibility(View.VISIBLE);
				} else {
					pathGroup.setVisibility(View.GONE);
				}
			} else {
				itemImg.setImageResource(R.drawable.more_btn);
				pathGroup.setVisibility(View.GONE);
			}
			return view;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final DownloadItem item = (DownloadItem) getChild(groupPosition,
					childPosition);
			final ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.transport_child_item, parent, false);
				holder = new ViewHolder();
				holder.loadName = (TextView) convertView
						.findViewById(R.id.load_name);
				holder.loadprogress = (TextView) convertView
						.findViewById(R.id.load_txt_progress);
				holder.loadStatus = (TextView) convertView
						.findViewById(R.id.load_txt_state);
				holder.box = (ImageView) convertView
						.findViewById(R.id.load_check);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.load_progress);
				holder.loadBtn = (ImageButton) convertView
						.findViewById(R.id.load_btn);
				holder.loadBtnlayout = (RelativeLayout) convertView
						.findViewById(R.id.loginBtnlayout);
				holder.finishName = (TextView) convertView
						.findViewById(R.id.finish_name);
				holder.finishTime = (TextView) convertView
						.findViewById(R.id.finish_time);
				holder.finishSize = (TextView) convertView
						.findViewById(R.id.finish_size);
				holder.doingLayout = (RelativeLayout) convertView
						.findViewById(R.id.doing_layout);
				holder.finishLayout = (LinearLayout) convertView
						.findViewById(R.id.finish_layout);
				holder.fileType = (ImageView) convertView
						.findViewById(R.id.file_type);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (groupPosition == 0) {
				holder.finishLayout.setVisibility(View.GONE);
				holder.doingLayout.setVisibility(View.VISIBLE);
				holder.loadBtnlayout.setVisibility(View.VISIBLE);
				// Bar and percent are computed as in the upload adapter once -1 is mapped to 0;
				// e.g. size 2000 with progress -1 shows 0%, and progress 500 gives 25.
				if (!item.getFile_size().equals(String.valueOf(0))) {
					long lSize = Util.getLong(item.getFile_size());
					long lPro = Util.getLong(item.getProgress());
					if (lPro == -1) {
						lPro = 0;
					}
					String percent = CommonTool.getPercent(lPro, lSize, true);
					int lPer = lSize == 0 ? 0 : (int) ((100 * lPro) / lSize);
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress(lPer);
					holder.loadprogress.setText(percent);

				} else {
					holder.loadprogress.setText("0%");
				}
				String statusDes = getStatus(item.getStatus());
				if (item.isDir()) {
					holder.loadName.setText(item.getFilename());
					holder.loadStatus.setText(statusDes + "("
							+ item.getDirCompleteCount() + "/"
							+ item.getDirTotalCount() + ")");
				} else {
					if (item.getFormat() != null && !item.getFormat().equals("")) {
						holder.loadName.setText(item.getFilename() + "."
								+ item.getFormat());
					} else {
						holder.loadName.setText(item.getFilename());
					}
					holder.loadStatus.setText(statusDes);
				}

				// setEvent styles the row for its status and reloads the list when a status 5 item
				// is still shown in group 0.
				setEvent(item, holder.loadBtn, holder.progressBar,
						holder.loadStatus);
				holder.loadBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						checkItem(item, holder.loadBtn, holder.progressBar,
								holder.loadStatus);
						String statusDes = getStatus(item.getStatus());
						if (item.isDir()) {
							holder.loadStatus.setText(statusDes + "("
									+ item.getDirCompleteCount() + "/"
									+ item.getDirTotalCount() + ")");
						} else {
							holder.loadStatus.setText(statusDes);
						}
					}
				});
			} else {
				holder.finishLayout.setVisibility(View.VISIBLE);
				holder.doingLayout.setVisibility(View.GONE);
				holder.loadBtnlayout.setVisibility(View.GONE);
				if (item.isDir()) {
					holder.finishName.setText(item.getFilename());
				} else {
					if (item.getFormat() != null && !item.getFormat().equals("")) {
						holder.finishName.setText(item.getFilename() + "."
								+ item.getFormat());
					} else {
						holder.finishName.setText(item.getFilename());
					}
				}

				// Empty or null size and date are stored back as "0" so that Long.valueOf and
				// Long.parseLong do not throw on an empty string.
				if (item.getFile_size() == null
						|| item.getFile_size().equals("")) {
					item.setFile_size("0");
				}
				holder.finishSize.setText(FileTool.convertStorage(Long
						.valueOf(item.getFile_size())));
				if (item.getBeginDownloadDate() == null
						|| item.getBeginDownloadDate().equals("")) {
					item.setBeginDownloadDate("0");
				}
				holder.finishTime.setText(FileTool.formatDateString(mContext,
						Long.parseLong(item.getBeginDownloadDate())));

			}

			// The icon is looked up from the path joined with the format as an extension.
			if (!item.isDir()) {
				fileIconHelper
						.setTransportIcon(
								item.getPath() + "." + item.getFormat(),
								holder.fileType);
			} else {
				holder.fileType.setImageResource(R.drawable.folder);
			}

			if (item.isChecked()) {
				holder.box.setImageResource(R.drawable.l_file_check_on);
			} else {
				holder.box.setImageResource(R.drawable.l_file_check_off);
			}

			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewHolder {
			TextView loadName;
			TextView loadprogress;
			TextView loadStatus;
			ProgressBar progressBar;
			ImageButton loadBtn;
			ImageView box;
			RelativeLayout loadBtnlayout;
			RelativeLayout doingLayout;
			TextView finishName;
			TextView finishTime;
			TextView finishSize;
			LinearLayout finishLayout;
			ImageView fileType;
		}

		/**
		 * Maps status codes to download labels; waiting shares the upload waiting string, and
		 * unknown codes yield an empty string.
		 */
		private String getStatus(int status) {
			String statusDes = "";
			if (status == 5) {
				statusDes = getString(R.string.tips_download_finish);
			} else if (status == 4) {
				statusDes = getString(R.string.tips_download_fail);
			} else if (status == 2) {
				statusDes = getString(R.string.tips_upload_watting);
			} else if (status == 1) {
				statusDes = getString(R.string.tips_downloading);
			} else if (status == 3) {
				statusDes = getString(R.string.tips_download_pause);
			}

			return statusDes;
		}

		public int getCount() {
			return getChildrenCount(0)
					+ getChildrenCount(1);
		}

		/**
		 * Removes the item from the first group that contains it, checking in-progress before
		 * finished.
		 */
		public void remove(DownloadItem item) {
			if (childDownMap.get(0) != null
					&& childDownMap.get(0)
							.contains(item)) {
				childDownMap.get(0)
						.remove(item);
			} else if (childDownMap.get(1) != null
					&& childDownMap.get(1)
							.contains(item)) {
				childDownMap.get(1).remove(
						item);
			}
		}

		/**
		 * Collects checked items from both groups; the result is never null.
		 */
		public List<DownloadItem> getSelectedItems() {
			List<DownloadItem> selectedItems = new ArrayList<DownloadItem>();
			for (int i = 0; i < getGroupCount(); i++) {
				for (int j = 0; j < getChildrenCount(i); j++) {
					DownloadItem item = (DownloadItem) getChild(i, j);
					if (item.isChecked()) {
						selectedItems.add(item);
					}
				}
			}
			return selectedItems;
		}

		/**
		 * Same transitions as the upload checkItem: failed or paused become waiting and go through
		 * download(), folders on a new thread; waiting or transferring are paused through
		 * pauseDownload.
		 */
		private void checkItem(final DownloadItem item, ImageButton loadBtn,
				ProgressBar progressBar, TextView loadStatus) {
			if (item.getStatus() == 4
					|| item.getStatus() == 3) {
				loadBtn.setImageResource(R.drawable.transport_list_pause);
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_successed_selector));
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_success));
				// download() queries a folder's file records with the folder's current status, so
				// after this line that query uses 2.
				item.setStatus(2);
				if (item.isDir()) {
					new Thread(new Runnable() {
						public void run() {
							download(item);
						}
					}).start();
				} else {
					download(item);
				}
			} else if (item.getStatus() == 2
					|| item.getStatus() == 1) {
				loadBtn.setImageResource(R.drawable.transport_list_start);
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_pause));
				pauseDownload(item);
			}
		}

		private void setEvent(final DownloadItem item, ImageButton loadBtn,
				ProgressBar progressBar, TextView loadStatus) {

			// refreshDisplayDownload ends with notifyDataSetChanged, so no separate notify is
			// needed here.
			if (item.getStatus() == 5) {
				if (childDownMap.get(0)
						.contains(item)) {
					childDownMap.get(0).remove(
							item);
				}

				refreshDisplayDownload();
			}
			if (item.getStatus() == 4) {
				loadBtn.setImageResource(R.drawable.transport_list_restart);
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_failed_selector));
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_fail));
			} else if (item.getStatus() == 2
					|| item.getStatus() == 1) {
				loadBtn.setImageResource(R.drawable.transport_list_pause);
				progressBar
						.setProgressDrawable(getResources()
								.getDrawable(
										R.drawable.transport_list_successed_selector));

				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_success));

			} else if (item.getStatus() == 3) {
				loadBtn.setImageResource(R.drawable.transport_list_start);
				progressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.transport_list_pause_selector));
				loadStatus.setTextColor(getResources().getColor(
						R.color.transport_pause));
			}
		}
	}

	// The two radio buttons are kept mutually exclusive by hand: checking one unchecks the other,
	// moves the pager to the matching page, swaps the text colors and refreshes.
	private class OnCheckedChangeImpl implements
			CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.up_radio:
					downBox.setChecked(false);
					viewPager.setCurrentItem(0);
					downBox.setTextColor(getResources().getColor(
							R.color.internet_txt_no_selected));
					upBox.setTextColor(getResources().getColor(
							R.color.main_blue_color));
					break;
				case R.id.down_radio:
					upBox.setChecked(false);
					viewPager.setCurrentItem(1);
					upBox.setTextColor(getResources().getColor(
							R.color.internet_txt_no_selected));
					downBox.setTextColor(getResources().getColor(
							R.color.main_blue_color));
					break;
				}
				// Refreshing on every switch loads the newly shown list at once instead of after
				// up to one refresh delay.
				refreshDisplay();
			}
		}

	}

	private class selectOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (upBox.isChecked()) {
				// With no items, the flag is not flipped, so an empty list cannot leave the toggle
				// out of step.
				if (upAdapter.getCount() == 0) {
					return;
				}
				// Flips the toggle and applies it to every child of both groups, so one click
				// checks all items and the next click clears them.
				if (upSelectAll) {
					upSelectAll = false;
				} else {
					upSelectAll = true;
				}

				for (int i = 0; i < upAdapter.getGroupCount(); i++) {
					for (int j = 0; j < upAdapter.getChildrenCount(i); j++) {
						((UploadItem) upAdapter.getChild(i, j))
								.setChecked(upSelectAll);
					}
				}

				upAdapter.notifyDataSetChanged();
			} else if (downBox.isChecked()) {
				if (downAdapter.getCount() == 0) {
					return;
				}
				if (downSelectAll) {
					downSelectAll = false;
				} else {
					downSelectAll = true;
				}

				for (int i = 0; i < downAdapter.getGroupCount(); i++) {
					for (int j = 0; j < downAdapter.getChildrenCount(i); j++) {
						((DownloadItem) downAdapter.getChild(i, j))
								.setChecked(downSelectAll);
					}
				}
				downAdapter.notifyDataSetChanged();
			}
		}
	}

	private class deleteOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// With nothing checked on the visible tab only a toast is shown; otherwise a
			// confirmation dialog is built.
			if (upBox.isChecked() && (upAdapter.getSelectedItems() == null || upAdapter.getSelectedItems().size() == 0)) {
				Toast.makeText(TransportList.this, R.string.tips_select_item_to_delete,
						Toast.LENGTH_LONG).show();
			} else if (downBox.isChecked()
					&& (downAdapter.getSelectedItems() == null || downAdapter.getSelectedItems().size() == 0)) {
				Toast.makeText(TransportList.this,R.string.tips_select_item_to_delete,
						Toast.LENGTH_LONG).show();
			} else {
				CustomDialog.Builder dialog = new CustomDialog.Builder(
						TransportList.this);
				dialog.setTitle(R.string.delete);
				dialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Upload deletion uses a plain message and passes a null CheckBox; download
				// deletion adds a checkbox for also deleting the downloaded files.
				if (upBox.isChecked()) {
					dialog.setMessage(R.string.tips_delete_confirm)
							.setPositiveButton(R.string.confirm,
									new doDeleteOnClickListener(null));
				} else {
					View view = LayoutInflater.from(TransportList.this)
							.inflate(R.layout.transport_delete, null);
					TextView textView = (TextView) view
							.findViewById(R.id.message);
					final CheckBox box = (CheckBox) view
							.findViewById(R.id.delete_box);
					ViewGroup boxLayout = (ViewGroup) view
							.findViewById(R.id.check_box_layout);
					// Tapping anywhere in the checkbox row toggles the box, not just the box
					// itself.
					boxLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							box.setChecked(!box.isChecked());
						}
					});
					textView.setText(R.string.tips_delete_confirm);
					dialog.setOtherView(view).setPositiveButton(
							R.string.confirm,
							new doDeleteOnClickListener(box));
				}
				dialog.create().show();
			}
		}
	}

	// Positive action of the delete dialog; box is null when the dialog was built on the upload
	// tab and is read only on the download branch.
	private class doDeleteOnClickListener implements
			DialogInterface.OnClickListener {

		private CheckBox box;

		public doDeleteOnClickListener(CheckBox box) {
			this.box = box;
		}

		public void onClick(DialogInterface dialog, int which) {

			if (downBox.isChecked()) {
				List<DownloadItem> items = downAdapter.getSelectedItems();
				// The selection is checked again because it can change while the dialog is open.
				if ((items == null) || (items.size() == 0)) {
					Toast.makeText(TransportList.this,
							R.string.tips_select_item_to_delete,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The checkbox state decides whether deleteDownload also removes the local files.
				deleteDownload(items, box.isChecked());
				downAdapter.notifyDataSetChanged();
			} else if (upBox.isChecked()) {
				List<UploadItem> items = upAdapter.getSelectedItems();
				if ((items == null) || (items.size() == 0)) {
					Toast.makeText(TransportList.this,
							R.string.tips_select_item_to_delete,
							Toast.LENGTH_SHORT).show();
					return;
				}
				deleteUpload(items);
				upAdapter.notifyDataSetChanged();
			}
			// On an empty selection the method returns before this line, and the dialog is not
			// dismissed here.
			dialog.dismiss();
		}
	}

	/**
	 * 在下载的UI上删除任务信息
	 * 
	 * @param downloadList
	 */
	private void deleteDownload(List<DownloadItem> downloadList,
			boolean isCheck) {
		// Resource IDs of deleted tasks that were waiting or transferring are collected so that
		// one control request can be sent for all of them; its reply arrives as message 142.
		List<String> listResourceID = new ArrayList<String>();
		for (DownloadItem downloadItem : downloadList) {
			// 删除数据库信息，同时删除正在下载队列中的数据
			Database.getInstance()
					.deleteDownloadRecord(downloadItem.getTaskID());
			downAdapter.remove(downloadItem);
			downAdapter.notifyDataSetChanged();
			// The item also leaves the display map, so it does not show up again before the next
			// database reload.
			mTempTaskDownloadMap.remove(downloadItem.getTaskID());

			// The service is chosen by the current DataCache mode, not by the item's own remote
			// flag.
			if (DataCache.getInstance().isRemote()) {
				RemoteDownloadService.getInstance().clearCache(downloadItem);
			} else {
				DownloadService.getInstance().clearCache(downloadItem);
			}

			// With the dialog box checked, the file at the item's download path is deleted from
			// storage.
			if (isCheck) {
				FileTool.DeleteFile(downloadItem.getDownloadPath());
			}

			if (downloadItem.getStatus() == 2
					|| downloadItem.getStatus() == 1) {
				listResourceID.add(downloadItem.getResid());
			}
		}

		if (listResourceID.size() > 0) {
			mFileManager.downloadFileControl(mHandler, listResourceID);
		}
	}

	// Marks the download paused in the database, removes it from the service of the current mode
	// and sets status 3 locally.
	private void pauseDownload(DownloadItem item) {
		Database.getInstance().pauseDownloadStatus(item.getTaskID());
		if (DataCache.getInstance().isRemote()) {
			RemoteDownloadService.getInstance().clearCache(item);
		} else {
			DownloadService.getInstance().clearCache(item);
		}
		item.setStatus(3);
	}

	/**
	 * 向上传队列中提交任务，文件夹时提交其中的所有文件
	 * 
	 * @param uploadItem
	 */
	private static void upload(UploadItem uploadItem) {
		// Builds the list of file tasks to submit: all file records of a folder, or the single
		// file itself.
		List<UploadItem> list = new ArrayList<UploadItem>();

		// Any status other than 1 or 2 is submitted as waiting: e.g. 4 becomes 2, while 1 stays 1.
		int status = uploadItem.getStatus();
		if (status != 2
				&& status != 1) {
			status = 2;
		}

		if (uploadItem.isDir()) {
			// Folder files are looked up by the folder's task ID, its status before normalising
			// and its remote flag, and each gets the normalised status.
			Map<String, UploadItem> downList = Database
					.getInstance()
					.getUploadRecord(uploadItem.getTaskID(),
							uploadItem.getStatus(), uploadItem.getIsRemote());
			for (UploadItem upItem : downList.values()) {
				upItem.setStatus(status);
				list.add(upItem);
			}
		} else {

			// For a single file that still exists on disk, size and modification time are
			// refreshed before resubmitting.
			File file = new File(uploadItem.getPath());
			if (file.exists()) {
				// 更新文件大小和创建时间
				uploadItem.setFile_size(String.valueOf(file.length()));
				uploadItem.setCreateTime(String.valueOf(file.lastModified()));
			}

			uploadItem.setStatus(status);
			list.add(uploadItem);
		}

		// The task record is updated in the database and on the object, so the row and the next
		// refresh both see the new status.
		Database.getInstance().updateUploadStatus(uploadItem.getTaskID(),
				status);
		uploadItem.setStatus(status);
		// The item's own remote flag picks the local or the remote upload service for the whole
		// list.
		if (uploadItem.getIsRemote() == 0) {
			UploadService.getInstance().submitTask(list, true, false);
		} else {
			RemoteUploadService.getInstance().submitTask(list, true, false);
		}

	}

	/**
	 * 刷新下载列表
	 * 
	 * 1、从本地数据库获取所有的下载任务
	 * 2、将正在下载和等待下载的任务重新提交到下载队列
	 * 3、保持已选中任务的选中状态
	 * 4、将任务分别添加到下载中列表和下载完成列表中
	 * 
	 */
	private static void refreshDisplayDownload() {

		// Download counterpart of refreshDisplayUpload: reload, resubmit active tasks, carry over
		// selection, split by status and publish to childDownMap.
		boolean isRemote = DataCache.getInstance().isRemote();
		int iRemote = 0;
		if (isRemote) {
			iRemote = 1;
		}
		// 在本地数据库中获取所有的下载的List
		Map<String, DownloadItem> mapItems = Database.getInstance()
				.getDownloadRecord(iRemote);

		mTempTaskDownloadMap.clear();
		for (DownloadItem item : mapItems.values()) {
			if (item.getStatus() == 1
					|| item.getStatus() == 2) {
				if (item.getIsRemote() == 0) {
					DownloadService.getInstance().submitTask(item);
				} else {
					RemoteDownloadService.getInstance().submitTask(item);
				}
			}

			if (item.getTaskID() != null) {
				mTempTaskDownloadMap.put(item.getTaskID(), item);
			}
		}

		Map<String, DownloadItem> mDirMapItems = Database.getInstance()
				.getDownloadDirRecord(iRemote);
		for (DownloadItem item : mDirMapItems.values()) {
			// Folder records without a task ID are skipped, since they could not be keyed in the
			// map.
			if (item.getTaskID() == null) {
				continue;
			}

			mTempTaskDownloadMap.put(item.getTaskID(), item);

			if (item.getStatus() == 1
					|| item.getStatus() == 2) {
				download(item);
			}
		}

		// The old selection is read before childDownMap is replaced and is copied onto the new
		// objects by task ID; items no longer present lose their mark.
		List<DownloadItem> dwonloadList = downAdapter.getSelectedItems();

		for (DownloadItem downloadItem : dwonloadList) {
			if (mTempTaskDownloadMap.containsKey(downloadItem.getTaskID())) {
				DownloadItem tmpItem = mTempTaskDownloadMap.get(downloadItem
						.getTaskID());
				tmpItem.setChecked(true);
			} else {
				downloadItem.setChecked(false);
			}
		}

		// 按状态分为进行中和已完成
		List<DownloadItem> doingItems = new ArrayList<DownloadItem>();
		List<DownloadItem> finishItems = new ArrayList<DownloadItem>();
		// Only status 5 is finished; all other statuses, paused and failed included, stay in group
		// 0.
		for (DownloadItem downloadItem : mTempTaskDownloadMap.values()) {
			if (downloadItem.getStatus() == 5) {
				finishItems.add(downloadItem);
			} else {
				doingItems.add(downloadItem);
			}
		}

		// In-progress items are sorted oldest first and finished items newest first by begin
		// download date.
		Collections.sort(doingItems, SortDownloadByCreateTime);
		Collections.sort(finishItems, SortDownloadByFinishTime);

		childDownMap.clear();
		childDownMap.put(0, doingItems);
		childDownMap.put(1, finishItems);
		downAdapter.notifyDataSetChanged();

	}

	/**
	 * 向下载队列中提交任务，文件夹时提交其中的所有文件
	 * 
	 * @param item
	 */
	private static void download(DownloadItem item) {
		// Builds the list of file tasks to submit: all file records of a folder, or the single
		// file itself.
		List<DownloadItem> list = new ArrayList<DownloadItem>();

		int status = item.getStatus();
		// Statuses other than 1 and 2 are normalised to waiting (2), the same as in upload().
		if (status != 2 && status != 1) {
			status = 2;
		}

		if (item.isDir()) {
			// A folder's files are looked up by task ID and the folder's status before
			// normalising; unlike the upload query, no remote flag is passed.
			Map<String, DownloadItem> downList = Database.getInstance()
					.getDownloadRecord(item.getTaskID(), item.getStatus());
			for (DownloadItem downloadItem : downList.values()) {
				downloadItem.setStatus(status);
				list.add(downloadItem);
			}
		} else {
			item.setStatus(status);
			list.add(item);
		}

		// The normalised status is written to the database and to the item before the list goes to
		// the service chosen by the item's own remote flag.
		Database.getInstance().updateDownloadStatus(item.getTaskID(), status);
		item.setStatus(status);
		if (item.getIsRemote() == 0) {
			DownloadService.getInstance().submitTask(list);
		} else {
			RemoteDownloadService.getInstance().submitTask(list);
		}
	}

	// Back stops the refresh loop and closes the activity through DataCache, then the key is still
	// passed to the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mHandler.removeMessages(MESSAGE_REFRESH_WHAT);
			DataCache.getInstance().finishActivity(TransportList.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	// Handles a 200 progress response: each entry with a parsed sq above 0 has that value stored
	// for its resource ID in the database, which the next upload refresh reads back.
	private void handleCheckFileProgressResponse(Message msg) {
		if (msg.obj != null) {
			RemoteCheckFileProgressResponse objResponse = (RemoteCheckFileProgressResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				List<FileResourceInfo> listResid = objResponse.getList();
				if (listResid != null && listResid.size() > 0) {
					for (FileResourceInfo obj : listResid) {
						int sq = Util.getInteger(obj.getSq());
						// 传送文件至路由完成
						if (sq > 0) {
							Database.getInstance().updateFileToRouterStatus(
									obj.getResid(), sq);
						}
					}
				}
			}
		}
	}

	// When a download control response is not 200 and carries resource IDs, the request is sent
	// once more with a null handler instead of mHandler.
	private void handleDownloadFileControlResponse(Message msg) {
		if (msg.obj != null) {
			DownloadFileControlResponse obj = (DownloadFileControlResponse) msg.obj;

			if (obj.getStatusCode() != 200) {
				if (obj.getResid() != null) {
					mFileManager.downloadFileControl(null, obj.getResid());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling the handler makes handleMessage return early for any message still queued, which
		// ends the refresh loop.
		mHandler = null;
		// Switches to an empty layout before destruction, and System.gc() below only requests a
		// collection.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}

/*
 * Lists the video paths that Database returns for the "video" search as a checkable list. After a
 * confirm dialog, it hands the checked entries to an upload service on a new thread. onCreate
 * wires the title bar, select-all label, upload button and row taps to one LocalVideoAdapter, then
 * LoadData fills it. Each row's check state lives in its FileInfo.Selected flag, and mIsSelectAll
 * mirrors whether every row is checked. Leaving, by return button, back key or confirmed upload,
 * goes through DataCache.finishActivity.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.service.RemoteUploadService;
import com.obbetia.intelligentrouter.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos the phone search found and uploads the checked ones into mTargetFolder; the
 * video counterpart of FileLocalAlbum / FileLocalPhoto.
 */
public class FileLocalVideo extends Activity implements FileIconLoader.IconLoadFinishListener {

	private ListView mListView;
	private LocalVideoAdapter mAdapter;
	/**
	 * True while every row is checked; it picks the select-all label and the value the next tap on
	 * that label writes to all rows.
	 */
	private boolean mIsSelectAll = false;
	private FileIconLoader mIconLoader;
	/**
	 * Set only when an upload is confirmed, and sent back to the caller as the "HasUpload" result
	 * extra.
	 */
	private boolean mHasUpload = false;
	private TextView mSelectAll;
	/**
	 * Destination folder from the "TargetFolder" extra, passed as is to whichever upload service
	 * runs.
	 */
	private String mTargetFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.local_video);
		// Registers with DataCache, which every exit path here uses to close the activity.
		DataCache.getInstance().addActivity(this);
		mTargetFolder = getIntent().getStringExtra("TargetFolder");
		((TextView) findViewById(R.id.title)).setText(R.string.upload_video);
		ImageButton returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(FileLocalVideo.this);
			}
		});
		mSelectAll = (TextView) findViewById(R.id.select_all);
		mSelectAll.setVisibility(View.VISIBLE);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the shared flag and writes it into every row, overriding single checks
				// made before.
				mIsSelectAll = !mIsSelectAll;
				mSelectAll.setText(mIsSelectAll ? R.string.select_all_cancel : R.string.select_all);
				mAdapter.setSelectAll(mIsSelectAll);
			}
		});
		LinearLayout upBtnLayout = (LinearLayout) findViewById(R.id.up_toolbar);
		upBtnLayout.setVisibility(View.VISIBLE);
		ImageView upBtn = (ImageView) findViewById(R.id.file_up);
		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
				// task_id is set on the adapter's own FileInfo objects; (Math.random() * 9 + 1) *
				// 100000 lies between 100000 and just under 1000000, so the int cast gives
				// 100000..999999, e.g. 0.5 gives 5.5 * 100000 = 550000.
				for (FileInfo fileInfo : mAdapter.getSelectList()) {
					// random six-digit task id per file
					fileInfo.task_id = String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
					fileInfoList.add(fileInfo);
				}
				if (fileInfoList.size() == 0) {
					Toast.makeText(FileLocalVideo.this, R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
				} else {
					onCreateUploadDialog(fileInfoList).show();
				}
			}
		});
		// The activity itself is the finish listener; getView relies on this loader.
		mIconLoader = new FileIconLoader(this, this, 1);
		mAdapter = new LocalVideoAdapter(this);
		mListView = (ListView) findViewById(R.id.video_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo fileInfo = mAdapter.getItem(position);
				// A tap toggles just that row, then the label is recomputed: with 3 rows and 3
				// checked the sizes match and the label offers to cancel; an empty list also
				// matches, since 0 == 0.
				fileInfo.Selected = !fileInfo.Selected;
				mAdapter.notifyDataSetChanged();
				mIsSelectAll = mAdapter.getSelectList().size() == mAdapter.getCount();
				mSelectAll.setText(mIsSelectAll ? R.string.select_all_cancel : R.string.select_all);
			}
		});
		LoadData();
	}

	/**
	 * The video files stored by SearchEngine; missing, unreadable and empty ones are left out.
	 */
	public void LoadData() {
		// Clearing first lets LoadData run again without duplicating rows.
		mAdapter.clear();
		List<String> fileList = Database.getInstance().getSearchFile("video");
		for (String path : fileList) {
			File file = new File(path);
			// isFile also drops paths that now name a folder.
			if (file.isFile() && file.canRead() && file.length() > 0) {
				mAdapter.add(FileTool.GetFileInfo(file));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds but does not show the dialog. The literal "number" in the message becomes the count,
	 * so 4 files turn "number" into "4".
	 */
	public Dialog onCreateUploadDialog(final ArrayList<FileInfo> fileInfoList) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		String msg = getString(R.string.tips_upload_file_confirm);
		msg = msg.replace("number", String.valueOf(fileInfoList.size()));
		customBuilder.setTitle(R.string.transport_up)
				.setMessage(msg)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mHasUpload = true;
								// The upload runs off the UI thread; isRemote is read when the
								// thread runs and picks the local or remote service with the same
								// arguments.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (!DataCache.getInstance().isRemote()) {
											UploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
										} else {
											RemoteUploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
										}
									}
								}).start();
								// No waiting for the upload: result code 0 with HasUpload true is
								// set before finishing, so the caller receives it.
								Intent objIntent = new Intent();
								objIntent.putExtra("HasUpload", mHasUpload);
								FileLocalVideo.this.setResult(0, objIntent);
								DataCache.getInstance().finishActivity(FileLocalVideo.this);
							}
						});
		Dialog dialog = customBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Holds its own list; resource id 0 is passed because getView inflates the row layout itself.
	 */
	private class LocalVideoAdapter extends ArrayAdapter<FileInfo> {
		private Context mContext;

		public LocalVideoAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}

		private void setSelectAll(boolean bool) {
			for (int i = 0; i < getCount(); i++) {
				getItem(i).Selected = bool;
			}
			notifyDataSetChanged();
		}

		/**
		 * Returns the checked rows in list order, as the adapter's own objects.
		 */
		private List<FileInfo> getSelectList() {
			List<FileInfo> list = new ArrayList<FileInfo>();
			for (int i = 0; i < getCount(); i++) {
				if (getItem(i).Selected) {
					list.add(getItem(i));
				}
			}
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileInfo fileInfo = getItem(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.local_video_item, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			// Resetting to the default icon first keeps a recycled row from showing the previous
			// video's image until loadIcon supplies one.
			img.setImageResource(R.drawable.video_default);
			mIconLoader.loadIcon(img, fileInfo.filePath, 0, FileCategoryHelper.FileCategory.Video);
			FileTool.setText(convertView, R.id.name, fileInfo.fileName);
			FileTool.setText(convertView, R.id.size, FileTool.convertStorage(fileInfo.fileSize));
			FileTool.setText(convertView, R.id.data, FileTool.formatDateString(mContext, fileInfo.ModifiedDate));
			((ImageView) convertView.findViewById(R.id.check_img)).setImageResource(
					fileInfo.Selected ? R.drawable.l_file_check_on : R.drawable.l_file_check_off);
			return convertView;
		}
	}

	@Override
	public void onIconLoadFinished(ImageView view) {
	}

	@Override
	protected void onDestroy() {
		// Frees the loader's images, drops references, swaps in an empty layout and requests
		// garbage collection before the normal teardown.
		mIconLoader.clearImgMemory();
		mIconLoader = null;
		mAdapter = null;
		mListView = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through DataCache, then the key still goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(FileLocalVideo.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}

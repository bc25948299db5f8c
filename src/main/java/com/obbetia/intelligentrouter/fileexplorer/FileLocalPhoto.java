/*
 * Lists the pictures of one folder, named by the FileLocalAlbum extra, in a grid where each
 * picture can be ticked, and uploads the ticked ones to the TargetFolder. LoadData fills the
 * adapter with one FileInfo per picture, and each entry's Selected field holds its check state.
 * The upload button collects the ticked entries, gives each its own task id and shows a confirm
 * dialog that starts the local or remote upload service on a background thread. The HasUpload
 * extra in the result tells FileLocalAlbum whether to close too.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.AutoFilter;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.service.RemoteUploadService;
import com.obbetia.intelligentrouter.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLocalPhoto extends Activity implements FileIconLoader.IconLoadFinishListener {

	private GridView mGridView;
	private LocalPhotoAdapter mAdapter;
	/**
	 * True when every picture is ticked; set by the label and recomputed after each single tap.
	 */
	private boolean mIsSelectAll=false;
	private ChangeSize mChangeSize;
	private FileIconLoader mIconLoader;
	/**
	 * Returned as HasUpload; it becomes true only once an upload is confirmed.
	 */
	private boolean mHasUpload=false;
	private TextView mTitle;
	/**
	 * Folder to show, read from the FileLocalAlbum extra; LoadData builds a File from it.
	 */
	private String path;
	private ImageView mUpBtn;
	private ImageButton returnBtn;
	private LinearLayout mUpBtnLayout;
	private TextView mSelectAll;
	private String mTargetFolder;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.local_photo);    
        // Registers with DataCache so that its finishActivity calls can close this screen.
        DataCache.getInstance().addActivity(this);
        mTitle= (TextView) findViewById(R.id.title);
        path = getIntent().getStringExtra("FileLocalAlbum");
        mTargetFolder = getIntent().getStringExtra("TargetFolder");
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(FileLocalPhoto.this);
			}
        	
        });
        mSelectAll=(TextView)findViewById(R.id.select_all);
        mSelectAll.setVisibility(View.VISIBLE);
        mSelectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The label names the next action, so it flips before the flag does.
				if(mIsSelectAll)
				{
					mSelectAll.setText(R.string.select_all);
				}
				else
				{
					mSelectAll.setText(R.string.select_all_cancel);
				}
				mIsSelectAll=!mIsSelectAll;
				mAdapter.setSelectAll(mIsSelectAll);
			}
        	
        });
        mUpBtnLayout = (LinearLayout)findViewById(R.id.up_toolbar);
        mUpBtnLayout.setVisibility(View.VISIBLE);
        mUpBtn=(ImageView)findViewById(R.id.file_up);
        mUpBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ArrayList<FileInfo> fileInfoList=new ArrayList<FileInfo>();
				// The selected entries are the adapter's own FileInfo objects, so the task id is
				// written into them and they are queued as they are.
				List<FileInfo> fileInfoList1=mAdapter.getSelectList();
				for(FileInfo fileInfo1 : fileInfoList1)
				{
					// random six-digit task id per file
					int taskId = (int)((Math.random() * 9 + 1)*100000);
					fileInfo1.task_id=String.valueOf(taskId);
					fileInfoList.add(fileInfo1);
				}
				// Shown when no picture is ticked.
				if(fileInfoList==null || fileInfoList.size()==0)
				{
					Toast.makeText(FileLocalPhoto.this, R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Dialog uploadDialog=onCreateUploadDialog(fileInfoList);
					uploadDialog.show();
				}
			}
        	
        });
        mChangeSize=new ChangeSize(this);
        mIconLoader=new FileIconLoader(this, this, 1);
        mAdapter = new LocalPhotoAdapter(this);
        mGridView=(GridView)findViewById(R.id.album_grid);
        mGridView.setAdapter(mAdapter);
        LoadData();
    }

	/**
	 * Rebuilds the grid from the folder and sets the title to the folder's name.
	 */
	public void LoadData()
	{
		mAdapter.clear();
		AutoFilter filter = new AutoFilter(true,false,false,false,false);
		filter.setIsAcceptAlbum(false);
    	File file = new File(path);
    	mTitle.setText(file.getName());
    	// The return value of listFiles is ignored; the pictures are read back from the filter on
    	// the next line.
    	file.listFiles(filter);
		List<File> fileList2=filter.getPictureList();
		for(File file1 : fileList2)
		{
			// Every picture the filter returned is added, in the filter's order.
			FileInfo fileInfo=FileTool.GetFileInfo(file1);
			mAdapter.add(fileInfo);
		}
		mAdapter.notifyDataSetChanged();
	}
	public Dialog onCreateUploadDialog(final ArrayList<FileInfo> fileInfoList) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		String msg = getString(R.string.tips_upload_file_confirm);
		// The literal word number in the message is replaced by the count, for example 3 files
		// turn it into 3.
		msg = msg.replace("number", new StringBuilder(String.valueOf(fileInfoList.size())).toString());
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
								if (fileInfoList.size() > 0){
									mHasUpload = true;
									// The upload runs off the UI thread; DataCache.isRemote
									// chooses between the two services.
									new Thread(new Runnable() {
										@Override
										public void run() {
											boolean isRemote=DataCache.getInstance().isRemote();
											if (!isRemote) {
												UploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
											} else {
												RemoteUploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
											}
										}
									}).start();
								}
								// Sent at once; FileLocalAlbum reads HasUpload in its
								// onActivityResult and closes if it is true.
								Intent objIntent = new Intent();
								objIntent.putExtra("HasUpload", mHasUpload);
								FileLocalPhoto.this.setResult(0,objIntent);
				            	DataCache.getInstance().finishActivity(FileLocalPhoto.this);
								
							}
						});
		Dialog dialog = customBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	/**
	 * One FileInfo per cell, with the check state kept in its Selected field so it survives
	 * recycling.
	 */
	private class LocalPhotoAdapter extends ArrayAdapter<FileInfo>
	{
		private Context mContext;
		public LocalPhotoAdapter(Context context)
		{
			super(context, 0);
			mContext = context;
		}
		/**
		 * Sets Selected on every entry and redraws; the caller keeps the label and flag in step.
		 */
		private void setSelectAll(boolean bool)
		{
			FileInfo file;
			for(int i = 0; i < getCount(); i++)
			{
				file = getItem(i);
				file.Selected = bool;
			}
			notifyDataSetChanged();
		}
		/**
		 * Returns the ticked entries in grid order, as a new list on each call.
		 */
		private List<FileInfo> getSelectList()
		{
			List<FileInfo> list = new ArrayList<FileInfo>();
			FileInfo info;
			for(int i = 0; i < this.getCount(); i++)
			{
				info = this.getItem(i);
				if(info.Selected)
				{
					list.add(info);
				}
			}
			return list;
		}
		/**
		 * Keeps the check icon and the cell root; the picture view is looked up from the root on
		 * each bind.
		 */
		class ViewHolder{
			ImageView imgCheck;
			View convertView;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FileInfo fileInfo = getItem(position);
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.local_photo_item, null);
				holder.imgCheck = (ImageView)convertView.findViewById(R.id.check);
		    	// The check icon is sized once, at inflation, and recycled cells keep that size.
		    	mChangeSize.changeView(holder.imgCheck, 40);
				holder.convertView = convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageView img=(ImageView) holder.convertView.findViewById(R.id.img);
			holder.imgCheck.setVisibility(View.VISIBLE);
			// Three pictures per row: (width − 28 dp) / 3, so 1080 px at density 3 gives (1080 −
			// 84) / 3 = 332.
			mChangeSize.changeViewHeight(img, (int)((mChangeSize.getWidth() - 28 * mChangeSize.getDensity())/3));
			FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(fileInfo.filePath);
			// The default colour comes first so a recycled cell does not show the previous picture
			// while the loader works.
			img.setImageResource(R.color.album_default_color);
			mIconLoader.loadIcon(img, fileInfo.filePath, 0 ,fc);
			// Tapping the picture toggles its selection; the listener is rebound each time because
			// it captures this entry.
			img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					fileInfo.Selected = !fileInfo.Selected;
					notifyDataSetChanged();
					// After each toggle the select-all label and flag follow whether every picture
					// is now ticked.
					if(getSelectList().size() == getCount())
					{
						mSelectAll.setText(R.string.select_all_cancel);
						mIsSelectAll = true;
					}
					else
					{
						mIsSelectAll = false;
						mSelectAll.setText(R.string.select_all);
					}
				}
			});
			
			// The check icon is set on every bind because recycled cells keep the previous entry's
			// icon.
			if(fileInfo.Selected)
			{
				holder.imgCheck.setImageResource(R.drawable.l_file_check_on);
			}
			else
			{
				holder.imgCheck.setImageResource(R.drawable.l_file_check_off);
			}
			
			return convertView;
		}
	}
	@Override
	public void onIconLoadFinished(ImageView view) {
	}
	@Override
	protected void onDestroy() {
		// Frees the loader's images, drops references and swaps to an empty layout before the
		// superclass call.
		mIconLoader.clearImgMemory();
		mIconLoader=null;
		mAdapter=null;
		mGridView=null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through DataCache, and the event is still passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{    
	    	DataCache.getInstance().finishActivity(FileLocalPhoto.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}

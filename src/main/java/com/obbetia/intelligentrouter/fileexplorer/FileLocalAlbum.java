/*
 * Shows the device's photo folders as a grid of albums, lets the user tick whole albums, and
 * uploads every readable picture in them to mTargetFolder. onCreate wires the toolbar, builds the
 * adapter and calls LoadData, which turns the folder paths stored in Database under "photo" into
 * LocalAlbumInfo items, with Camera-like albums first. The upload button flattens the ticked
 * albums into FileInfo entries, and the confirm dialog hands them to the local or remote upload
 * service on a background thread. Tapping an album opens FileLocalPhoto, and its HasUpload result
 * is passed back up through onActivityResult.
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
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.LocalAlbumInfo;
import com.obbetia.intelligentrouter.service.RemoteUploadService;
import com.obbetia.intelligentrouter.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileLocalAlbum extends Activity  implements FileIconLoader.IconLoadFinishListener{
	
	/**
	 * Request code for the FileLocalPhoto screen; onActivityResult only acts on this code.
	 */
	private final static int ACTION_SAVE_TO_CLOUD=1;
	private GridView mGridView;
	private LocalAlbumAdapter mAdapter;
	/**
	 * True when every album is ticked; it decides what the select-all label does next and is
	 * recomputed by single-album taps in getView.
	 */
	private boolean mIsSelectAll=false;
	private ChangeSize mChangeSize;
	private FileIconLoader mIconLoader;
	/**
	 * Set once an upload is started here or reported by FileLocalPhoto, and returned to the caller
	 * as the HasUpload extra.
	 */
	private boolean mHasUpload=false;
	private TextView mTitle;
	private ImageView mUpBtn;
	private ImageButton returnBtn;
	private LinearLayout mUpBtnLayout;
	private TextView mSelectAll;
	/**
	 * Remote folder the uploads go to, read from the TargetFolder extra and passed on to
	 * FileLocalPhoto.
	 */
	private String mTargetFolder;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.local_album);    
        // Registers with DataCache so that its finishActivity calls can close this screen.
        DataCache.getInstance().addActivity(this);
        mTargetFolder = getIntent().getStringExtra("TargetFolder");
        mTitle= (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.upload_album);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(FileLocalAlbum.this);
			}
        	
        });
        mSelectAll=(TextView)findViewById(R.id.select_all);
        mSelectAll.setVisibility(View.VISIBLE);
        mSelectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The label names the action the next tap will take, so when everything is already
				// selected it goes back to select-all before the flag is flipped.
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
				// Each ticked album becomes one FileInfo per picture; an album whose files are all
				// skipped adds nothing.
				ArrayList<FileInfo> fileInfoList=new ArrayList<FileInfo>();
				List<LocalAlbumInfo> localAlbumInfoList=mAdapter.getSelectList();
				File file;
				for(LocalAlbumInfo localAlbum : localAlbumInfoList)
				{
					// one random task id shared by all files of an album
					int taskId = (int)((Math.random() * 9 + 1)*100000);
					// start of the album folder name within each child path
					int length=localAlbum.getPath().lastIndexOf("/")+1;
					for(File childFile : localAlbum.getChildList())
					{
						file=childFile;
						FileInfo fileInfo = FileTool.GetFileInfo(file);
						// Files the tool cannot describe, unreadable files and empty files are
						// dropped silently, so the confirmed count can be lower than the album
						// count.
						if (fileInfo == null || !file.canRead() || file.length() <= 0)
						{
							continue;
						}
						// Every file of one album carries the same id; the formula gives 100000 to
						// 999999, for example a random value of 0.5 gives 5.5 × 100000 = 550000.
						fileInfo.task_id=String.valueOf(taskId);
						fileInfo.dir_name=localAlbum.getAlbumName();
						// suffix_name keeps the album folder name plus the file name: for album
						// /sdcard/DCIM/Camera the start is 13, so child /sdcard/DCIM/Camera/a.jpg
						// gives Camera/a.jpg.
						if(file.getPath()!=null)
							fileInfo.suffix_name=file.getPath().substring(length);
						fileInfoList.add(fileInfo);
					}
				}
				// Shown both when no album is ticked and when every ticked album held only skipped
				// files.
				if(fileInfoList==null || fileInfoList.size()==0)
				{
					Toast.makeText(FileLocalAlbum.this, R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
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
        mAdapter = new LocalAlbumAdapter(this);
        mGridView=(GridView)findViewById(R.id.album_grid);
        mGridView.setAdapter(mAdapter);
        LoadData();
    }
	/**
	 * Rebuilds the adapter from scratch; each stored path that still exists becomes one album
	 * whose children are the pictures its AutoFilter collects.
	 */
	public void LoadData()
	{
		mAdapter.clear();
		List<String> fileList=Database.getInstance().getSearchFile("photo");
		List<LocalAlbumInfo> localAlbumInfo=new ArrayList<LocalAlbumInfo>();
		List<LocalAlbumInfo> cameraAlbumInfo=new ArrayList<LocalAlbumInfo>();
		for (String path : fileList) {
			// A fresh filter is built for each folder; the return value of listFiles is ignored
			// and the pictures are read back from the filter afterwards.
			AutoFilter filter = new AutoFilter(true,false,false,false,false);
			filter.setIsAcceptAlbum(false);
	    	File file = new File(path);
        	// Paths deleted since they were stored are skipped.
        	if(!file.exists())
        		continue;
        	LocalAlbumInfo localAlbum=new LocalAlbumInfo();
        	file.listFiles(filter);
    		localAlbum.setAlbumName(file.getName());
    		localAlbum.setPath(path);
    		List<File> fileList2=filter.getPictureList();
    		localAlbum.setChildList(fileList2);
    		if(fileList2.size()>0)
    		{
    			localAlbum.setCount(fileList2.size());
    			// at most four preview thumbnails per album
    			int limit=localAlbum.getCount()>=4?4:fileList2.size();
    			// For example, 10 pictures give a limit of 4 and 2 pictures give 2; the first
    			// limit paths are copied in list order.
    			localAlbum.setChildPath(new String[limit]);
	    		for(int i=0;i<localAlbum.getChildPath().length;i++)
	    			localAlbum.getChildPath()[i]=fileList2.get(i).getPath();
    		}
    		else
    		{
    			// An empty array rather than null, so getView can test its length; the album is
    			// still shown, with no previews.
    			localAlbum.setChildPath(new String[0]);
    		}

			// Albums named Camera, or whose name contains the given text, form a separate group
			// that is listed first.
			if ("Camera".equals(localAlbum.getAlbumName()) || localAlbum.getAlbumName().contains("照片")) {
				cameraAlbumInfo.add(localAlbum);
			} else {
				localAlbumInfo.add(localAlbum);
			}
		}
		// Only the camera group is sorted, with Util.CompareCount; the other albums keep the order
		// of the stored paths.
		Collections.sort(cameraAlbumInfo, Util.CompareCount);
		for(LocalAlbumInfo localAlbum : cameraAlbumInfo)
		{
			mAdapter.add(localAlbum);
		}
		for(LocalAlbumInfo localAlbum : localAlbumInfo)
		{
			mAdapter.add(localAlbum);
		}
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Builds the confirmation dialog for the given list; touching outside does not close it, so
	 * the user has to pick a button.
	 */
	public Dialog onCreateUploadDialog(final ArrayList<FileInfo> fileInfoList) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		String msg = getString(R.string.tips_upload_file_confirm);
		// The literal word number in the message is replaced by the file count, for example 12
		// files turn it into 12.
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
									// Set before the thread starts so that the result below
									// reports true.
									mHasUpload = true;
									// The upload call runs off the UI thread; DataCache.isRemote
									// picks the remote or local service.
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
								// The result is sent and the screen finished at once, without
								// waiting for the upload thread.
								Intent objIntent = new Intent();
								objIntent.putExtra("HasUpload", mHasUpload);
								FileLocalAlbum.this.setResult(0,objIntent); 
				            	DataCache.getInstance().finishActivity(FileLocalAlbum.this); 
								
							}
						});
		Dialog dialog = customBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	/**
	 * One LocalAlbumInfo per grid cell; the check state lives in the items themselves, so it
	 * survives view recycling.
	 */
	private class LocalAlbumAdapter extends ArrayAdapter<LocalAlbumInfo>
	{
		private Context mContext;
		public LocalAlbumAdapter(Context context)
		{
			super(context, 0);
			mContext = context;
		}
		/**
		 * Sets every album's check flag and redraws; the caller keeps mIsSelectAll and the label
		 * in step.
		 */
		private void setSelectAll(boolean bool)
		{
			LocalAlbumInfo file;
			for(int i=0;i<getCount();i++)
			{
				file=this.getItem(i);
				file.setCheck(bool);
			}
			notifyDataSetChanged();
		}
		/**
		 * Returns the ticked albums in grid order, as a new list on each call.
		 */
		private List<LocalAlbumInfo> getSelectList()
		{
			List<LocalAlbumInfo> list = new ArrayList<LocalAlbumInfo>();
			LocalAlbumInfo info;
			for(int i = 0; i < this.getCount(); i++)
			{
				info = this.getItem(i);
				if(info.isCheck())
				{
					list.add(info);
				}
			}
			return list;
		}
		/**
		 * Caches a cell's views in the tag of its inflated layout so recycled cells skip the
		 * lookups.
		 */
		class ViewHolder{
			TextView mAlbumName;
			ViewGroup mCheckLayout;
			ImageView mAlbumCheck; 
			ImageView[] mImg;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final LocalAlbumInfo item = this.getItem(position);
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.local_album_item, null);
				holder.mAlbumName = (TextView)convertView.findViewById(R.id.album);
				holder.mCheckLayout = (ViewGroup)convertView.findViewById(R.id.layout_1);
				holder.mAlbumCheck = (ImageView)convertView.findViewById(R.id.album_check);
				holder.mImg = new ImageView[4];
				holder.mImg[0] = ((ImageView)convertView.findViewById(R.id.img1));
				holder.mImg[1] = ((ImageView)convertView.findViewById(R.id.img2));
				holder.mImg[2] = ((ImageView)convertView.findViewById(R.id.img3));
				holder.mImg[3] = ((ImageView)convertView.findViewById(R.id.img4));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mAlbumName.setText(item.getAlbumName()+"("+item.getCount()+")");
			// Four thumbnails per row: screen width minus 27 dp of margins, split four ways, so
			// 1080 px at density 3 gives (1080 − 81) / 4 = 249.
			int mImgHeight = (int)((mChangeSize.getWidth() - 27 * mChangeSize.getDensity())/4);
			for (int i = 0; i < 4; i++){
				mChangeSize.changeViewHeight(holder.mImg[i], mImgHeight);
				// Each slot is reset so a recycled cell does not show an earlier album's picture
				// while the loader works; slots past the preview count stay at the default colour.
				holder.mImg[i].setImageResource(R.color.album_default_color);
				if (i < item.getChildPath().length) {
					FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(item.getChildPath()[i]);
					mIconLoader.loadIcon(holder.mImg[i], item.getChildPath()[i], 0 ,fc);
				} else {
					holder.mImg[i].setImageResource(R.color.album_default_color);
				}
			}
			holder.mAlbumCheck.setImageResource(item.isCheck() ? R.drawable.l_file_check_on : R.drawable.l_file_check_off);
			// Listeners are set again on every bind because they capture this position's item.
			holder.mCheckLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					item.setCheck(!item.isCheck());
					notifyDataSetChanged();
					// After each toggle the select-all label and flag follow whether every album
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
			// Tapping the cell outside the check area opens the album's pictures; the HasUpload
			// result comes back to onActivityResult.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, FileLocalPhoto.class);
					intent.putExtra("FileLocalAlbum", item.getPath());
					intent.putExtra("TargetFolder", mTargetFolder);
					FileLocalAlbum.this.startActivityForResult(intent, ACTION_SAVE_TO_CLOUD);
				}
			});
			
			return convertView;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_SAVE_TO_CLOUD:
			// A missing intent leaves mHasUpload as it was; resultCode is not read.
			if (data != null)
				mHasUpload = data.getBooleanExtra("HasUpload", false);
			// When the picture screen started an upload, this screen forwards the flag and closes
			// as well.
			if (mHasUpload) {
				Intent objIntent = new Intent();
				objIntent.putExtra("HasUpload", mHasUpload);
				setResult(0, objIntent);
				DataCache.getInstance().finishActivity(FileLocalAlbum.this);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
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
		// Back finishes through DataCache, and the event is still passed to the superclass
		// afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{    
	    	DataCache.getInstance().finishActivity(FileLocalAlbum.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}

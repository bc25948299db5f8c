/*
 * Shows the folders recorded in the database's "photo" search list as a grid of album cards, each
 * with its name, file count and up to four preview thumbnails, and lets the user tick which albums
 * to back up. LoadData builds one LocalAlbumInfo per existing folder, marks it checked if its path
 * appears in the saved backup setting, and fills the adapter. Each tick toggles that item and
 * rewrites the whole setting from getSelectPath. Tapping a card opens LocalPhoto with the folder
 * path, and the screen is registered with DataCache so the return button and back key close it
 * through finishActivity.
 */
package com.obbetia.intelligentrouter.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.obbetia.intelligentrouter.common.AutoFilter;
import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.LocalAlbumInfo;
import com.obbetia.intelligentrouter.fileexplorer.FileCategoryHelper;
import com.obbetia.intelligentrouter.fileexplorer.FileIconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalAlbum extends Activity implements FileIconLoader.IconLoadFinishListener{
	private GridView mGridView;
	private LocalAlbumAdapter mAdapter;
	private ChangeSize mChangeSize;
	private FileIconLoader mIconLoader;
	private TextView mTitle;
	private ImageButton returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.local_album);
		DataCache.getInstance().addActivity(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.select_backup_album);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(LocalAlbum.this);
			}
		});
		mChangeSize = new ChangeSize(this);
		// The activity passes itself as the load-finished listener, but onIconLoadFinished does
		// nothing, so thumbnails appear only through loadIcon writing into the given views.
		mIconLoader = new FileIconLoader(this, this, 1);
		mAdapter = new LocalAlbumAdapter(this);
		mGridView = (GridView) findViewById(R.id.album_grid);
		mGridView.setAdapter(mAdapter);
		LoadData();
	}
	
	public void LoadData() {
		mAdapter.clear();
		
		// The setting is the comma-joined string written by getSelectPath, for example "a,b,";
		// String.split drops the trailing empty entry, so only exact path matches can set the
		// check.
		String[] rangePath = DataCache.getInstance().getConfig().getNeedBackupAlbum().split(",");
		List<String> albumList = Database.getInstance().getSearchFile("photo");
		List<LocalAlbumInfo> localAlbumList = new ArrayList<LocalAlbumInfo>();
		List<LocalAlbumInfo> cameraList = new ArrayList<LocalAlbumInfo>();
		for(String path : albumList) {
			// A new filter is needed per folder because the collected list lives inside the filter
			// and would otherwise carry files over from the previous folder.
			AutoFilter filter = new AutoFilter(true, false, false,false, false);
			filter.setIsAcceptAlbum(false);
			File f = new File(path);
			if(f.exists()) {
				LocalAlbumInfo info = new LocalAlbumInfo();
				for(String range : rangePath) {
					if(range.equals(path)){
						info.setCheck(true);
					}
				}
				// The array returned by listFiles is ignored; the files are read back from the
				// filter afterwards.
				f.listFiles(filter);
				info.setAlbumName(f.getName());
				info.setPath(path);
				List<File> files = filter.getPictureList();
				if(files.size() > 0) {
					info.setCount(files.size());
					// Previews are capped at four to match the four ImageViews per card: 10 files
					// give a count of 10 and four preview paths, 2 files give two paths.
					int imgViewCount = info.getCount() >= 4 ? 4 : files.size();
					info.setChildPath(new String[imgViewCount]);
					for(int i=0; i<imgViewCount; i++) {
						info.getChildPath()[i] = files.get(i).getPath();
					}
				}else {
					// An empty array rather than null keeps getView's length check valid for
					// folders with no matching files; count then stays at its default.
					info.setChildPath(new String[]{});
				}
				// Albums named "Camera" or "照片" are listed first, sorted by Util.CompareCount. The
				// others keep database order.
				if("Camera".equals(info.getAlbumName()) || "照片".equals(info.getAlbumName())) {
					cameraList.add(info);
				}else {
					localAlbumList.add(info);
				}
			}
		}
		Collections.sort(cameraList, Util.CompareCount);
		for(int i=0; i<cameraList.size();i++) {
			LocalAlbumInfo info = cameraList.get(i);
			mAdapter.add(info);
		}
		for(LocalAlbumInfo info : localAlbumList) {
			mAdapter.add(info);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private class LocalAlbumAdapter extends ArrayAdapter<LocalAlbumInfo> {
		private Context mContext;
		public LocalAlbumAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}
		
		/**
		 * Builds the backup setting from every checked item in adapter order, each path followed
		 * by a comma, so two checked albums "a" and "b" give "a,b,".
		 */
		private String getSelectPath () {
			String selectPath = "";
			for(int i=0; i<getCount(); i++) {
				LocalAlbumInfo item = getItem(i);
				if(item.isCheck()) {
					selectPath += item.getPath() + ",";
				}
			}
			return selectPath;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final LocalAlbumInfo item = getItem(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.local_album_item, null);
				holder.mAlbumName = (TextView) convertView.findViewById(R.id.album);
				holder.mCheckLayout = (ViewGroup) convertView.findViewById(R.id.layout_1);
				holder.mAlbumCheck = (ImageView) convertView.findViewById(R.id.album_check);
				holder.mImg = new ImageView[4];
				holder.mImg[0] = (ImageView) convertView.findViewById(R.id.img1);
				holder.mImg[1] = (ImageView) convertView.findViewById(R.id.img2);
				holder.mImg[2] = (ImageView) convertView.findViewById(R.id.img3);
				holder.mImg[3] = (ImageView) convertView.findViewById(R.id.img4);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mAlbumName.setText(item.getAlbumName() +"("+ item.getCount() + ")");
			// Four thumbnails share the row after 27 density units are taken off the width: width
			// 1080 and density 3 give (1080 - 81) / 4 = 249.
			int mImgHeight = (int) ((mChangeSize.getWidth() - 27 * mChangeSize.getDensity())/4);
			for(int i=0; i<4; i++) {
				mChangeSize.changeViewHeight(holder.mImg[i], mImgHeight);
				// Rows are recycled, so each slot is reset to the placeholder colour before
				// loading, otherwise an earlier album's image could remain.
				holder.mImg[i].setImageResource(R.color.album_default_color);
				if(i < item.getChildPath().length) {
					FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(item.getChildPath()[i]);
					mIconLoader.loadIcon(holder.mImg[i], item.getChildPath()[i], 0, fc);
				}else {
					holder.mImg[i].setImageResource(R.color.album_default_color);
				}
			}
			
			holder.mAlbumCheck.setImageResource(item.isCheck()?R.drawable.l_file_check_on:R.drawable.l_file_check_off);
			holder.mCheckLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the item, redraws to swap the check icon, then saves the full
					// selection, so the setting always mirrors the current checks.
					item.setCheck(!item.isCheck());
					notifyDataSetChanged();
					DataCache.getInstance().getConfig().saveNeedBackupAlbum(getSelectPath());
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, LocalPhoto.class);
					// LocalPhoto reads this path from the "LocalAlbum" extra to know which folder
					// to list.
					intent.putExtra("LocalAlbum", item.getPath());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView mAlbumName;
			ImageView[] mImg;
			ImageView mAlbumCheck;
			ViewGroup mCheckLayout;
		}
	}

	@Override
	public void onIconLoadFinished(ImageView view) {
	}

	@Override
	protected void onDestroy() {
		// Frees the loader's image memory and drops view references before destruction; setting an
		// empty layout detaches the grid and its bitmaps from the window.
		mIconLoader.clearImgMemory();
		mIconLoader = null;
		mGridView = null;
		mAdapter = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through DataCache so its activity list stays in step, and the event still
		// reaches the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}

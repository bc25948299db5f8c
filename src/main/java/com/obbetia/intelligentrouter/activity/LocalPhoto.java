/*
 * Lists the files of one folder as a grid of thumbnails, three per row. The folder path comes from
 * the "LocalAlbum" intent extra that LocalAlbum sets when a card is tapped. LoadData runs the same
 * AutoFilter setup as the album screen and adds each collected file path to the adapter. getView
 * sizes each cell and hands it to the FileIconLoader to draw.
 */
package com.obbetia.intelligentrouter.activity;

import android.app.Activity;
import android.content.Context;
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
import com.obbetia.intelligentrouter.fileexplorer.FileCategoryHelper;
import com.obbetia.intelligentrouter.fileexplorer.FileIconLoader;

import java.io.File;
import java.util.List;

public class LocalPhoto extends Activity implements FileIconLoader.IconLoadFinishListener {
	private GridView mGridView;
	private LocalPhotoAdapter mAdapter;
	private ChangeSize mChangeSize;
	private FileIconLoader mIconLoader;
	private TextView mTitle;
	private ImageButton returnBtn;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.local_photo);
		DataCache.getInstance().addActivity(this);
		mTitle = (TextView) findViewById(R.id.title);
		// If the extra is missing, path is null and new File(path) in LoadData throws
		// NullPointerException.
		path = getIntent().getStringExtra("LocalAlbum");
		
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(LocalPhoto.this);
			}
		});
		mChangeSize = new ChangeSize(this);
		mIconLoader = new FileIconLoader(this, this, 1);
		mAdapter = new LocalPhotoAdapter(this);
		mGridView = (GridView) findViewById(R.id.album_grid);
		mGridView.setAdapter(mAdapter);
		
		LoadData();
	}


	public void LoadData() {
		mAdapter.clear();
		AutoFilter filter = new AutoFilter(true, false, false,false, false);
		filter.setIsAcceptAlbum(false);
		File f = new File(path);
		// The title is the folder's own name, the last element of the path.
		mTitle.setText(f.getName());
		// Only the filter's collected list is used; the array listFiles returns is discarded.
		f.listFiles(filter);
		List<File> files = filter.getPictureList();
		for(File file : files) {
			mAdapter.add(file.getPath());
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private class LocalPhotoAdapter extends ArrayAdapter<String> {
		private Context mContext;
		public LocalPhotoAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String path = getItem(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.local_photo_item, null);
				holder.convertView = convertView;
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The holder keeps only the root view, so the ImageView is looked up again on every
			// bind.
			ImageView img = (ImageView) holder.convertView.findViewById(R.id.img);
			// Three cells per row after 28 density units of spacing: width 1080 and density 3 give
			// (1080 - 84) / 3 = 332.
			mChangeSize.changeViewHeight(img, (int) ((mChangeSize.getWidth() - 28 * mChangeSize.getDensity())/3));
			FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(path);
			// The placeholder clears a recycled cell's previous picture until loadIcon supplies
			// the new one.
			img.setImageResource(R.color.album_default_color);
			mIconLoader.loadIcon(img, path, 0, fc);
			return convertView;
		}
		
		class ViewHolder{
			View convertView;
		}
	}

	@Override
	public void onIconLoadFinished(ImageView view) {
	}

	@Override
	protected void onDestroy() {
		// Releases loader memory and view references, then swaps in an empty layout so the grid's
		// bitmaps are no longer attached.
		mIconLoader.clearImgMemory();
		mIconLoader = null;
		mAdapter = null;
		mGridView = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closing goes through DataCache to keep its activity list current; the event is still
		// passed on.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}

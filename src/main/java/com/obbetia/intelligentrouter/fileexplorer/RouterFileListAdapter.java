/*
 * Binds each router FileInfo to a row of the given layout resource.
 * RouterFileListItem.setupFileListItemInfo fills the row's content, and a FileItemOnClickListener
 * tied to the hub handles check-box taps.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.entity.FileInfo;

import java.util.List;

/**
 * Rows of the router file list; RouterFileListItem fills them, and a tap on the check box area
 * toggles the entry through the hub.
 */
public class RouterFileListAdapter extends ArrayAdapter<FileInfo> {

	private LayoutInflater mInflater;
	private RouterFileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIcon;
	private Context mContext;
	private int mResource;
	private boolean mIsShowBox;

	public RouterFileListAdapter(Context context, int resource, List<FileInfo> objects,
			RouterFileViewInteractionHub f, FileIconHelper fileIcon, boolean isShowBox) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
		mFileViewInteractionHub = f;
		mFileIcon = fileIcon;
		mContext = context;
		mResource = resource;
		mIsShowBox = isShowBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mResource, parent, false);
			// The listener is attached once, when a row is first inflated, and stays with the view
			// as it is recycled for other positions.
			view.findViewById(R.id.file_checkbox_area).setOnClickListener(
					new RouterFileListItem.FileItemOnClickListener(mContext, mFileViewInteractionHub));
		}
		// Runs for new and reused rows alike, so every field is rewritten; mIsShowBox is passed on
		// as given.
		RouterFileListItem.setupFileListItemInfo(mContext, view, getItem(position), mFileIcon,
				mFileViewInteractionHub, mIsShowBox);
		return view;
	}
}

/*
 * Binds each FileInfo to a row view, reusing recycled rows, and keeps the check state in the
 * FileInfo itself so it survives scrolling. The click listener is attached once when a row is
 * inflated and finds its entry through the tag set on the check box at every bind. A recycled row
 * therefore toggles the entry it currently shows. Selection changes go through
 * FileViewInteractionHub, which may refuse them, and the action mode title is then refreshed with
 * the hub's selected count.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.FileInfo;

import java.util.List;

/**
 * Rows of the local file list (the upload picker), filled like the router rows: check box, name,
 * time, count or size, and the type icon. A tap on the check box area toggles the entry.
 */
public class FileListAdapter extends ArrayAdapter<FileInfo> {

	private LayoutInflater mInflater;
	private FileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIcon;
	private Context mContext;
	private int mResource;

	public FileListAdapter(Context context, int resource, List<FileInfo> objects,
			FileViewInteractionHub f, FileIconHelper fileIcon) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
		mFileViewInteractionHub = f;
		mFileIcon = fileIcon;
		mContext = context;
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mResource, parent, false);
			// Attached only on inflate; the shared listener reads the entry from the tag, so
			// rebinding needs no new listener.
			view.findViewById(R.id.file_checkbox_area).setOnClickListener(mCheckClick);
		}
		FileInfo lFileInfo = getItem(position);

		ImageView lCheckBox = (ImageView) view.findViewById(R.id.file_checkbox);
		// Set on every bind so a recycled row's check box points at its current entry, not the one
		// it was made for.
		lCheckBox.setTag(lFileInfo);
		if (mFileViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
			lCheckBox.setVisibility(View.GONE);
		} else {
			lCheckBox.setVisibility(View.VISIBLE);
			lCheckBox.setImageResource(lFileInfo.Selected ? R.drawable.l_file_check_on
					: R.drawable.l_file_check_off);
			view.setSelected(lFileInfo.Selected);
		}

		FileTool.setText(view, R.id.file_name, lFileInfo.fileName);
		FileTool.setText(view, R.id.modified_time,
				FileTool.formatDateString(mContext, lFileInfo.ModifiedDate));
		// Folders show their child count in brackets, e.g. Count 3 gives "(3)", and no size; files
		// show their size and no count.
		FileTool.setText(view, R.id.file_count, lFileInfo.IsDir ? "(" + lFileInfo.Count + ")" : "");
		FileTool.setText(view, R.id.file_size, lFileInfo.IsDir ? "" : FileTool.convertStorage(lFileInfo.fileSize));

		ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
		// The thumbnail frame is hidden on every bind, since these rows show only type icons.
		view.findViewById(R.id.file_image_frame).setVisibility(View.GONE);
		if (lFileInfo.IsDir) {
			lFileImage.setImageResource(R.drawable.folder);
		} else {
			mFileIcon.setTransportIcon(lFileInfo.filePath, lFileImage);
		}

		ImageView lFileLockImage = (ImageView) view.findViewById(R.id.file_lock_image);
		// A closed lock when neither readable nor writable, an open lock when only writing is
		// denied; a writable but unreadable entry shows no lock.
		if (!lFileInfo.canRead && !lFileInfo.canWrite) {
			lFileLockImage.setImageResource(R.drawable.lock);
			lFileLockImage.setVisibility(View.VISIBLE);
		} else if (!lFileInfo.canWrite) {
			lFileLockImage.setImageResource(R.drawable.unlock);
			lFileLockImage.setVisibility(View.VISIBLE);
		} else {
			lFileLockImage.setVisibility(View.GONE);
		}
		return view;
	}

	private View.OnClickListener mCheckClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView lImageView = (ImageView) v.findViewById(R.id.file_checkbox);
			FileInfo lFileInfo = (FileInfo) lImageView.getTag();
			// A row that was never bound has no tag, and the click is ignored.
			if (lFileInfo == null) {
				return;
			}
			// the hub expects the flag already flipped, and refuses some entries
			lFileInfo.Selected = !lFileInfo.Selected;
			if (mFileViewInteractionHub.onCheckItem(lFileInfo, v)) {
				lImageView.setImageResource(lFileInfo.Selected ? R.drawable.l_file_check_on
						: R.drawable.l_file_check_off);
			} else {
				// On refusal the flag is flipped back, so the entry and its icon stay as they
				// were.
				lFileInfo.Selected = !lFileInfo.Selected;
			}
			// Runs even after a refusal, so the title always shows the hub's current count.
			FileTool.updateActionModeTitle(mContext, mFileViewInteractionHub.getSelectedFileList().size());
		}
	};
}

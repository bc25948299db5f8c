/*
 * Fills one file-list row from a FileInfo and handles taps on that row. setupFileListItemInfo
 * writes the name, modified time, count, size, icon and lock badge into the row's child views.
 * Outside Pick mode it also stores the FileInfo as the checkbox's tag. FileItemOnClickListener
 * later reads that tag back, flips Selected and asks RouterFileViewInteractionHub to accept the
 * change. It then refreshes the action-mode title from the hub's selected list. A row therefore
 * has to be set up before its click listener can find the file it belongs to.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.FileInfo;

/****************************************************************************
	描述 文件列表项显示等
 ****************************************************************************/
public class RouterFileListItem {

	/********************************************************
	方法名 setupFileListItemInfo
	描述 列表项设置
	参数 [Context context, View view, FileInfo lFileInfo,
			FileIconHelper lFileIcon, RouterFileViewInteractionHub mFileViewInteractionHub,
			boolean isShowBox]
			上下文，view，文件信息，文件icon辅助类，文件交互控制类，是否显示选择框
	返回值 void
	 ********************************************************/
	public static void setupFileListItemInfo(Context context, View view,
			FileInfo lFileInfo,
			FileIconHelper lFileIcon,
			RouterFileViewInteractionHub mFileViewInteractionHub,
			boolean isShowBox) {

		// A null FileInfo returns at once and leaves every child view as it was.
		if (null == lFileInfo) {
			return;
		}

		ImageView lCheckBox = (ImageView) view.findViewById(R.id.file_checkbox);

		// In Pick mode only the visibility is touched, and no tag or selected state is written by
		// this call. Whatever the mode, the isShowBox check further down sets the final
		// visibility.
		if (mFileViewInteractionHub.getMode() == RouterFileViewInteractionHub.Mode.Pick) {
			lCheckBox.setVisibility(View.GONE);
		} else {
			lCheckBox.setVisibility(mFileViewInteractionHub.canShowCheckBox() ? View.VISIBLE
					: View.GONE);
			lCheckBox
					.setImageResource(lFileInfo.Selected ? R.drawable.l_file_check_on
							: R.drawable.l_file_check_off);
			// The tag links the checkbox to its FileInfo. FileItemOnClickListener.onClick reads it
			// back to learn which file was tapped.
			lCheckBox.setTag(lFileInfo);
			view.setSelected(lFileInfo.Selected);
		}

		//设置列表框是否可见
		if(isShowBox)
			lCheckBox.setVisibility(View.VISIBLE);
		else
			lCheckBox.setVisibility(View.GONE);

		// file name
		FileTool.setText(view, R.id.file_name, lFileInfo.fileName);
		// file time
		FileTool.setText(view, R.id.modified_time,
				FileTool.formatDateString(context, lFileInfo.ModifiedDate));

		// file count
		if (lFileInfo.IsDir && lFileInfo.Count == -1) {
			// A directory with Count -1 shows an empty count. Other directories show the count in
			// brackets, so 12 becomes "(12)". Files show nothing.
			FileTool.setText(view, R.id.file_count, "");
		} else {
			FileTool.setText(view, R.id.file_count, lFileInfo.IsDir ? "(" + lFileInfo.Count + ")" : "");
		}
		// file size
		if (lFileInfo.IsDir && lFileInfo.fileSize == -1) {
			// Only a directory whose fileSize is -1 shows a blank size. Files and all other
			// directories get FileTool.convertStorage of the raw size.
			FileTool.setText(view, R.id.file_size, "");
		} else {
			FileTool.setText(view, R.id.file_size, FileTool.convertStorage(lFileInfo.fileSize));
		}

		ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
		ImageView lFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
		ImageView lFileLockImage = (ImageView) view.findViewById(R.id.file_lock_image);

		// Directories get the folder drawable with the frame hidden. For files,
		// FileIconHelper.setCloudIcon chooses the icon and frame.
		if (lFileInfo.IsDir) {
			lFileImageFrame.setVisibility(View.GONE);
			lFileImage.setImageResource(R.drawable.folder);
		} else {
			lFileIcon.setCloudIcon(lFileInfo, lFileImage, lFileImageFrame);
		}

		//没读写权限
		if(!lFileInfo.canRead && !lFileInfo.canWrite) {
			// The badge depends on the two flags. If neither read nor write is allowed, it shows
			// lock. If only write is denied, it shows unlock. If write is allowed it is hidden,
			// even when canRead is false.
			lFileLockImage.setImageResource(R.drawable.lock);
			lFileLockImage.setVisibility(View.VISIBLE);
		}
		else if (!lFileInfo.canWrite) {
			lFileLockImage.setImageResource(R.drawable.unlock);
			lFileLockImage.setVisibility(View.VISIBLE);
		}
		else {
			lFileLockImage.setVisibility(View.GONE);
		}
	}

	/********************************************************
	类名 FileItemOnClickListener
	描述 文件列表项点击监听类
	 ********************************************************/
	public static class FileItemOnClickListener implements View.OnClickListener {

		/**
		 * Supplies onCheckItem to accept or reject a toggle and getSelectedFileList for the title
		 * count.
		 */
		private RouterFileViewInteractionHub mFileViewInteractionHub;
		private Context mContext;

		/********************************************************
		方法名 FileItemOnClickListener
		描述 构造方法
		参数 [Context context, RouterFileViewInteractionHub fileViewInteractionHub]
		返回值
		 ********************************************************/
		public FileItemOnClickListener(Context context,
				RouterFileViewInteractionHub fileViewInteractionHub) {
			mContext = context;
			mFileViewInteractionHub = fileViewInteractionHub;
		}

		/********************************************************
		方法名 onClick
		描述 列表项点事件
		参数 [View v]
		返回值 void
		 ********************************************************/
		@Override
		public void onClick(View v) {

			// v is the tapped row. Its checkbox carries the FileInfo tag set by
			// setupFileListItemInfo.
			ImageView lImageView = (ImageView) v.findViewById(R.id.file_checkbox);

			assert (lImageView != null && lImageView.getTag() != null);

			FileInfo lFileInfo = (FileInfo) lImageView.getTag();
			// Selected is flipped before asking the hub, so onCheckItem sees the new state.
			lFileInfo.Selected = !lFileInfo.Selected;

			if (mFileViewInteractionHub.onCheckItem(lFileInfo, v)) {
				lImageView .setImageResource(lFileInfo.Selected ? R.drawable.l_file_check_on
						: R.drawable.l_file_check_off);
			} else {
				// When the hub rejects the toggle, this restores the previous value; the
				// expression is the same as a plain negation.
				lFileInfo.Selected = !lFileInfo.Selected ? true : false;
			}

			// Runs on every click, accepted or not, using the size of the hub's current selected
			// list.
			FileTool.updateActionModeTitle(mContext,mFileViewInteractionHub.getSelectedFileList().size());
		}
	}

}

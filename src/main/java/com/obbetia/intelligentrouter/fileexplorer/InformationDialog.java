package com.obbetia.intelligentrouter.fileexplorer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.FileInfo;

/**
 * The properties dialog of a file or folder, or of the summary of several: its name as the title,
 * then location, size, number of entries (folders and summaries only) and modified time.
 */
public class InformationDialog extends CustomDialog.Builder {

	private Context mContext;
	private FileInfo mFileInfo;

	// the row icon is not shown here, so iconHelper goes unused
	public InformationDialog(Context context, FileInfo f, FileIconHelper iconHelper) {
		super(context);
		mContext = context;
		mFileInfo = f;
	}

	@Override
	public CustomDialog create() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.information_dialog, null);

		setTitle(mFileInfo.fileName);
		FileTool.setText(v, R.id.information_location, mFileInfo.filePath);
		// like the list row: a folder of unknown size shows no size
		if (mFileInfo.IsDir && mFileInfo.fileSize == -1) {
			v.findViewById(R.id.dir_size).setVisibility(View.GONE);
		} else {
			FileTool.setText(v, R.id.information_size, FileTool.convertStorage(mFileInfo.fileSize));
		}
		// a plain file counts 0; a summary counts its folders' entries and its files
		if ((mFileInfo.IsDir && mFileInfo.Count != -1) || mFileInfo.Count > 0) {
			FileTool.setText(v, R.id.information_count, String.valueOf(mFileInfo.Count));
		} else {
			v.findViewById(R.id.dir_count).setVisibility(View.GONE);
		}
		FileTool.setText(v, R.id.information_modified,
				FileTool.formatDateString(mContext, mFileInfo.ModifiedDate));

		setOtherView(v);
		setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return super.create();
	}
}

package com.obbetia.intelligentrouter.fileexplorer;

import com.obbetia.intelligentrouter.entity.FileInfo;

import java.util.ArrayList;

/**
 * State of a local copy or move waiting to be pasted. The local browser starts none (router
 * operations go through FileManager), so nothing is ever pending here.
 */
public class FileOperationHelper {

	public interface IOperationProgressListener {
		void onFinish();

		void onFileChanged(String path);
	}

	private IOperationProgressListener mOperationListener;

	// files waiting to be pasted
	private ArrayList<FileInfo> mCurFileNameList = new ArrayList<FileInfo>();

	private boolean mMoving;

	public FileOperationHelper(IOperationProgressListener l) {
		mOperationListener = l;
	}

	public boolean canPaste() {
		return mCurFileNameList.size() != 0;
	}

	public boolean isMoveState() {
		return mMoving;
	}

	public boolean isFileSelected(String path) {
		for (FileInfo f : mCurFileNameList) {
			if (f.filePath.equalsIgnoreCase(path)) {
				return true;
			}
		}
		return false;
	}
}

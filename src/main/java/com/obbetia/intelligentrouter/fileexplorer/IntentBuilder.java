package com.obbetia.intelligentrouter.fileexplorer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.FileTool;

import java.io.File;

/**
 * Opens a local file in another app, with the MIME type of its extension (any type when the
 * extension is unknown).
 */
public class IntentBuilder {

	public static void viewFile(final Context context, final String filePath) {
		String ext = FileTool.getExtFromFilename(filePath).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.tips_open_file_fail, Toast.LENGTH_SHORT).show();
		}
	}
}

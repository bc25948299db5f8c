/*
 * Builds a CustomDialog with one text field for entering a name, checks the text on OK and passes
 * it to OnFinishListener. The constructor inflates the field, pre-fills msg with the caret at its
 * end and wires both buttons. setFileCreateEditText is a separate later step. It stores a string
 * resource id and attaches a watcher that strips forbidden characters as they are typed. The OK
 * handler and that watcher both use the id as the prefix of their toast messages.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.entity.Constants;

public class TextInputDialog extends CustomDialog.Builder {
	private EditText editText;
	private EditTextLimit mEdiTextLimit;
	/**
	 * A string resource id, 0 until setFileCreateEditText sets it. The length toast passes it to
	 * getString, so that method should run before a long name can be confirmed.
	 */
	private int createFileType;
	private OnFinishListener mListener;
	private Context context;

	public TextInputDialog(final Context context, String title, String hint,
			final String msg, OnFinishListener listener) {
		super(context);

		this.context = context;
		mListener = listener;

		View textFrame = LayoutInflater.from(context).inflate(
				R.layout.edit_dialog, null, false);
		editText = (EditText) textFrame.findViewById(R.id.dialog_edit);
		setTitle(title);
		mEdiTextLimit = new EditTextLimit(context);

		editText.setHint(hint);
		// With a null msg the field starts empty and shows only the hint.
		if (msg != null) {
			editText.setText(msg);
			editText.setSelection(msg.length());
		}

		setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mText = editText.getText().toString();
						// If the text is unchanged from msg, the dialog closes without calling the
						// listener. With a null msg this never matches, because equals(null) is
						// false.
						if (mText.equals(msg)) {
							dialog.dismiss();
							return;
						}
						// A name rejected by startWithPoint returns without calling the listener.
						if (mEdiTextLimit.startWithPoint(mText))
							return;
						// Names longer than Constants.MAX_FILE_INPUT_LENGTH get a centred toast
						// naming the limit and are not passed on.
						if (mText.length() > Constants.MAX_FILE_INPUT_LENGTH) {
							Toast toast = Toast.makeText(
									context,
									context.getString(createFileType)
											+ context
													.getString(R.string.tips_input_length)
											+ Constants.MAX_FILE_INPUT_LENGTH,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						// The listener decides: only a true result dismisses the dialog here.
						if (mListener.onFinish(mText)) {
							dialog.dismiss();
						}
					}
				});
		setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The inflated frame becomes the dialog body, so editText is what the user edits.
		setOtherView(textFrame);
	}

	/**
	 * Each call adds another watcher, and the watchers stack on the same field.
	 */
	public void setFileCreateEditText(final int createFileType) {
		this.createFileType = createFileType;
		editText.addTextChangedListener(new TextWatcher() {
			private String matchString = "\\/:*?\"<>|`";
			private int selectionStart, selectionEnd;
			private int changeStart, changeCount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The start and length of the inserted text are recorded so afterTextChanged
				// checks only the new characters.
				changeStart = start;
				changeCount = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();

				if (s == null || selectionStart == 0 || s.length() == 0)
					return;
				if (s.length() == 0)
					return;
				// This tests every character that was just inserted and removes the ones found
				// in matchString, working from the end so earlier positions stay valid.
				int first = changeStart;
				// Math.min keeps the range inside the current text. Pasting "c:d" at 2 into "ab"
				// gives start 2, count 3 and last 5. The loop walks from 4 down to 2 and deletes
				// ':' at 3, leaving "abcd".
				int last = Math.min(changeStart + changeCount, s.length());
				boolean b = false;
				for (int i = last - 1; i >= first; i--) {
					if (matchString.indexOf(s.charAt(i)) >= 0) {
						b = true;
						s.delete(i, i + 1);
					}
				}

				// One toast covers all deletions from a single edit.
				if (b) {
					Toast toast = Toast.makeText(
							context,
							context.getString(createFileType)
									+ context
											.getString(R.string.tips_folder_not_support)
									+ "\\ / : * ? \" < > |`", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// The characters were already deleted above; each deletion runs this watcher
					// again with nothing inserted, so that pass finds nothing to check.
					return;
				}
			}
		});
	}

	/**
	 * Returns the current field text with no checks applied.
	 */
	public String getInputText() {
		return editText.getText().toString();
	}

	/**
	 * Returns true to let the OK button dismiss the dialog, false to keep it open.
	 */
	public interface OnFinishListener {
		boolean onFinish(String text);
	}

}

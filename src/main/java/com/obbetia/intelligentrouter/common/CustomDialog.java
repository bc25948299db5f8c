/*
 * Builder collects a title, a message, an extra view and up to two button texts with listeners,
 * and create inflates R.layout.dialog into a CustomDialog with the R.style.Dialog theme. create
 * fills in the set parts and hides the layouts of the parts left unset, so one layout serves every
 * combination. Buttons only forward to their listeners.
 */
package com.obbetia.intelligentrouter.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.intelligentrouter.activity.R;

/**
 * The app's dialog: a title, a message or another view, and up to two buttons at the bottom.
 * Build it with Builder. A button closes nothing by itself: its listener gets the dialog and
 * calls dismiss.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder for chaining; int overloads resolve their strings through
	 * the context when called, not at create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View otherView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The button shows whenever its text is set; a null listener leaves it doing nothing on
		 * tap.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A view shown under the message, e.g. an input field.
		 */
		public Builder setOtherView(View view) {
			// The view is added to add_view in create, so it must have no parent and can go into
			// only one created dialog.
			this.otherView = view;
			return this;
		}

		/**
		 * Each call makes a new dialog; it is not shown here, so the caller calls show on the
		 * result.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);

			// Only null hides the message area; an empty string keeps it, blank.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else {
				layout.findViewById(R.id.messagelayout).setVisibility(View.GONE);
			}
			if (otherView != null) {
				((ViewGroup) layout.findViewById(R.id.add_view)).addView(otherView);
			}

			// A button whose text was not set is hidden, and so is the bar when both are.
			if (positiveButtonText != null) {
				Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							// The listener gets this dialog instance and the BUTTON_POSITIVE code,
							// and the dialog stays open unless the listener dismisses it.
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				layout.findViewById(R.id.positiveButton_layout).setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							// Same as the positive button, with BUTTON_NEGATIVE.
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				layout.findViewById(R.id.negativeButton_layout).setVisibility(View.GONE);
			}
			if (positiveButtonText == null && negativeButtonText == null) {
				layout.findViewById(R.id.btn_layout).setVisibility(View.GONE);
			}
			return dialog;
		}
	}
}

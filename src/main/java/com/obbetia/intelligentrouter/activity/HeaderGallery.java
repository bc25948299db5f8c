/*
 * Adds an overload that takes a one-method listener and adapts it to the Gallery's standard
 * item-click callback, dropping parent, view and id.
 */
package com.obbetia.intelligentrouter.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery whose item clicks are reported by position alone.
 */
@SuppressWarnings("deprecation")
public class HeaderGallery extends Gallery {

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	public HeaderGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any item-click listener set before; listener must not be null, because the wrapper
	 * calls it without a check.
	 */
	public void setOnItemClickListener(final IOnItemClickListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}
}

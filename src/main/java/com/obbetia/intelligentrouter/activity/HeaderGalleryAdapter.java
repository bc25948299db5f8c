/*
 * Supplies item views for an effectively endless menu whose labels and icons cycle through three
 * parallel resource arrays. getView inflates a cell or reuses one, and sets its width once from
 * the screen width reported by ChangeSize. Each time a cell is bound, it is reset to the plain
 * icon, the default text size and the unpressed color. Only the cell whose position equals
 * selectPosition then gets the enlarged text, the pressed color and the "on" icon.
 */
package com.obbetia.intelligentrouter.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.intelligentrouter.common.ChangeSize;

public class HeaderGalleryAdapter extends BaseAdapter {

	private Context context;
	private int[] menuTxt;
	private int[] menuImgOn;
	private int[] menuImgOff;
	private ChangeSize changeSize;
	private int selectPosition;

	public HeaderGalleryAdapter(Context context, int[] txt, int[] imgUnchecked,
			int[] imgChecked) {
		this.context = context;
		this.menuTxt = txt;
		this.menuImgOff = imgUnchecked;
		this.menuImgOn = imgChecked;
		this.changeSize = new ChangeSize(context);
	}

	@Override
	public int getCount() {
		// Reports an effectively unbounded count so the menu can scroll without end; getView maps
		// any position onto the arrays with a modulo, e.g. with four entries position 9 shows
		// entry 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the value; nothing is redrawn until cells are bound again.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.header_gallery_item, parent, false);
			// Width is set only at inflation, so recycled cells keep it: width / 2.1 for 360 to
			// 399 dp, a third of the width for 480 dp and up, and the layout default otherwise.
			if (changeSize.getDPWidth() >= 360
					&& changeSize.getDPWidth() < 400) {
				changeSize.changeViewWidth(convertView,
						(int) (changeSize.getWidth() / 2.1));
			} else if (changeSize.getDPWidth() >= 480) {
				changeSize.changeViewWidth(convertView,
						changeSize.getWidth() / 3);
			}
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.gallery_img);
			viewHolder.txt = (TextView) convertView
					.findViewById(R.id.gallery_txt);
			// Captures the layout's text size before any selection styling, so a recycled cell
			// that was enlarged can be restored on the next bind.
			viewHolder.txtSize = viewHolder.txt.getTextSize();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.image.setImageResource(menuImgOff[position % menuImgOff.length]);
		viewHolder.txt.setText(menuTxt[position % menuTxt.length]);
		viewHolder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.txtSize);
		viewHolder.txt.setTextColor(context.getResources().getColor(R.color.txt_btn_no_press));
		// Compared with the raw position rather than the modulo index, so only that single
		// position among the repeating copies is highlighted.
		if (selectPosition == position) {
			viewHolder.txt
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hearder_gallery_menu_on_txt_size));
			viewHolder.txt.setTextColor(context.getResources().getColor(R.color.txt_btn_press));
			viewHolder.image.setImageResource(menuImgOn[position % menuImgOn.length]);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView txt;
		public float txtSize;
	}
}

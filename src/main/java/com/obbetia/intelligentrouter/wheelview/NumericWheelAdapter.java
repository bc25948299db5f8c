package com.obbetia.intelligentrouter.wheelview;

import java.text.DecimalFormat;

/**
 * The numbers min..max for a WheelView; item i is min + i, written with the DecimalFormat
 * pattern given (for example "00" gives "07").
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	private DecimalFormat format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format != null ? new DecimalFormat(format) : null;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? format.format(value) : Integer.toString(value);
	}
}

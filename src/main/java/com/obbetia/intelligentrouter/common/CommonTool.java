package com.obbetia.intelligentrouter.common;

public class CommonTool {

	/**
	 * Whole percent of progress in size, e.g. 512 of 2048 gives "25%" (or "25" without the sign).
	 * A size of 0 or less gives 0.
	 */
	public static String getPercent(long progress, long size, boolean withSign) {
		long percent = 0;
		if (size > 0) {
			percent = progress * 100 / size;
		}
		return withSign ? percent + "%" : String.valueOf(percent);
	}
}

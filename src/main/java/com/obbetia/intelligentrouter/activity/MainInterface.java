/*
 * Declares what a main screen provides: upper loading layout, right slider control, login start,
 * check toggling and dialog creation.
 */
package com.obbetia.intelligentrouter.activity;

import android.app.Dialog;

public interface MainInterface {
	void showUpLayout(boolean isBack);
	void setUpLoadingTxt(int strId);
	boolean startLogin();
	boolean rightSliderOpen();
	void closeRightSlider();
	void hideUpLayout();
	void canStartCheck(boolean canCheck);
	Dialog onCreateDialog(int id);
}

/*
 * Declares one callback, switchClick, which receives the clicked view.
 */
package com.obbetia.intelligentrouter.activity;

import android.view.View;

public interface MySwitchImpl {
	void switchClick(View view);
}

package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics library's MobclickAgent, which no package registry serves. It keeps
 * only the two calls the screens make, and they do nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

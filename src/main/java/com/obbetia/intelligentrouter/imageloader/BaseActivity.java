package com.obbetia.intelligentrouter.imageloader;

import android.app.Activity;

/**
 * Base of the photo viewer screen. It adds nothing to Activity.
 */
public abstract class BaseActivity extends Activity {
}

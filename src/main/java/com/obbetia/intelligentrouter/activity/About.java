package com.obbetia.intelligentrouter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.ExpandAnimation;

/**
 * The about page: the app version, and the function and contact-us sections, each opened and
 * closed by a tap on its header.
 */
public class About extends Activity {

	/**
	 * Kept as fields so the click listeners can reach the boxes after onCreate returns.
	 */
	private View functionBox;
	private View contactUsBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		DataCache.getInstance().addActivity(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.about);
		ImageButton returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(About.this);
			}
		});

		TextView version = (TextView) findViewById(R.id.version);
		version.setText(DataCache.getInstance().getVersionName());
		ImageView copyright = (ImageView) findViewById(R.id.copyright_img);
		// isEnglish picks the English image; any other language gets the default one.
		copyright.setImageResource(DataCache.getInstance().isEnglish() ? R.drawable.copyright_en
				: R.drawable.copyright);

		functionBox = findViewById(R.id.function_box);
		contactUsBox = findViewById(R.id.contact_us_box);
		findViewById(R.id.function_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Direction is chosen when the animation is built, from the box's visibility and
				// height or from an ExpandAnimation still running on it, so a second tap mid-way
				// reverses the first.
				functionBox.startAnimation(new ExpandAnimation(functionBox, 130));
			}
		});
		findViewById(R.id.contact_us_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactUsBox.startAnimation(new ExpandAnimation(contactUsBox, 130));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, back or not, still goes on to super, so its default handling runs after
		// finishActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}

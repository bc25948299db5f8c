/*
 * Runs a four-page swipeable introduction without indicator dots, where each page is the same
 * image template filled with its own pictures. onCreate inflates the pages, sets an upper
 * background, a middle circle image and a lower image on each, and passes them to a
 * ViewPageAdapter in display order. The start button on the fourth page clears the first-run flag,
 * opens FirstLogin and finishes this activity through DataCache.
 */
package com.obbetia.intelligentrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.DataCache;

import java.util.ArrayList;
import java.util.List;

public class FirstPageGuideRN3 extends Activity {

	private ViewPageAdapter pagerAdapter;
	private ViewPager viewPager;
	private List<View> listViews;
	private ImageView startApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.first_guide_page_rn3);
		// Registered so DataCache.finishActivity in the start button handler can close it.
		DataCache.getInstance().addActivity(this);
		
		listViews = new ArrayList<View>();
		View view = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img_rn3, null);
		// The upper area is a ViewGroup, so it gets a background resource rather than an image.
		ViewGroup imgView1 = (ViewGroup)view.findViewById(R.id.up_img);
		ImageView imgView2 = (ImageView)view.findViewById(R.id.circle_img);
		ImageView imgViewDown = (ImageView)view.findViewById(R.id.down_img);
		
		imgView1.setBackgroundResource(R.drawable.rn3_first_guide_1_up);
		imgView2.setImageResource(R.drawable.rn3_first_guide_1_circle);
		imgViewDown.setImageResource(R.drawable.rn3_first_guide_1_down);
		
		// The second page sets no circle image, so circle_img keeps whatever the template
		// declares.
		View view2 = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img_rn3, null);
		ViewGroup imgView12 = (ViewGroup)view2.findViewById(R.id.up_img);
		ImageView imgViewDown2 = (ImageView)view2.findViewById(R.id.down_img);
		imgView12.setBackgroundResource(R.drawable.rn3_first_guide_2_up);
		imgViewDown2.setImageResource(R.drawable.rn3_first_guide_2_down);

		View view3 = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img_rn3, null);
		ViewGroup imgView13 = (ViewGroup)view3.findViewById(R.id.up_img);
		ImageView imgView23 = (ImageView)view3.findViewById(R.id.circle_img);
		ImageView imgViewDown3 = (ImageView)view3.findViewById(R.id.down_img);
		
		// Pages three and four reuse the first page's upper background and only change the circle
		// and lower images.
		imgView13.setBackgroundResource(R.drawable.rn3_first_guide_1_up);
		imgView23.setImageResource(R.drawable.rn3_first_guide_3_circle);
		imgViewDown3.setImageResource(R.drawable.rn3_first_guide_3_down);
		
		View view4 = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img_rn3, null);
		ViewGroup imgView14 = (ViewGroup)view4.findViewById(R.id.up_img);
		ImageView imgView24 = (ImageView)view4.findViewById(R.id.circle_img);
		ImageView imgViewDown4 = (ImageView)view4.findViewById(R.id.down_img);
		
		imgView14.setBackgroundResource(R.drawable.rn3_first_guide_1_up);
		imgView24.setImageResource(R.drawable.rn3_first_guide_4_circle);
		imgViewDown4.setImageResource(R.drawable.rn3_first_guide_4_down);
		
		// Looked up in view4 and made visible only there, so the button appears only on the last
		// page.
		startApp = (ImageView)view4.findViewById(R.id.start_app);
		startApp.setVisibility(View.VISIBLE);
		
		// Adding order is the pager order, from the first page at position 0 to view4 at position
		// 3.
		listViews.add(view);
		listViews.add(view2);
		listViews.add(view3);
		listViews.add(view4);
		
		pagerAdapter = new ViewPageAdapter(listViews);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		startApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the first-run flag as false before starting FirstLogin and closing this
				// screen.
				DataCache.getInstance().getConfig().saveIsFirstApp(false);
		        Intent intent = new Intent(FirstPageGuideRN3.this, FirstLogin.class);
	            startActivity(intent);
	            DataCache.getInstance().finishActivity(FirstPageGuideRN3.this);
			}
		});
	
	}

	@Override
	protected void onDestroy() {
		// Drops the pager, adapter, page list and button references and swaps in an empty layout
		// before super runs.
		viewPager = null;
		pagerAdapter = null;
		listViews = null;
		startApp = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}




}

/*
 * Runs a four-page swipeable introduction with one indicator dot per page and a start button on
 * the last page. onCreate fills four copies of the same page template with their own image and
 * text, hands them to a ViewPageAdapter in display order, and wires the dots so tapping one jumps
 * to its page. Every page change goes through pageCircleChange to move the highlight. The start
 * button clears the first-run flag, opens FirstLogin and finishes this activity through DataCache.
 */
package com.obbetia.intelligentrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.DataCache;

import java.util.ArrayList;
import java.util.List;

public class FirstPageGuide extends Activity {

	private ViewPageAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Index in this list is the pager position, and the dot listeners and pageCircleChange rely on
	 * the order 0 to 3 set in onCreate.
	 */
	private List<View> listViews;
	private ImageView pageOne;
	private ImageView pageTwo;
	private ImageView pageThree;
	private ImageView pageFour;
	/**
	 * Belongs to the fourth page view, not to the activity layout, so it only exists after the
	 * pages are inflated.
	 */
	private TextView startApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.first_guide_page);
		// Registered with DataCache so that the later DataCache.finishActivity call can close this
		// activity.
		DataCache.getInstance().addActivity(this);
		
		listViews = new ArrayList<View>();
		// All four pages come from the same template, so the image and text ids repeat; each
		// lookup must go through its own page view, not the activity.
		View view = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img, null);
		ImageView imgView = (ImageView)view.findViewById(R.id.first_guide_img);
		TextView txtView = (TextView)view.findViewById(R.id.introduction_txt);
		imgView.setImageResource(R.drawable.first_guide_page1);
		txtView.setText(R.string.first_guide_page1_txt);
		
		View view2 = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img, null);
		ImageView imgView2 = (ImageView)view2.findViewById(R.id.first_guide_img);
		TextView txtView2 = (TextView)view2.findViewById(R.id.introduction_txt);
		imgView2.setImageResource(R.drawable.first_guide_page2);
		txtView2.setText(R.string.first_guide_page2_txt);

		View view3 = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img, null);
		ImageView imgView3 = (ImageView)view3.findViewById(R.id.first_guide_img);
		TextView txtView3 = (TextView)view3.findViewById(R.id.introduction_txt);
		imgView3.setImageResource(R.drawable.first_guide_page3);
		txtView3.setText(R.string.first_guide_page3_txt);
		
		View view4 = LayoutInflater.from(this).inflate(R.layout.first_guide_page_img, null);
		ImageView imgView4 = (ImageView)view4.findViewById(R.id.first_guide_img);
		TextView txtView4 = (TextView)view4.findViewById(R.id.introduction_txt);
		imgView4.setImageResource(R.drawable.first_guide_page4);
		txtView4.setText(R.string.first_guide_page4_txt);
		// The start button is part of every page template but is only made visible on the fourth
		// page.
		startApp = (TextView)view4.findViewById(R.id.start_app);
		startApp.setVisibility(View.VISIBLE);
		
		// Adding order fixes positions: view is 0, view2 is 1, view3 is 2, view4 is 3.
		listViews.add(view);
		listViews.add(view2);
		listViews.add(view3);
		listViews.add(view4);
		
		pagerAdapter = new ViewPageAdapter(listViews);
		
		// The pager and the four dots live in the activity layout, unlike the page contents.
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		pageOne = (ImageView)findViewById(R.id.page_one);
		// Each dot jumps to its own page index, for example the second dot selects position 1.
		pageOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		
		pageTwo = (ImageView)findViewById(R.id.page_two);
		pageTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		
		pageThree = (ImageView)findViewById(R.id.page_three);
		pageThree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		
		pageFour = (ImageView)findViewById(R.id.page_four);
		pageFour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);
			}
		});
		
		// ViewPager calls onPageSelected for swipes and for setCurrentItem when the page changes,
		// so dot taps also update the highlight; the first page gets no call, so the dots start as
		// the layout declares them.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageCircleChange(position);
			}
		});
		
		startApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flag is cleared before leaving so it is stored even though this activity is
				// finished right after FirstLogin starts.
				DataCache.getInstance().getConfig().saveIsFirstApp(false);
		        Intent intent = new Intent(FirstPageGuide.this, FirstLogin.class);
	            startActivity(intent);
	            DataCache.getInstance().finishActivity(FirstPageGuide.this);
			}
		});
	
	}
	
	/**
	 * Resets all four dots to normal and then highlights one, so exactly one dot is focused for
	 * positions 0 to 3; for example position 2 focuses pageThree, and any other value leaves all
	 * four normal.
	 */
	public void pageCircleChange(int position){
		pageOne.setImageResource(R.drawable.dot_normal);
		pageTwo.setImageResource(R.drawable.dot_normal);
		pageThree.setImageResource(R.drawable.dot_normal);
		pageFour.setImageResource(R.drawable.dot_normal);
		if(position == 0){
			pageOne.setImageResource(R.drawable.dot_focused);
		}else if(position == 1 ){
			pageTwo.setImageResource(R.drawable.dot_focused);
		}else if(position == 2){
			pageThree.setImageResource(R.drawable.dot_focused);
		}else if(position == 3){
			pageFour.setImageResource(R.drawable.dot_focused);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the pager, adapter, page list and button references and swaps in an empty layout
		// before calling super, so the inflated pages are no longer held by this activity.
		viewPager = null;
		pagerAdapter = null;
		listViews = null;
		startApp = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}




}

/*
 * Holds a Context and loads view animations from the app's anim resources on demand. Each set
 * method takes no argument: it loads one resource into its field, and the matching get method
 * returns that field. A getter therefore returns null until its setter has run, so callers must
 * call the setter first. The three rotations also get a LinearInterpolator so they turn at a
 * constant speed.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.obbetia.intelligentrouter.activity.R;

public class AnimationController {
	/**
	 * Used by every setter to resolve resources. It must be a valid context when a setter runs,
	 * not when the object is built.
	 */
	Context context;
	Animation slide_left_in;
	Animation slide_left_out;
	Animation slide_right_in;
	Animation slide_right_out;
	Animation push_down_in;
	Animation push_down_out;
	Animation push_up_in;
	Animation push_up_out;
	
	Animation push_music_play_up_in;
	Animation push_music_play_down_out;
	
	Animation refresh_rotate;
	Animation clockwise_rotate;
	Animation anticlockwise_rotate;
	
	Animation fade_in;
	Animation fade_out;
	
	public AnimationController(Context con){
		context = con;
	}

	/**
	 * Returns the last loaded instance, or null if setPush_up_in has never been called. The other
	 * getters behave the same way.
	 */
	public Animation getPush_up_in() {
		return push_up_in;
	}

	public void setPush_up_in() {
		// Each call loads a new Animation object, replacing any instance a view may still hold.
		this.push_up_in = AnimationUtils.loadAnimation(context, R.anim.push_up_in);;
	}

	public Animation getPush_down_out() {
		return push_down_out;
	}

	public void setPush_down_out() {
		this.push_down_out = AnimationUtils.loadAnimation(context, R.anim.push_down_out);;
	}

	public Animation getPush_down_in() {
		return push_down_in;
	}
	public void setPush_down_in() {
		this.push_down_in = AnimationUtils.loadAnimation(context, R.anim.push_down_in);;
	}

	public Animation getPush_up_out() {
		return push_up_out;
	}
	public void setPush_up_out() {
		this.push_up_out = AnimationUtils.loadAnimation(context, R.anim.push_up_out);;
	}

	public Animation getSlide_left_in() {
		return slide_left_in;
	}

	public void setSlide_left_in() {
		// The slide fields are loaded from the push_left_* and push_right_* resources.
		this.slide_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);;
	}

	public Animation getSlide_right_in() {
		return slide_right_in;
	}
	public void setSlide_right_in() {
		this.slide_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);; 
	}

	public Animation getSlide_left_out() {
		return slide_left_out;
	}
	public void setSlide_left_out() {
		this.slide_left_out = AnimationUtils.loadAnimation(context, R.anim.push_left_out);; 
	}

	public Animation getSlide_right_out() {
		return slide_right_out;
	}
	
	public void setSlide_right_out(){
		this.slide_right_out = AnimationUtils.loadAnimation(context, R.anim.push_right_out);; 
	}

	public Animation getPush_music_play_up_in() {
		return push_music_play_up_in;
	}

	public void setPush_music_play_up_in() {
		this.push_music_play_up_in = AnimationUtils.loadAnimation(context, R.anim.push_music_play_up_in);;
	}

	public Animation getPush_music_play_down_out() {
		return push_music_play_down_out;
	}

	public void setPush_music_play_down_out() {
		this.push_music_play_down_out = AnimationUtils.loadAnimation(context, R.anim.push_music_play_down_out);;
	}
	
	public Animation getRefresh_rotate() {
		return refresh_rotate;
	}
	
	public void setRefresh_rotate() {
		// The interpolator is set after loading, so it replaces whatever interpolator the XML
		// resource defines. This keeps a repeating spin from easing at each turn.
		this.refresh_rotate = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
		LinearInterpolator interpolator = new LinearInterpolator();
		refresh_rotate.setInterpolator(interpolator);
	}
	
	
	public Animation getClockwise_rotate() {
		return clockwise_rotate;
	}

	public void setClockwise_rotate() {
		// Loaded from set_clockwise_rotate and forced to a linear speed in the same way as
		// refresh_rotate.
		this.clockwise_rotate = AnimationUtils.loadAnimation(context, R.anim.set_clockwise_rotate);
		LinearInterpolator interpolator = new LinearInterpolator();
		clockwise_rotate.setInterpolator(interpolator);
		
	}

	public Animation getAnticlockwise_rotate() {
		return anticlockwise_rotate;
	}

	public void setAnticlockwise_rotate() {
		this.anticlockwise_rotate = AnimationUtils.loadAnimation(context, R.anim.set_anticlockwise_rotate);
		LinearInterpolator interpolator = new LinearInterpolator();
		anticlockwise_rotate.setInterpolator(interpolator);

	}

	public Animation getFade_in() {
		return fade_in;
	}

	public void setFade_in() {
		// The fade animations keep the interpolator from their resource, since none is set here.
		this.fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}

	public Animation getFade_out() {
		return fade_out;
	}

	public void setFade_out() {
		this.fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
	}	
}

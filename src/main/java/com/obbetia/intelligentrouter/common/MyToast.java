package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obbetia.intelligentrouter.activity.R;

@SuppressLint("HandlerLeak")
public class MyToast {
	private TextView myToast;
	public static final int SHOWMYTOAST = 0;
	/**
	 * In seconds.
	 */
	private int time = 2;
	
	/**
	 * Bound to the looper of the thread that creates this object; message 0 hides the text.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) { 
            case 0://隐藏Toast
                end();
                break;
        }
           super.handleMessage(msg);   
     }   
};
	
	

	public MyToast(View view){
		myToast = (TextView) view.findViewById(R.id.mytoast);
		
	}
	
	public void setText(int stringId){
		myToast.setText(stringId);
	}
	public void setText(String tips){
		myToast.setText(tips);
	}
	public void setTime(int time){
		this.time = time;
	}
	
	public void start(){
		myToast.setVisibility(View.VISIBLE);
		// The default of 2 gives a 2000 ms delay. Each start drops any pending hide message and
		// queues its own, so an earlier one cannot hide a later showing.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, time*1000);
	}
	
	public void end(){
		myToast.setVisibility(View.GONE);
	}


	
}

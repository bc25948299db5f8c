/*
 * Shows the router's terminal blacklist and lets the user send a blacklist change for any listed
 * device. onCreate asks RouterManager for the list, and the reply comes back to mHandler as
 * message 308, which refills TerminalAdapter and toggles the empty-list text. A row button sends
 * setBlackList for that row's MAC with the value "0". On a 200 reply (message 310) the screen
 * requests the whole list again, so the rows follow the router's state. Message 10000 redraws the
 * rows after icons arrive, and mHandler is set to null in onDestroy so late replies are dropped.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.TerminalInfo;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.TerminalStatusResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.service.DownloadIconService;

@SuppressLint("HandlerLeak") 
public class TerminalBlackList extends Activity {
	
	private ImageButton returnBtn;
	private ListView list;
	private TextView blackListBtn;
	private TextView title;
	private TextView terminalNull;
	
	private TerminalAdapter mAdapter;
	private Loading mLoading;
	private RouterManager mRouterManager;
	private ChangeSize mChangeSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.terminal_manager);

		// Registering with DataCache lets the return button and back key close this screen through
		// DataCache.finishActivity.
		DataCache.getInstance().addActivity(this);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.terminal_black_list);
		
		mLoading = new Loading(this, R.id.loading);

		mRouterManager = new RouterManager();

		mChangeSize = new ChangeSize(this);
		
		terminalNull = (TextView)findViewById(R.id.terminal_list_null);
		terminalNull.setText(R.string.terminal_black_list_null);

		//获取黑名单
		getTerminalBlackList();
		
		// 返回主页面
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(TerminalBlackList.this);
			}
		});
		
		list = (ListView)findViewById(R.id.list);
		mAdapter = new TerminalAdapter(this);
		list.setAdapter(mAdapter);
		
		blackListBtn = (TextView)findViewById(R.id.black_list);
		// The shared terminal_manager layout has a blacklist button, and this screen hides it.
		blackListBtn.setVisibility(View.GONE);
		
	}

	
	/**
	 * RouterManager returns whether the request was sent. When it was, the spinner stays up until
	 * mHandler delivers the 308 reply. When it was not, the spinner is closed and a network-error
	 * toast is shown at once.
	 */
	public void getTerminalBlackList(){
		if(mRouterManager.getTerminalBlackList(mHandler)){
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		}else{
			mLoading.end();
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The spinner is closed first whatever the outcome. A null reply is ignored silently. On 200
	 * the adapter is cleared and refilled, and a null list leaves it empty, which shows the empty
	 * text. Other status codes are shown only when DataCache reports remote access.
	 */
	private void handleTerminalBlackListResponse(Message msg){
		mLoading.end();
		if(msg.obj != null){
			TerminalStatusResponse objResponse = (TerminalStatusResponse)msg.obj;
			if(objResponse.getStatusCode() == 200){
				mAdapter.clear();
				if(objResponse.getList() != null){
					for(TerminalInfo item:objResponse.getList()){
						mAdapter.add(item);
					}
				}
				if(mAdapter.getCount() == 0){
					terminalNull.setVisibility(View.VISIBLE);
				}else{
					terminalNull.setVisibility(View.GONE);
				}
				
			}else if(DataCache.getInstance().isRemote()){ // 远程访问时
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}
	
	/**
	 * A null reply counts as a network error. On 200 the success text is shown through start(int),
	 * then getTerminalBlackList sets the loading text and fetches the list again.
	 */
	private void handleTerminalSetBlackResponse(Message msg){
		mLoading.end();
		if(msg.obj == null){
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}else{
			NoBodyResponse objResponse = (NoBodyResponse)msg.obj;
			if(objResponse.getStatusCode() == 200){
				mLoading.start(R.string.loading_txt_set_success);
				this.getTerminalBlackList();
			}else{
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}
	
	/**
	 * 处理网络请求返回数据
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// After onDestroy nulls the field, messages already queued still reach this Handler
			// object. This check drops them before they touch views of the finished activity.
			if(mHandler == null){
				return ;
			}
			switch (msg.what) {
			case 308: // 黑名单列表返回
				handleTerminalBlackListResponse(msg);
				break;
			case 310: // 设置黑名单返回
				handleTerminalSetBlackResponse(msg);
				break;
			case 10000: // 新图标下载完成
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the spinner is showing, the back key only closes it and returns false.
			// Otherwise the activity is closed through DataCache before the default handling runs.
			if(mLoading.isShow()){
				mLoading.end();
				return false;
			}
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Caches a row's child views in the convertView tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder{
		ImageView terminalType;
		ImageView terminalTypeBg;
		TextView name;
		TextView mac;
		Button setBlackBtn;
	}
	
	private class TerminalAdapter extends ArrayAdapter<TerminalInfo>{
		
		private Context context=null;
		
		public TerminalAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the ArrayAdapter default.
			super(context, 0);
			this.context = context;
		}

		@SuppressLint("DefaultLocale") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TerminalInfo item = getItem(position);
			ViewHolder holder = null;
			
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.terminal_manager_black_list_item, parent, false);
				
				holder = new ViewHolder();
				holder.terminalType = (ImageView)convertView.findViewById(R.id.terminal_type);
				holder.terminalTypeBg = (ImageView)convertView.findViewById(R.id.terminal_type_bg);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.mac = (TextView)convertView.findViewById(R.id.mac);
				holder.setBlackBtn = (Button)convertView.findViewById(R.id.set_black_btn);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.name.setText(item.getName());
			// Both icon views are resized on every bind, including recycled rows.
			mChangeSize.changeViewHeight(holder.terminalType, 115, 2.13);
			mChangeSize.changeViewHeight(holder.terminalTypeBg, 115, 2.13);
			// On a cache miss the row shows the default icon and registers mHandler with
			// DownloadIconService. A 10000 message then calls notifyDataSetChanged, which rebinds
			// the rows and repeats this lookup.
			Bitmap terminalLogo = DataCache.getInstance().getTerminalBitmap(item.getLogo_path());
			if (terminalLogo != null) {
				holder.terminalType.setImageBitmap(terminalLogo);
			} else {
				DownloadIconService.getInstance().setmHandler(mHandler);
				holder.terminalType.setImageResource(R.drawable.terminal_default);
			}
			if (item.getMac()!=null) {
				holder.mac.setText(item.getMac().toUpperCase());
			}
			
			// The listener is replaced on each bind so it captures this position's item rather
			// than one from a recycled row.
			holder.setBlackBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(mRouterManager.setBlackList(mHandler, item.getMac(), "0")){
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					}else{
						Toast.makeText(TerminalBlackList.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Nulling mHandler makes handleMessage ignore replies that arrive after this point. The
		// layout swap and gc run before super.onDestroy.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}

/*
 * Shows the router's sleep-mode schedule: a master switch, a list of sleep periods, and an edit
 * mode for deleting them. The host (baseInterface) supplies data through LoadMsg, which fills the
 * adapter and then calls hideView to show or hide the list and edit toolbar according to the
 * master switch. Each user action sends a request through RouterManager with mHandler as its reply
 * handler. handleMessage routes each reply by msg.what to one response method, which ends the
 * host's loading state and then shows an error or passes a success message back to the host.
 * Adding or editing an item opens HealthyAddSleepItem, whose result is handled in
 * onActivityResult.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.HealthSleepItem;
import com.obbetia.intelligentrouter.http.message.GetHealthModeResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

/**
 * 睡眠模式
 */
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class HealthySleepModelFragment extends Fragment{
	
	private Context mContext;
	private ViewGroup mView;
	private MySwitch sleepSwitch;
	private ListView listView;
	private SleepAdapter mAdapter;
	private RouterManager mRouterManager;
	private TextView sleepItemNull;//没有内容显示
	private ImageView addSleepItemBtn;//添加睡眠模式按钮
	private ImageView deleteSleepItemBtn;//进入编辑删除的状态
	private LinearLayout editLayout;//编辑工具栏
	private LinearLayout cancelLayout;//取消按钮所在布局
	private Button cancelBtn;//取消这个是取消编辑模式的
	
	// Read by SleepAdapter.getView and hideView; set by the delete and cancel buttons, and reset
	// by LoadMsg when the list becomes empty.
	private boolean isEditStatus = false;//判斷是不是在编辑模式
	private HealthyBaseInterface baseInterface;
	public HealthySleepModelFragment(){
		
	}
	// Every request and response path calls baseInterface, so it is set through this
	// constructor, or taken from the host when the fragment is recreated.
	public HealthySleepModelFragment(HealthyBaseInterface baseInterface){
		this.baseInterface = baseInterface;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the XML root are ignored; mContext is
		// then taken from this view.
		mView = (ViewGroup) inflater.inflate(R.layout.healthy_sleep_page, null);
		if (baseInterface == null && getActivity() instanceof HealthyBaseInterface) {
			baseInterface = (HealthyBaseInterface) getActivity();
		}
		mContext = mView.getContext();
		mAdapter = new SleepAdapter(mContext);
		sleepSwitch = (MySwitch) mView.findViewById(R.id.sleep_switch);
		listView = (ListView) mView.findViewById(R.id.sleep_list);
		listView.setAdapter(mAdapter);
		sleepItemNull = (TextView) mView.findViewById(R.id.healthy_list_null);
		mRouterManager = new RouterManager();
		
		// The master switch has two listeners, a plain click and MySwitchImpl.switchClick, and
		// both send the same setHealthMode request with "1" or "0" read from the switch's current
		// state, so a change to one must be mirrored in the other.
		sleepSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String enable_sleep;
				if (sleepSwitch.isMyChecked()) {
					enable_sleep = "1";
				} else {
					enable_sleep = "0";
				}
				// Loading is shown only when setHealthMode returns true. Otherwise the network
				// error toast is shown instead.
				if (mRouterManager.setHealthMode(mHandler, enable_sleep, null, null)) {
					baseInterface.startLoad(R.string.loading_txt_setting);
				} else {
					Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		sleepSwitch.setMySwitchImpl(new MySwitchImpl() {
			@Override
			public void switchClick(View v) {
				String enable_sleep;
				if (sleepSwitch.isMyChecked()) {
					enable_sleep = "1";
				} else {
					enable_sleep = "0";
				}
				if (mRouterManager.setHealthMode(mHandler, enable_sleep, null, null)) {
					baseInterface.startLoad(R.string.loading_txt_setting);
				} else {
					Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//视图监听事件
		//添加模式
		addSleepItemBtn = (ImageView) mView.findViewById(R.id.add);
		addSleepItemBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opened without a "sleepItem" extra, unlike the row click in the adapter which
				// passes the item to edit; in both cases the result arrives in onActivityResult.
				Intent intent=new Intent(mContext,HealthyAddSleepItem.class);
				startActivityForResult(intent, 0);
			}
		});
		deleteSleepItemBtn = (ImageView) mView.findViewById(R.id.delete);
		deleteSleepItemBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Entering edit mode swaps the toolbar for the cancel bar and redraws every row,
				// so getView shows delete buttons in place of switches.
				editLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				isEditStatus = true;
				mAdapter.notifyDataSetChanged();
			}
		});
		// editLayout and cancelLayout are looked up after the listeners that use them are
		// registered; this works because those clicks can only arrive after onCreateView returns.
		editLayout = (LinearLayout) mView.findViewById(R.id.edit_toolbar);
		
		cancelLayout = (LinearLayout) mView.findViewById(R.id.cancel_layout);
		cancelBtn = (Button) mView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				editLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.GONE);
				isEditStatus = false;
				mAdapter.notifyDataSetChanged();
			}
		});
		return mView;
	}
	
	/**
	 * 加载健康模式的内容
	 * @param obj
	 */
	public void LoadMsg(GetHealthModeResponse obj) {
		// Replaces the whole list with the response's items; a null list leaves the adapter empty,
		// which then hides the delete and cancel controls and leaves edit mode.
		mAdapter.clear();
		if (obj.getList() != null) {
			for (int i = 0; i < obj.getList().size(); i++) {
				mAdapter.add(obj.getList().get(i));
			}
		}
		// Only the exact string "1" turns the master switch on; any other value turns it off.
		sleepSwitch.setChecked(obj.getEnable_sleep().equals("1"));
		//是否显示删除按钮
		if (mAdapter.getCount() == 0) {
			cancelLayout.setVisibility(View.GONE);
			deleteSleepItemBtn.setVisibility(View.GONE);
			isEditStatus = false;
		} else {
			deleteSleepItemBtn.setVisibility(View.VISIBLE);
		}
		
		//根据开关状态刷新列表和编辑栏
		hideView();
	}
	/**
	 * 回收
	 */
	public void onDestory(){
		// Drops the handler, list and adapter references; it overrides nothing, so callers must
		// invoke it themselves.
		mHandler = null;
		listView = null;
		mAdapter = null;
	}
	
	/**
	 * 点击弹窗显示的dialog
	 * @return
	 */
	public Dialog deleteItemDialog(final String id){
		// Builds the confirmation without showing it; the row's delete button calls show().
		// Confirm sends deleteSleepItem for the given id with mHandler as reply handler, and the
		// dialog closes whether or not the request could be sent.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder( mContext );
		customBuilder.setTitle(R.string.tips_warm_prompt)
		.setMessage(R.string.tips_delete_sleep_item_confirm)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mRouterManager.deleteSleepItem(mHandler, id)) {
					// 等待命令返回，显示信息
					baseInterface.startLoad(R.string.operation_deleting);
				} else {
					Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		
		return customBuilder.create();
	}
	//sleepItem
	private class SleepAdapter extends ArrayAdapter<HealthSleepItem> {
		public SleepAdapter(Context context) {
			// Resource id 0 is passed because getView inflates and fills every row itself instead
			// of relying on ArrayAdapter's default text view.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HealthSleepItem item = getItem(position);
			final ViewHolder holder;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// only when convertView is null; a reused row gets every text, visibility and listener
			// set again below, so nothing from its previous item remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.healthy_sleep_list_item, null);
				holder = new ViewHolder();
				holder.mSleepTime = (TextView) convertView.findViewById(R.id.sleep_time);
				holder.mSleepMode = (TextView) convertView.findViewById(R.id.sleep_model);
				holder.mSleepDay = (TextView) convertView.findViewById(R.id.sleep_day);
				holder.mDeleteBtn = (ImageView) convertView.findViewById(R.id.sleep_time_delete_btn);
				holder.mStartSwitch = (MySwitch) convertView.findViewById(R.id.start_sleep_switch);
				holder.mCountDown = (TextView) convertView.findViewById(R.id.count_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (isEditStatus) {
				// INVISIBLE keeps each hidden view's space, so the row layout does not shift when
				// switching modes.
				holder.mStartSwitch.setVisibility(View.INVISIBLE);
				holder.mDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				holder.mStartSwitch.setVisibility(View.VISIBLE);
				holder.mDeleteBtn.setVisibility(View.INVISIBLE);
			}
			String sleepTime = Util.toDoubleString(item.getStart_h()) + ":"
					+ Util.toDoubleString(item.getStart_m())
					+ "-" + Util.toDoubleString(item.getEnd_h()) + ":"
					+ Util.toDoubleString(item.getEnd_m());
			holder.mSleepTime.setText(sleepTime);
			// repeat_day is a comma-separated list of day codes. A first entry of "-1" marks a
			// one-time period with no day text; exactly seven entries show the every-day text;
			// otherwise each code goes through getDay and the names are joined with commas, so
			// "1,3,5" becomes the Monday, Wednesday and Friday strings.
			String[] repeat_day = item.getRepeat_day().split(",");
			if (repeat_day[0].equals("-1")) {
				holder.mSleepMode.setText(R.string.healthy_sleep_model_single);
				holder.mSleepDay.setText("");
			} else {
				String repeatDayMsg = "";
				if (repeat_day.length == 7) {
					repeatDayMsg = getString(R.string.every_day);
				} else {
					for (int i = 0; i < repeat_day.length; i ++) {
						if (!repeatDayMsg.equals(""))
							repeatDayMsg += ",";
						repeatDayMsg += getString(getDay(repeat_day[i]));
					}
				}
				holder.mSleepMode.setText(R.string.healthy_sleep_mode_repeat);
				holder.mSleepDay.setText(repeatDayMsg);
			}
			
			// Listeners are reattached on every bind so that delete, toggle and row clicks capture
			// this position's current item and not one from the row's earlier use.
			holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					deleteItemDialog(item.getId()).show();
				}
			});
			// The countdown text follows the switch state set here: off shows the stopped text; on
			// with countdown_m "0" shows the running text; any other value is parsed as minutes
			// for Util.minutesToCountDown, so "90" is passed as 90L.
			holder.mStartSwitch.setChecked(item.getEnable().equals("1"));

			if (holder.mStartSwitch.isMyChecked()) {
				if (item.getCountdown_m().equals("0"))
					holder.mCountDown.setText(R.string.healthy_wifi_plan_going);
				else
					holder.mCountDown.setText(getString(R.string.healthy_wifi_plan_count_down) + Util.minutesToCountDown(Long.parseLong(item.getCountdown_m())));
			} else {
				holder.mCountDown.setText(R.string.healthy_wifi_plan_stop);
			}
			holder.mStartSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String enable;
					if (holder.mStartSwitch.isMyChecked()) {
						enable = "1";
					} else {
						enable = "0";
					}
					// The request carries only id and enable; times and repeat days are set to
					// null explicitly. The switchClick listener below builds the identical
					// request, so both must be changed together.
					HealthSleepItem sleepItem = new HealthSleepItem();
					sleepItem.setEnable(enable);
					sleepItem.setStart_h(null);
					sleepItem.setStart_m(null);
					sleepItem.setEnd_h(null);
					sleepItem.setEnd_m(null);
					sleepItem.setRepeat_day(null);
					sleepItem.setId(item.getId());
					if (mRouterManager.modifySleepItem(mHandler, sleepItem)) {
						baseInterface.startLoad(R.string.loading_txt_setting);
					} else {
						Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			holder.mStartSwitch.setMySwitchImpl(new MySwitchImpl() {
				
				@Override
				public void switchClick(View v) {
					String enable;
					if (holder.mStartSwitch.isMyChecked()) {
						enable = "1";
					} else {
						enable = "0";
					}
					HealthSleepItem sleepItem = new HealthSleepItem();
					sleepItem.setEnable(enable);
					sleepItem.setStart_h(null);
					sleepItem.setStart_m(null);
					sleepItem.setEnd_h(null);
					sleepItem.setEnd_m(null);
					sleepItem.setRepeat_day(null);
					sleepItem.setId(item.getId());
					if (mRouterManager.modifySleepItem(mHandler, sleepItem)) {
						baseInterface.startLoad(R.string.loading_txt_setting);
					} else {
						Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Opens the same editor as the add button, passing this item as a Serializable
					// under "sleepItem".
					Intent intent=new Intent(mContext,HealthyAddSleepItem.class);
					Bundle bundle= new Bundle();
					bundle.putSerializable("sleepItem", item);
					intent.putExtras(bundle);
					startActivityForResult(intent,0);
				}
			});

			return convertView;
		}

		/**
		 * Child views of one row, stored as that row's tag for reuse.
		 */
		class ViewHolder {
			TextView mSleepTime;
			TextView mSleepMode;
			TextView mSleepDay;
			ImageView mDeleteBtn;
			MySwitch mStartSwitch;
			TextView mCountDown;
		}
	}

	// Maps a day code to a string resource, "0" for Sunday through "6" for Saturday; any other
	// code, such as "7", returns R.string.none.
	public int getDay(String day) {
		if(day.equals("0"))
			return R.string.sunday;
		else if(day.equals("1"))
			return R.string.monday;
		else if(day.equals("2"))
			return R.string.tuesday;
		else if(day.equals("3"))
			return R.string.wednesday;
		else if(day.equals("4"))
			return R.string.thursday;
		else if(day.equals("5"))
			return R.string.friday;
		else if(day.equals("6"))
			return R.string.saturday;
		else 
			return R.string.none;
	}
	// Both failure paths set the master switch to the opposite of its current state, restoring its
	// previous position. A 200 status asks the host to start its default load, and hideView runs
	// only when a response object is present.
	private void handleSetHealthModeResponse( Message msg ) {
		baseInterface.endLoad();
		if (msg.obj == null) {
			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			sleepSwitch.setChecked(!sleepSwitch.isMyChecked());
		} else {
			NoBodyResponse obj = (NoBodyResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				baseInterface.startDefaultLoad();
			} else {
				sleepSwitch.setChecked(!sleepSwitch.isMyChecked());
				Constants.showErrowCode(mContext, obj.getError_code());
			}
			hideView();
		}
	}
	
	// With the master switch on, the list is shown, the empty-list text appears only when the
	// adapter has no items, and the edit toolbar is shown unless edit mode is active. With it off,
	// the list keeps its space but is hidden, and the empty text and toolbar are removed. The
	// cancel bar is left as it is.
	public void hideView() {
		if (sleepSwitch.isMyChecked()) {
			listView.setVisibility(View.VISIBLE);
			if (mAdapter.getCount() == 0) {
				sleepItemNull.setVisibility(View.VISIBLE);
			} else {
				sleepItemNull.setVisibility(View.GONE);
			}
			if (!isEditStatus) {
				editLayout.setVisibility(View.VISIBLE);
			}
		} else {
			listView.setVisibility(View.INVISIBLE);
			sleepItemNull.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
		}
	}
	// Ends the loading state in every path first; a 200 status hands the delete-success message to
	// the host's LoadMsg, and any other status passes the response's error code to
	// Constants.showErrowCode.
	private void handleDeleteSleepItemResponse( Message msg ) {
		baseInterface.endLoad();
		if (msg.obj == null) {
			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse obj = (NoBodyResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				baseInterface.LoadMsg(R.string.loading_txt_delete_success);
			} else {
				Constants.showErrowCode(mContext, obj.getError_code());
			}
		}
	}
	// Unlike the delete reply, both failure paths also call the host's no-argument LoadMsg before
	// reporting the error, while a 200 status passes the set-success message.
	private void handleModifySleepItemResponse( Message msg ) {
		baseInterface.endLoad();
		if (msg.obj == null) {
			baseInterface.LoadMsg();
			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse obj = (NoBodyResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				baseInterface.LoadMsg(R.string.loading_txt_set_success);
			} else {
				baseInterface.LoadMsg();
				Constants.showErrowCode(mContext, obj.getError_code());
			}
		}
	}
	// 数据处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			// Testing the field makes the handler inert once onDestory has cleared mHandler. Each
			// what value picks one response method, and unmatched values are ignored.
			if (mHandler != null) {
				switch (msg.what) {
				case 74:
					handleSetHealthModeResponse(msg);
					break;
				case 80:
					handleDeleteSleepItemResponse(msg);
					break;
				case 78:
					handleModifySleepItemResponse(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result Intent with save_success true sends the save-success message to the host;
		// requestCode and resultCode are not checked, so an editor that returns no data changes
		// nothing.
		if (data != null) {
			if (data.getBooleanExtra("save_success", false)) {
				baseInterface.LoadMsg(R.string.loading_txt_save_success);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * Shows router details in a list and lets the user rename the router. onCreate shows the cached
 * name, builds the adapter and calls getStatus, which requests base info and starts the loading
 * view. The reply is handled only while loading is still shown. refreshState then fills the status
 * array by fixed index, updates the cached router status and refills the adapter. StateAdapter
 * pairs each status value with the label at the same position in statusExplain. Renaming switches
 * the header into edit mode, validates the text, sends updateRouterName on mHandler, and restores
 * the cached name if the reply fails.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.RouterBaseInfoResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

/**
 * 路由器状态信息查看和修改类
 */
@SuppressLint("HandlerLeak")
public class RouterStatus extends Activity {

	/** 标题 */
	private TextView title;
	/** listView状态列表 */
	private ListView list;
	/** 路由器管理类 */
	private RouterManager mRouterManager;
	/** 显示状态 */
	private String[] status;
	/** 显示状态含义 */
	private String[] statusExplain;
	/** 自定义listViewAdapter */
	private StateAdapter mAdapter;
	/**  路由器name显示*/
	private TextView routerName;
	/** 路由器name修改*/
	private EditText routerNameEdit;
	/** 路由器name输入限制*/
	private EditTextLimit editTextLimit;
	/** 编辑名称按钮 */
	private ImageButton editNameBtn;
	/** 编辑名称确定确认按钮 */
	private Button editConfirmBtn;
	/** 加载型页面 */
	private Loading mLoading;
	/** 返回按钮 */
	private ImageButton returnBtn;
	/** 消息处理实例化 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy nulls mHandler, so replies that arrive after destruction are dropped here.
			if (mHandler == null) {
				return;
			}
			// Code 21 carries base-info results and 68 carries rename results.
			switch (msg.what) {
			case 21:	//路由器信息获取
				handlerRouterStateRes(msg);
				break;
			case 68:	//路由器名称修改
				handlerUpdateRouterNameRes(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化函数，完成页面的基本初始化工作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.router_status);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		// 设置标题
		title.setText(R.string.router_status);
		//路由器名称显示初始化
		routerName = (TextView) findViewById(R.id.router_name);
		// 路由器名称修改初始化
		routerNameEdit = (EditText) findViewById(R.id.router_name_edit);
		// 显示路由器名称
		if(!DataCache.getInstance().getmRouterStatus().getName().equals("")){
			// The cached name is shown at once so the header is not blank while base info loads;
			// refreshState later replaces it.
			routerName.setText(DataCache.getInstance().getmRouterStatus().getName());
			routerNameEdit.setText(DataCache.getInstance().getmRouterStatus().getName());
		}

		mRouterManager = new RouterManager();
		mLoading = new Loading(this, R.id.loading);
		statusExplain = getResources().getStringArray(R.array.status_list);
		// status runs parallel to statusExplain. refreshState writes indices 0 to 11, so
		// status_list needs at least 12 entries. Any extra entries stay null and show only their
		// label.
		status = new String[(statusExplain.length)];
		editTextLimit = new EditTextLimit(this);
		editTextLimit.setMsg(getString(R.string.tips_router_name));
		//路由器名称修改监听
		routerNameEdit.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = routerNameEdit.getSelectionStart();
				selectionEnd = routerNameEdit.getSelectionEnd();
				// The guard skips empty text and a cursor at position 0, because
				// charAt(selectionStart - 1) needs selectionStart of at least 1. The limiter
				// receives the character just before the cursor, the current length, a limit of
				// 32, and the selection.
				if (s != null && s.length() != 0 && selectionStart > 0) {
					editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1),
							s.length(), 32, selectionStart, selectionEnd);
				}
			}
		});
		// 返回按钮
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(RouterStatus.this,editTextLimit);
			}
		});
		//路由器名称修改按钮初始化
		editNameBtn = (ImageButton) findViewById(R.id.name_edit);
		// editConfirmBtn is assigned later in onCreate. It is read only when this button is
		// clicked, which happens after onCreate returns.
		editNameBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 修改界面显示工作
				routerNameEdit.setVisibility(View.VISIBLE);
				routerName.setVisibility(View.GONE);
				editConfirmBtn.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the button's space so the header layout does
				// not shift.
				editNameBtn.setVisibility(View.INVISIBLE);
				//光标移到文字末尾
				routerNameEdit.setSelection(routerNameEdit.getText().toString().length());
			}
		});
		//路由器名称修改确认按钮初始化
		editConfirmBtn = (Button) findViewById(R.id.name_edit_confirm);
		editConfirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There are three outcomes. An unchanged name just leaves edit mode with no
				// request. An empty name shows a toast and stays in edit mode. Any other name must
				// start with a letter or number and not end with a space; if it fails that check,
				// nothing happens and the field stays open.
				String router_name = routerNameEdit.getText().toString();
				//如果名称没有修改进返回
				if(router_name.equals(DataCache.getInstance().getmRouterStatus().getName())){
					returnEditName();
				}else if(router_name.equals("")){
					Toast.makeText(RouterStatus.this, R.string.tips_router_name_is_null, Toast.LENGTH_SHORT).show();
				}else if(editTextLimit.startWithLetterAndNumber(router_name)
						&& !editTextLimit.endWidthSpace(router_name)){
					// returnEditName copies the typed text into the label before the request, so
					// the new name shows while waiting. The failure paths call showSavedRouterName
					// to put back the cached name.
					returnEditName();
					boolean isSuccess = mRouterManager.updateRouterName(mHandler,
							router_name);
					if (isSuccess) {
						mLoading.startSet(R.string.loading_txt_modify);
					} else {
						showSavedRouterName();
						Toast.makeText(RouterStatus.this,
								R.string.error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		list = (ListView) findViewById(R.id.state_list);
		mAdapter = new StateAdapter(this);
		list.setAdapter(mAdapter);
		getStatus();
	}

	//获取路由器状态
	public void getStatus() {
		// Loading starts only if the request is accepted. handlerRouterStateRes ignores any reply
		// that arrives while loading is not shown.
		boolean isSuccess = mRouterManager.routerBaseInfo(mHandler);
		if (isSuccess) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新状态显示
	 * @param objResponse 状态数据
	 */
	public void refreshState(RouterBaseInfoResponse objResponse) {
		//设置路由器显示名称并保存路由器名称
		if(objResponse.getName() != null && !objResponse.getName().equals("")){
			// Only a non-empty name is written to the cache, so later restores show it. An empty
			// name leaves the cache alone and displays the default string.
			routerName.setText(objResponse.getName());
			routerNameEdit.setText(objResponse.getName());
			DataCache.getInstance().getmRouterStatus().setName(objResponse.getName());
		}else{
			routerName.setText(R.string.ObbeTia_Router);
			routerNameEdit.setText(R.string.ObbeTia_Router);
		}
		// Calling equals on the literal keeps a null model from throwing.
		if("RN3".equals(objResponse.getModel())){
			//型号RN3显示为R3
			objResponse.setModel("R3");
		}
		//设置硬件型号 
		status[0] = objResponse.getModel();
		//设置硬件版本
		status[1] = objResponse.getVersion();
		//设置总容量
		status[2] = Util.MBTranformtoFloat(objResponse.getStore());
		//设置可用容量
		status[3] = Util.MBTranformtoFloat(objResponse.getFree());
		// 设置路由器运行时间
		if(objResponse.getRun_time() == null || objResponse.getRun_time().equals("") ){
			// A missing or empty run time becomes "0" so Long.parseLong does not throw; "0" is
			// then formatted as zero minutes. The display string and the cached running time come
			// from the same minute count.
			objResponse.setRun_time("0");
		}
		status[4] = Util.minutesToString(Long.parseLong(objResponse.getRun_time()));
		DataCache.getInstance().getmRouterStatus().setRun_time(Util.minutesToRunningTime(Long.parseLong(objResponse.getRun_time())));

		// A missing terminal count is shown and cached as "0", so the cache never keeps an empty
		// value.
		if(objResponse.getConnect_terminal() != null && !objResponse.getConnect_terminal().equals("")){
			status[5] = objResponse.getConnect_terminal();
			DataCache.getInstance().getmRouterStatus().setConnect_terminal(objResponse.getConnect_terminal());
		}else{
			status[5] ="0";
			DataCache.getInstance().getmRouterStatus().setConnect_terminal("0");
		}
		//设置总上传流量
		status[6] = Util.MBTranformtoFloat(objResponse.getTotal_upload());
		//设置总下载流量
		status[7] = Util.MBTranformtoFloat(objResponse.getTotal_download());
		//设置wan口网络状态
		if(objResponse.getNetwork_status() != null && objResponse.getNetwork_status().equals("1")){
			//wan口网络状态 正常
			status[8] = getString(R.string.tips_network_connect_normal);
			// Only the exact value "1" counts as connected. A null or any other value shows the
			// broken text and clears the cached flag.
			DataCache.getInstance().getmRouterStatus().setIs_network_status_ok(true);
		}else{
			//wan口网络状态 断开
			status[8] = getString(R.string.tips_network_connect_break);
			DataCache.getInstance().getmRouterStatus().setIs_network_status_ok(false);
		}
		//设置Lan口ip地址
		status[9] = objResponse.getLan_ip();
		//设置Wan口ip地址
		status[10] = objResponse.getWan_ip();
		//设置mac地址
		status[11] = DataCache.getInstance().getmRouterStatus().getMac();
		//更新列表显示
		mAdapter.clear();
		// The adapter is cleared and refilled, so the list holds exactly status.length rows in
		// index order.
		for (int i = 0; i < status.length; i++) {
			mAdapter.add(status[i]);
		}
	}
	
	//将显示路由器名称界面从修改状态还原成正常显示状态
	public void returnEditName(){
		// The keyboard is hidden before the edit field is removed so it does not stay open over
		// the list.
		DataCache.getInstance().hideInputMethodManager(this);
		routerNameEdit.setVisibility(View.GONE);
		routerName.setVisibility(View.VISIBLE);
		routerName.setText(routerNameEdit.getText().toString());
		editConfirmBtn.setVisibility(View.INVISIBLE);
		editNameBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理路由器状态返回信息
	 * @param msg 接受的数据
	 */
	public void handlerRouterStateRes(Message msg) {
		// If Back already dismissed the loading view, the late reply is dropped and the list is
		// not repainted.
		if (mLoading.isShow()) {
			mLoading.end();
			if (msg.obj == null) {
				Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			} else {
				RouterBaseInfoResponse objResponse = (RouterBaseInfoResponse) msg.obj;
				if (objResponse.getStatusCode() == 200) {
					refreshState(objResponse);
				} else {
					Constants.showErrowCode(this, objResponse.getError_code());
				}
			}
		}
	}

	/**
	 * 处理路由器名称修改返回信息
	 * @param msg 接受的数据
	 */
	public void handlerUpdateRouterNameRes(Message msg) {
		// Loading is ended whatever the outcome, because this reply always follows a
		// mLoading.startSet call.
		mLoading.end();
		if(msg.obj == null){
			showSavedRouterName();
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}else{
			NoBodyResponse objResponse = (NoBodyResponse)msg.obj;
			if(objResponse.getStatusCode() == 200){
				//修改名称成功显示
				routerName.setText(DataCache.getInstance().getmRouterStatus().getName());
			}else{
				showSavedRouterName();
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	/** 显示已保存的路由器名称 */
	private void showSavedRouterName() {
		String name = DataCache.getInstance().getmRouterStatus().getName();
		if (name == null || name.equals("")) {
			routerName.setText(R.string.ObbeTia_Router);
		} else {
			routerName.setText(name);
		}
	}
	
	/**
	 * 描述：处理返回键事件
	 * @param keyCode 传入返回键键值
	 * @param event 动作事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first dismisses loading, then leaves edit mode, and only then finishes.
			// Returning false without calling super keeps the activity open in the first two
			// cases.
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}else if(editConfirmBtn.getVisibility() == View.VISIBLE){
				returnEditName();
				return false;
			}
			DataCache.getInstance().finishActivity(this,editTextLimit);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		list = null;
		mAdapter = null;
		statusExplain = null;
		status = null;
		mRouterManager = null;
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	private class StateAdapter extends ArrayAdapter<String> {

		private Context context;

		public StateAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the base class's default view.
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.router_state_list_item, parent, false);
			View line = view.findViewById(R.id.splite_line);
			TextView explain = (TextView) view
					.findViewById(R.id.status_explain);
			TextView statu = (TextView) view.findViewById(R.id.status);
			// The separator colour cycles by position: rows 0, 3, 6 use the first colour, rows 1,
			// 4, 7 the second, and rows 2, 5, 8 the third.
			if (position % 3 == 0) {
				line.setBackgroundColor(getResources().getColor(
						R.color.status_splite_one));
			} else if (position % 3 == 1) {
				line.setBackgroundColor(getResources().getColor(
						R.color.status_splite_two));
			} else {
				line.setBackgroundColor(getResources().getColor(
						R.color.status_splite_three));
			}
			explain.setText(statusExplain[position]);
			// A null status value leaves the value text as the layout defines it, and the label is
			// still shown.
			if (status[position] != null) {
				statu.setText(status[position]);
			}
			return view;
		}

	}
}

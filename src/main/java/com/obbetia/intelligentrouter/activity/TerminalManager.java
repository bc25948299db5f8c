/*
 * Activity that lists the devices attached to the router, puts the phone's own device first, and
 * lets the user switch each device's internet, private storage and public storage access and open
 * the blacklist or detail screens. Requests go out through RouterManager with mHandler as the
 * callback, and replies come back as messages on the UI thread: status replies redraw the list
 * from the terminal list held in DataCache, and control replies refresh the expanded row. A Timer
 * asks for the status again every ten seconds in local mode. The row that is currently expanded is
 * tracked in currentItem, and the blacklist flag from the last good status reply is kept in
 * can_blackList. The timer is stopped by the return button, by Back and by onDestroy.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.ExpandAnimation;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.entity.TerminalInfo;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.TerminalStatusResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.service.DownloadIconService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 终端管理
 */
@SuppressLint("HandlerLeak")
public class TerminalManager extends Activity {

	/* 标题 */
	private TextView title;
	/* 返回按钮 */
	private ImageButton returnBtn;

	/* list列表 */
	private ListView list;

	/* 适配器 */
	private TerminalAdapter mAdapter;

	/* 黑名单button */
	private TextView blackListBtn;

	/**
	 * Used only in getView to resize each row's icon views before they are filled.
	 */
	private ChangeSize mChangeSize;

	/**
	 * Created in onCreate; cancelTimer cancels and nulls both this and task so that a second stop
	 * does nothing.
	 */
	private Timer timer;
	private TimerTask task;

	private TextView terminalNull;

	/* 当前项 */
	private TerminalInfo currentItem;

	/**
	 * Loading indicator shown while a request is pending; each response handler and the Back key
	 * end it.
	 */
	private Loading mLoading;

	/**
	 * "1" makes the blacklist button visible and is passed on to the detail screen; it stays null
	 * until a status reply with code 200 arrives.
	 */
	private String can_blackList;

	private RouterManager mRouterManager;

	/**
	 * Built during construction on the main thread without an explicit Looper, so it binds to the
	 * main looper and all replies, including those asked for by the timer thread, are handled on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so replies that arrive after that are dropped
			// instead of touching views that have been torn down.
			if (mHandler == null) {
				return;
			}

			switch (msg.what) {
			case 51:
				handleTerminalStatusResponse(msg);
				break;
			case 53:
				handleTerminalControlResponse(msg);
				break;
			// Redraw only: getView reads each logo from DataCache again, so any bitmap cached
			// since the last draw replaces the default image.
			case 10000:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.terminal_manager);

		// Registers this screen with DataCache, which later closes it through finishActivity on
		// the return button and on Back.
		DataCache.getInstance().addActivity(TerminalManager.this);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.terminal_manager);
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		mChangeSize = new ChangeSize(this);

		terminalNull = (TextView) findViewById(R.id.terminal_list_null);

		// 获取终端列表信息
		getTerminalStatus();

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same teardown as Back: close through DataCache, drop the cached terminal list
				// and stop polling.
				DataCache.getInstance().finishActivity(TerminalManager.this);
				DataCache.getInstance().clearTerminalList();

				cancelTimer();
			}
		});

		list = (ListView) findViewById(R.id.list);

		mAdapter = new TerminalAdapter(this);
		list.setAdapter(mAdapter);

		blackListBtn = (TextView) findViewById(R.id.black_list);
		// Stays hidden until a status reply with code 200 carries can_blacklist "1".
		blackListBtn.setVisibility(View.GONE);
		blackListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TerminalManager.this,
						TerminalBlackList.class);
				// Uses the same request code 1 as the detail screen, so onActivityResult reloads
				// the list after either screen returns.
				startActivityForResult(intent, 1);
			}
		});
		
		timer = new Timer();
		task = new refreshTask();
		// The first run comes after 10 s and then every 10 s on the Timer's own thread; the task
		// only sends a request and does not touch views.
		timer.schedule(task, 10000, 10000);

	}

	/**
	 * terminalInfo returns whether the request was sent: if it was, a loading indicator shows
	 * until the reply ends it; if not, a network error toast shows and no reply will come.
	 */
	public void getTerminalStatus() {
		if (mRouterManager.getTerminalInfo(mHandler)) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null msg.obj only ends the indicator. Otherwise the list is redrawn from DataCache before
	 * the status code is checked, so it is redrawn even when the reply reports an error.
	 */
	private void handleTerminalStatusResponse(Message msg) {
		mLoading.end();

		if (msg.obj != null) {
			refreshTerminals();

			TerminalStatusResponse objResponse = (TerminalStatusResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				can_blackList = objResponse.getCan_blacklist();

				// An empty flag counts as "0"; a null flag also falls through to hiding the
				// button.
				if ("".equals(can_blackList))
					can_blackList = "0";

				if (can_blackList != null && "1".equals(can_blackList)) {
					blackListBtn.setVisibility(View.VISIBLE);
				} else {
					blackListBtn.setVisibility(View.GONE);
				}
			} else {
				// Error codes from status replies are shown only in remote mode; in local mode,
				// where the timer also polls, a failed status stays silent.
				if (DataCache.getInstance().isRemote()) {
					Constants.showErrowCode(TerminalManager.this,
							objResponse.getError_code());
				}
			}
		}
	}

	/**
	 * Rebuilds the adapter from DataCache's terminal list and stores the count, for example "3",
	 * as the router status's connected-terminal value; DataCache must already hold a router status
	 * here. Order example: for [A, B, C] where B's MAC matches DataCache's MAC ignoring case, the
	 * rows become [B, A, C]. Devices with a null MAC go with the others.
	 */
	public void refreshTerminals() {

		mLoading.end();
		List<TerminalInfo> list = DataCache.getInstance().getTerminalList();

		DataCache
				.getInstance()
				.getmRouterStatus()
				.setConnect_terminal(
						new StringBuilder(String.valueOf(list.size()))
								.toString());

		List<TerminalInfo> otherList = new ArrayList<TerminalInfo>();

		// Clearing first keeps rows from piling up across the repeated polls.
		mAdapter.clear();

		for (int i = 0; i < list.size(); i++) {
			TerminalInfo info = list.get(i);
			if (info.getMac() != null
					&& info.getMac().equalsIgnoreCase(
							DataCache.getInstance().getMac())) {
				mAdapter.add(info);
			} else {
				otherList.add(info);
			}
		}

		for (int i = 0; i < otherList.size(); i++) {
			mAdapter.add(otherList.get(i));
		}

		// The empty-state text replaces the list when no devices are cached.
		if (mAdapter.getCount() == 0) {
			terminalNull.setVisibility(View.VISIBLE);
		} else {
			terminalNull.setVisibility(View.GONE);
		}
	}

	/**
	 * A null reply shows a network error. Otherwise, status 200 runs startSetDefault and any other
	 * status shows its error code, with no remote-mode check as in status replies; both cases then
	 * refresh the expanded row.
	 */
	private void handleTerminalControlResponse(Message msg) {
		mLoading.end();

		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;

			if (objResponse.getStatusCode() == 200) {
				mLoading.startSetDefault();
			} else {
				Constants.showErrowCode(TerminalManager.this,
						objResponse.getError_code());
			}

			refreshTerminal();
		}
	}

	/**
	 * Copies the three access flags from the cached terminal with the same MAC into currentItem
	 * and redraws. Only the expanded row is updated here; other rows keep their old flags until
	 * the next status reply, and nothing happens if no row is expanded or the MAC is no longer
	 * cached.
	 */
	public void refreshTerminal() {
		if (currentItem != null) {
			TerminalInfo terminal = DataCache.getInstance().getTerminal(
					currentItem.getMac());
			if (terminal != null) {
				currentItem.setCan_internet(terminal.getCan_internet());
				currentItem.setCan_store_private(terminal
						.getCan_store_private());
				currentItem.setCan_store_public(terminal.getCan_store_public());

				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从黑名单或详情界面返回
		if (requestCode == 1) {
			// Reloads whatever resultCode the child screen returns.
			getTerminalStatus();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Skipped in remote mode and shows no indicator; its reply still goes through message 51,
	 * which ends the indicator and redraws the list.
	 */
	private class refreshTask extends TimerTask {
		@Override
		public void run() {
			if (!DataCache.getInstance().isRemote()) {
				mRouterManager.getTerminalInfo(mHandler);
			}
		}
	}

	/**
	 * Passes resource 0 to the superclass because getView inflates its own row layout.
	 */
	private class TerminalAdapter extends ArrayAdapter<TerminalInfo> {
		private Context context;

		public TerminalAdapter(Context ctx) {
			super(ctx, 0);
			this.context = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every listener below is set again on each bind, so a recycled row always acts on the
			// item it now shows.
			final TerminalInfo item = getItem(position);
			final ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.terminal_manager_list_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.terminalType = (ImageView) convertView
						.findViewById(R.id.terminal_type);
				viewHolder.terminalTypeBg = (ImageView) convertView
						.findViewById(R.id.terminal_type_bg);
				viewHolder.mine = (ImageView) convertView
						.findViewById(R.id.mine);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.upSpeed = (TextView) convertView
						.findViewById(R.id.up_speed);
				viewHolder.downSpeed = (TextView) convertView
						.findViewById(R.id.down_speed);
				viewHolder.rightBtnLayout = (RelativeLayout) convertView
						.findViewById(R.id.right_check_layout);
				viewHolder.rightBtn = (CheckBox) convertView
						.findViewById(R.id.right_check);
				viewHolder.internerAccess = (MySwitch) convertView
						.findViewById(R.id.interner_access);
				viewHolder.privateAccess = (MySwitch) convertView
						.findViewById(R.id.private_space_access);

				viewHolder.publicAccess = (MySwitch) convertView
						.findViewById(R.id.public_space_access);

				viewHolder.checkBoxLayout = convertView
						.findViewById(R.id.check_btn_layout);
				viewHolder.privateLayout = (ViewGroup) convertView
						.findViewById(R.id.private_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setText(item.getName());
			mChangeSize.changeViewHeight(viewHolder.terminalType, 115, 2.13);
			mChangeSize.changeViewHeight(viewHolder.terminalTypeBg, 115, 2.13);
			mChangeSize.changeView(viewHolder.mine, 27);

			Bitmap terminalLogo = DataCache.getInstance().getTerminalBitmap(
					item.getLogo_path());

			// Uses the same case-insensitive MAC match as refreshTerminals to mark the phone's own
			// device.
			if (item.getMac() != null
					&& item.getMac().equalsIgnoreCase(
							DataCache.getInstance().getMac())) {
				viewHolder.mine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mine.setVisibility(View.GONE);
			}

			if (terminalLogo != null) {
				viewHolder.terminalType.setImageBitmap(terminalLogo);
			} else {
				// 图片下载完成后通过mHandler刷新列表
				DownloadIconService.getInstance().setmHandler(mHandler);

				// 当前显示默认图片
				viewHolder.terminalType
						.setImageResource(R.drawable.terminal_default);
			}

			RouterMainStatus routerStatus = DataCache.getInstance()
					.getmRouterStatus();
			// The private storage controls show only when a router status exists, reports a disk,
			// and its model is not "RN3".
			if (routerStatus != null && routerStatus.isHas_disk()
					&& !"RN3".equals(routerStatus.getModel())) {
				viewHolder.privateLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.privateLayout.setVisibility(View.GONE);
			}

			viewHolder.upSpeed.setText(Util.KBTranform(item.getUpload_speed()));
			viewHolder.downSpeed.setText(Util.KBTranform(item
					.getDownload_speed()));

			// 点击右侧按钮改变状态
			viewHolder.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.rightBtn.isChecked()) {
						viewHolder.rightBtn.setChecked(false);
					} else {
						viewHolder.rightBtn.setChecked(true);
					}
				}
			});

			viewHolder.rightBtn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The animation is started only when getIsVisibleAfter differs from
							// the wanted state: checking starts it only if it is false, and
							// unchecking only if it is true.
							ExpandAnimation expandAni = new ExpandAnimation(
									viewHolder.checkBoxLayout,
									130);

							if (isChecked) {
								if (!expandAni.getIsVisibleAfter()) {
									viewHolder.checkBoxLayout
											.startAnimation(expandAni);
								}
								item.setVisiable(isChecked);
								// Only one row is expanded at a time: currentItem holds the last
								// checked item, and the redraw unchecks every other row through
								// the MAC test below.
								currentItem = item;
								notifyDataSetChanged();
							} else {
								if (expandAni.getIsVisibleAfter()) {
									viewHolder.checkBoxLayout
											.startAnimation(expandAni);
								}
								item.setVisiable(isChecked);

								// Clears currentItem only when the collapsed row is the one it
								// holds, so an unchecked recycled row cannot clear another row's
								// expansion.
								if (currentItem != null
										&& TextUtils.equals(currentItem.getMac(),
												item.getMac())) {
									currentItem = null;
								}
							}
						}
					});

			// The change listener is set before this setChecked, so binding a row whose state
			// differs fires onCheckedChanged and runs the same animation and currentItem updates.
			if (currentItem != null
					&& TextUtils.equals(currentItem.getMac(), item.getMac())) {
				viewHolder.rightBtn.setChecked(currentItem.isVisiable());
			} else {
				viewHolder.rightBtn.setChecked(false);
			}

			// A switch shows as checked when its value is "0"; the three values must be non-null
			// because equals is called on them.
			viewHolder.internerAccess
					.setChecked(item.getCan_internet().equals("0"));
			viewHolder.privateAccess.setChecked(item.getCan_store_private()
					.equals("0"));
			viewHolder.publicAccess.setChecked(item.getCan_store_public()
					.equals("0"));

			// The same toggle is bound both through setMySwitchImpl and as a click listener. Each
			// sends the opposite of the cached value, "0" to "1" and any other value to "0", in
			// this flag's own argument slot, with null in the other flag slots.
			viewHolder.internerAccess
					.setMySwitchImpl(new MySwitchImpl() {
						@Override
						public void switchClick(View v) {
							String can_internet = "";
							if (item.getCan_internet().equals("0")) {
								can_internet = "1";
							} else {
								can_internet = "0";
							}

							if (mRouterManager.terminalControl(mHandler, null,
									item.getMac(), null, null, can_internet,
									null, null)) {
								// The switch is not redrawn here; it changes only after the
								// control reply refreshes currentItem and the row is bound again.
								mLoading.setLoadTxt(R.string.loading_txt_setting);
								mLoading.start();
							} else {
								Toast.makeText(TerminalManager.this,
										R.string.error_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			viewHolder.internerAccess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String can_internet = "";
					if (item.getCan_internet().equals("0")) {
						can_internet = "1";
					} else {
						can_internet = "0";
					}

					if (mRouterManager.terminalControl(mHandler, null,
							item.getMac(), null, null, can_internet, null, null)) {
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					} else {
						Toast.makeText(TerminalManager.this,
								R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			viewHolder.privateAccess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String can_store_private = "";
					if (item.getCan_store_private().equals("0")) {
						can_store_private = "1";
					} else {
						can_store_private = "0";
					}

					if (mRouterManager.terminalControl(mHandler, null,
							item.getMac(), null, null, null, can_store_private,
							null)) {
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					} else {
						Toast.makeText(TerminalManager.this,
								R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			viewHolder.privateAccess
					.setMySwitchImpl(new MySwitchImpl() {
						@Override
						public void switchClick(View v) {
							String can_store_private = "";
							if (item.getCan_store_private().equals("0")) {
								can_store_private = "1";
							} else {
								can_store_private = "0";
							}

							if (mRouterManager.terminalControl(mHandler, null,
									item.getMac(), null, null, null,
									can_store_private, null)) {
								mLoading.setLoadTxt(R.string.loading_txt_setting);
								mLoading.start();
							} else {
								Toast.makeText(TerminalManager.this,
										R.string.error_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			viewHolder.publicAccess
					.setMySwitchImpl(new MySwitchImpl() {
						@Override
						public void switchClick(View v) {
							String can_store_public = "";
							if (item.getCan_store_public().equals("0")) {
								can_store_public = "1";
							} else {
								can_store_public = "0";
							}

							if (mRouterManager.terminalControl(mHandler, null,
									item.getMac(), null, null, null, null,
									can_store_public)) {
								mLoading.setLoadTxt(R.string.loading_txt_setting);
								mLoading.start();
							} else {
								Toast.makeText(TerminalManager.this,
										R.string.error_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			viewHolder.publicAccess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String can_store_public = "";
					if (item.getCan_store_public().equals("0")) {
						can_store_public = "1";
					} else {
						can_store_public = "0";
					}

					if (mRouterManager.terminalControl(mHandler, null,
							item.getMac(), null, null, null, null,
							can_store_public)) {
						mLoading.setLoadTxt(R.string.loading_txt_setting);
						mLoading.start();
					} else {
						Toast.makeText(TerminalManager.this,
								R.string.error_network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Opens the detail screen with the MAC and a View visibility constant taken from
			// can_blackList; request code 1 reloads the list on return.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TerminalManager.this,
							TerminalManagerDetial.class);
					intent.putExtra("mac", item.getMac());
					intent.putExtra("can_blacklist",
							"1".equals(can_blackList) ? View.VISIBLE : View.GONE);
					startActivityForResult(intent, 1);
				}
			});

			return convertView;
		}

		/**
		 * Cached on the row view's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView terminalType;
			ImageView terminalTypeBg;
			ImageView mine;
			TextView name;
			TextView upSpeed;
			TextView downSpeed;
			RelativeLayout rightBtnLayout;
			CheckBox rightBtn;
			MySwitch internerAccess;
			MySwitch privateAccess;
			MySwitch publicAccess;

			View checkBoxLayout;
			ViewGroup privateLayout;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While a request is pending, Back only hides the indicator and the screen stays; the
			// reply still arrives and is handled.
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}

			cancelTimer();

			DataCache.getInstance().finishActivity(TerminalManager.this);
			DataCache.getInstance().clearTerminalList();
		}
		return super.onKeyDown(keyCode, event);
	}

	// The null check lets the return button, Back and onDestroy all stop the timer without
	// cancelling twice.
	private void cancelTimer() {
		if (timer != null) {
			// The task is cancelled before the timer, and the timer is purged, so no queued run
			// fires after this.
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Nulled before the timer is cancelled so that any reply already in the queue hits the
		// null check in handleMessage.
		mHandler = null;
		cancelTimer();
		setContentView(R.layout.view_null);
		System.gc();

		super.onDestroy();
	}
}

/*
 * Lists the cloud accounts bound to the current router and lets the user bind a new one or unbind
 * an existing one. Network calls go through RouterManager and UserManager, and every reply comes
 * back to mHandler, which sends it to a response method by message code. After an unbind succeeds,
 * the list is requested again only after a chain of delayed messages (5000, then UNBINDREFRESH).
 * Each row shows a cached portrait when one can be decoded. Otherwise it asks DownloadIconService
 * for the portrait, whose completion message (10000) makes the adapter redraw.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.obbetia.intelligentrouter.common.CircularImage;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.ListDevice;
import com.obbetia.intelligentrouter.entity.SkyAccountInfo;
import com.obbetia.intelligentrouter.http.message.GetListDeviceResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.SkyAccountInfoResponse;
import com.obbetia.intelligentrouter.router.RouterManager;
import com.obbetia.intelligentrouter.service.DownloadIconService;
import com.obbetia.intelligentrouter.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SkyAccount extends Activity {
	private Button bindRouterBtn;
	private TextView routerName;
	private ImageButton returnBtn;
	private TextView tips;
	private TextView title;

	private ListView list;
	private SkyAccountAdapter mAdapter;

	private Loading mLoading;
	private UserManager mUserManager;
	private RouterManager mRouterManager;

	/**
	 * Delay in milliseconds before the list is requested again, both after the unbind-success
	 * message and after a bind result.
	 */
	private static final int MESSAGE_DELAYTIME = 1500;
	/**
	 * Message code, not a time: handling it sends a new list request, and the back key removes it
	 * so a queued refresh cannot fire after the activity finishes.
	 */
	private static final int UNBINDREFRESH = 1000;// 解绑新账号刷新列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.sky_account);

		// Registers with DataCache so that the return button and the back key can close this
		// activity through DataCache.finishActivity.
		DataCache.getInstance().addActivity(this);

		mLoading = new Loading(this, R.id.loading);

		mUserManager = new UserManager();
		mRouterManager = new RouterManager();

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.home_accoute);

		routerName = (TextView) findViewById(R.id.router_name);
		// The layout's default text stays unless the cached router name is non-empty; getName()
		// must not return null here.
		if (!DataCache.getInstance().getmRouterStatus().getName().equals("")) {
			routerName.setText(DataCache.getInstance().getmRouterStatus()
					.getName());
		}

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataCache.getInstance().finishActivity(SkyAccount.this);
			}

		});

		bindRouterBtn = (Button) findViewById(R.id.bind_btn);
		// The bind button is hidden while DataCache reports a remote connection.
		if (DataCache.getInstance().isRemote()) {
			bindRouterBtn.setVisibility(View.GONE);
		} else {
			bindRouterBtn.setVisibility(View.VISIBLE);
		}
		bindRouterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// A logged-in user opens Bind with request code 1 and the extra SkyAccount=true,
				// and onActivityResult reads the "bind" flag it returns; otherwise Login opens
				// with no result expected.
				if (DataCache.getInstance().isLogin()) {
					intent.setClass(SkyAccount.this, Bind.class);
					intent.putExtra("SkyAccount", true);
					startActivityForResult(intent, 1);
				} else {
					intent.setClass(SkyAccount.this, Login.class);
					startActivity(intent);
				}
			}

		});

		list = (ListView) findViewById(R.id.sky_account_list);
		mAdapter = new SkyAccountAdapter(this);
		list.setAdapter(mAdapter);

		tips = (TextView) findViewById(R.id.home_account_tips);

		// The first load ignores whether the request was sent and starts no loading indicator,
		// unlike getListUser().
		mRouterManager.getListUser(mHandler);
	}

	// 绑定云帐号列表
	public void getListUser() {
		// getListUser returns false when the request could not be sent, so the spinner is shown
		// only when a reply through mHandler will end it.
		if (mRouterManager.getListUser(mHandler)) {
			LoadingStart();
		} else {
			Toast.makeText(this,
					R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets mHandler to null, so any message delivered afterwards is ignored.
			if (mHandler != null) {
				switch (msg.what) {
				case 10000:
					// portrait download result
					if (mAdapter != null) {
						// The redraw makes getView read the portrait file from disk again, which
						// now shows the downloaded image.
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 49:
					handlerListUserRes(msg);
					break;
				case 211:
					handleListDeviceResponse(msg);
					break;
				case 8:
					handleUNBindResponse(msg);
					break;
				case 5000:
					// unbind succeeded, refresh the list after a delay
					LoadingStart();
					// The success message itself is posted 1000 ms after the unbind reply, so the
					// list is requested about 2500 ms after success.
					mHandler.sendEmptyMessageDelayed(UNBINDREFRESH,
							MESSAGE_DELAYTIME);
					break;
				case UNBINDREFRESH: {
					// If the request cannot be sent, no reply will come to end the spinner started
					// earlier, so it is ended here.
					if (!mRouterManager.getListUser(mHandler)) {
						mLoading.end();
					}
					break;
				}
				}
			}

		};
	};

	private void LoadingStart() {
		// The text is reset because the same loading view may still show unbind text from an
		// earlier step.
		mLoading.setLoadTxt(R.string.loading);
		mLoading.start();
	}

	// 绑定云帐号列表
	public void handlerListUserRes(Message msg) {
		mLoading.end();
		// Each reply replaces the whole list, so clearing first keeps rows from being duplicated
		// across refreshes.
		mAdapter.clear();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			SkyAccountInfoResponse objResponse = (SkyAccountInfoResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				List<SkyAccountInfo> SkyAccountlist = new ArrayList<SkyAccountInfo>();
				if (objResponse.getList() != null) {
					// The current user's account is added at once and the others are held back, so
					// it lands first. Example: [B, A(me), null, C] gives rows A, B, C. Accounts
					// that are null and not the user's are skipped. The cached user account must
					// not be null.
					for (SkyAccountInfo item : objResponse.getList()) {
						if (DataCache.getInstance().getUserInfo().getAccount()
								.equals(item.getAccount())) {
							mAdapter.add(item);
						} else {
							if (item.getAccount() != null) {
								SkyAccountlist.add(item);
							}
						}
					}
					for (int i = 0; i < SkyAccountlist.size(); i++) {
						mAdapter.add(SkyAccountlist.get(i));
					}

				} else {
					tips.setText(R.string.home_account_list_free);
					tips.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					mAdapter.clear();
				}
			} else {
				// Error code "31059" is shown as the same empty-list state. Every other error goes
				// to Constants.showErrowCode.
				if (objResponse.getError_code() != null
						&& objResponse.getError_code().equals("31059")) {
					tips.setText(R.string.home_account_list_free);
					tips.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					mAdapter.clear();
				} else {
					Constants.showErrowCode(this,
							objResponse.getError_code());
				}
			}
		}
	}

	/**
	 * Runs after an unbind by a user of type 1. For each device with is_relate "1", it copies the
	 * device's MAC and name into both the cached user info and the router status, so the last
	 * match wins.
	 */
	private void handleListDeviceResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			GetListDeviceResponse objResponse = (GetListDeviceResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				if (objResponse.getList() != null) {
					for (ListDevice item : objResponse.getList()) {
						if ("1".equals(item.getIs_relate())) {
							DataCache.getInstance().getUserInfo()
									.setRouter_mac(item.getMac());
							DataCache.getInstance().getUserInfo()
									.setRoute_name(item.getDevice_name());
							DataCache.getInstance().getmRouterStatus()
									.setMac(item.getMac());
							DataCache.getInstance().getmRouterStatus()
									.setName(item.getDevice_name());
						}
					}
				}
			} else {
				Constants.showErrowCode(this,
						objResponse.getError_code());
			}
		}
	}

	/**
	 * On success, a user of type 1 gets an emptied list with the tips text and a device-list
	 * request. Any other user sees a success text, then the list refreshes through the delayed
	 * 5000 message.
	 */
	private void handleUNBindResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(this, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				if (DataCache.getInstance().userType() == 1) {
					tips.setText(R.string.home_account_tips);
					tips.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					mAdapter.clear();

					mUserManager.getListDevice(mHandler);
				} else {
					// The spinner ended above is shown again, now with the success text, until the
					// delayed refresh ends it.
					mLoading.startSet(R.string.loading_txt_unbind_success);
					mHandler.sendEmptyMessageDelayed(5000, 1000);
				}
			} else {
				Constants.showErrowCode(this,
						objResponse.getError_code());
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading is shown, back only closes the spinner and returns early, so the
			// activity stays open.
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			DataCache.getInstance().finishActivity(this);

			mHandler.removeMessages(UNBINDREFRESH);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked: any returned intent with bind=true shows the list again
		// and schedules a delayed refresh.
		if (data != null) {
			boolean isBind = data.getBooleanExtra("bind", false);
			if (isBind) {
				list.setVisibility(View.VISIBLE);
				tips.setVisibility(View.GONE);
				LoadingStart();
				mHandler.sendEmptyMessageDelayed(UNBINDREFRESH, MESSAGE_DELAYTIME);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout.
	 */
	private class SkyAccountAdapter extends ArrayAdapter<SkyAccountInfo> {

		private Context mContext;

		public SkyAccountAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SkyAccountInfo item = getItem(position);

			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder kept in the tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(
						R.layout.sky_account_list_item, parent, false);

				holder.account = (TextView) convertView
						.findViewById(R.id.account);
				holder.unBindBtn = (ImageButton) convertView
						.findViewById(R.id.sky_account_unbind);
				holder.myImg = (ImageView) convertView.findViewById(R.id.my_img);
				holder.userIcon=(CircularImage)convertView.findViewById(R.id.user_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (item != null) {
				// The check mark is shown only on the row for the logged-in user's account.
				if (DataCache.getInstance().getUserInfo().getAccount()
						.equals(item.getAccount())) {
					holder.myImg.setVisibility(View.VISIBLE);
				} else {
					holder.myImg.setVisibility(View.GONE);
				}
				holder.account.setText(item.getAccount());
				// The portrait is looked up at a path derived from the account. A missing or
				// undecodable file shows the default icon and queues a download. The download
				// singleton then reports to this activity's mHandler, and the redraw shows the
				// image.
				File file=new File(DataCache.getInstance().portraitPath(item.getAccount()));
				if(file.exists()){
					Bitmap userBitmap=BitmapFactory.decodeFile(DataCache.getInstance().portraitPath(item.getAccount()));
					if(userBitmap!=null){
						holder.userIcon.setImageBitmap(userBitmap);
					}else{
						holder.userIcon.setImageResource(R.drawable.user_icon_default);
						DownloadIconService.getInstance().setmHandler(mHandler);
						DownloadIconService.getInstance().submitPortraitTask(item.getAccount(),item.getPortraitId());
					}
				}else{
					holder.userIcon.setImageResource(R.drawable.user_icon_default);
					DownloadIconService.getInstance().setmHandler(mHandler);
					DownloadIconService.getInstance().submitPortraitTask(item.getAccount(),item.getPortraitId());
				}

				// The listener is set again on every bind so a recycled row unbinds the account it
				// now shows, captured through the final item.
				holder.unBindBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onCreateUNBindDialog(item.getAccount()).show();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView account;
			ImageButton unBindBtn;
			ImageView myImg;
			CircularImage userIcon;
		}
	}

	/**
	 * Builds the confirm dialog for unbinding one account. Confirm sends the unbind through
	 * UserManager, and mHandler routes the reply to handleUNBindResponse. If the request cannot be
	 * sent, a network-error toast appears instead of the spinner.
	 */
	public Dialog onCreateUNBindDialog(final String account) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.tips_unbind_acount)
				.setMessage(R.string.tips_unbind_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (mUserManager.unbind(mHandler, account)) {
									mLoading.setLoadTxt(R.string.loading_txt_unbind);
									mLoading.start();
								} else {
									Toast.makeText(SkyAccount.this,
											R.string.error_network_error, Toast.LENGTH_SHORT)
											.show();
								}
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}

	@Override
	protected void onDestroy() {
		// Clearing mHandler makes handleMessage ignore late replies and queued refreshes for this
		// destroyed activity.
		mAdapter = null;
		list = null;
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}

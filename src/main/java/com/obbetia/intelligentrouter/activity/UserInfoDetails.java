/*
 * Shows the signed-in user's account, nickname and portrait, and the devices listed for that
 * account. From here the user can rename, replace the portrait, bind a new device or relate one
 * from the list. UserManager calls send requests, and their responses come back as messages on
 * mHandler, which routes each message code to a method that ends the loading indicator and updates
 * the views. A new portrait goes from the picker or camera to ClipUserIconActivity, then to a
 * worker thread that uploads it and posts the outcome back to mHandler. The shown portrait is
 * shared through the static MainActivity.userBitmap, and account data is read from DataCache.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.CircularImage;
import com.obbetia.intelligentrouter.common.ClipUserIconActivity;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.PortraitUpload;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.ListDevice;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.http.message.GetListDeviceResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.service.Deviceinfo;
import com.obbetia.intelligentrouter.service.DownloadIconService;
import com.obbetia.intelligentrouter.user.UserManager;

import java.io.File;

@SuppressLint("HandlerLeak")
public class UserInfoDetails extends Activity {
	private static final int ACTION_BIND = 508;
	private static final int MSG_REFRESH_USER_ICON = 507;
	/**
	 * Request codes for startActivityForResult and local message codes for mHandler; the handler's
	 * switch also uses the literal codes 207, 209, 211, 213 and 10000, so these values must stay
	 * distinct from those.
	 */
	private static final int REQUEST_IMAGE_USER_CODE = 503;
	private static final int REQUEST_CAMERA_USER_CODE = 504;
	private static final int REQUEST_UPLOAD_USER_ICON = 505; // 裁剪头像
	private final static String IMAGE_FILE_NAME = "user_icon.jpg";
	private static final int UPLOAD_USER_ICON_RESULT = 506;
	/**
	 * Holds the clipped portrait from decoding in onActivityResult until a successful upload
	 * result, when it becomes MainActivity.userBitmap and this field is cleared.
	 */
	private Bitmap uploadBitmap = null;
	private Button editConfirmBtn = null;
	private ImageButton editNameBtn = null;
	private ListView deviceList = null;
	private DeviceListAdapter mAdapter;
	private Button mBindBtn;
	private ViewGroup mNewDeviceLayout;
	private TextView mNewDevice;
	private TextView mNullDevice;
	private ImageView mRefreshDevice;

	private String contentType = "image/png";
	private String imageType = "jpg";

	private TextView title = null;
	private ImageButton returnBtn = null;
	private CircularImage userIcon = null;
	private ViewGroup userIconLayout = null;
	private TextView userAccount = null;
	private TextView nickName = null;
	private EditText nickNameEdit = null;
	private Activity mContext = null;

	private UserManager mUserManager = null;
	private Loading mLoading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_info);

		DataCache.getInstance().addActivity(this);

		// Kept so the anonymous listeners and handler methods can show toasts without qualifying
		// the outer instance.
		mContext = this;
		mUserManager = new UserManager();

		title = (TextView) findViewById(R.id.title);// 标题
		title.setText(R.string.user_info_title);

		mLoading = new Loading(this, R.id.loading);

		// 返回
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen through DataCache, which this activity registered with in
				// onCreate.
				DataCache.getInstance().finishActivity(UserInfoDetails.this);
			}
		});

		// 设置用户头像图标
		userIcon = (CircularImage) findViewById(R.id.user_icon);

		// 设置账号
		userAccount = (TextView) findViewById(R.id.user_account);

		// 设置昵称
		nickName = (TextView) findViewById(R.id.nick_name);

		// 编辑昵称
		nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
		editNameBtn = (ImageButton) findViewById(R.id.name_edit);
		editConfirmBtn = (Button) findViewById(R.id.name_edit_confirm);

		// 编辑昵称
		editNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickNameEdit.setVisibility(View.VISIBLE);
				nickName.setVisibility(View.GONE);
				editConfirmBtn.setVisibility(View.VISIBLE);
				editNameBtn.setVisibility(View.INVISIBLE);
				// Moves the caret after the last character, so for a nickname of length 5 the
				// selection index is 5.
				nickNameEdit.setSelection(nickNameEdit.getText().toString().length());
			}
		});
		// 确定编辑昵称
		editConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick_name = nickNameEdit.getText().toString();
				// An unchanged nickname sends no request and only switches back to display mode.
				if (nick_name.equals(DataCache.getInstance().getUserInfo().getNickName())) {
					returnEditName();

				} else {
					// Only an empty name or a name of exactly one space is refused here;
					// refreshUserInfo later shows the placeholder for any name made only of
					// spaces.
					if (!nick_name.equals("") && !nick_name.equals(" ")) {
						// A true return starts the loading indicator and the response arrives on
						// mHandler; returnEditName runs at once, so the old cached nickname stays
						// visible until that response calls refreshUserInfo.
						if (mUserManager.updateNickName(mHandler, "", "", nick_name)) {
							DataCache.getInstance().hideInputMethodManager(mContext);
							mLoading.start(R.string.loading_txt_modify);
							returnEditName();
						} else {
							Toast.makeText(mContext, R.string.error_network_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast toast = Toast.makeText(mContext, R.string.nick_name_no_null,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}

			}
		});

		// 设置用户头像
		userIconLayout = (ViewGroup) findViewById(R.id.user_icon_layout);
		userIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showChooseIconDialog();
			}
		});
		deviceList = (ListView) findViewById(R.id.list_device);
		mAdapter = new DeviceListAdapter(this);
		deviceList.setAdapter(mAdapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ListDevice device = (ListDevice) ((Adapter) adapterView.getAdapter())
						.getItem(position);
				// Rows already related, marked "1", ignore clicks; other rows send a relate
				// request, and a 200 response finishes this activity.
				if (!"1".equals(device.getIs_relate())) {
					if (mUserManager.relateDevice(mHandler, device.getDevice_id(),
							device.getDevice_name(), device.getMac())) {
						mLoading.start(R.string.loading_txt_setting);
						// Replaces the cached router status with a fresh object before the new
						// device is related.
						DataCache.getInstance().setmRouterStatus(new RouterMainStatus());
					} else {
						Toast.makeText(UserInfoDetails.this, R.string.error_load_msg_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mBindBtn = (Button) findViewById(R.id.bind_btn);
		mNewDeviceLayout = (ViewGroup) findViewById(R.id.new_device_layout);
		mNewDevice = (TextView) findViewById(R.id.device_name);
		mNullDevice = (TextView) findViewById(R.id.device_list_null);
		mRefreshDevice = (ImageView) findViewById(R.id.refresh_btn);
		mBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UserInfoDetails.this, Bind.class);
				i.putExtra("register", DataCache.getInstance().getUserInfo().getAccount());
				// The account is passed to Bind, and any result from it, including cancel,
				// refreshes the device list in onActivityResult.
				startActivityForResult(i, ACTION_BIND);
			}
		});
		mRefreshDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getListDevice();
			}
		});

		// 显示
		refreshUserInfo();

		// 设置头像图片
		setUploadBitMap();

		// These first fetches start no loading indicator; their responses arrive later as messages
		// on mHandler.
		mUserManager.getUserInfo(mHandler);
		mUserManager.getListDevice(mHandler);
	}

	private void getListDevice() {
		// A false return means no request was sent, so only the failure toast is shown and the
		// indicator stays hidden.
		if (mUserManager.getListDevice(mHandler)) {
			mLoading.start(R.string.loading);
		} else {
			Toast.makeText(UserInfoDetails.this, R.string.error_load_msg_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/* 确定修改昵称 */
	public void returnEditName() {
		nickNameEdit.setVisibility(View.GONE);
		nickName.setVisibility(View.VISIBLE);
		// Both the edit box and the label are reset from the cached nickname, dropping any unsaved
		// text in the edit box.
		nickNameEdit.setText(DataCache.getInstance().getUserInfo().getNickName());
		nickName.setText(DataCache.getInstance().getUserInfo().getNickName());
		editConfirmBtn.setVisibility(View.INVISIBLE);
		editNameBtn.setVisibility(View.VISIBLE);
	}

	/* 设置头像图片 */
	public void setUploadBitMap() {
		// MainActivity.userBitmap is a static shared cache, so a portrait already loaded elsewhere
		// is shown without reading the file again.
		if (MainActivity.userBitmap != null) {
			userIcon.setImageBitmap(MainActivity.userBitmap);
		} else {
			// The default image stays in place until a portrait is decoded; admin users always
			// keep it.
			userIcon.setImageResource(R.drawable.login_on);

			if (!DataCache.getInstance().getUserInfo().isAdmin()) {
				File file = new File(DataCache.getInstance().portraitPath());
				if (file.exists()) {
					// A file that exists but cannot be decoded leaves userBitmap null and the
					// default image shown.
					MainActivity.userBitmap = BitmapFactory.decodeFile(DataCache.getInstance()
							.portraitPath());
					if (MainActivity.userBitmap != null) {
						userIcon.setImageBitmap(MainActivity.userBitmap);
					}
				} else {
					// With no local file, a download is queued with mHandler as its callback; the
					// handler's 10000 case calls this method again, which then finds the file.
					DownloadIconService.getInstance().setmHandler(mHandler);
					DownloadIconService.getInstance().submitPortraitTask(
							DataCache.getInstance().getUserInfo().getAccount(),
							DataCache.getInstance().getUserInfo().getPortrait_id());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		uploadBitmap = null;
		mAdapter = null;
		deviceList = null;
		// Nulling mHandler makes handleMessage ignore later messages and makes a running upload
		// thread skip posting its result.
		mHandler = null;
		// Swaps in an empty layout so the old view tree is no longer attached to the window.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 拍照获得图片
			case REQUEST_CAMERA_USER_CODE:
				// The camera writes to the file named by EXTRA_OUTPUT, so the picture is read back
				// from getImageUri rather than from the result intent.
				if (resultCode != RESULT_CANCELED) {
					Uri uri = getImageUri();
					setUserIcon(uri);
				}
				break;
			// 从本地选取图片
			case REQUEST_IMAGE_USER_CODE:
				if (data != null) {
					Uri uri = data.getData();
					setUserIcon(uri);
				}
				break;
			// 裁剪后回调处理
			case REQUEST_UPLOAD_USER_ICON:
				// ClipUserIconActivity reports an unusable picture with RESULT_FIRST_USER.
				if (resultCode == RESULT_FIRST_USER) {
					Toast.makeText(this, R.string.portrait_pic_error, Toast.LENGTH_LONG).show();
				} else {
					if (resultCode != RESULT_CANCELED) {
						mLoading.setLoadTxt(R.string.loading);
						// The clipped picture comes back as encoded bytes; an empty array or an
						// OutOfMemoryError leaves uploadBitmap unchanged.
						byte[] bitmapByte = data.getByteArrayExtra("user_icon_bitmap");
						if (bitmapByte.length > 0) {
							try {
								uploadBitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,
										bitmapByte.length);
							} catch (OutOfMemoryError e) {
								System.gc();
							}
						}
						Log.d("", "REQUEST_UPLOAD_USER_ICON:" + (uploadBitmap == null));
						// The upload is started from the handler rather than here, through
						// MSG_REFRESH_USER_ICON, which ends the indicator and spawns the worker
						// thread.
						if (uploadBitmap != null) {
							Message msg = new Message();
							msg.what = MSG_REFRESH_USER_ICON;
							mHandler.sendMessage(msg);
						}
					}
				}
				break;
			case ACTION_BIND:
				getListDevice();
				break;
		}
	}

	/**
	 * Runnable for a worker thread; the call in run resolves to the activity's private
	 * uploadUserIcon method, because a constructor with the same name is not a method.
	 */
	private class uploadUserIcon implements Runnable {
		private Bitmap bitmap;

		private uploadUserIcon(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			uploadUserIcon(bitmap);
		}
	}

	/**
	 * A 200 status means the device was related and the activity closes; any other status is shown
	 * through Constants.showErrowCode.
	 */
	private void handleRelateDeviceResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse obj = (NoBodyResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				finish();
			} else {
				Constants.showErrowCode(this, obj.getError_code());
			}
		}
	}

	/**
	 * Rebuilds the device list from a 200 response and decides whether to show the "new device"
	 * row for the router cached in DataCache.
	 */
	private void handleListDeviceResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			GetListDeviceResponse obj = (GetListDeviceResponse) msg.obj;
			if (obj.getStatusCode() == 200) {
				// The new-device row is shown only when a cached MAC exists and no listed device
				// has it: a cached MAC "AA" with list MACs "BB" and "CC" shows the row, while a
				// list holding "AA" hides it.
				boolean hasNewDevice = true;
				Deviceinfo deviceinfo = DataCache.getInstance().getDeviceinfo();
				if (deviceinfo == null || deviceinfo.getMacAddress() == null) {
					hasNewDevice = false;
				}
				if (obj.getList() != null && obj.getList().size() > 0) {
					mNullDevice.setVisibility(View.GONE);
					// Cleared before refilling, so repeated refreshes do not duplicate rows.
					mAdapter.clear();
					for (ListDevice item : obj.getList()) {
						mAdapter.add(item);
						if (hasNewDevice && deviceinfo.getMacAddress().equals(item.getMac())) {
							hasNewDevice = false;
						}
					}
				} else {
					mNullDevice.setVisibility(View.VISIBLE);
				}
				if (hasNewDevice) {
					mNewDevice.setText(deviceinfo.getRouter_name());
					mNewDeviceLayout.setVisibility(View.VISIBLE);
				} else {
					mNewDeviceLayout.setVisibility(View.GONE);
				}
			} else {
				Constants.showErrowCode(this, obj.getError_code());
			}
		}
	}

	/**
	 * Created on the main thread, so every branch here runs on the UI thread, including results
	 * posted from the upload worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The field is nulled in onDestroy, and this check drops any message that arrives
			// after that.
			if (mHandler != null) {
				switch (msg.what) {
					case 211:
						handleListDeviceResponse(msg);
						break;
					case 209:
						UpdateNickName(msg);
						break;
					case 207:
						refreshUserInfo();
						break;
					case 213:
						handleRelateDeviceResponse(msg);
						break;
					case UPLOAD_USER_ICON_RESULT:
						// PortraitUpload's result is boxed as an Integer; 1 counts as success and
						// any other value as failure.
						if ((Integer) msg.obj == 1) {
							// The old shared bitmap is cleared before it is replaced by the newly
							// uploaded one.
							MainActivity.clearUserBitmap();
							MainActivity.userBitmap = uploadBitmap;
							userIcon.setImageBitmap(MainActivity.userBitmap);
							uploadBitmap = null;
							Toast.makeText(mContext, R.string.tips_portrait_upload_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.tips_portrait_upload_fail,
									Toast.LENGTH_SHORT).show();
						}
						break;
					case MSG_REFRESH_USER_ICON:
						mLoading.end();
						if (uploadBitmap != null) {
							// The network upload runs off the main thread; its result comes back
							// as UPLOAD_USER_ICON_RESULT.
							new Thread(new uploadUserIcon(uploadBitmap)).start();
						} else {
							Toast.makeText(mContext, R.string.tips_portrait_upload_fail,
									Toast.LENGTH_SHORT).show();
						}
						break;
					// 头像下载完成
					case 10000:
						setUploadBitMap();
						break;
				}
			}
		}
	};

	/**
	 * Refreshes the nickname views from the cache first, so they reflect whatever DataCache holds
	 * after the request, then reports a missing response or a non-200 status.
	 */
	public void UpdateNickName(Message msg) {
		refreshUserInfo();
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(mContext, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() != 200) {
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}

	/**
	 * A null account leaves the previous text in place. The nickname is tested with its spaces
	 * removed, so "  " shows the placeholder while "Bob Li" is shown as is.
	 */
	private void refreshUserInfo() {
		String strAccount = DataCache.getInstance().getUserInfo().getAccount();
		String strNickName = DataCache.getInstance().getUserInfo().getNickName();
		if (strAccount != null) {
			userAccount.setText(strAccount);
		}
		nickNameEdit.setText(strNickName);
		String nickNameFilter;
		if (strNickName == null) {
			nickNameFilter = "";
		} else {
			nickNameFilter = strNickName.replace(" ", "");
		}
		if (!nickNameFilter.equals("")) {
			nickName.setText(strNickName);
		} else {
			nickName.setText(R.string.nick_name_not_filled);
		}

	}

	private void uploadUserIcon(Bitmap bitmap) {
		if (bitmap != null) {
			// Runs on the worker thread and blocks until PortraitUpload returns its result code.
			int result = PortraitUpload.toUploadPortrait(bitmap);
			Message msg = new Message();
			msg.what = UPLOAD_USER_ICON_RESULT;
			msg.obj = result;
			// the activity may have been destroyed while uploading
			Handler handler = mHandler;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	private void showChooseIconDialog() {
		final Dialog dialog = new Dialog(this);
		// Both options dismiss the dialog before starting their activity, and the result is
		// handled in onActivityResult under the matching request code.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upload_portrait);

		LinearLayout camera_btn = (LinearLayout) dialog
				.findViewById(R.id.choose_icon_from_camera_layout);
		LinearLayout local_btn = (LinearLayout) dialog
				.findViewById(R.id.choose_icon_from_local_layout);
		camera_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 判断是否挂载了SD卡
				if (isSdcardExisting()) {
					// The camera result is written to user_icon.jpg in the external storage root,
					// the same URI that onActivityResult reads back.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(intent, REQUEST_CAMERA_USER_CODE);
				} else {
					Toast.makeText(v.getContext(), R.string.no_memory_card, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		local_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				// The action set here replaces ACTION_GET_CONTENT, so the intent is sent as
				// ACTION_PICK for any image type.
				getImage.setAction(Intent.ACTION_PICK);
				getImage.setType("image/*");
				startActivityForResult(getImage, REQUEST_IMAGE_USER_CODE);
			}
		});

		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.white);
		window.setGravity(Gravity.CENTER);
		dialog.show();

		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Only MEDIA_MOUNTED counts; any other state, including read-only mounts, returns false.
	 */
	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the same file URI on every call, so capturing and reading back agree on one fixed
	 * path.
	 */
	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
	}

	private void setUserIcon(Uri uri) {

		if (uri != null) {
			// A URI without an authority is a file URI whose path is used directly; otherwise the
			// file path is looked up through the MediaStore DATA column.
			if (TextUtils.isEmpty(uri.getAuthority())) {
				String path = uri.getPath();
				// The extension is taken after the last dot, so "/sdcard/a.png" gives index 7 and
				// imageType "png"; a path ending in a dot keeps the previous imageType.
				final int index = path.lastIndexOf(".");
				if (path.length() > index + 1) {
					imageType = path.substring(index + 1);
				}

				contentType = contentType.replaceAll("jpg", imageType);
				Intent intent = new Intent(this, ClipUserIconActivity.class);
				intent.putExtra("user_icon_path", path);
				startActivityForResult(intent, REQUEST_UPLOAD_USER_ICON);
			} else {
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaColumns.DATA },
						null, null, null);
				// A null cursor, an empty result or a missing DATA column each end with the "no
				// image" toast and no clipping activity.
				if (cursor == null) {
					Toast.makeText(this, R.string.no_image_find, Toast.LENGTH_SHORT).show();
				} else {
					String path = null;
					if (cursor.moveToFirst()) {
						int column = cursor.getColumnIndex(MediaColumns.DATA);
						if (column >= 0) {
							path = cursor.getString(column);
						}
					}
					// The cursor is closed before any return, including the path-not-found branch
					// below.
					cursor.close();
					if (path == null) {
						Toast.makeText(this, R.string.no_image_find, Toast.LENGTH_SHORT).show();
						return;
					}
					final int index = path.lastIndexOf(".");
					if (path.length() > index + 1) {
						imageType = path.substring(index + 1);
					}
					contentType = contentType.replaceAll("jpg", imageType);
					Intent intent = new Intent(this, ClipUserIconActivity.class);
					intent.putExtra("user_icon_path", path);
					startActivityForResult(intent, REQUEST_UPLOAD_USER_ICON);
				}
			}
		}
	}

	/**
	 * Resource id 0 is passed to the superclass because getView inflates its own row layout and
	 * never uses it.
	 */
	private class DeviceListAdapter extends ArrayAdapter<ListDevice> {
		private Context mContext = null;

		public DeviceListAdapter(Context mContext) {
			super(mContext, 0);
			this.mContext = mContext;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			final ListDevice item = getItem(pos);
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
			// findViewById calls.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.user_list_devide_item, null);
				holder.mWifiImg = (ImageView) view.findViewById(R.id.wifi_img);
				holder.mDeviceName = (TextView) view.findViewById(R.id.device_name);
				holder.mRelateDevice = (ImageView) view.findViewById(R.id.relate_img);
				holder.mMac = (TextView) view.findViewById(R.id.device_mac);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.mWifiImg
					.setImageResource("1".equals(item.getStatus()) ? R.drawable.user_list_device_online
							: R.drawable.user_list_device_offline);
			holder.mDeviceName.setText(item.getDevice_name());
			// 如果关联了设备
			if ("1".equals(item.getIs_relate())) {
				holder.mRelateDevice.setImageResource(R.drawable.healthy_wifi_model_check);
				// Drawing a related row also writes its MAC and name into DataCache, so this
				// happens on every render of that row, not only once per list load.
				DataCache.getInstance().getUserInfo().setRouter_mac(item.getMac());
				DataCache.getInstance().getmRouterStatus().setName(item.getDevice_name());
				holder.mDeviceName.setTextColor(getResources().getColor(
						R.color.user_list_device_related_color));
			} else {
				holder.mRelateDevice.setImageResource(R.drawable.healthy_wifi_model_nocheck);
				holder.mDeviceName.setTextColor(getResources().getColor(
						R.color.user_list_device_no_related_color));
			}
			holder.mMac.setText(item.getMac());
			return view;
		}

		class ViewHolder {
			ImageView mWifiImg = null;
			TextView mDeviceName = null;
			ImageView mRelateDevice = null;
			TextView mMac = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in order: an open loading indicator is closed first, then an active
		// nickname edit is cancelled, and only otherwise is the activity finished.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoading.isShow()) {
				mLoading.end();
			} else {
				if (editConfirmBtn.getVisibility() == View.VISIBLE) {
					returnEditName();
				} else {
					DataCache.getInstance().finishActivity(this);
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}

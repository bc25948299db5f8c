/*
 * Shows one network terminal, chosen by the "mac" intent extra, and lets the user rename it, set
 * upload and download limits, toggle internet and storage access, and blacklist it. onCreate binds
 * the views, fills them from the terminal that DataCache holds for that mac, and starts a Timer
 * whose ticks post REFRESH to mHandler, which only re-reads the logo. Each user change calls
 * RouterManager.terminalControl or setBlackList with mHandler; replies come back on that handler
 * as what 53 or 310. The response handlers stop the loading view, report the outcome and re-read
 * the cache through refreshTerminal. onDestroy clears mHandler and cancels the timer, so late
 * ticks and replies are ignored.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.ChangeSize;
import com.obbetia.intelligentrouter.common.CustomDialog;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.EditTextLimit;
import com.obbetia.intelligentrouter.common.Util;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.RouterMainStatus;
import com.obbetia.intelligentrouter.entity.TerminalInfo;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class TerminalManagerDetial extends Activity {
	// Message code for timer ticks; it shares mHandler's switch with the router reply codes 53 and
	// 310, so it must stay distinct from both.
	private static final int REFRESH = 1000;
	private Intent mIntent;
	private ImageButton returnBtn;
	private Timer timer;
	private RouterManager mRouterManager;
	private TextView title;
	private Loading mLoading;
	private ChangeSize mChangeSize;
	private MySwitch setBlack;
	private MySwitch internerAccess;
	private MySwitch privateAccess;
	private MySwitch publicAccess;
	private TextView totalTime;
	private TextView upSpeed;
	private TextView downSpeed;
	private ImageView terminalType;
	private ImageView terminalTypeBg;
	private TextView connectionType;
	private ImageView connectionStrength;
	private TextView totalFlow;
	private TextView ip_address;
	private TextView mac_address;
	private EditText terminalName;
	private TextView terminalNameTxt;
	private Button editConfirmBtn;
	// Last non-null terminal read from the cache for mac; it stays null until the cache has an
	// entry, and switchMethod returns early in that case except for the blacklist switch.
	private TerminalInfo terminalInfo;
	// Key for the cache lookup in refreshTerminal and the device identifier passed in every router
	// request from this screen.
	private String mac;
	private ImageButton editTerminalName;

	private ViewGroup setBlackLayout;

	private EditText upSpeedEdit;
	private TextView upSpeedTxt;
	private TextView upSpeedKB;
	private EditText downSpeedEdit;
	private TextView downSpeedTxt;
	private TextView downSpeedKB;
	private ImageButton upSpeedEditImg;
	private Button upSpeedConfirmBtn;
	private ImageButton downSpeedEditImg;
	private Button downSpeedConfirmBtn;

	private EditTextLimit mEditTextLimit;
	private ViewGroup privateLayout;

	private ViewGroup limitLayout;
	private ViewGroup priorityLayout;
	private TextView priority;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.terminal_manager_detial);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.terminal_manager_detial);
		mRouterManager = new RouterManager();
		mLoading = new Loading(this, R.id.loading);
		mIntent = getIntent();
		mac = mIntent.getStringExtra("mac");
		setBlackLayout = (ViewGroup) findViewById(R.id.set_black_layout);
		// The extra is used directly as a visibility constant, defaulting to GONE, so the row is
		// hidden unless the caller passes one; refreshTerminal hides it again for LAN terminals.
		setBlackLayout.setVisibility(mIntent.getIntExtra("can_blacklist", View.GONE));
		mChangeSize = new ChangeSize(this);
		mEditTextLimit = new EditTextLimit(this);
		mEditTextLimit.setMsg(getString(R.string.tips_terminal_name));
		privateLayout = (ViewGroup) findViewById(R.id.private_layout);
		RouterMainStatus routerStatus = DataCache.getInstance().getmRouterStatus();
		// The private storage row is shown only when cached router status exists, reports a disk,
		// and its model is not "RN3"; a missing status hides it.
		if (routerStatus != null && routerStatus.isHas_disk() && !"RN3".equals(routerStatus.getModel())) {
			privateLayout.setVisibility(View.VISIBLE);
		} else {
			privateLayout.setVisibility(View.GONE);
		}
		terminalName = (EditText) findViewById(R.id.terminal_name);
		terminalNameTxt = (TextView) findViewById(R.id.terminal_name_txt);
		editTerminalName = (ImageButton) findViewById(R.id.terminal_name_edit);
		editConfirmBtn = (Button) findViewById(R.id.terminal_name_edit_confirm);

		// Enters name edit mode by swapping the label for the edit field and the pencil for the
		// confirm button; returnEditName reverses exactly these four views.
		editTerminalName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				terminalName.setVisibility(View.VISIBLE);
				terminalNameTxt.setVisibility(View.GONE);
				editConfirmBtn.setVisibility(View.VISIBLE);
				editTerminalName.setVisibility(View.INVISIBLE);
			}
		});

		terminalName.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Checks only the character just before the cursor, so each typed character is tested
			// as it arrives; typing "ab" with the cursor at 2 tests 'b'. SpecialCharacterLimit
			// runs only when CommaAndQuotationLimit returns false, and nothing runs on empty text
			// or with the cursor at position 0.
			public void afterTextChanged(Editable s) {
				selectionStart = terminalName.getSelectionStart();
				selectionEnd = terminalName.getSelectionEnd();
				if (s != null && s.length() != 0 && selectionStart > 0) {
					if (!mEditTextLimit.CommaAndQuotationLimit(s, s.charAt(selectionStart - 1), selectionStart,
							selectionEnd)) {
						mEditTextLimit.SpecialCharacterLimit(s, s.charAt(selectionStart - 1), selectionStart,
								selectionEnd);
					}
				}
			}
		});

		editConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String terminal_name = terminalName.getText().toString();
				// Names must be 1 to 16 characters; a 17-character name shows a centered toast and
				// leaves edit mode open. A name starting or ending with a space also leaves edit
				// mode open, without a toast or request.
				if (terminal_name.length() > 16 || terminal_name.equals("")) {
					Toast toast = Toast.makeText(TerminalManagerDetial.this, R.string.tips_terminal_name_length,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (mEditTextLimit.startWithSpace(terminal_name) || mEditTextLimit.endWidthSpace(terminal_name)) {

				} else {
					// Edit mode closes and the label takes the typed name before the router
					// replies; a request is sent only when the name differs from the cached one,
					// so an unchanged name just closes edit mode.
					returnEditName();
					if (!terminal_name.equals(terminalInfo.getName())) {
						// From the calls in this class, terminalControl takes the handler, then
						// name, mac, upload limit, download limit, internet flag, private storage
						// flag and public storage flag, with null for fields left unchanged; a
						// false result shows the network error toast and no loading view.
						if (mRouterManager.terminalControl(mHandler, terminal_name, mac, null, null, null, null, null)) {
							DataCache.getInstance().hideInputMethodManager(TerminalManagerDetial.this);
							mLoading.setLoadTxt(R.string.loading_txt_setting);
							mLoading.start();
						} else {
							Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timer is cancelled before finishing so its thread stops posting REFRESH to
				// this activity.
				if (timer != null) {
					timer.cancel();
				}
				DataCache.getInstance().finishActivity(TerminalManagerDetial.this);
			}
		});

		terminalType = (ImageView) findViewById(R.id.terminal_type);
		terminalTypeBg = (ImageView) findViewById(R.id.terminal_type_bg);
		mChangeSize.changeViewHeight(terminalTypeBg, 115, 2.13);
		mChangeSize.changeViewHeight(terminalType, 115, 2.13);

		internerAccess = (MySwitch) findViewById(R.id.interner_access);
		privateAccess = (MySwitch) findViewById(R.id.private_access);
		publicAccess = (MySwitch) findViewById(R.id.public_access);

		totalTime = (TextView) findViewById(R.id.total_time);
		upSpeed = (TextView) findViewById(R.id.up_speed);
		downSpeed = (TextView) findViewById(R.id.down_speed);
		connectionType = (TextView) findViewById(R.id.connection_type);
		connectionStrength = (ImageView) findViewById(R.id.connection_strength);
		totalFlow = (TextView) findViewById(R.id.total_flow);
		ip_address = (TextView) findViewById(R.id.ip_address);
		mac_address = (TextView) findViewById(R.id.mac_address);

		upSpeedEdit = (EditText) findViewById(R.id.up_speed_edit);
		upSpeedTxt = (TextView) findViewById(R.id.up_speed_txt);
		upSpeedKB = (TextView) findViewById(R.id.up_speed_kb);

		downSpeedEdit = (EditText) findViewById(R.id.down_speed_edit);
		downSpeedTxt = (TextView) findViewById(R.id.down_speed_txt);
		downSpeedKB = (TextView) findViewById(R.id.down_speed_kb);

		upSpeedEditImg = (ImageButton) findViewById(R.id.up_speed_edit_img);
		upSpeedConfirmBtn = (Button) findViewById(R.id.up_speed_edit_confirm);
		
		// In edit mode the unit label is forced to the KB string, because the edit field holds the
		// raw limit while the display text may use a converted unit from resetSpeed.
		upSpeedEditImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upSpeedTxt.setVisibility(View.GONE);
				upSpeedKB.setText(R.string.KB);
				upSpeedEdit.setVisibility(View.VISIBLE);
				upSpeedConfirmBtn.setVisibility(View.VISIBLE);
				upSpeedEditImg.setVisibility(View.INVISIBLE);
			}
		});

		upSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String limit_upload = upSpeedEdit.getText().toString();
				if (limit_upload.equals("")) {
					Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_upSpeed_null, Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					// Input is read as a whole number. "20000" exceeds 10000 and is rejected with
					// edit mode left open; a value equal to the cached upload limit, such as "500"
					// against "500", shows the repeat toast and closes edit mode without a
					// request.
					long limit = Long.valueOf(limit_upload);
					if (limit > 10000) {
						Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_upSpeed_size,
								Toast.LENGTH_SHORT).show();
						return;
					} else if (limit == Long.valueOf(terminalInfo.getLimit_upload())) {
						Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_upSpeed_repeat,
								Toast.LENGTH_SHORT).show();
						returnEditUpSpeed();
						return;
					} else {
						// Only the upload slot is filled; the loading view starts before the
						// keyboard is hidden, and the reply arrives as message 53.
						if (mRouterManager.terminalControl(mHandler, null, mac, String.valueOf(limit), null, null, null,
								null)) {
							mLoading.start(R.string.loading_txt_speed_limit);
							DataCache.getInstance().hideInputMethodManager(TerminalManagerDetial.this);
						} else {
							Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		downSpeedEditImg = (ImageButton) findViewById(R.id.down_speed_edit_img);
		downSpeedConfirmBtn = (Button) findViewById(R.id.down_speed_edit_confirm);
		
		downSpeedEditImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downSpeedTxt.setVisibility(View.GONE);
				downSpeedKB.setText(R.string.KB);
				downSpeedEdit.setVisibility(View.VISIBLE);
				downSpeedConfirmBtn.setVisibility(View.VISIBLE);
				downSpeedEditImg.setVisibility(View.INVISIBLE);
			}
		});

		downSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String limit_download = downSpeedEdit.getText().toString();
				if (limit_download.equals("")) {
					Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_downSpeed_null, Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					// Same rules as the upload confirm: empty input, values above 10000 and values
					// equal to the cached download limit send nothing.
					long limit = Long.valueOf(limit_download);
					if (limit > 10000) {
						Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_dowmSpeed_size,
								Toast.LENGTH_SHORT).show();
						return;
					} else if (limit == Long.valueOf(terminalInfo.getLimit_download())) {
						Toast.makeText(TerminalManagerDetial.this, R.string.tips_limit_downSpeed_repeat,
								Toast.LENGTH_SHORT).show();
						returnEditDownSpeed();
						return;
					} else {
						// Only the download slot is filled, so the other terminal settings are
						// left as they are.
						if (mRouterManager.terminalControl(mHandler, null, mac, null, String.valueOf(limit), null, null, null)) {
							mLoading.start(R.string.loading_txt_speed_limit);
							DataCache.getInstance().hideInputMethodManager(TerminalManagerDetial.this);
						} else {
							Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		limitLayout = (ViewGroup) findViewById(R.id.limit_layout);
		
		priorityLayout = (ViewGroup) findViewById(R.id.priority_layout);
		priority = (TextView) findViewById(R.id.priority);

		// Views are filled once before the timer exists; the timer then ticks at once and every
		// 8000 ms on its own thread, which is why refreshTask only posts a message instead of
		// touching views.
		refreshTerminal();
		timer = new Timer();
		timer.schedule(new refreshTask(), 0, 8000);
		
		// Each switch gets both a click listener and a MySwitchImpl callback; both pass the view
		// id to switchMethod.
		internerAccess.setOnClickListener(new onClickListenerImpl());
		internerAccess.setMySwitchImpl(new onMySwitchImpl());

		privateAccess.setOnClickListener(new onClickListenerImpl());
		privateAccess.setMySwitchImpl(new onMySwitchImpl());

		publicAccess.setOnClickListener(new onClickListenerImpl());
		publicAccess.setMySwitchImpl(new onMySwitchImpl());
		
		setBlack = (MySwitch) findViewById(R.id.set_black);
		setBlack.setOnClickListener(new onClickListenerImpl());
		setBlack.setMySwitchImpl(new onMySwitchImpl());
		
	}

	// Copies mHandler into a local before the null check, so onDestroy clearing the field between
	// check and send cannot cause a null dereference.
	private class refreshTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = REFRESH;
			Handler handler = mHandler;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	// Confirmation used when the terminal is the device running this app, its mac matching
	// DataCache.getMac(); Cancel unchecks the blacklist switch, and Confirm sends setBlackList
	// with "1" and starts loading only if the request was issued.
	public Dialog setBlackDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(R.string.tips_warm_prompt)
				.setMessage(R.string.terminal_set_own_black_tips)
				.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setBlack.setChecked(false);
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mRouterManager.setBlackList(mHandler, mac, "1")) {
							mLoading.start(R.string.loading_txt_setting);
						} else {
							Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error,
									Toast.LENGTH_SHORT).show();
						}

						dialog.dismiss();
					}
				});
		return customBuilder.create();
	}

	public void resetSpeed(String Speed, TextView speedTxt, TextView speedKb) {
		// Util.LimitKBTranform must return "value,unit"; the part before the comma goes to the
		// number view and the part after it to the unit view, so a result without a comma would
		// fail at speed[1].
		String[] speed = Util.LimitKBTranform(Speed).split(",");
		speedTxt.setText(speed[0]);
		speedKb.setText(speed[1]);
	}

	private class onClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switchMethod(v.getId());
		}
	}

	private class onMySwitchImpl implements MySwitchImpl {
		@Override
		public void switchClick(View v) {
			switchMethod(v.getId());
		}
	}

	// Each access switch sends the opposite of the cached flag, not the switch's own state: "0"
	// becomes "1" and any other value becomes "0". With can_internet "0", which refreshTerminal
	// shows as checked, a click sends "1". Own-device blacklisting opens the dialog and returns
	// before any loading or toast, and an unknown id falls through to the network error toast.
	private void switchMethod(int id) {
		boolean isSuccess = false;
		if (terminalInfo == null && id != R.id.set_black) {
			return;
		}
		switch (id) {
		case R.id.interner_access:
			String can_internet;
			if (terminalInfo.getCan_internet().equals("0")) {
				can_internet = "1";
			} else {
				can_internet = "0";
			}
			isSuccess = mRouterManager.terminalControl(mHandler, null, mac, null, null, can_internet, null, null);
			break;
		case R.id.public_access:
			String can_store_public;
			if (terminalInfo.getCan_store_public().equals("0")) {
				can_store_public = "1";
			} else {
				can_store_public = "0";
			}
			isSuccess = mRouterManager.terminalControl(mHandler, null, mac, null, null, null, null, can_store_public);
			break;
		case R.id.private_access:
			String can_store_private;
			if (terminalInfo.getCan_store_private().equals("0")) {
				can_store_private = "1";
			} else {
				can_store_private = "0";
			}
			isSuccess = mRouterManager.terminalControl(mHandler, null, mac, null, null, null, can_store_private, null);
			break;
		case R.id.set_black:
			if (mac != null && mac.equalsIgnoreCase(DataCache.getInstance().getMac())) {
				setBlackDialog().show();
				return ;
			} else {
				isSuccess = mRouterManager.setBlackList(mHandler, mac, "1");
			}
			break;
		default:
			break;
		}
		if (isSuccess) {
			mLoading.start(R.string.loading_txt_setting);
		} else {
			Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	// Copies the typed text into the label, so the label shows the edited name even if the request
	// later fails, until refreshTerminal re-reads the cache.
	public void returnEditName() {
		terminalName.setVisibility(View.GONE);
		terminalNameTxt.setVisibility(View.VISIBLE);
		terminalNameTxt.setText(terminalName.getText().toString());
		editConfirmBtn.setVisibility(View.INVISIBLE);
		editTerminalName.setVisibility(View.VISIBLE);
	}

	// Restores display and edit field from the cached upload limit, discarding whatever was typed.
	public void returnEditUpSpeed() {
		upSpeedEdit.setVisibility(View.GONE);
		upSpeedTxt.setVisibility(View.VISIBLE);
		resetSpeed(terminalInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
		upSpeedEdit.setText(terminalInfo.getLimit_upload());
		upSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		upSpeedEditImg.setVisibility(View.VISIBLE);
	}

	public void returnEditDownSpeed() {
		downSpeedEdit.setVisibility(View.GONE);
		downSpeedTxt.setVisibility(View.VISIBLE);
		resetSpeed(terminalInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
		downSpeedEdit.setText(terminalInfo.getLimit_download());
		downSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		downSpeedEditImg.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While any edit mode is open, Back cancels all three edits, restores the cached name and
		// returns without calling super, so the press only leaves edit mode. Otherwise the timer
		// is cancelled and the activity finished through DataCache before super handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editConfirmBtn.getVisibility() == View.VISIBLE || upSpeedConfirmBtn.getVisibility() == View.VISIBLE
					|| downSpeedConfirmBtn.getVisibility() == View.VISIBLE) {
				returnEditName();
				if (terminalInfo != null) {
					terminalName.setText(terminalInfo.getName());
					terminalNameTxt.setText(terminalInfo.getName());
				}
				returnEditUpSpeed();
				returnEditDownSpeed();
				return false;
			} else {
				if (timer != null) {
					timer.cancel();
				}
				DataCache.getInstance().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// The logo changes only when the cache holds a bitmap for the terminal's logo path; each timer
	// tick re-runs this, so the image appears once the cache has it.
	public void refreshTerminalType() {
		if (terminalInfo != null) {
			Bitmap terminalLogo = DataCache.getInstance().getTerminalBitmap(terminalInfo.getLogo_path());
			if (terminalLogo != null) {
				terminalType.setImageBitmap(terminalLogo);
			}
		}
	}

	public void refreshTerminal() {
		// A null terminal for this mac leaves every view, and the terminal last read, as it was.
		TerminalInfo info = DataCache.getInstance().getTerminal(mac);
		if (info != null) {
			terminalInfo = info;
			terminalName.setText(terminalInfo.getName());
			terminalNameTxt.setText(terminalInfo.getName());
			// A "WiFi" prefix selects an icon by signal value "1" to "4"; any other value leaves
			// the previous icon. A "LAN" prefix shows the wired icon and hides the blacklist row,
			// overriding the intent extra, and other types show the unknown icon.
			if (terminalInfo.getCtype().startsWith("WiFi")) {
				if (terminalInfo.getSignal_value().equals("1")) {
					connectionStrength.setImageResource(R.drawable.terminal_wifi1);
				} else if (terminalInfo.getSignal_value().equals("2")) {
					connectionStrength.setImageResource(R.drawable.terminal_wifi2);
				} else if (terminalInfo.getSignal_value().equals("3")) {
					connectionStrength.setImageResource(R.drawable.terminal_wifi3);
				} else if (terminalInfo.getSignal_value().equals("4")) {
					connectionStrength.setImageResource(R.drawable.terminal_wifi4);
				}
			} else if (terminalInfo.getCtype().startsWith("LAN")) {
				connectionStrength.setImageResource(R.drawable.terminal_wan);
				setBlackLayout.setVisibility(View.GONE);
			} else {
				connectionStrength.setImageResource(R.drawable.terminal_unknow);
			}

			// A switch is checked when its flag is "0", matching the inversion in switchMethod.
			internerAccess.setChecked(terminalInfo.getCan_internet().equals("0"));
			privateAccess.setChecked(terminalInfo.getCan_store_private().equals("0"));
			publicAccess.setChecked(terminalInfo.getCan_store_public().equals("0"));
			// Connection time is parsed as a whole number of minutes before formatting.
			totalTime.setText(Util.minutesToString(Long.parseLong(terminalInfo.getTime())));
			upSpeed.setText(Util.KBTranform(terminalInfo.getUpload_speed()));
			downSpeed.setText(Util.KBTranform(terminalInfo.getDownload_speed()));
			connectionType.setText(terminalInfo.getCtype());
			totalFlow.setText(Util.MBTranformtoFloat(terminalInfo.getTransfer()));
			ip_address.setText(terminalInfo.getIp());
			if (terminalInfo.getMac() != null) {
				mac_address.setText(terminalInfo.getMac().toUpperCase());
			}

			// For priority "0" or "1" both limits are shown as 0 in display and edit fields; any
			// other priority shows the cached limits.
			if("0".equals(terminalInfo.getPriority()) || "1".equals(terminalInfo.getPriority())){
				resetSpeed("0", upSpeedTxt, upSpeedKB);
				upSpeedEdit.setText("0");
				resetSpeed("0", downSpeedTxt, downSpeedKB);
				downSpeedEdit.setText("0");
			}else{
				resetSpeed(terminalInfo.getLimit_upload(), upSpeedTxt, upSpeedKB);
				upSpeedEdit.setText(terminalInfo.getLimit_upload());
				resetSpeed(terminalInfo.getLimit_download(), downSpeedTxt, downSpeedKB);
				downSpeedEdit.setText(terminalInfo.getLimit_download());
			}
			
			// Puts the cursor after the last character so editing continues at the end of the
			// value.
			upSpeedEdit.setSelection(upSpeedEdit.getText().toString().length());
			downSpeedEdit.setSelection(downSpeedEdit.getText().toString().length());
			// A limit_enable of "1" hides the limit section; null or any other value shows it.
			if(terminalInfo.getLimit_enable() != null && "1".equals(terminalInfo.getLimit_enable())){
				limitLayout.setVisibility(View.GONE);
			}else{
				limitLayout.setVisibility(View.VISIBLE);
			}
			
			// Priority "1" shows advanced, "2" shows speed limit, and any other non-empty value
			// shows ordinary; null or empty hides the row.
			if(terminalInfo.getPriority() != null && !"".equals(terminalInfo.getPriority())){
				priorityLayout.setVisibility(View.VISIBLE);
				if ("1".equals(terminalInfo.getPriority())) {
					priority.setText(R.string.terminal_qos_priority_advanced);
				} else if ("2".equals(terminalInfo.getPriority())) {
					priority.setText(R.string.terminal_qos_priority_speed_limit);
				} else {
					priority.setText(R.string.terminal_qos_priority_ordinary);
				}
			}else{
				priorityLayout.setVisibility(View.GONE);
			}
		}
	}

	// A null reply shows the network error toast and skips the refresh. Status 200 shows success
	// and closes both speed edit modes from the terminal read earlier; any other status shows the
	// router's error code. Both non-null paths then re-read the cache, so refreshTerminal
	// overwrites what returnEdit* just set.
	private void handleTerminalControlResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			if (objResponse.getStatusCode() == 200) {
				mLoading.startSet(R.string.loading_txt_set_success);
				returnEditDownSpeed();
				returnEditUpSpeed();
			} else {
				Constants.showErrowCode(TerminalManagerDetial.this, objResponse.getError_code());
			}
			refreshTerminal();
		}
	}

	// For the device running this app a null reply counts as success and shows the own-device
	// toast, while for other terminals it is a network error. Status 200 finishes the activity,
	// and refreshTerminal still runs after that call.
	private void handleSetBlackListResponse(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			if (mac != null && mac.equalsIgnoreCase(DataCache.getInstance().getMac())) {
				Toast.makeText(TerminalManagerDetial.this, R.string.terminal_set_own_black_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TerminalManagerDetial.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
			
			if (objResponse.getStatusCode() == 200) {
				mLoading.startSet(R.string.loading_txt_set_success);
				DataCache.getInstance().finishActivity(this);
			} else {
				Constants.showErrowCode(TerminalManagerDetial.this, objResponse.getError_code());
			}
			refreshTerminal();
		}
	}

	// Runs on the thread that created the activity; the null check drops messages still queued
	// after onDestroy cleared the field.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				// terminal control response
				case 53:
					handleTerminalControlResponse(msg);
					break;
				// blacklist response
				case 310:
					handleSetBlackListResponse(msg);
					break;
				case REFRESH:
					refreshTerminalType();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The handler is cleared before the timer is cancelled, so a tick already running sees
		// null and posts nothing; the content is then swapped to an empty layout and a collection
		// requested before the base teardown.
		mHandler = null;
		if (timer != null) {
			timer.cancel();
		}
		TerminalManagerDetial.this.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}

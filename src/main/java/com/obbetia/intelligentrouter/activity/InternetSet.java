/*
 * Activity screen for choosing how the router reaches the internet: dial-up account, dynamic IP or
 * static IP, each on its own ViewPager page tied to three radio buttons. On start it asks
 * RouterManager for the current settings; the reply comes back through mHandler, and initEdit
 * fills the fields and selects the matching tab. Text watchers keep a length counter per field,
 * which setSaveBackground reads to enable the active page's save button, while focus listeners
 * toggle per-field clear buttons and autofill the static mask and gateway. Saving validates the
 * active page, refuses a submission identical to the fetched settings, then sends the request. The
 * reply either finishes the screen or waits and reconnects to the router's Wi-Fi, with isReboot
 * blocking Back in between.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.ExpandAnimation;
import com.obbetia.intelligentrouter.common.WifiConnect;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.message.GetNetworkInfoResponse;
import com.obbetia.intelligentrouter.http.message.InternetSetResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络设置
 */
@SuppressLint("HandlerLeak")
public class InternetSet extends Activity{
	
	private TextView title = null;
	private ImageButton returnBtn = null;
	private Loading mLoading = null;
	
	private RadioButton dialBox = null;
	private RadioButton dynamicBox = null;
	private RadioButton staticBox = null;
	
	private ViewPager viewPager = null;
	private ViewPageAdapter pagerAdapter = null;
	
	private RouterManager mRouterManager = null;
	
	private View dialContent = null;
	private View dynamicContent = null;
	private View staticContent = null;
	
	private EditText internetEdit = null;
	private ImageButton internetDeleteBtn = null;
	private EditText pwdEdit = null;
	private ImageButton pwdDeleteBtn = null;
	
	private EditText ipAddressEdit = null;
	private EditText subnetMaskEdit = null;
	private EditText defaultGatewayEdit = null;
	private EditText dnsEdit = null;
	private EditText dnsbEdit = null;
	
	private ImageButton ipAddressdeleteBtn = null;
	private ImageButton subnetMaskdeleteBtn = null;
	private ImageButton defaultGatewaydeleteBtn = null;
	private ImageButton dnsdeleteBtn = null;
	private ImageButton dnsbdeleteBtn = null;
	
	private EditText dynamicDnsEdit = null;
	private ImageButton dynamicDnsdeleteBtn = null;
	private EditText dialDnsEdit = null;
	private ImageButton dialDnsdeleteBtn = null;
	
	private EditText dynamicDnsbEdit = null;
	private ImageButton dynamicDnsbdeleteBtn = null;
	private EditText dialDnsbEdit = null;
	private ImageButton dialDnsbdeleteBtn = null;
	
	private Button dialSaveBtn = null;
	private Button dynamicSaveBtn = null;
	private Button staticSaveBtn = null;
	
	private CheckBox cBox = null;
	
	private LinearLayout dialDnsLayout = null;
	private LinearLayout dynamicDnsLayout = null;
	
	private ImageView dialDnsCheckImg = null;
	private RelativeLayout dialDnsCheckLayout = null;
	
	
	private ImageView dynamicDnsCheckImg = null;
	private RelativeLayout dynamicDnsCheckLayout = null;
	
	/**
	 * Page indexes must match the order in which onCreate adds the three inflated views to
	 * listViews: dial, then dynamic, then static.
	 */
	private int dialPage = 0;
	private int dynamicPage = 1;
	private int staticPage = 2;
	
	/**
	 * Length counters are written only by the text watchers and read by setSaveBackground and the
	 * focus handlers, so the UI never has to query the EditTexts for emptiness.
	 */
	private int internetEditLength = 0;
	private int pwdEditLength = 0;
	private int dialDnsEditLength = 0;
	private int dialDnsbEditLength = 0;
	
	private int dynamicDnsEditLength = 0;
	private int dynamicDnsbEditLength = 0;
	
	private int ipAddressEditLength = 0;
	private int subnetMaskEditLength = 0;
	private int defaultGatewayEditLength = 0;
	private int dnsEditLength = 0;
	private int dnsbEditLength = 0;
	
	private List<View> listViews = new ArrayList<View>(); // Tab页面列表

	/**
	 * One flag shared by all three save buttons; canSave writes it and saveOnClick returns early
	 * while it is false, so it always reflects the most recent check for whichever tab is active.
	 */
	private boolean canSave = false;
	/**
	 * Holds the router's last reported settings; saveOnClick compares user input against it to
	 * detect a submission that would change nothing.
	 */
	private GetNetworkInfoResponse getNetworkInfo = null;
	
	/**
	 * Upper limit enforced on both the account and password fields by their afterTextChanged
	 * trimming.
	 */
	private static final int ACCOUNT_LENGTH = 64;
	/**
	 * Used both as a Handler message code and, through handleInternetResponse, as the trigger for
	 * the Wi-Fi reconnect step; the delays themselves are the literal 2000 passed to
	 * sendEmptyMessageDelayed.
	 */
	private static final int WIFI_SET_SUCCESS_DELAYED = 2000;
	private static final int WIFI_SET_DELAY = 1000;
	/**
	 * True from a successful save request until the router reply or the reconnect result arrives;
	 * while set, onKeyDown swallows Back.
	 */
	private boolean isReboot = false;
	/**
	 * Captured at save time so the delayed reconnect picks the 5G or the 2.4G credentials that
	 * match the band in use when the user saved.
	 */
	private String wifiType = null;
	/**
	 * Fallback LAN gateway for the same-segment check in isSameNetworkSegment, replaced by the
	 * router's value in initEdit when the reply carries one.
	 */
	private String mLan_gateway = "192.168.188.1";
	/**
	 * "1" means the page uses custom DNS servers and "0" means it does not; these strings are sent
	 * to RouterManager as-is and compared with the router's reported flags.
	 */
	private String dialDefineDns = "0";
	private String dynamicDefineDns = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering with DataCache lets finishActivity close this screen from the return button,
		// Back and the handler paths.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.internet_set);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mRouterManager = new RouterManager();
		// A false return means the request could not be issued; the loading view is then never
		// shown, so handleGetNetworkInfoRes will ignore any reply because it checks
		// mLoading.isShow().
		if (mRouterManager.getNetworkInfo(mHandler)) {
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		} else {
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
		}
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.internet_set);
		
		// An empty response object gives saveOnClick something to compare against when the fetch
		// fails or has not returned yet.
		getNetworkInfo = new GetNetworkInfoResponse();
		
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(InternetSet.this);
			}
		});
		
		dialBox = (RadioButton) findViewById(R.id.dial_box);
		dynamicBox = (RadioButton) findViewById(R.id.dynamic_box);
		staticBox = (RadioButton) findViewById(R.id.static_box);
		
		// Each radio button gets its own listener instance; OnCheckedChangeImpl unchecks the other
		// two itself, which is how only one stays selected.
		dialBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		dynamicBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		staticBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
		
		initDialContent();
		initDynamicContent();
		initStaticContent();
		
		listViews.add(dialContent);
		listViews.add(dynamicContent);
		listViews.add(staticContent);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPageAdapter(listViews);
		viewPager.setAdapter(pagerAdapter);
		// Swiping the pager checks the matching radio button, whose listener in turn sets the
		// pager page and recomputes the save button, keeping tab, page and save state in step.
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				if (position == dialPage) {
					dialBox.setChecked(true);
				} else if (position == dynamicPage) {
					dynamicBox.setChecked(true);
				} else if (position == staticPage) {
					staticBox.setChecked(true);
				}
			}
		});
	}
	
	/**
	 * 能否点击保存按钮
	 */
	private void setSaveBackground() {
		// Only the checked tab's save button is updated. Dial needs both account and password,
		// plus a primary DNS when custom DNS is on. Dynamic needs a primary DNS only when custom
		// DNS is on. Static needs IP, mask, gateway and primary DNS; the secondary DNS is never
		// required here.
		if (dialBox.isChecked()) {
			if (internetEditLength == 0 || pwdEditLength == 0) {
				canSave(false, dialSaveBtn);
			} else {
				if (!"0".equals(dialDefineDns) && dialDnsEditLength == 0) {
					canSave(false, dialSaveBtn);
				} else {
					canSave(true, dialSaveBtn);
				}
			}
		} else if (dynamicBox.isChecked()) {
			if (!dynamicDefineDns.equals("0") && dynamicDnsEditLength == 0) {
				canSave(false, dynamicSaveBtn);
			} else {
				canSave(true, dynamicSaveBtn);
			}
		} else if (staticBox.isChecked()) {
			if (ipAddressEditLength == 0 || subnetMaskEditLength == 0
					|| defaultGatewayEditLength == 0 || dnsEditLength == 0) {
				canSave(false, staticSaveBtn);
			} else {
				canSave(true, staticSaveBtn);
			}
		}
	}
	
	/**
	 * 设置保存按钮是否可点击
	 * @param flag
	 * @param saveBtn
	 */
	public void canSave(boolean flag, Button saveBtn) {
		// Changes only the button's background and the shared flag; the button stays clickable,
		// and saveOnClick enforces the flag.
		canSave = flag;
		saveBtn.setBackgroundResource(flag ? R.drawable.login_btn_press : R.drawable.btn_off);
	}
	
	/**
	 * 拨号上网
	 */
	public void initDialContent() {
		// Inflated without a parent because the ViewPager adapter attaches these views later
		// through listViews.
		dialContent = LayoutInflater.from(this).inflate(R.layout.internet_set_dial, null);
		internetEdit = (EditText) dialContent.findViewById(R.id.internet_name_edit);
		internetEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counter update must come before setSaveBackground so the save check sees the new
				// length.
				internetEditLength = s.length();
				setSaveBackground();
				editTxtchange(internetEditLength, internetEdit, internetDeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = internetEdit.getSelectionStart();
				selectionEnd = internetEdit.getSelectionEnd();
				// Over ACCOUNT_LENGTH characters, the excess before the cursor is removed in one
				// pass, bringing the length back to 64 where the cursor allows. That delete fires
				// this watcher once more. Pasting 70 characters into an empty field removes six at
				// once and shows the tip.
				if (s != null && s.length() != 0 && s.length() > ACCOUNT_LENGTH) {
					String msg = getString(R.string.tips_account_length).replace("1", "" + ACCOUNT_LENGTH);
					Toast toast = Toast.makeText(InternetSet.this, msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					s.delete(Math.max(selectionStart - (s.length() - ACCOUNT_LENGTH), 0), selectionEnd);
				}
			}
		});
		internetEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		internetDeleteBtn = (ImageButton) dialContent.findViewById(R.id.internet_name_delete);
		internetDeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		pwdEdit = (EditText) dialContent.findViewById(R.id.password_edit);
		pwdDeleteBtn = (ImageButton) dialContent.findViewById(R.id.pwd_delete);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pwdEditLength = s.length();
				setSaveBackground();
				editTxtchange(pwdEditLength, pwdEdit, pwdDeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = pwdEdit.getSelectionStart();
				selectionEnd = pwdEdit.getSelectionEnd();
				// Same trimming as the account field: input beyond ACCOUNT_LENGTH before the
				// cursor is cut away and the tip is shown.
				if (s != null && s.length() != 0 && s.length() > ACCOUNT_LENGTH) {
					String msg = getString(R.string.tips_account_length).replace("1", "" + ACCOUNT_LENGTH);
					Toast toast = Toast.makeText(InternetSet.this, msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					s.delete(Math.max(selectionStart - (s.length() - ACCOUNT_LENGTH), 0), selectionEnd);
				}
			}
		});
		pwdEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		pwdDeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		cBox = (CheckBox) dialContent.findViewById(R.id.open_pwd);
		// Switching input type resets the cursor, so it is put back at the end using the tracked
		// password length.
		cBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {  
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        }     
				pwdEdit.setSelection(pwdEditLength);
			}
		});
		
		dialDnsEdit = (EditText) dialContent.findViewById(R.id.dial_dns_edit);
		dialDnsdeleteBtn = (ImageButton) dialContent.findViewById(R.id.dial_dns_delete);
		dialDnsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dialDnsEditLength = s.length();
				setSaveBackground();
				editTxtchange(dialDnsEditLength, dialDnsEdit, dialDnsdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialDnsEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dialDnsdeleteBtn.setOnClickListener(new OnDeleteBtnClick());

		dialDnsbEdit = (EditText) dialContent.findViewById(R.id.dial_dnsb_edit);
		dialDnsbdeleteBtn = (ImageButton) dialContent.findViewById(R.id.dial_dnsb_delete);
		dialDnsbEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dialDnsbEditLength = s.length();
				setSaveBackground();
				editTxtchange(dialDnsbEditLength, dialDnsbEdit, dialDnsbdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialDnsbEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dialDnsbdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		dialSaveBtn = (Button) dialContent.findViewById(R.id.dial_save_btn);
		dialSaveBtn.setOnClickListener(new saveOnClick());
		
		dialDnsLayout = (LinearLayout) dialContent.findViewById(R.id.dial_define_dns_layout);
		dialDnsCheckImg = (ImageView) dialContent.findViewById(R.id.dial_define_dns_cheak_img);
		dialDnsCheckLayout = (RelativeLayout) dialContent.findViewById(R.id.dial_define_dns_cheak_layout);
		// Each tap flips the custom-DNS flag and icon and toggles the layout through
		// ExpandAnimation, then rechecks the save rule, because turning custom DNS on makes the
		// primary DNS field required.
		dialDnsCheckLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ExpandAnimation expandAni = new ExpandAnimation(dialDnsLayout, 130);
				dialDnsLayout.startAnimation(expandAni);
				if ("0".equals(dialDefineDns)) {
					dialDefineDns = "1";
					dialDnsCheckImg.setImageResource(R.drawable.l_file_check_on);
				} else {
					dialDefineDns = "0";
					dialDnsCheckImg.setImageResource(R.drawable.l_file_check_off);
				}
				setSaveBackground();
			}
		});
	}
	
	/**
	 * 动态IP
	 */
	public void initDynamicContent() {
		// Mirrors the dial page's DNS section: two DNS fields with clear buttons, a save button
		// and a custom-DNS toggle driving dynamicDefineDns.
		dynamicContent = LayoutInflater.from(this).inflate(R.layout.internet_set_dynamic, null);
		dynamicDnsEdit = (EditText) dynamicContent.findViewById(R.id.dynamic_dns_edit);
		dynamicDnsdeleteBtn = (ImageButton) dynamicContent.findViewById(R.id.dynamic_dns_delete);
		dynamicDnsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dynamicDnsEditLength = s.length();
				setSaveBackground();
				editTxtchange(dynamicDnsEditLength, dynamicDnsEdit, dynamicDnsdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dynamicDnsEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dynamicDnsdeleteBtn.setOnClickListener(new OnDeleteBtnClick());

		dynamicDnsbEdit = (EditText) dynamicContent.findViewById(R.id.dynamic_dnsb_edit);
		dynamicDnsbdeleteBtn = (ImageButton) dynamicContent.findViewById(R.id.dynamic_dnsb_delete);
		dynamicDnsbEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dynamicDnsbEditLength = s.length();
				setSaveBackground();
				editTxtchange(dynamicDnsbEditLength, dynamicDnsbEdit, dynamicDnsbdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dynamicDnsbEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dynamicDnsbdeleteBtn.setOnClickListener(new OnDeleteBtnClick());

		dynamicSaveBtn = (Button) dynamicContent.findViewById(R.id.dynamic_save_btn);
		dynamicSaveBtn.setOnClickListener(new saveOnClick());
		
		dynamicDnsLayout = (LinearLayout) dynamicContent.findViewById(R.id.dynamic_define_dns_layout);
		dynamicDnsCheckImg = (ImageView) dynamicContent.findViewById(R.id.dynamic_define_dns_cheak_img);
		dynamicDnsCheckLayout = (RelativeLayout) dynamicContent.findViewById(R.id.dynamic_define_dns_cheak_layout);
		// Same toggle behaviour as the dial page's DNS switch, but applied to dynamicDefineDns and
		// the dynamic page's layout.
		dynamicDnsCheckLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ExpandAnimation expandAni = new ExpandAnimation(dynamicDnsLayout, 130);
				dynamicDnsLayout.startAnimation(expandAni);
				if ("0".equals(dynamicDefineDns)) {
					dynamicDefineDns = "1";
					dynamicDnsCheckImg.setImageResource(R.drawable.l_file_check_on);
				} else {
					dynamicDefineDns = "0";
					dynamicDnsCheckImg.setImageResource(R.drawable.l_file_check_off);
				}
				setSaveBackground();
			}
		});
	}
	
	/**
	 * 静态IP
	 */
	public void initStaticContent() {
		// The static page has no toggle; all five fields feed the save check, and focus on mask or
		// gateway can autofill them from the IP.
		staticContent = LayoutInflater.from(this).inflate(R.layout.internet_set_static, null);
		ipAddressEdit = (EditText) staticContent.findViewById(R.id.ip_address_edit);
		subnetMaskEdit = (EditText) staticContent.findViewById(R.id.subnet_mask_edit);
		defaultGatewayEdit = (EditText) staticContent.findViewById(R.id.default_gateway_edit);
		dnsEdit = (EditText) staticContent.findViewById(R.id.dns_edit);
		dnsbEdit = (EditText) staticContent.findViewById(R.id.dnsb_edit);
		
		ipAddressEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		subnetMaskEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		defaultGatewayEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dnsEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		dnsbEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
		
		ipAddressEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ipAddressEditLength = s.length();
				setSaveBackground();
				editTxtchange(ipAddressEditLength, ipAddressEdit, ipAddressdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		subnetMaskEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				subnetMaskEditLength = s.length();
				setSaveBackground();
				editTxtchange(subnetMaskEditLength, subnetMaskEdit, subnetMaskdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		defaultGatewayEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				defaultGatewayEditLength = s.length();
				setSaveBackground();
				editTxtchange(defaultGatewayEditLength, defaultGatewayEdit, defaultGatewaydeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dnsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dnsEditLength = s.length();
				setSaveBackground();
				editTxtchange(dnsEditLength, dnsEdit, dnsdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dnsbEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dnsbEditLength = s.length();
				setSaveBackground();
				editTxtchange(dnsbEditLength, dnsbEdit, dnsbdeleteBtn);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Clear buttons are looked up after the watchers are attached; the watchers read these
		// fields only when text changes, which happens after this method completes.
		ipAddressdeleteBtn = (ImageButton) staticContent.findViewById(R.id.ip_address_delete);
		subnetMaskdeleteBtn = (ImageButton) staticContent.findViewById(R.id.subnet_mask_delete);
		defaultGatewaydeleteBtn = (ImageButton) staticContent.findViewById(R.id.default_gateway_delete);
		dnsdeleteBtn = (ImageButton) staticContent.findViewById(R.id.dns_delete);
		dnsbdeleteBtn = (ImageButton) staticContent.findViewById(R.id.dnsb_delete);
		
		ipAddressdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		subnetMaskdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		defaultGatewaydeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		dnsdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		dnsbdeleteBtn.setOnClickListener(new OnDeleteBtnClick());
		
		staticSaveBtn = (Button) staticContent.findViewById(R.id.static_save_btn);
		staticSaveBtn.setOnClickListener(new saveOnClick());
	}
	
	/**
	 * 编辑框文本改变
	 * @param editLength
	 * @param editText
	 * @param deleteBtn
	 */
	public void editTxtchange(int editLength, EditText editText, ImageButton deleteBtn) {
		// A clear button appears only for a focused field with text and hides once the field is
		// empty; gaining or losing focus is handled separately by the focus methods.
		if (editLength == 0) {
			deleteBtn.setVisibility(View.GONE);
		} else {
			if (editText.hasFocus()) {
				deleteBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 拨号上网输入框获得焦点
	 * @param editLength
	 * @param deleteBtn
	 */
	public void OnDialFoucsChange(int editLength ,ImageButton deleteBtn) {
		// Hides every clear button on the dial page, then shows just the one for the field passed
		// in if it has text; it is called on both gaining and losing focus.
		internetDeleteBtn.setVisibility(View.GONE);
		pwdDeleteBtn.setVisibility(View.GONE);
		dialDnsdeleteBtn.setVisibility(View.GONE);
		dialDnsbdeleteBtn.setVisibility(View.GONE);
		if (editLength != 0) {
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 动态上网输入框获得焦点
	 * @param editLength
	 * @param deleteBtn
	 */
	public void OnDynamicFoucsChange(int editLength, ImageButton deleteBtn) {
		// Same pattern as the dial version, limited to the two dynamic DNS fields.
		dynamicDnsdeleteBtn.setVisibility(View.GONE);
		dynamicDnsbdeleteBtn.setVisibility(View.GONE);
		if (editLength != 0) {
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 静态IP编辑框获得焦点
	 * @param editLength
	 * @param deleteBtn
	 */
	public void OnStaticFoucsChange(int editLength, ImageButton deleteBtn) {
		// Same pattern as the dial version, over the five static fields.
		ipAddressdeleteBtn.setVisibility(View.GONE);
		subnetMaskdeleteBtn.setVisibility(View.GONE);
		defaultGatewaydeleteBtn.setVisibility(View.GONE);
		dnsdeleteBtn.setVisibility(View.GONE);
		dnsbdeleteBtn.setVisibility(View.GONE);
		if (editLength != 0) {
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置导航按钮字体颜色
	 * @param one
	 * @param two
	 * @param three
	 */
	public void setBoxTxtColor(RadioButton one, RadioButton two, RadioButton three) {
		// The first argument is the selected tab and gets the highlight colour; the other two get
		// the unselected colour.
		one.setTextColor(getResources().getColor(R.color.main_blue_color));
		two.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
		three.setTextColor(getResources().getColor(R.color.internet_txt_no_selected));
	}
	
	/**
	 * 切换显示模块
	 * @param one
	 * @param two
	 * @param three
	 */
	public void changeMainContent(LinearLayout one, LinearLayout two, LinearLayout three) {
		// The first layout is shown and the other two are removed from layout with GONE.
		one.setVisibility(View.VISIBLE);
		two.setVisibility(View.GONE);
		three.setVisibility(View.GONE);
	}
	
	/**
	 * Toast显示
	 * @param toastId
	 */
	public void showToast(int toastId) {
		Toast toast = Toast.makeText(this, toastId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 判断wan IP和lan IP 是否在同一网段
	 * @param wanIP
	 * @param subnetMask
	 * @return 在同一网段返回true
	 */
	public boolean isSameNetworkSegment(String wanIP, String subnetMask) {
		if (mLan_gateway == null || mLan_gateway.equals("")) {
			return false;
		} else {
			String [] wanIPArray = wanIP.split("\\.");
			String [] lanIPArray = mLan_gateway.split("\\.");
			String [] subnetMaskArray = subnetMask.split("\\.");
			String wanResult = "";
			String lanResult = "";
			for (int i = 0; i < wanIPArray.length; i++) {
				wanResult += (Integer.valueOf(wanIPArray[i]) & Integer.valueOf(subnetMaskArray[i])) + ".";
				lanResult += (Integer.valueOf(lanIPArray[i]) & Integer.valueOf(subnetMaskArray[i])) + ".";
				
			}
			return wanResult.equals(lanResult);
		}
	}
	
	/**
	 * 默认设置子网掩码
	 * @param subnetMaskEdit
	 */
	public void setSubnetMask(EditText subnetMaskEdit, String ipAddress) {
		// Acts only when the mask field is empty, so a mask the user typed is never overwritten.
		if (subnetMaskEdit.getText().toString().equals("")) {
			if (ipAddress.equals("")) {
				subnetMaskEdit.clearFocus();
				DataCache.getInstance().hideInputMethodManager(this);
				showToast(R.string.tips_please_input_IP);
				return;
			}
			// An invalid IP moves focus away and hides the keyboard, so the user is sent back to
			// fix the IP before the mask is filled.
			if (!checkIP(ipAddress)) {
				subnetMaskEdit.clearFocus();
				DataCache.getInstance().hideInputMethodManager(this);
				showToast(R.string.tips_ip_address_invalid);
			} else {
				int ip_0 = Integer.valueOf(ipAddress.split("\\.")[0]);
				if (ip_0 >= 0 && ip_0 < 128) {
					subnetMaskEdit.setText("255.0.0.0");
				} else if (ip_0 >= 128 && ip_0 < 192) {
					subnetMaskEdit.setText("255.255.0.0");
				} else if (ip_0 >= 192 && ip_0 < 224) {
					subnetMaskEdit.setText("255.255.255.0");
				}
			}
		}
	}
	
	/**
	 * 默认设置设置默认网关
	 * @param defaultEdit
	 */
	public void setDefaultGateway(EditText defaultEdit, String ipAddress, String subnetMask) {
		// Acts only on an empty gateway field, and requires both the IP and the mask to be present
		// and valid first; each failure clears focus, hides the keyboard and shows its own tip.
		if (defaultEdit.getText().toString().equals("")) {
			if (ipAddress.equals("")) {
				defaultEdit.clearFocus();
				DataCache.getInstance().hideInputMethodManager(this);
				showToast(R.string.tips_please_input_IP);
				return;
			}
			if (subnetMask.equals("")) {
				defaultEdit.clearFocus();
				DataCache.getInstance().hideInputMethodManager(this);
				showToast(R.string.tips_please_input_subnetMask);
				return;
			}
			if (!checkIP(ipAddress)) {
				defaultEdit.clearFocus();
				DataCache.getInstance().hideInputMethodManager(this);
				showToast(R.string.tips_ip_address_invalid);
			} else if (!checkIP(subnetMask) || !checkSubnetMask(subnetMask)) {
				defaultEdit.clearFocus();
				DataCache.getInstance().hideInputMethodManager(this);
				showToast(R.string.tips_subnetMask_invalid);
			} else {
				String [] subnetMaskStrArray = ipAddress.split("\\.");
				int ip_0 = Integer.valueOf(subnetMaskStrArray[0]);
				if (ip_0 >= 0 && ip_0 < 128) {
					defaultEdit.setText(subnetMaskStrArray[0] + '.' + '1' + '.' + '1' + '.' + '1');
				} else if (ip_0 >= 128 && ip_0 < 192) {
					defaultEdit.setText(subnetMaskStrArray[0] + '.' + subnetMaskStrArray[1] + '.' + '1' + '.' + '1');
				} else if (ip_0 >= 192 && ip_0 < 224) {
					defaultEdit.setText(subnetMaskStrArray[0] + '.' + subnetMaskStrArray[1] + '.' + subnetMaskStrArray[2] + '.' +  '1');
				}
			}
		}
	}
	
	/**
	 * IP地址检查
	 * @param IP
	 * @return
	 */
	public boolean checkIP(String IP) {
		boolean flag = true;
		// An empty string skips every check and returns true, so callers that need a value must
		// test for emptiness themselves; the static save relies on this to let an empty DNS
		// through.
		if (!IP.equals("")) {
			String[] ip = IP.split("\\.");
			if (ip.length == 4) {
				try {
					int a = Integer.parseInt(ip[0]);
					int b = Integer.parseInt(ip[1]);
					int c = Integer.parseInt(ip[2]);
					int d = Integer.parseInt(ip[3]);
					if (a < 0 || a > 255 || !(b >= 0 & b <= 255) || c < 0 || c > 255 || d < 0 || d > 255) {
						flag = false;
					}
				} catch (NumberFormatException e) {
					flag = false;
				}
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 子网掩码检查
	 * @param subnetMask
	 * @return
	 */
	public boolean checkSubnetMask(String subnetMask) {
		String[] ips = subnetMask.split("\\.");
		String binaryVal = "";
		String regx = "^[1]*[0]*$";
		for (int i = 0; i < ips.length; i++) {
			String binaryStr = Integer.toBinaryString(Integer.parseInt(ips[i]));
			// 如果不足8位,自动补够8位长度
			Integer times = 8 - binaryStr.length();
			for (int j = 0; j < times; j++) {
				binaryStr = "0" + binaryStr;
			}
			binaryVal += binaryStr;
		}
		return binaryVal.matches(regx);
	}
	
	/**
	 * 内部类
	 *
	 */
	private class saveOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Guards with the shared flag set by setSaveBackground, since the button itself is
			// never disabled.
			if (!canSave) {
				return;
			}
			boolean isSuccess = false;
			if (dialBox.isChecked()) {
				String internetName = internetEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();
				String dns = dialDnsEdit.getText().toString();
				String dnsb = dialDnsbEdit.getText().toString();
				// Treats a dial request as a duplicate when the router already reports network
				// type "0" with the same account, password and DNS flag. With custom DNS off that
				// is enough to refuse; with it on, both DNS values must also match.
				if ("0".equals(getNetworkInfo.getNetwork_type())
						&& internetName.equals(getNetworkInfo.getAccount())
						&& pwd.equals(getNetworkInfo.getPassword())
						&& dialDefineDns
								.equals(getNetworkInfo.getIs_defined_dns())) {
					boolean repeatDial = false;
					if ("0".equals(dialDefineDns)) {
						repeatDial = true;
					} else {
						if ("1".equals(dialDefineDns)
								&& dns.equals(getNetworkInfo.getDefined_dns())
								&& dnsb.equals(getNetworkInfo
										.getDefined_dns_b())) {
							repeatDial = true;
						}
					}

					if (repeatDial) {
						Toast toast = Toast.makeText(InternetSet.this,
								R.string.tips_broad_band_repeat,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				// With custom DNS on, both DNS values go through checkIP, so an empty secondary
				// DNS passes because checkIP accepts the empty string. With it off, nulls are sent
				// in place of whatever the fields hold.
				if ("1".equals(dialDefineDns)) {
					if (!checkIP(dns)) {
						showToast(R.string.tips_dns_invalid);
						return;
					}
					if (!checkIP(dnsb)) {
						showToast(R.string.tips_dns_invalid);
						return;
					}
				} else {
					dns = null;
					dnsb = null;
				}
				isSuccess = mRouterManager.setDial(mHandler,dialDefineDns,internetName, pwd, dns, dnsb);
			} else  if (dynamicBox.isChecked()) {
				String dns = dynamicDnsEdit.getText().toString();
				String dnsb = dynamicDnsbEdit.getText().toString();
				// A dynamic request counts as a duplicate only when the router reports type "1"
				// and the same DHCP DNS flag; the DHCP DNS values are compared only when custom
				// DNS is on.
				if ("1".equals(getNetworkInfo.getNetwork_type())
						&& dynamicDefineDns.equals(getNetworkInfo.getIs_defined_dns_dhcp())) {
					
					boolean repeatDynamic = false;
					if (dynamicDefineDns.equals("0")) {
						repeatDynamic = true;
					} else if (dynamicDefineDns.equals("1") 
							&& dns.equals(getNetworkInfo.getDefined_dns_dhcp()) 
							&& dnsb.equals(getNetworkInfo.getDefined_dns_b_dhcp())) {
						repeatDynamic = true;
					}
					if (repeatDynamic) {
						Toast toast = Toast.makeText(InternetSet.this, R.string.tips_webacces_method_repeat, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				
				if (dynamicDefineDns.equals("1")) {
					if (!checkIP(dns)) {
						showToast(R.string.tips_dns_invalid);
						return;
					}
					if (!checkIP(dnsb)) {
						showToast(R.string.tips_dns_invalid);
						return;
					}
				} else {
					dns = null;
					dnsb = null;
					
				}
				isSuccess = mRouterManager.setDynamicIP(mHandler, dynamicDefineDns, dns, dnsb);
			}else if (staticBox.isChecked()) {
				String ipAddress = ipAddressEdit.getText().toString();
				String subnetMask = subnetMaskEdit.getText().toString();
				String defaultGateway = defaultGatewayEdit.getText().toString();
				String dns = dnsEdit.getText().toString();
				String dnsb = dnsbEdit.getText().toString();
				// Checks run in the order IP, mask (format, then contiguous bits), gateway, DNS,
				// secondary DNS, then the same-segment check against the LAN gateway. The first
				// failure shows its tip and stops the save.
				if (!checkIP(ipAddress)) {
					showToast(R.string.tips_ip_address_invalid);
					return;
				}
				if (!checkIP(subnetMask) || !checkSubnetMask(subnetMask)) {
					showToast(R.string.tips_subnetMask_invalid);
					return;
				}
				if (!checkIP(defaultGateway)) {
					showToast(R.string.tips_default_gateway_invalid);
					return;
				}
				if (!checkIP(dns)) {
					showToast(R.string.tips_dns_invalid);
					return;
				}
				if (!checkIP(dnsb)) {
					showToast(R.string.tips_dns_invalid);
					return;
				}
				if (isSameNetworkSegment(ipAddress, subnetMask)) {
					showToast(R.string.tips_wanIP_equal_lanIP);
					return;
				}
				
				// A static request is a duplicate only if the router reports type "2" and all five
				// values match exactly.
				if ((ipAddress.equals(getNetworkInfo.getIp_address()))
						&& (subnetMask.equals(getNetworkInfo.getSubnet_mask()))
						&& (defaultGateway.equals(getNetworkInfo.getDefault_gateway()))
						&& (dns.equals(getNetworkInfo.getDns()))
						&& (dnsb.equals(getNetworkInfo.getDns_b()))
						&& ("2".equals(getNetworkInfo.getNetwork_type()))) {
					showToast(R.string.tips_static_ip_repeat);
					return;
				}
				// Empty DNS fields, which checkIP accepted, are sent as null rather than as empty
				// strings.
				if (dns.equals("")) {
					dns = null;
				}
				if (dnsb.equals("")) {
					dnsb = null;
				}
				isSuccess = mRouterManager.setStaticIP(mHandler, defaultGateway, dns, dnsb, ipAddress, subnetMask);
			}
			// The Wi-Fi band is recorded before the outcome is known so the delayed reconnect in
			// mHandler can use it.
			wifiType = DataCache.getInstance().getWifiType(); 
			DataCache.getInstance().hideInputMethodManager(InternetSet.this);
			// isReboot is set as soon as the request is dispatched, so Back is ignored until
			// handleInternetResponse or wifiConnectSuccess clears it.
			if (isSuccess) {
				isReboot = true;
				mLoading.setLoadTxt(R.string.loading_txt_save);
				mLoading.start();
			} else {
				Toast.makeText(InternetSet.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 内部类
	 *
	 */
	private class OnDeleteBtnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Each clear button is matched to its field by view id; clearing through setText fires
			// that field's watcher, which zeroes its counter, hides the button and rechecks the
			// save state.
			switch (v.getId()) {
			case R.id.pwd_delete:
				pwdEdit.setText("");
				break;
			case R.id.internet_name_delete:
				internetEdit.setText("");
				break;
			case R.id.dial_dns_delete:
				dialDnsEdit.setText("");
				break;
			case R.id.dial_dnsb_delete:
				dialDnsbEdit.setText("");
				break;
			case R.id.dynamic_dns_delete:
				dynamicDnsEdit.setText("");
				break;
			case R.id.dynamic_dnsb_delete:
				dynamicDnsbEdit.setText("");
				break;
			case R.id.ip_address_delete:
				ipAddressEdit.setText("");
				break;
			case R.id.subnet_mask_delete:
				subnetMaskEdit.setText("");
				break;
			case R.id.default_gateway_delete:
				defaultGatewayEdit.setText("");
				break;
			case R.id.dns_delete:
				dnsEdit.setText("");
				break;
			case R.id.dnsb_delete:
				dnsbEdit.setText("");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 内部类
	 *
	 */
	private class OnFocusChangeImpl  implements OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs on both focus gain and loss. Only the mask and gateway fields act solely on
			// gain, where their autofill runs after the clear-button update.
			switch (v.getId()) {
			case R.id.internet_name_edit:
				OnDialFoucsChange(internetEditLength, internetDeleteBtn);
				break;
			case R.id.password_edit:
				OnDialFoucsChange(pwdEditLength, pwdDeleteBtn);
				break;
			case R.id.dial_dns_edit:
				OnDialFoucsChange(dialDnsEditLength, dialDnsdeleteBtn);
				break;
			case R.id.dial_dnsb_edit:
				OnDialFoucsChange(dialDnsbEditLength, dialDnsbdeleteBtn);
				break;
			case R.id.dynamic_dns_edit:
				OnDynamicFoucsChange(dynamicDnsEditLength, dynamicDnsdeleteBtn);
				break;
			case R.id.dynamic_dnsb_edit:
				OnDynamicFoucsChange(dynamicDnsbEditLength, dynamicDnsbdeleteBtn);
				break;
			case R.id.ip_address_edit:
				OnStaticFoucsChange(ipAddressEditLength, ipAddressdeleteBtn);
				break;
			case R.id.subnet_mask_edit:
				OnStaticFoucsChange(subnetMaskEditLength, subnetMaskdeleteBtn);
				if (hasFocus) {
					setSubnetMask(subnetMaskEdit, ipAddressEdit.getText().toString());
				}
				break;
			case R.id.default_gateway_edit:
				OnStaticFoucsChange(defaultGatewayEditLength, defaultGatewaydeleteBtn);
				if (hasFocus) {
					setDefaultGateway(defaultGatewayEdit, ipAddressEdit.getText().toString(), subnetMaskEdit.getText().toString());
				}
				break;
			case R.id.dns_edit:
				OnStaticFoucsChange(dnsEditLength, dnsdeleteBtn);
				break;
			case R.id.dnsb_edit:
				OnStaticFoucsChange(dnsbEditLength, dnsbdeleteBtn);
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * 内部类
	 *
	 */
	private class OnCheckedChangeImpl implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the newly checked button acts; the setChecked(false) calls on the others
			// re-enter this listener with isChecked false and do nothing.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.dial_box:
					dynamicBox.setChecked(false);
					staticBox.setChecked(false);
					viewPager.setCurrentItem(dialPage);
					setBoxTxtColor(dialBox, dynamicBox, staticBox);
					break;
				case R.id.dynamic_box:
					dialBox.setChecked(false);
					staticBox.setChecked(false);
					viewPager.setCurrentItem(dynamicPage);
					setBoxTxtColor(dynamicBox, dialBox, staticBox);
					break;
				case R.id.static_box:
					dynamicBox.setChecked(false);
					dialBox.setChecked(false);
					viewPager.setCurrentItem(staticPage);
					setBoxTxtColor(staticBox, dialBox, dynamicBox);
					break;
				default:
					break;
				}
				setSaveBackground();
			}
		}
	}
	
	/**
	 * 上网方式设置结果
	 */
	private void  handleInternetResponse(Message msg) {
		// A null reply ends loading, clears isReboot so Back works again, and shows the network
		// error.
		if (msg.obj == null) {
			mLoading.end();
			isReboot = false;
			Toast.makeText(this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		InternetSetResponse objResponse = (InternetSetResponse)msg.obj;
		// On status 200, a local connection with a restart flag other than "0" keeps isReboot set
		// and posts WIFI_SET_SUCCESS_DELAYED after 2 seconds to reconnect to the router's Wi-Fi. A
		// remote connection or a "0" restart flag shows success, clears isReboot and closes the
		// screen 2 seconds later through WIFI_SET_DELAY.
		if (objResponse.getStatusCode() == 200) {
			if (!DataCache.getInstance().isRemote() 
					&& !"0".equals(objResponse.getIs_restart_network())) {
				mLoading.setLoadTxt(R.string.loading_txt_save_success);
				mHandler.sendEmptyMessageDelayed(WIFI_SET_SUCCESS_DELAYED, 2000);
			} else {
				mLoading.startSet(R.string.loading_txt_save_success);
				isReboot = false;
				mHandler.sendEmptyMessageDelayed(WIFI_SET_DELAY, 2000);
			}
		} else {
			mLoading.end();
			isReboot = false;
			Constants.showErrowCode(this, objResponse.getError_code());
		}
	}
	
	/**
	 * 获取当前网络信息
	 */
	private void handleGetNetworkInfoRes(Message msg) {
		// Handled only while the loading view is up; if the user dismissed it with Back, onKeyDown
		// already ended it and a late reply is dropped.
		if (mLoading.isShow()) {
			mLoading.end();
			if (msg.obj == null) {
				// On any failure both DNS sections are run through ExpandAnimation, since
				// initEdit, which would otherwise set them, is skipped.
				ExpandAnimation expandAni = new ExpandAnimation(dynamicDnsLayout, 130);
				dynamicDnsLayout.startAnimation(expandAni);
				ExpandAnimation expandAni1 = new ExpandAnimation(dialDnsLayout, 130);
				dialDnsLayout.startAnimation(expandAni1);
				
				Toast.makeText(InternetSet.this, R.string.error_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			GetNetworkInfoResponse objResponse = (GetNetworkInfoResponse)msg.obj;
			if (objResponse.getStatusCode() == 200) {
				if (objResponse != null) {
					getNetworkInfo = objResponse;
					// Routers that report no DHCP-specific DNS settings get the dial DNS settings
					// copied over, so the dynamic page and its duplicate check use those values.
					if (objResponse.getIs_defined_dns_dhcp() == null) {
						objResponse.setIs_defined_dns_dhcp(objResponse.getIs_defined_dns());
						objResponse.setDefined_dns_dhcp(objResponse.getDefined_dns());
						objResponse.setDefined_dns_b_dhcp(objResponse.getDefined_dns_b());
					}
					initEdit(objResponse);
				}
			} else {
				ExpandAnimation expandAni = new ExpandAnimation(dynamicDnsLayout, 130);
				dynamicDnsLayout.startAnimation(expandAni);
				ExpandAnimation expandAni1 = new ExpandAnimation(dialDnsLayout, 130);
				dialDnsLayout.startAnimation(expandAni1);
				
				Constants.showErrowCode(this, objResponse.getError_code());
			}
		}
	}
	
	/**
	 * 设置默认值
	 * @param networkInfo
	 */
	private void initEdit(GetNetworkInfoResponse networkInfo) {
		// Replaces the default LAN gateway used by isSameNetworkSegment only when the router
		// supplies one.
		if (networkInfo.getLan_gateway() != null) {
			mLan_gateway = networkInfo.getLan_gateway();
		}
		// Null or "0" selects the dial tab, or dynamic if the dial button is not visible; "1" or
		// "3" selects dynamic; any other value selects static. Checking the box runs
		// OnCheckedChangeImpl, which moves the pager as well.
		if (networkInfo.getNetwork_type() != null && !networkInfo.getNetwork_type().equals("0")) {
			if (networkInfo.getNetwork_type().equals("1") || networkInfo.getNetwork_type().equals("3")) {
				dynamicBox.setChecked(true);
			} else {
				staticBox.setChecked(true);
			}
		} else {
			if (dialBox.getVisibility() == View.VISIBLE) {
				dialBox.setChecked(true);
			} else {
				dynamicBox.setChecked(true);
			}
		}
		// Each setText fires that field's watcher, so the length counters, clear buttons and save
		// state follow the fetched values; null values leave the field as it is.
		if (networkInfo.getAccount() != null) {
			internetEdit.setText(networkInfo.getAccount());
		}
		if (networkInfo.getPassword() != null) {
			pwdEdit.setText(networkInfo.getPassword());
		}
		
		if (networkInfo.getDefined_dns_dhcp() != null) {
			dynamicDnsEdit.setText(networkInfo.getDefined_dns_dhcp());
		}
		if (networkInfo.getDefined_dns() != null) {
			dialDnsEdit.setText(networkInfo.getDefined_dns());
		}
		if (networkInfo.getDefined_dns_b_dhcp() != null) {
			dynamicDnsbEdit.setText(networkInfo.getDefined_dns_b_dhcp());
		}
		if (networkInfo.getDefined_dns_b() != null) {
			dialDnsbEdit.setText(networkInfo.getDefined_dns_b());
		}
		
		if (networkInfo.getIp_address() != null) {
			ipAddressEdit.setText(networkInfo.getIp_address());
		}
		
		if (networkInfo.getSubnet_mask() != null) {
			subnetMaskEdit.setText(networkInfo.getSubnet_mask());
		}
		if (networkInfo.getDefault_gateway() != null) {
			defaultGatewayEdit.setText(networkInfo.getDefault_gateway());
		}
		if (networkInfo.getDns() != null) {
			dnsEdit.setText(networkInfo.getDns());
		}
		if (networkInfo.getDns_b() != null) {
			dnsbEdit.setText(networkInfo.getDns_b());
		}
		
		// Sets the dial DNS flag and icon from the router's value and shows the DNS section
		// through ExpandAnimation when it is "1", or hides it with GONE otherwise. These
		// assignments run after the fields are filled, without a further setSaveBackground call.
		if (networkInfo.getIs_defined_dns() != null && "1".equals(networkInfo.getIs_defined_dns())) {
			dialDefineDns = "1";
			dialDnsCheckImg.setImageResource(R.drawable.l_file_check_on);
			ExpandAnimation expandAni = new ExpandAnimation(dialDnsLayout, 130);
			dialDnsLayout.startAnimation(expandAni);
		} else {
			dialDnsLayout.setVisibility(View.GONE);
			dialDefineDns = "0";
			dialDnsCheckImg.setImageResource(R.drawable.l_file_check_off);
		}
		
		
		if (networkInfo.getIs_defined_dns_dhcp() != null && "1".equals(networkInfo.getIs_defined_dns_dhcp())) {
			ExpandAnimation expandAni = new ExpandAnimation(dynamicDnsLayout, 130);
			dynamicDnsLayout.startAnimation(expandAni);
			dynamicDefineDns = "1";
			dynamicDnsCheckImg.setImageResource(R.drawable.l_file_check_on);
		} else {
			dynamicDnsLayout.setVisibility(View.GONE);
			dynamicDefineDns = "0";
			dynamicDnsCheckImg.setImageResource(R.drawable.l_file_check_off);
		}
	}
	
	/**
	 * wifi连接
	 */
	public void wifiConnectSuccess(Message msg) {
		mLoading.startSet(R.string.loading_txt_save_success);
		isReboot = false;
		// msg.obj is expected to carry a Boolean connection result; either way the screen closes
		// after the toast.
		boolean isSuccess = (Boolean) msg.obj;
		if (isSuccess) {
			Toast.makeText(this, R.string.tips_wifi_connect_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.tips_wifi_connect_fail,
					Toast.LENGTH_SHORT).show();
		}
		DataCache.getInstance().finishActivity(InternetSet.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does nothing while a save is in progress. While only loading is showing, the
			// first Back dismisses the loading view; otherwise the screen is finished and the
			// event passes on to the superclass.
			if (isReboot) {
				return false;
			}
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			DataCache.getInstance().finishActivity(InternetSet.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing mHandler makes the cases in handleMessage that test it skip their work for
		// replies arriving after destruction.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 网络接口结果
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message codes 37, 39, 43 and 45 are router replies, as labelled; the three labelled
			// as setting results share handleInternetResponse. The two constants are the internal
			// follow-ups posted by handleInternetResponse.
			switch (msg.what) {
			case 37: // 获取网络信息
				if (mHandler != null) {
					handleGetNetworkInfoRes(msg);
				}
				break;
			case 39: // 上网方式设置结果
				if (mHandler != null) {
					handleInternetResponse(msg);
				}
				break;
			case 43: // 上网方式设置结果
				if (mHandler != null) {
					handleInternetResponse(msg);
				}
				break;
			case 45: // 上网方式设置结果
				if (mHandler != null) {
					handleInternetResponse(msg);
				}
				break;
			case WIFI_SET_SUCCESS_DELAYED:
				if (mHandler != null) {
					// Reconnects with the name and password of the band recorded in wifiType,
					// using WPA; WifiConnect is given this handler, and the connection result is
					// handled as case 350.
					mLoading.setLoadTxt(R.string.loading_txt_restarting);
					WifiConnect wifiConnect = new WifiConnect(InternetSet.this,
							mHandler);
					if (wifiType.equals("_5G")) {
						wifiConnect.Connect(DataCache.getInstance()
								.getCurrentWiFi().getName5g(), DataCache
								.getInstance().getCurrentWiFi()
								.getPassword5g(),
								WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					} else {
						wifiConnect.Connect(DataCache.getInstance()
								.getCurrentWiFi().getName24g(), DataCache
								.getInstance().getCurrentWiFi()
								.getPassword24g(),
								WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					}
				}
				break;
			case 350: // wifi连接结果
				wifiConnectSuccess(msg);
				break;
			case WIFI_SET_DELAY:
				DataCache.getInstance().finishActivity(InternetSet.this);
				break;
			default:
				break;
			}
		}
	};
}

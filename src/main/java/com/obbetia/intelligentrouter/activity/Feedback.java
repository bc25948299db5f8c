/*
 * Runs a feedback screen with two pages in a ViewPager: a form with one expandable item per
 * problem category, and a paged list of past feedback with replies. The two radio buttons and the
 * pager are kept in step, and checking the history button reloads the list from its first page.
 * Submissions and history queries go through UserManager with mHandler, and their results come
 * back as messages 201 and 203 that are handled on the main thread. Draft text for each category
 * is held in EditTextMap, restored from Database when the items are built and saved back in
 * finishThis.
 */
package com.obbetia.intelligentrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.ExpandAnimation;
import com.obbetia.intelligentrouter.common.MyToast;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.entity.QueryFeedback;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackResponse;
import com.obbetia.intelligentrouter.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HandlerLeak and UseSparseArrays turn off the lint warnings for the anonymous Handler below and
 * for the HashMap keyed by Integer.
 */
@SuppressLint( { "HandlerLeak", "UseSparseArrays" })
public class Feedback extends Activity implements AbsListView.OnScrollListener {
    
    private TextView title;

    private MyToast myToast;

    private ImageButton returnBtn;

    private Loading mLoading;
    private UserManager mUserManager;

    // Index in problemLayout of the category item last opened; it starts at 0, so the first header
    // click treats item 0 as the one to close.
    private int preOpenLayoutPosition = 0;

    // Badge showing the reply count passed in through the "haveReply" extra; it is hidden as soon
    // as any page is selected.
    private TextView haveReplyTxt;

    private RadioButton problemBox;

    private RadioButton historyBox;

    // Category labels; their count sets how many items AddProblemList builds, and the same index
    // is used in problemFeedbackImg, so the resource array can hold at most seven entries.
    private String[] problemFeedback;

    private LinearLayout problemLayout;

    private ScrollView problemScrollView;

    private View problemView;

    private ListView historyList;

    private View mHistoryLoadMoreView;

    private HistoryListAdapter historyAdapter;

    private ProgressBar loadMorePogreBar;

    private TextView loadMoreTxt;

    private String haveReply;

    private ViewPageAdapter pagerAdapter;

    // Pager pages in radio order: index 0 is the problem form, index 1 the history list.
    private List<View> listViews = new ArrayList<View>();

    private ViewPager viewPager;

    // Icons matched by index to the entries of problemFeedback.
    private int[] problemFeedbackImg = { R.drawable.feedback_internet,
            R.drawable.feedback_user, R.drawable.feedback_file,
            R.drawable.feedback_app, R.drawable.feedback_terminal,
            R.drawable.feedback_product_proposal, R.drawable.feedback_other };

    // Draft text per category index, rewritten on every edit and handed to Database in finishThis.
    private Map<Integer, String> EditTextMap;

    // One past the last visible list position, footer included, as set by onScroll; loadMore also
    // sends it as the start of the next page.
    private int lastItem;

    // True while a history request is pending: set from the return value of getFeedback and
    // cleared when the 203 response arrives, so loadMore cannot stack requests.
    private boolean isLoadingMore = false;

    // Total reported by the server; onScrollStateChanged compares it with the adapter count to
    // tell when the list is complete.
    private long historyTotalCount;

    // Page size asked for in every history query.
    private final static int getMsgCount = 10;

    private final static int PROBLEM_SCROLLVIEW_REFRESH = 1000;

    // Built in a field initializer of an Activity, so it runs on the main thread and widgets can
    // be touched directly from handleMessage.
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mHandler to null, so a network reply or delayed scroll message
            // arriving after that is dropped.
            if (mHandler == null)
                return;

            switch (msg.what) {

                // submit feedback response
                case 201:
                    // msg.obj is a NoBodyResponse, or null when the request failed on the network.
                    handleSubmitFeedbackResponse(msg);
                    break;
                // query feedback response
                case 203:
                    handleQueryFeedbackResponse(msg);
                    break;
                case PROBLEM_SCROLLVIEW_REFRESH:
                    // The boxed int posted by the category header click, a vertical offset in the
                    // form's scroll view.
                    int scroll = (Integer) msg.obj;
                    problemScrollView.scrollTo(0, scroll);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.feedback);
        // Registers the activity with DataCache, which finishThis later asks to close it.
        DataCache.getInstance().addActivity(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.user_back);
        myToast = new MyToast(getWindow().getDecorView());
        // Must exist before initContent and AddProblemList run, since the text watchers write to
        // it.
        EditTextMap = new HashMap<Integer, String>();
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finishThis();
            }

        });

        // Null when the extra is missing; initContent treats null and empty alike.
        haveReply = getIntent().getStringExtra("haveReply");
        haveReplyTxt = (TextView) findViewById(R.id.have_reply_count);
        haveReplyTxt.setText(haveReply);
        problemFeedback = getResources().getStringArray(
                R.array.feedback_problem_list);
        mLoading = new Loading(this, R.id.loading);
        mUserManager = new UserManager();
        problemBox = (RadioButton) findViewById(R.id.problem_box);
        historyBox = (RadioButton) findViewById(R.id.history_box);
        // One listener class serves both buttons and tells them apart by view id.
        problemBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
        historyBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());

        // Must run before AddProblemList, which adds items into the problemLayout inflated here.
        initContent();
        AddProblemList();
    }

    // Builds both pager pages, the history list with its load-more footer, and the page change
    // listener, then chooses the start page from the reply count.
    public void initContent() {

        problemView = LayoutInflater.from(this).inflate(
                R.layout.feedback_problem, null);
        problemScrollView = (ScrollView) problemView
                .findViewById(R.id.problem_scrollview);
        problemLayout = (LinearLayout) problemView
                .findViewById(R.id.problem_layout);
        historyList = new ListView(this);
        historyList.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
        historyList.setDivider(null);
        historyAdapter = new HistoryListAdapter(this);
        mHistoryLoadMoreView = getLayoutInflater().inflate(
                R.layout.feedback_foot_load, null);
        loadMoreTxt = (TextView) mHistoryLoadMoreView
                .findViewById(R.id.load_more_txt);
        loadMorePogreBar = (ProgressBar) mHistoryLoadMoreView
                .findViewById(R.id.progressBarLoading);
        // The footer is added before setAdapter, which ListView requires on older Android
        // releases.
        historyList.addFooterView(mHistoryLoadMoreView);
        historyList.setAdapter(historyAdapter);
        // The activity itself gets scroll events, which drive paging through lastItem.
        historyList.setOnScrollListener(this);
        listViews.add(problemView);
        listViews.add(historyList);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPageAdapter(listViews);
        viewPager.setAdapter(pagerAdapter);
        // A swipe checks the matching radio button, which fires OnCheckedChangeImpl; selecting the
        // history page that way also clears and reloads the list.
        viewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        if (position == 0) {
                            problemBox.setChecked(true);
                        } else {
                            historyBox.setChecked(true);
                            // The form page holds the text fields, so the keyboard is hidden when
                            // leaving it.
                            DataCache.getInstance()
                                    .hideInputMethodManager(Feedback.this);
                        }
                        haveReplyTxt.setVisibility(View.GONE);
                    }
                });

        // Example: "3" checks historyBox and shows the badge, while "0", "" or a missing extra
        // hides it.
        if (haveReply == null || haveReply.equals("")
                || Integer.valueOf(haveReply).intValue() <= 0) {
            haveReplyTxt.setVisibility(View.GONE);
        } else {
            // Checking fires OnCheckedChangeImpl, which moves the pager to page 1 and sends the
            // first history query.
            historyBox.setChecked(true);
            haveReplyTxt.setVisibility(View.VISIBLE);
        }
    }

    // Shared exit path for the return button and the back key: closes the activity through
    // DataCache, then stores every category's draft.
    public void finishThis() {
        DataCache.getInstance().finishActivity(this);
        // 存储反馈描述信息到数据库里
        Database.getInstance().addFeedbackDesc(EditTextMap);
    }

    // Ends the loading overlay, then shows a network error toast on a null reply, a success
    // message on status 200, or the server's error code otherwise.
    private void handleSubmitFeedbackResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Toast.makeText(Feedback.this, R.string.error_network_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse objResponse = (NoBodyResponse) msg.obj;
            if (objResponse.getStatusCode() == 200) {
                // Clearing drops stale history; the list is filled again the next time the history
                // button is checked.
                historyAdapter.clear();
                mLoading.startSet(R.string.loading_txt_feedback_submit_success);
            } else {
                Constants
                        .showErrowCode(this, objResponse.getError_code());
            }
        }
    }

    // Builds one item per category into problemLayout, restores its draft, and wires its text
    // limit, submit button, expand header and log toggle.
    public void AddProblemList() {
        // Drafts are matched by index; with two stored drafts and seven categories, indexes 2 to 6
        // start as "".
        List<String> feedbackList = Database.getInstance().getFeedbackDesc();
        for (int i = 0; i < problemFeedback.length; i++) {
            if (feedbackList.size() > i) {
                EditTextMap.put(i, feedbackList.get(i));
            } else {
                EditTextMap.put(i, "");
            }
            // Copy of the loop index that the listeners capture.
            final int position = i;
            View problemItem = LayoutInflater.from(this).inflate(
                    R.layout.feedback_problem_item, null);
            final ImageView mProblemImg = (ImageView) problemItem
                    .findViewById(R.id.problem_img);
            final TextView mProblemClass = (TextView) problemItem
                    .findViewById(R.id.problem_class);

            final TextView mProblemLength = (TextView) problemItem
                    .findViewById(R.id.problem_length_limit);
            final EditText mProblem = (EditText) problemItem
                    .findViewById(R.id.problem);
            final CheckBox rightBtn = (CheckBox) problemItem
                    .findViewById(R.id.checkbox);
            final Button mSubmitBtn = (Button) problemItem
                    .findViewById(R.id.submit_log_btn);
            final ImageView mSubmitLogImg = (ImageView) problemItem
                    .findViewById(R.id.submit_log_img);
            final ViewGroup mSubmitLogLayout = (ViewGroup) problemItem
                    .findViewById(R.id.submit_log_layout);
            final ViewGroup mProbleClassLayout = (ViewGroup) problemItem
                    .findViewById(R.id.problemclass_layout);
            final ViewGroup mProblemLayout = (ViewGroup) problemItem
                    .findViewById(R.id.problem_layout);
            mProblemImg.setImageResource(problemFeedbackImg[i]);

            mProblemClass.setText(problemFeedback[i]);
            // Installed before the setText that restores the draft, so restoring also updates the
            // counter and EditTextMap.
            mProblem.addTextChangedListener(new TextWatcher() {

                private int selectionStart;

                private int selectionEnd;

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    selectionStart = mProblem.getSelectionStart();
                    selectionEnd = mProblem.getSelectionEnd();
                    // Stored before trimming. Deleting from the Editable here runs this watcher
                    // again, which stores the trimmed text. The excess before the cursor is
                    // removed in one pass, bringing the length to 250 where the cursor allows.
                    // With the cursor at 0 nothing is deleted and the counter can read above 250.
                    EditTextMap.put(position, s.toString());
                    // Example: 260 chars with the cursor at 100 deletes 90..100, leaving 250; with
                    // the cursor at 5 it deletes 0..5, leaving 255 and the cursor at 0, so the
                    // nested call shows "255/250".
                    if (s.length() > 250 && selectionStart > 0) {
                        s.delete(Math.max(selectionStart - (s.length() - 250), 0), selectionEnd);
                    } else {
                        mProblemLength.setText(s.length() + "/250");
                    }
                }
            });
            // Restores the saved draft through the watcher above.
            mProblem.setText(EditTextMap.get(i));
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Empty text gets a hint toast; otherwise leading newlines are stripped and
                    // the request is sent with the category label, version name, app name and
                    // platform string.
                    String problem = mProblem.getText().toString();
                    if (problem.equals("")) {
                        myToast.setText(R.string.loading_txt_feedback_msg_null);
                        myToast.start();
                    } else {
                        try {
                            problem = deleteEnter(problem);
                            // Only when submitFeedback reports the request as sent is the overlay
                            // shown, the item closed and its text cleared; the watcher then writes
                            // "" into EditTextMap as well.
                            if (mUserManager
                                    .submitFeedback(
                                            mHandler,
                                            problemFeedback[position],
                                            problem,
                                            DataCache.getInstance()
                                                    .getVersionName(),

                                            getResources().getString(
                                                    R.string.app_name),
                                            getClientPlatform())) {
                                mLoading.start(R.string.loading_txt_submit);
                                ExpandAnimation closeExpandAni = new ExpandAnimation(
                                        mProblemLayout, 130);
                                // The check box beside the header tracks the item's open state, so
                                // it is cleared only when the closing animation is started.
                                if (closeExpandAni.getIsVisibleAfter()) {
                                    mProblemLayout
                                            .startAnimation(closeExpandAni);
                                    rightBtn.setChecked(false);
                                }
                                mProblem.setText("");
                                DataCache.getInstance().hideInputMethodManager(
                                        Feedback.this);
                            }

                        } catch (Resources.NotFoundException e) {
                            // A failure here is only printed; no overlay is shown and the text is
                            // kept.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            // Relies on the item layout's structure: child 1 of each item is the body and child 0,
            // then child 2, then child 0 is the check box, so changing feedback_problem_item
            // breaks these casts.
            mProbleClassLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Read before preOpenLayoutPosition is updated below, so these refer to the
                    // item opened earlier.
                    View preOpenView = ((ViewGroup) ((ViewGroup) (problemLayout
                            .getChildAt(preOpenLayoutPosition)))
                            .getChildAt(1));
                    CheckBox preRightBtn = ((CheckBox) ((ViewGroup) ((ViewGroup) ((ViewGroup) (problemLayout
                            .getChildAt(preOpenLayoutPosition))).getChildAt(0))
                            .getChildAt(2)).getChildAt(0));
                    // The clicked item is opened and recorded as the open one, then the earlier
                    // item is given a closing animation.
                    ExpandAnimation OpenExpandAni = new ExpandAnimation(
                            mProblemLayout, 130);
                    if (!OpenExpandAni.getIsVisibleAfter()) {
                        mProblemLayout.startAnimation(OpenExpandAni);
                        rightBtn.setChecked(true);
                        preOpenLayoutPosition = position;
                    }
                    ExpandAnimation closeExpandAni = new ExpandAnimation(
                            preOpenView, 130);
                    if (closeExpandAni.getIsVisibleAfter()) {
                        preOpenView.startAnimation(closeExpandAni);
                        preRightBtn.setChecked(false);
                    }
                    // Posted 140 ms later, just after the 130 given to the animations. Example:
                    // header bottom 60 at position 3 scrolls to (int)(60.5 * 3) = 181.
                    Message msg = new Message();
                    msg.what = PROBLEM_SCROLLVIEW_REFRESH;
                    msg.obj = (int) ((mProblemClass.getBottom() + 0.5) * position);
                    mHandler.sendMessageDelayed(msg, 140);

                }
            });
            mSubmitLogLayout.setOnClickListener(new View.OnClickListener() {

                // A fresh flag for each item, starting unchecked; clicks only swap the image.
                private boolean isLogCheck = false;

                public void onClick(View v) {
                    // Each category item keeps its own flag.
                    if (isLogCheck) {
                        mSubmitLogImg
                                .setImageResource(R.drawable.l_file_check_off);
                        isLogCheck = false;
                    } else {
                        mSubmitLogImg
                                .setImageResource(R.drawable.l_file_check_on);
                        isLogCheck = true;
                    }
                }
            });
            // Items are appended in index order, so a child index of problemLayout equals its
            // category position, which the header click depends on.
            problemLayout.addView(problemItem);
        }

    }

    // Clears isLoadingMore first, so scrolling can request again after any reply, failed or not;
    // then either shows an error in the footer or appends the page.
    private void handleQueryFeedbackResponse(Message msg) {
        isLoadingMore = false;
        if (msg.obj == null) {
            loadMoreTxt.setText(R.string.error_network_error);
            loadMorePogreBar.setVisibility(View.GONE);
        } else {
            QueryFeedbackResponse objResponse = (QueryFeedbackResponse) msg.obj;

            if (objResponse.getStatusCode() == 200) {
                if (objResponse.getTotal() != null
                        && !objResponse.getTotal().equals("")) {
                    // A missing or empty total keeps the earlier value.
                    historyTotalCount = Long.valueOf(objResponse.getTotal());
                }
                if (objResponse.getList() != null) {
                    for (int i = 0; i < objResponse.getList().size(); i++) {
                        historyAdapter.add((QueryFeedback) objResponse.getList().get(i));
                    }
                    // An empty result on the first page shows the end text in the footer and stops
                    // here.
                    if (historyAdapter.getCount() == 0) {
                        loadMoreEnd();
                        return;
                    }
                    // Example: a total of 7 with page size 10 fits on one page, so the footer is
                    // hidden; it reappears when the list is next scrolled to the bottom.
                    if (historyTotalCount < getMsgCount) {
                        mHistoryLoadMoreView.setVisibility(View.GONE);
                    }
                } else {
                    loadMoreTxt.setText(R.string.error_load_msg_fail);
                    loadMorePogreBar.setVisibility(View.GONE);
                }

            } else {
                loadMoreTxt.setText(R.string.error_load_msg_fail);
                loadMorePogreBar.setVisibility(View.GONE);
                Constants
                        .showErrowCode(this, objResponse.getError_code());
            }
        }
    }

    // Joins OS_TYPE with the release number, a fixed apk name and the maker, split by "/", e.g.
    // OS_TYPE + "4.4/SkyWiFiClient.apk/" + maker.
    public String getClientPlatform() {
        return Constants.OS_TYPE + Build.VERSION.RELEASE + "/"
                + "SkyWiFiClient.apk" + "/" + Build.MANUFACTURER;

    }

    // Strips only leading "\n" characters; "\n\nabc\n" becomes "abc\n", and an empty string comes
    // back as "".
    public String deleteEnter(String str) {
        String string = str;
        while (string.startsWith("\n")) {
            string = string.substring(1, string.length());
        }
        return string;
    }

    // Passes 0 as the resource to ArrayAdapter because getView inflates its own row layout,
    // caching the row's views in a ViewHolder tag.
    private class HistoryListAdapter extends ArrayAdapter<QueryFeedback> {

        private Context context;

        public HistoryListAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            QueryFeedback item = getItem(position);
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.feedback_history_item, parent, false);
                holder = new ViewHolder();
                holder.mProblemClass = (TextView) view
                        .findViewById(R.id.problem_class);
                holder.mProblem = (TextView) view.findViewById(R.id.problem);
                holder.mProblemReply = (TextView) view
                        .findViewById(R.id.problem_reply);
                holder.mProblemSubmitTime = (TextView) view
                        .findViewById(R.id.problem_submit_time);
                holder.mProblemReplyTime = (TextView) view
                        .findViewById(R.id.problem_reply_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (item.getProblemClass() != null) {
                holder.mProblemClass.setText(item.getProblemClass());
            }

            if (item.getProblem() != null) {
                // The stripped text is written back to the item; stripping again on later binds
                // changes nothing.
                item.setProblem(deleteEnter(item.getProblem()));
                holder.mProblem.setText(item.getProblem());
            }
            if (item.getFeedback() != null) {
                holder.mProblemReply.setText(item.getFeedback());
            } else {
                // Items without a reply show a fixed no-reply text.
                holder.mProblemReply
                        .setText(R.string.loading_txt_feedback_no_reply);
            }
            if (item.getSubmit_time() != null) {
                holder.mProblemSubmitTime.setText(item.getSubmit_time());
            }
            if (item.getReply_time() != null) {
                holder.mProblemReplyTime.setText(item.getReply_time());
            }
            return view;
        }

        class ViewHolder {

            TextView mProblemClass;

            TextView mProblem;

            TextView mProblemReply;

            TextView mProblemSubmitTime;

            TextView mProblemReplyTime;
        }
    }

    // Keeps the two buttons mutually exclusive by unchecking the other one; only the checking call
    // acts, so the uncheck it causes does nothing.
    private class OnCheckedChangeImpl implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView,

                                     boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.problem_box:
                        historyBox.setChecked(false);
                        viewPager.setCurrentItem(0);

                        historyBox.setTextColor(getResources().getColor(
                                R.color.internet_txt_no_selected));
                        problemBox.setTextColor(getResources().getColor(
                                R.color.main_blue_color));

                        break;
                    case R.id.history_box:
                        problemBox.setChecked(false);
                        // Every selection of the history button restarts paging: the list is
                        // cleared and page 1 is requested with getMsgCount items.
                        historyAdapter.clear();
                        isLoadingMore = mUserManager.getFeedback(mHandler, 1, getMsgCount);
                        // The footer shows the loading state only when a request was actually
                        // sent.
                        if (isLoadingMore) {
                            loadMoreTxt.setText(R.string.feedback_load);
                            loadMorePogreBar.setVisibility(View.VISIBLE);
                        }
                        viewPager.setCurrentItem(1);
                        problemBox.setTextColor(getResources().getColor(
                                R.color.internet_txt_no_selected));
                        historyBox.setTextColor(getResources().getColor(
                                R.color.main_blue_color));

                        break;
                }
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the loading overlay and returns without calling super, so the activity
        // stays; otherwise drafts are saved through finishThis before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            finishThis();
        }
        return super.onKeyDown(keyCode, event);
    }

    // lastItem equal to count + 1 means the footer is the last visible row; e.g. with 10 items the
    // footer sits at position 10 and lastItem is 11. When scrolling stops there, the footer shows
    // either the end text or a new request.
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (lastItem == historyAdapter.getCount() + 1
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHistoryLoadMoreView.setVisibility(View.VISIBLE);
            if (historyTotalCount == historyAdapter.getCount()) {
                loadMoreEnd();
            } else {
                loadMoreTxt
                        .setText(R.string.feedback_load);
                loadMorePogreBar.setVisibility(View.VISIBLE);
                loadMore();
            }
        }

    }

    // Ignored while a request is pending. The start is 1-based: after 10 items lastItem is 11, so
    // the next request starts at 11 with 10 items, following the first request at 1.
    public void loadMore() {
        if (isLoadingMore)
            return;
        isLoadingMore = mUserManager.getFeedback(mHandler, lastItem, getMsgCount);
    }

    // Shows the end-of-list text and hides the spinner; the footer itself stays in the list.
    public void loadMoreEnd() {
        loadMoreTxt
                .setText(R.string.feedback_load_end);
        loadMorePogreBar.setVisibility(View.GONE);
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount is not used; the sum counts the footer as a row too.
        lastItem = firstVisibleItem + visibleItemCount;

    }

    @Override
    protected void onDestroy() {
        // From here on handleMessage ignores every message, including late network replies.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

}

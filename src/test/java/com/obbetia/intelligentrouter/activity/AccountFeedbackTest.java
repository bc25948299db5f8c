/*
 * Drives the Feedback screen end to end. A problem typed on the second item of problem_layout is
 * submitted and must reach the account's feedback list with its text and class. After
 * AccountCalls.answer adds a reply, the unread count read through UserManager.queryNoFirstReadNum
 * is "1". Opening Feedback with haveReply shows the reply badge, selects page 1 and lists the
 * reply, and this brings the count back to "0".
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;

import standin.AccountCalls;
import standin.StandIn;

/** Feedback: submit a problem, read the history, and an answer shows as unread until then. */
@RunWith(RobolectricTestRunner.class)
public class AccountFeedbackTest {

	@Test
	public void aProblemIsSubmittedThenItsAnswerIsUnreadUntilTheHistoryShowsIt() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "asks@example.com", "secret1", true);
		Accounts.login("asks@example.com", "secret1");
		Feedback fb = Robolectric.buildActivity(Feedback.class).setup().get();
		// Child 1 of problem_layout is the item whose class row, text and submit button are used;
		// the class the account receives is asserted below as entry 1 of feedback_problem_list.
		ViewGroup item = (ViewGroup) ((ViewGroup) fb.findViewById(R.id.problem_layout)).getChildAt(1);
		item.findViewById(R.id.problemclass_layout).performClick();
		((TextView) item.findViewById(R.id.problem)).setText("The account page is slow");
		item.findViewById(R.id.submit_log_btn).performClick();
		AccountCalls part = Accounts.part(s);
		// Waits until exactly one feedback entry is recorded, which also makes the get(0) calls
		// below valid.
		assertTrue(Harness.pump(20000, () -> part.feedback.size() == 1));
		assertEquals("The account page is slow", part.feedback.get(0).problem);
		assertEquals(fb.getResources().getStringArray(R.array.feedback_problem_list)[1], part.feedback.get(0).problemClass);
		assertTrue(Harness.pump(20000, () -> fb.getString(R.string.loading_txt_feedback_submit_success)
				.equals(((TextView) fb.findViewById(R.id.loadtxt)).getText().toString())));

		// The reply is added on the account side alone, so the unread count must rise before any
		// screen has shown it.
		part.answer(part.feedback.get(0), "Fixed in the next version");
		assertEquals("1", unread(s));
		// With haveReply set to "1" the screen is expected to show the reply badge and start on
		// the history page.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Feedback.class).putExtra("haveReply", "1");
		Feedback again = Robolectric.buildActivity(Feedback.class, open).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.have_reply_count).getVisibility());
		assertEquals(1, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
		ListView history = historyList(again);
		// More than one row must load; row 0 is then expected to carry the reply text.
		assertTrue(Harness.pump(20000, () -> history.getAdapter().getCount() > 1));
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("Fixed in the next version", ((TextView) row.findViewById(R.id.problem_reply)).getText().toString());
		assertEquals("0", unread(s));
	}

	/**
	 * Searches the pager's children for the first ListView instead of using a fixed index, and
	 * fails the test if none is found.
	 */
	private static ListView historyList(Feedback fb) {
		ViewPager pager = (ViewPager) fb.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ListView) {
				return (ListView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no history page");
	}

	/** The unread count the cloud gives the logged-in user, as the main screen asks for it. */
	private static String unread(StandIn s) throws Exception {
		// A one-element array lets the anonymous Handler store the result that this method returns
		// after pumping.
		final String[] got = new String[1];
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// msg.obj is cast to QueryFeedbackNoFirstReadNumResponse, so the query must
				// deliver that type to the handler.
				got[0] = ((com.obbetia.intelligentrouter.http.message.QueryFeedbackNoFirstReadNumResponse) msg.obj)
						.getNoFirstReadNum();
			}
		};
		// The handler is bound to the main looper, and pump waits until it has stored a non-null
		// count.
		new com.obbetia.intelligentrouter.user.UserManager().queryNoFirstReadNum(h);
		assertTrue(Harness.pump(20000, () -> got[0] != null));
		return got[0];
	}
}

/*
 * Robolectric tests cover the Register and FindPassword screens, which both ask for a mailed code
 * behind a picture code and then move to a second page. The shared flow is as follows. Read the
 * last picture id from Accounts.part, open the screen and ask for the code with that id. Wait for
 * second_page to become visible. Type the code that the StandIn cloud stored for the account, then
 * type a password. Each test then checks two sides: what the activity hands back, either its
 * result intent or the Bind intent it starts, and the StandIn cloud's accounts map.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.BqsPwdEnc;

import standin.StandIn;

/** Register (two pages) and reset password, each with the picture code and the mailed code. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

	@Test
	public void registerGoesThroughBothPagesAndReturnsTheAccount() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Register reg = secondPage(s, "new@example.com");
		// The success toast confirms the mail was sent, and the hidden first_page confirms the
		// switch to the second page.
		assertEquals(reg.getString(R.string.get_mail_code_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, reg.findViewById(R.id.first_page).getVisibility());
		Accounts.click(reg, R.id.register_btn);
		// register_btn ends the screen with the account in the "register" extra rather than
		// starting another screen.
		assertTrue(Harness.pump(20000, reg::isFinishing));
		assertEquals("new@example.com", shadowOf(reg).getResultIntent().getStringExtra("register"));
		// The cloud holds the BqsPwdEnc.enc form of the typed password, so the test compares
		// against the encoded value, not "newpass1" itself.
		assertEquals(BqsPwdEnc.enc("newpass1"), s.cloud.accounts.get("new@example.com").password);
	}

	@Test
	public void registerAndBindGoesOnToBind() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Register reg = secondPage(s, "binder@example.com");
		Accounts.click(reg, R.id.register_and_bind_btn);
		// Waits until any activity has been started, then checks that it is Bind and carries the
		// same "register" extra.
		assertTrue(Harness.pump(20000, () -> Harness.started(reg) != null));
		Intent bind = shadowOf(reg).getNextStartedActivity();
		assertEquals(Bind.class.getName(), bind.getComponent().getClassName());
		assertEquals("binder@example.com", bind.getStringExtra("register"));
		assertNotNull(s.cloud.accounts.get("binder@example.com"));
	}

	/** Register at its second page for `account`, with the mailed code and a password typed. */
	private static Register secondPage(StandIn s, String account) throws Exception {
		// The picture id is read before the screen is built and is handed to askCode to answer the
		// picture code.
		String pic = Accounts.part(s).lastPictureId;
		Register reg = Robolectric.buildActivity(Register.class).setup().get();
		Accounts.type(reg, R.id.account, account);
		Accounts.askCode(s, reg, pic);
		assertTrue(Harness.pump(20000, () -> reg.findViewById(R.id.second_page).getVisibility() == View.VISIBLE));
		// The code comes from the StandIn cloud's codes map for this account, i.e. the code that
		// was mailed.
		Accounts.type(reg, R.id.code, s.cloud.codes.get(account));
		Accounts.type(reg, R.id.password, "newpass1");
		return reg;
	}

	@Test
	public void aTakenAccountKeepsTheFirstPageWithItsToastAndANewPicture() throws Exception {
		StandIn s = Harness.bootWithRouter();
		// A pre-existing account makes the code request fail with get_message_code_fail_2.
		Accounts.add(s, "taken@example.com", "secret1", false);
		String pic = Accounts.part(s).lastPictureId;
		Register reg = Robolectric.buildActivity(Register.class).setup().get();
		Accounts.type(reg, R.id.account, "taken@example.com");
		Accounts.askCode(s, reg, pic);
		// This is the picture id right after the failed request; the last line waits for a fresh
		// picture to replace it.
		String asked = Accounts.part(s).lastPictureId;
		assertTrue(Accounts.toast(reg, R.string.get_message_code_fail_2));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.first_page).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.second_page).getVisibility());
		// The typed picture code is cleared after the failure, so the user must enter the new one.
		assertEquals("", Accounts.text(reg, R.id.picture_code));
		assertTrue(Harness.pump(20000, () -> !asked.equals(Accounts.part(s).lastPictureId)));
	}

	@Test
	public void aResetPasswordWorksForTheNextLogin() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "forgot@example.com", "oldpass1", true);
		// FindPassword receives the account through the "account" extra, so no account is typed.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FindPassword.class).putExtra("account", "forgot@example.com");
		String pic = Accounts.part(s).lastPictureId;
		FindPassword fp = Robolectric.buildActivity(FindPassword.class, open).setup().get();
		Accounts.askCode(s, fp, pic);
		assertTrue(Harness.pump(20000, () -> fp.findViewById(R.id.second_page).getVisibility() == View.VISIBLE));
		Accounts.type(fp, R.id.code, s.cloud.codes.get("forgot@example.com"));
		Accounts.type(fp, R.id.password, "newpass2");
		Accounts.click(fp, R.id.find_password_btn);
		assertTrue(Harness.pump(20000, fp::isFinishing));
		// FindPassword returns the account under the same "register" key as Register.
		assertEquals("forgot@example.com", shadowOf(fp).getResultIntent().getStringExtra("register"));
		// Logging in with newpass2 is the check that the reset took effect.
		Accounts.login("forgot@example.com", "newpass2");
	}
}

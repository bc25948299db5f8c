/*
 * Tests UserInfoDetails in three flows. The nickname is read from the account record and edited
 * back into it. A second router added with bindOther is picked from the device list, which
 * finishes the screen and makes that router's mac and name current with the relate flag set. A
 * picked picture passes through ClipUserIconActivity and is uploaded, then deleted locally and
 * fetched again byte for byte. Results from started activities are fed back by hand through
 * shadowOf(...).receiveResult.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obbetia.intelligentrouter.Accounts;
import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.ClipUserIconActivity;
import com.obbetia.intelligentrouter.common.DataCache;

import standin.AccountCalls;
import standin.Cloud;
import standin.StandIn;

/** The user-info screen: nickname, portrait, and the routers of the account with relate. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

	@Test
	public void theNicknameIsShownAndChanged() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Cloud.Account a = Accounts.add(s, "nick@example.com", "secret1", true);
		// Set on the account record before login, so the screen must fetch it; the account text is
		// there at once but the nickname is awaited.
		a.nickname = "Alice";
		Accounts.login("nick@example.com", "secret1");
		UserInfoDetails info = Robolectric.buildActivity(UserInfoDetails.class).setup().get();
		assertEquals("nick@example.com", Accounts.text(info, R.id.user_account));
		assertTrue(Harness.pump(20000, () -> "Alice".equals(Accounts.text(info, R.id.nick_name))));
		Accounts.click(info, R.id.name_edit);
		Accounts.type(info, R.id.nick_name_edit, "Bob");
		Accounts.click(info, R.id.name_edit_confirm);
		assertTrue(Harness.pump(20000, () -> "Bob".equals(Accounts.text(info, R.id.nick_name))));
		assertEquals("Bob", a.nickname);
	}

	@Test
	public void anotherRouterOfTheAccountIsRelated() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Cloud.Account a = Accounts.add(s, "two@example.com", "secret1", true);
		// The account now has two routers: the one from bootWithRouter, and RID0002 named Office.
		Accounts.part(s).bindOther(a.account, "RID0002", "Office", "00:1A:2B:3C:4D:99");
		Accounts.login("two@example.com", "secret1");
		UserInfoDetails info = Robolectric.buildActivity(UserInfoDetails.class).setup().get();
		ListView list = (ListView) info.findViewById(R.id.list_device);
		assertTrue(Harness.pump(20000, () -> list.getAdapter().getCount() == 2));
		// Position 1 with id 1 selects the second row; once two rows are loaded it is expected to
		// be Office.
		list.performItemClick(null, 1, 1);
		assertTrue(Harness.pump(20000, info::isFinishing));
		assertEquals("00:1A:2B:3C:4D:99", a.router_mac);
		assertEquals("Office", DataCache.getInstance().getmRouterStatus().getName());
		assertTrue(DataCache.getInstance().getmRouterStatus().isChange_relate_router());
	}

	@Test
	public void aPickedPictureIsCroppedUploadedAndDownloadedAgain() throws Exception {
		StandIn s = Harness.bootWithRouter();
		Accounts.add(s, "face@example.com", "secret1", true);
		Accounts.login("face@example.com", "secret1");
		UserInfoDetails info = Robolectric.buildActivity(UserInfoDetails.class).setup().get();
		Accounts.click(info, R.id.user_icon_layout);
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.choose_icon_from_local_layout).performClick();
		// The local-picture choice starts an ACTION_PICK intent, which the test answers itself
		// instead of opening a picker.
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picture = File.createTempFile("face", ".png");
		// The picture bytes go to a temp file so that its file Uri can be returned as the pick
		// result.
		Files.write(picture.toPath(), AccountCalls.picture("123456"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The pick result makes the screen start ClipUserIconActivity, which is then built from
		// that same intent.
		Intent clip = shadowOf(info).getNextStartedActivity();
		assertEquals(ClipUserIconActivity.class.getName(), clip.getComponent().getClassName());
		ClipUserIconActivity crop = Robolectric.buildActivity(ClipUserIconActivity.class, clip).setup().get();
		Accounts.click(crop, R.id.save);
		// The crop screen's result code and intent are forwarded to the info screen as if the crop
		// had returned normally.
		shadowOf(info).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(Accounts.toast(info, R.string.tips_portrait_upload_success));
		String id = DataCache.getInstance().getUserInfo().getPortrait_id();
		// The portrait id is cut at its first underscore, and the part before it is the key under
		// which the upload was stored, so the id must contain one.
		byte[] stored = Accounts.part(s).portraits.get(id.substring(0, id.indexOf('_')));

		// Deleting the local file and clearing MainActivity's cached bitmap leaves the newly built
		// screen no local copy, so it has to download the portrait again.
		File local = new File(DataCache.getInstance().portraitPath());
		assertTrue(local.delete());
		MainActivity.clearUserBitmap();
		Robolectric.buildActivity(UserInfoDetails.class).setup();
		// Waiting until the length matches, then comparing every byte, shows the download finished
		// and is identical to the upload.
		assertTrue(Harness.pump(20000, () -> local.length() == stored.length));
		assertArrayEquals(stored, Files.readAllBytes(local.toPath()));
	}
}

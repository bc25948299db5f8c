/*
 * Exercises transfers for a cloud user away from the router's Wi-Fi, booted through
 * TransferHelp.bootRemote. Uploads go through RemoteUploadService.doSaveToCloud and downloads
 * through RemoteDownloadService.submitFileListTask. The tests then poll the router or the phone
 * for the bytes and read TransferCalls, which records blocks, resids and cancellations. They also
 * open TransportList on the up or down tab to check what the user sees, and each task carries a
 * task_id the test sets itself.
 */
package com.obbetia.intelligentrouter.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.TransferHelp;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.activity.TransportList;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.entity.DownloadItem;
import com.obbetia.intelligentrouter.entity.FileInfo;

import standin.StandIn;
import standin.TransferCalls;

/**
 * Transfers away from home: a cloud user bound to the router, off its Wi-Fi. The pickers and the
 * router disk screen hand the files on to the remote services there.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTransferTest {

	@Test
	public void anUploadGoesThroughTheCloudToTheRouterAndTheListSaysItArrived() throws Exception {
		StandIn s = TransferHelp.bootRemote();
		TransferCalls calls = s.router.part(TransferCalls.class);
		byte[] data = TransferHelp.bytes(300 * 1024);
		File file = TransferHelp.write(new File(Environment.getExternalStorageDirectory(), "away.bin"), data);
		FileInfo info = FileTool.GetFileInfo(file);
		info.task_id = "400004";
		RemoteUploadService.getInstance().doSaveToCloud("/mnt/skyuser/Share", Collections.singletonList(info), false);

		assertTrue(Harness.pump(30000, () -> Arrays.equals(data, TransferHelp.onRouter(s, "/mnt/skyuser/Share/away.bin"))));
		// The first recorded upload is taken to be this file's.
		TransferCalls.Remote sent = calls.uploads.values().iterator().next();
		// The 300 KB arrives as five blocks, and all five are passed on to the router.
		assertEquals(5, sent.blocks.size());
		assertEquals(5, sent.toRouter);

		TransportList list = open("isUp");
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(list).contains("Uploaded(1)")));
		TransferHelp.tapRow(list, "Uploaded(1)");
		assertTrue(Harness.pump(20000, () -> TransferHelp.texts(list).containsAll(
				Arrays.asList("away.bin", " (" + list.getString(R.string.tips_to_router_success) + ")"))));
	}

	@Test
	public void aBlockTheCloudAnswersWithAnErrorCodeIsSentAgain() throws Exception {
		StandIn s = TransferHelp.bootRemote();
		TransferCalls calls = s.router.part(TransferCalls.class);
		// With refusedBlocks at 1, one block is answered with an error code. The 1 KB file must
		// still arrive whole, which needs that block to be sent again.
		calls.refusedBlocks = 1;
		byte[] data = TransferHelp.bytes(1024);
		File file = TransferHelp.write(new File(Environment.getExternalStorageDirectory(), "again.bin"), data);
		FileInfo info = FileTool.GetFileInfo(file);
		info.task_id = "400005";
		RemoteUploadService.getInstance().doSaveToCloud("/mnt/skyuser/Share", Collections.singletonList(info), false);

		assertTrue(Harness.pump(30000, () -> Arrays.equals(data, TransferHelp.onRouter(s, "/mnt/skyuser/Share/again.bin"))));
	}

	@Test
	public void aDownloadComesThroughTheCloudAndDeletingARunningOneCancelsItThere() throws Exception {
		StandIn s = TransferHelp.bootRemote();
		TransferCalls calls = s.router.part(TransferCalls.class);
		byte[] film = TransferHelp.onRouter(s, "/mnt/skyuser/Share/film.bin", 300 * 1024);
		byte[] long_ = TransferHelp.onRouter(s, "/mnt/skyuser/Share/long.bin", 600 * 1024);
		// film.bin is fetched first with no delay, and its copy must match before the slow
		// download starts.
		download("/mnt/skyuser/Share/film.bin", film.length);
		assertTrue(Harness.pump(30000, () -> Arrays.equals(film, TransferHelp.read(TransferHelp.downloaded("film.bin")))));

		// A one-second delay per block keeps long.bin running long enough to be deleted partway
		// through.
		calls.blockDelayMs = 1000;
		download("/mnt/skyuser/Share/long.bin", long_.length);
		TransportList list = open("isDown");
		// The wait needs both the row in the list and a resid for long.bin, since the cancel is
		// checked against that resid.
		assertTrue(Harness.pump(30000, () -> TransferHelp.texts(list).contains("long.bin") && resid(calls, "long.bin") != null));
		String resid = resid(calls, "long.bin");
		TransferHelp.tapRow(list, "long.bin");
		list.findViewById(R.id.delete).performClick();
		TransferHelp.confirm();

		// Deleting the running row must reach the cloud as a cancel of that resid and drop its
		// record. It must also leave the finished film.bin untouched.
		assertTrue(Harness.pump(20000, () -> calls.cancelled.contains(resid)));
		assertEquals(null, record("long"));
		assertArrayEquals(film, TransferHelp.read(TransferHelp.downloaded("film.bin")));
		calls.blockDelayMs = 0;
	}

	@Test
	public void aRemoteDownloadOfAFileTheRouterLacksEndsAsFailed() throws Exception {
		TransferHelp.bootRemote();
		download("/mnt/skyuser/Share/gone.bin", 1024);
		// gone.bin was never put on the router, so the task can only end by failing. The wait
		// allows 60 seconds for a record with status 4, and the list must then show
		// tips_download_fail.
		assertTrue(Harness.pump(60000, () -> record("gone") != null && record("gone").getStatus() == 4));
		TransportList list = open("isDown");
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(list).contains(list.getString(R.string.tips_download_fail))));
	}

	private static void download(String path, long size) {
		FileInfo f = TransferHelp.routerFile(path, size);
		// hashCode can be negative, so the remainder runs from -99999 to 99999 and the id from
		// 400001 to 599999. For example, a hash of 1234567 gives 534567, and -1234567 gives
		// 465433.
		f.task_id = String.valueOf(500000 + path.hashCode() % 100000);
		RemoteDownloadService.getInstance().submitFileListTask(Collections.singletonList(f));
	}

	/** The resid the cloud holds for the remote download of `name`. */
	private static String resid(TransferCalls calls, String name) {
		// Returns null while the cloud holds no download whose path ends in /name, which the
		// caller's poll treats as not yet there.
		for (String resid : calls.downloads.keySet()) {
			if (calls.downloads.get(resid).path.endsWith("/" + name)) {
				return resid;
			}
		}
		return null;
	}

	private static DownloadItem record(String name) {
		// Goes through the records that getDownloadRecord(1) returns and matches getFilename
		// exactly, returning null when no record has that name.
		for (DownloadItem item : Database.getInstance().getDownloadRecord(1).values()) {
			if (name.equals(item.getFilename())) {
				return item;
			}
		}
		return null;
	}

	private static TransportList open(String tab) {
		// The tab name goes into the isUp extra as given, and callers pass isUp or isDown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransportList.class).putExtra("isUp", tab);
		return Robolectric.buildActivity(TransportList.class, intent).setup().get();
	}
}

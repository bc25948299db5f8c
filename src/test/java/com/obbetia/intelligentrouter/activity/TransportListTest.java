/*
 * Tests the transfer list screen against downloads and uploads driven through DownloadService and
 * UploadService with the StandIn router. Each test boots local, places data on the router or on
 * external storage, starts the transfer, then opens TransportList on a tab chosen by the "isUp"
 * extra. The progress and upload helpers read transfer records straight from Database, so the
 * assertions check stored state as well as the row texts. TransferHelp supplies row taps, text
 * collection and dialog confirmation.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.TransferHelp;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.entity.DownloadItem;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.entity.UploadItem;
import com.obbetia.intelligentrouter.common.FileTool;
import com.obbetia.intelligentrouter.service.DownloadService;
import com.obbetia.intelligentrouter.service.UploadService;

import standin.StandIn;
import standin.TransferCalls;

/** The transfer list, as file_transport or the shake arrows open it. */
@RunWith(RobolectricTestRunner.class)
public class TransportListTest {

	/**
	 * A paused download must stop asking for blocks, and on resume it must ask from the byte where
	 * it stopped.
	 */
	@Test
	public void aPausedDownloadStaysPausedAndResumesFromWhereItStopped() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		TransferCalls calls = s.router.part(TransferCalls.class);
		byte[] data = TransferHelp.onRouter(s, "/mnt/skyuser/Share/big.bin", 12 * TransferCalls.BLOCK);
		// Each block is slowed by 400 ms, so a 12-block file is still running when the pause is
		// clicked.
		calls.blockDelayMs = 400;
		download("/mnt/skyuser/Share/big.bin", data.length);
		TransportList list = open("isDown");

		assertTrue(Harness.pump(20000, () -> progress("big.bin") > 0 && TransferHelp.texts(list).contains("big.bin")));
		TransferHelp.clickIn(list, "big.bin", R.id.load_btn);
		assertTrue(TransferHelp.texts(list).contains("Paused"));
		// After the pause, any block already in flight is allowed to finish; the next 2 seconds
		// must then show no change in progress or in requested offsets.
		Harness.pump(2000);
		long paused = progress("big.bin");
		int asked = calls.downloadOffsets.size();
		Harness.pump(2000);
		assertEquals(paused, progress("big.bin"));
		assertEquals(asked, calls.downloadOffsets.size());
		assertTrue(paused < data.length);

		calls.blockDelayMs = 0;
		TransferHelp.clickIn(list, "big.bin", R.id.load_btn);
		assertTrue(Harness.pump(20000, () -> progress("big.bin") == data.length));
		// The first offset requested after resuming equals the paused progress, so the download
		// continues instead of restarting.
		assertEquals(Long.valueOf(paused), calls.downloadOffsets.get(asked));
		assertArrayEquals(data, TransferHelp.read(TransferHelp.downloaded("big.bin")));
	}

	@Test
	public void aDownloadDeletedWithTheBoxTickedLosesItsLocalFileToo() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		byte[] data = TransferHelp.onRouter(s, "/mnt/skyuser/Share/notes.txt", 1000);
		download("/mnt/skyuser/Share/notes.txt", data.length);
		File local = TransferHelp.downloaded("notes.txt");
		assertTrue(Harness.pump(20000, () -> progress("notes.txt") == data.length));
		TransportList list = open("isDown");
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(list).stream().anyMatch(t -> t.startsWith("Downloaded("))));
		// Tapping the "Downloaded(n)" header expands the finished group, so its files become
		// visible rows.
		TransferHelp.tapRow(list, TransferHelp.texts(list).stream().filter(t -> t.startsWith("Downloaded(")).findFirst().get());
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(list).contains("notes.txt")));
		TransferHelp.tapRow(list, "notes.txt");

		list.findViewById(R.id.delete).performClick();
		// Ticking the dialog's check box asks for the local file to be deleted along with the
		// record.
		ShadowDialog.getLatestDialog().findViewById(R.id.check_box_layout).performClick();
		TransferHelp.confirm();

		assertFalse(local.exists());
		// -1 from progress means the download record itself is gone.
		assertEquals(-1, progress("notes.txt"));
		assertTrue(Harness.pump(5000, () -> !TransferHelp.texts(list).contains("notes.txt")));
	}

	@Test
	public void theUploadTabShowsAFinishedUploadWithItsRouterFolderAndDeletesIt() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		byte[] data = TransferHelp.bytes(5000);
		File file = TransferHelp.write(new File(Environment.getExternalStorageDirectory(), "memo.txt"), data);
		FileInfo info = FileTool.GetFileInfo(file);
		// A fixed task id is set before submitting, so the upload record carries it.
		info.task_id = "300003";
		UploadService.getInstance().doSaveToCloud("/mnt/skyuser/Share", Collections.singletonList(info), false);
		// The record is polled until its status reaches 5, and only then is the router copy
		// compared byte for byte.
		assertTrue(Harness.pump(20000, () -> upload("memo") != null && upload("memo").getStatus() == 5));
		assertArrayEquals(data, TransferHelp.onRouter(s, "/mnt/skyuser/Share/memo.txt"));

		TransportList list = open("isUp");
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(list).contains("Uploaded(1)")));
		TransferHelp.tapRow(list, "Uploaded(1)");
		// The row shows the router folder /mnt/skyuser/Share as "path:/Public".
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(list).containsAll(Arrays.asList("memo.txt", "path:/Public"))));

		TransferHelp.tapRow(list, "memo.txt");
		list.findViewById(R.id.delete).performClick();
		TransferHelp.confirm();
		assertNull(upload("memo"));
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(list).contains("Uploaded(0)")));
		// Deleting an upload removes only its record; the phone's source file stays.
		assertTrue(file.exists());
	}

	@Test
	public void deletingWithNothingSelectedAsksForASelection() throws Exception {
		TransferHelp.bootLocal();
		TransportList list = open("isDown");
		list.findViewById(R.id.delete).performClick();
		assertEquals(list.getString(R.string.tips_select_item_to_delete), ShadowToast.getTextOfLatestToast());
		// The refusal leaves the screen in place with its "Transfers" title.
		assertEquals("Transfers", ((TextView) list.findViewById(R.id.title)).getText().toString());
	}

	private static void download(String path, long size) {
		FileInfo f = TransferHelp.routerFile(path, size);
		// hashCode can be negative, so hashCode % 100000 lies between -99999 and 99999, and the id
		// lies between 1 and 199999.
		f.task_id = String.valueOf(100000 + path.hashCode() % 100000);
		DownloadService.getInstance().submitFileListTask(Collections.singletonList(f));
	}

	private static TransportList open(String tab) {
		// The "isUp" extra carries the tab name itself, "isUp" or "isDown", not a boolean.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransportList.class).putExtra("isUp", tab);
		return Robolectric.buildActivity(TransportList.class, intent).setup().get();
	}

	/** The bytes done of the local download saved as `name`, or -1 without a record. */
	private static long progress(String name) {
		for (DownloadItem item : Database.getInstance().getDownloadRecord(0).values()) {
			if (name.equals(item.getDownloadSaveName())) {
				// A record with no progress yet counts as 0 bytes done.
				return item.getProgress() == null ? 0 : Long.parseLong(item.getProgress());
			}
		}
		return -1;
	}

	private static UploadItem upload(String name) {
		// The values are copied into a list before the loop runs over them.
		List<UploadItem> items = new java.util.ArrayList<UploadItem>(Database.getInstance().getUploadRecord(0).values());
		for (UploadItem item : items) {
			if (name.equals(item.getFilename())) {
				return item;
			}
		}
		return null;
	}
}

/*
 * Checks the router disk screen's transfer buttons against files the test puts on the router and
 * the phone. The download test ticks rows with Disk.check, presses file_down and polls until every
 * byte has landed on the phone, then follows file_transport into TransportList. The space test
 * makes a file larger than the phone's free space. The upload test follows file_up into the video
 * picker.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.TransferHelp;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.activity.TransportList;
import com.obbetia.intelligentrouter.common.StorageUtil;

import standin.TransferCalls;

/**
 * The disk screen's transfer buttons: file_down fetches the ticked files (DownloadService) and
 * folders (FileListGetService) to the phone, file_up hands the current folder to the pickers, and
 * file_transport opens the transfer list.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterDiskTransferTest {

	@Test
	public void fileDownFetchesTheTickedFileAndFolderAndTheTransferListShowsThem() throws Exception {
		Disk.calls();
		String path = Disk.folder("dl");
		// clip.bin spans three BLOCK lengths and 123 bytes more, so its last piece is partial.
		// trip holds two files, so the folder download is exercised too.
		byte[] clip = TransferHelp.onRouter(Disk.s, path + "/clip.bin", 3 * TransferCalls.BLOCK + 123);
		byte[] a = TransferHelp.onRouter(Disk.s, path + "/trip/a.jpg", 5000);
		byte[] b = TransferHelp.onRouter(Disk.s, path + "/trip/b.txt", 70000);
		RouterFileViewActivity screen = Disk.openAt("dl");
		Disk.check(screen, "clip.bin");
		Disk.check(screen, "trip");
		screen.findViewById(R.id.file_down).performClick();
		// The toast only has to start with tips_download_catalogue; any text after it is not
		// checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.tips_download_catalogue)));

		// Each downloaded file is compared byte for byte with what was put on the router, and
		// trip's inner paths are kept.
		assertTrue(Harness.pump(30000, () -> Arrays.equals(clip, TransferHelp.read(TransferHelp.downloaded("clip.bin")))
				&& Arrays.equals(a, TransferHelp.read(TransferHelp.downloaded("trip/a.jpg")))
				&& Arrays.equals(b, TransferHelp.read(TransferHelp.downloaded("trip/b.txt")))));

		screen.findViewById(R.id.file_transport).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TransportList.class.getName(), next.getComponent().getClassName());
		// The intent that file_transport started is used to build TransportList, with isUp set to
		// isDown to open that tab.
		TransportList list = Robolectric.buildActivity(TransportList.class, next.putExtra("isUp", "isDown")).setup().get();
		// The downloaded count is 2 because clip.bin and the trip folder count as one entry each.
		assertTrue(Harness.pump(10000, () -> TransferHelp.texts(list).contains("Downloaded(2)")));
		TransferHelp.tapRow(list, "Downloaded(2)");
		assertTrue(TransferHelp.texts(list).toString(), Harness.pump(10000,
				() -> TransferHelp.texts(list).containsAll(Arrays.asList("clip.bin", "trip"))));
		assertArrayEquals(clip, TransferHelp.read(TransferHelp.downloaded("clip.bin")));
	}

	@Test
	public void aFileLargerThanThePhonesFreeSpaceIsRefused() throws Exception {
		String path = Disk.folder("big");
		RandomAccessFile huge = new RandomAccessFile(Disk.file(path + "/huge.iso"), "rw");
		// The length is the free space plus 1L<<30, which is 1073741824 bytes, so the file cannot
		// fit. setLength sizes the file without writing its content.
		huge.setLength(StorageUtil.getCurrentPathMemorySize() + (1L << 30));
		huge.close();
		RouterFileViewActivity screen = Disk.openAt("big");
		Disk.check(screen, "huge.iso");
		screen.findViewById(R.id.file_down).performClick();
		assertEquals(screen.getString(R.string.out_of_disk_space), ShadowToast.getTextOfLatestToast());
		// The refusal comes before any transfer, so no huge.iso appears on the phone.
		assertTrue(!TransferHelp.downloaded("huge.iso").exists());
	}

	@Test
	public void fileUpHandsTheOpenFolderToThePicker() throws Exception {
		String path = Disk.folder("up");
		RouterFileViewActivity screen = Disk.openAt("up");
		// file_up offers the pickers, and upload_file_video starts FileLocalVideo with the open
		// folder's path as TargetFolder.
		screen.findViewById(R.id.file_up).performClick();
		screen.findViewById(R.id.upload_file_video).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FileLocalVideo.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("TargetFolder"));
	}
}

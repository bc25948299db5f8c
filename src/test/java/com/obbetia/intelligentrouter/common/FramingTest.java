/*
 * Tests the block framing at a non-zero offset: FileDownloader.download fetches one block and
 * writes it at the requested file position, and UploadUtil.uploadFile sends one block starting at
 * an offset. Both calls go straight to the router's file URL with the cached token, without the
 * services, so each call moves exactly one block.
 */
package com.obbetia.intelligentrouter.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.TransferHelp;

import standin.StandIn;
import standin.TransferCalls;

/** The app's block framing for download and upload_meta, at a non-zero offset. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {
	/**
	 * The same router path is used for both tests, and the download test saves its local copy as
	 * frame.bin.
	 */
	private static final String PATH = "/mnt/skyuser/Share/frame.bin";

	@Test
	public void aDownloadBlockAskedAtAnOffsetIsWrittenAtThatOffset() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		byte[] data = TransferHelp.onRouter(s, PATH, 2 * TransferCalls.BLOCK + 500);
		// The file is 2*BLOCK+500 bytes; starting at BLOCK+100 leaves BLOCK+400, so one call
		// returns one full BLOCK and the local file ends at 2*BLOCK+100.
		long offset = TransferCalls.BLOCK + 100;

		int got = FileDownloader.download(null, fileUrl(), PATH, DataCache.getInstance().getToken(), "frame.bin",
				data.length, DataCache.getInstance().getConfig().getDefaultDownloadPath(), offset);

		assertEquals(TransferCalls.BLOCK, got);
		byte[] local = TransferHelp.read(TransferHelp.downloaded("frame.bin"));
		assertEquals(offset + got, local.length);
		// Only the bytes from the offset on are compared; the area before the offset is not
		// checked.
		assertArrayEquals(Arrays.copyOfRange(data, (int) offset, (int) offset + got),
				Arrays.copyOfRange(local, (int) offset, local.length));
	}

	@Test
	public void anUploadBlockSentAtAnOffsetIsWrittenAtThatOffset() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		byte[] data = TransferHelp.bytes(UploadUtil.MAX_BLOCK_SIZE + 7000);
		File file = TransferHelp.write(new File(Environment.getExternalStorageDirectory(), "frame.bin"), data);
		String token = DataCache.getInstance().getToken();

		// A file of MAX_BLOCK_SIZE+7000 bytes takes two calls: the first from 0 sends
		// MAX_BLOCK_SIZE, the second from that offset sends the last 7000. The callback passed in
		// always returns false.
		long first = UploadUtil.uploadFile((p, t) -> false, file.getPath(), fileUrl(), token, PATH, 0, "0");
		long second = UploadUtil.uploadFile((p, t) -> false, file.getPath(), fileUrl(), token, PATH, first, "0");

		assertEquals(UploadUtil.MAX_BLOCK_SIZE, first);
		assertEquals(7000, second);
		assertArrayEquals(data, TransferHelp.onRouter(s, PATH));
	}

	/**
	 * Builds the file endpoint from the device info's file entry, so DataCache must already hold
	 * device info from the boot.
	 */
	private static String fileUrl() {
		return DataCache.getInstance().getDeviceinfo().getFile_entry() + "/fcloud/1.0/file";
	}
}

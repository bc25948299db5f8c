package com.obbetia.intelligentrouter.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.TransferHelp;
import com.obbetia.intelligentrouter.activity.TransportList;
import com.obbetia.intelligentrouter.entity.FileInfo;

import standin.StandIn;
import standin.TransferCalls;

/**
 * Download to the phone, from where the router disk screen's file_down hands on: the selected
 * files go to DownloadService, the selected folders to FileListGetService.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void aFileAndAFolderLandInTheDownloadFolderAndTheTransferListShowsThemDone() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		TransferHelp.listingIfMissing(s);
		byte[] clip = TransferHelp.onRouter(s, "/mnt/skyuser/Share/clip.bin", 3 * TransferCalls.BLOCK + 123);
		byte[] a = TransferHelp.onRouter(s, "/mnt/skyuser/Share/trip/a.jpg", 5000);
		byte[] b = TransferHelp.onRouter(s, "/mnt/skyuser/Share/trip/b.txt", 70000);

		FileInfo file = TransferHelp.routerFile("/mnt/skyuser/Share/clip.bin", clip.length);
		file.task_id = "100001";
		DownloadService.getInstance().submitFileListTask(Collections.singletonList(file));
		FileListGetService.getInstance().downloadDir(Collections.singletonList("/mnt/skyuser/Share/trip"));

		assertTrue(Harness.pump(30000, () -> Arrays.equals(clip, TransferHelp.read(TransferHelp.downloaded("clip.bin")))
				&& Arrays.equals(a, TransferHelp.read(TransferHelp.downloaded("trip/a.jpg")))
				&& Arrays.equals(b, TransferHelp.read(TransferHelp.downloaded("trip/b.txt")))));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransportList.class).putExtra("isUp", "isDown");
		TransportList list = Robolectric.buildActivity(TransportList.class, intent).setup().get();
		assertTrue(Harness.pump(10000, () -> TransferHelp.texts(list).contains("Downloaded(2)")));
		TransferHelp.tapRow(list, "Downloaded(2)");
		assertTrue(TransferHelp.texts(list).toString(), Harness.pump(10000,
				() -> TransferHelp.texts(list).containsAll(Arrays.asList("clip.bin", "trip"))));
		assertArrayEquals(clip, TransferHelp.read(TransferHelp.downloaded("clip.bin")));
	}
}

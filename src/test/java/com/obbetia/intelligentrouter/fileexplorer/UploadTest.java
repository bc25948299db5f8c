/*
 * Runs each phone-side picker as the router disk screen would start it, with TargetFolder set to
 * one router folder, and checks the bytes that arrive there. Each test boots through
 * TransferHelp.bootLocal, writes its files to the phone's external storage, builds the picker,
 * waits for the rows and selects one. It then calls send, which presses upload, confirms and
 * checks that the picker closes with HasUpload. Arrival is polled on the router under TARGET.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.TransferHelp;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.entity.FileInfo;

import standin.StandIn;
import standin.TransferCalls;

/**
 * Upload from the phone through the four pickers the router disk screen's file_up opens, each
 * with the TargetFolder that screen passes.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	/**
	 * Every picker gets this folder, and each check reads its uploads below it.
	 */
	private static final String TARGET = "/mnt/skyuser/Share/inbox";

	@Test
	public void theExplorerUploadsACheckedFolder() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		File storage = Environment.getExternalStorageDirectory();
		byte[] report = TransferHelp.bytes(300 * 1024);
		// A 300 KB file inside Docs makes the folder upload carry a file one level down.
		TransferHelp.write(new File(storage, "Docs/report.pdf"), report);

		FileViewActivity explorer = Robolectric.buildActivity(FileViewActivity.class, picker(FileViewActivity.class)).setup().get();
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(explorer).contains("Docs")));
		TransferHelp.clickIn(explorer, "Docs", R.id.file_checkbox_area);
		send(explorer, R.id.up_btn);
		// The folder keeps its name under TARGET, so the file lands at TARGET/Docs/report.pdf.
		assertTrue(Harness.pump(20000, () -> Arrays.equals(report, TransferHelp.onRouter(s, TARGET + "/Docs/report.pdf"))));
	}

	@Test
	public void theAlbumPickerUploadsACheckedAlbumAndItsThumbnailsGoElsewhere() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		byte[] one = TransferHelp.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg"));
		// The picture is written before TransferHelp.index runs, and the album picker then lists
		// Camera(1) with that one picture.
		TransferHelp.index();

		FileLocalAlbum albums = Robolectric.buildActivity(FileLocalAlbum.class, picker(FileLocalAlbum.class)).setup().get();
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(albums).contains("Camera(1)")));
		// Tapping layout_1 on the Camera(1) row selects the whole album.
		TransferHelp.clickIn(albums, "Camera(1)", R.id.layout_1);
		send(albums, R.id.file_up);
		String path = TARGET + "/Camera/IMG_0001.jpg";
		TransferCalls calls = s.router.part(TransferCalls.class);
		// The thumbnail arrives in TransferCalls.thumbs under the picture's router path,
		// separately from the file's own bytes, which are checked next.
		assertTrue(Harness.pump(20000, () -> calls.thumbs.containsKey(path)));
		assertArrayEquals(one, TransferHelp.onRouter(s, path));
	}

	@Test
	public void thePhotoPickerUploadsATappedPicture() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
		byte[] sea = TransferHelp.picture(new File(album, "sea.jpg"));
		TransferHelp.picture(new File(album, "hill.jpg"));

		// The photo picker is given the album folder through the FileLocalAlbum extra and shows
		// its two pictures.
		Intent intent = picker(FileLocalPhoto.class).putExtra("FileLocalAlbum", album.getPath());
		FileLocalPhoto photos = Robolectric.buildActivity(FileLocalPhoto.class, intent).setup().get();
		assertTrue(Harness.pump(5000, () -> photos.findViewById(R.id.img) != null));
		GridView grid = (GridView) photos.findViewById(R.id.album_grid);
		// Each grid child is matched to its item by position, and only the image of sea.jpg is
		// clicked.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if ("sea.jpg".equals(((FileInfo) grid.getItemAtPosition(i)).fileName)) {
				grid.getChildAt(i).findViewById(R.id.img).performClick();
			}
		}
		send(photos, R.id.file_up);
		assertTrue(Harness.pump(20000, () -> Arrays.equals(sea, TransferHelp.onRouter(s, TARGET + "/sea.jpg"))));
		// hill.jpg was not tapped, so nothing exists for it on the router.
		assertTrue(TransferHelp.onRouter(s, TARGET + "/hill.jpg") == null);
	}

	@Test
	public void theVideoPickerUploadsATappedVideo() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		byte[] clip = TransferHelp.bytes(40000);
		TransferHelp.write(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), clip);
		// As with the album picker, the file is written before TransferHelp.index runs.
		TransferHelp.index();

		FileLocalVideo videos = Robolectric.buildActivity(FileLocalVideo.class, picker(FileLocalVideo.class)).setup().get();
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(videos).contains("clip.mp4")));
		TransferHelp.tapRow(videos, "clip.mp4");
		send(videos, R.id.file_up);
		assertTrue(Harness.pump(20000, () -> Arrays.equals(clip, TransferHelp.onRouter(s, TARGET + "/clip.mp4"))));
	}

	private static Intent picker(Class<?> type) {
		// TargetFolder is the extra that the router disk screen passes to the pickers.
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("TargetFolder", TARGET);
	}

	/** Taps the picker's upload button and confirms: the picker closes with HasUpload. */
	private static void send(Activity picker, int button) {
		picker.findViewById(button).performClick();
		// The confirm step follows the button, and only after it must the picker be finishing with
		// HasUpload true in its result.
		TransferHelp.confirm();
		assertTrue(picker.isFinishing());
		assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("HasUpload", false));
	}
}

/*
 * Checks the splash's scan of external storage into the Database search lists and its choice of
 * backup album. The first test writes one photo under DCIM/Camera and one video under Movies, then
 * starts the splash. The photo list must hold the camera folder, the video list must hold the
 * clip's own path, and the camera folder becomes the backup album. The second test asks for a
 * first backup with no album chosen and places a photo in a DCIM folder with a one-character name.
 * That folder is indexed, but no backup album is chosen.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;

@RunWith(RobolectricTestRunner.class)
public class StartMediaIndexTest {

	@Test
	public void theSplashIndexesThePhonesPictureFoldersAndVideos() throws Exception {
		Harness.standIn();
		File storage = Environment.getExternalStorageDirectory();
		File camera = new File(storage, "DCIM/Camera");
		File movies = new File(storage, "Movies");
		write(new File(camera, "IMG_0001.jpg"));
		File video = write(new File(movies, "clip.mp4"));

		Robolectric.buildActivity(StartActivity.class).setup();
		// A non-empty video list is the signal awaited; the photo list and backup album are read
		// only after it.
		assertTrue(Harness.pump(20000, () -> !Database.getInstance().getSearchFile("video").isEmpty()));
		List<String> albums = Database.getInstance().getSearchFile("photo");
		// The list itself is the failure message, so a miss shows which folders were indexed.
		assertTrue(albums.toString(), albums.contains(camera.getPath()));
		// Videos are indexed by file path, while photos above are indexed by their folder path.
		assertEquals(video.getPath(), Database.getInstance().getSearchFile("video").get(0));
		assertEquals(camera.getPath(), DataCache.getInstance().getConfig().getNeedBackupAlbum());
	}

	@Test
	public void aPictureFolderNamedOnlyPartOfThePhotoAlbumNameIsNotTakenForBackup() throws Exception {
		Harness.boot();
		// The first-backup flag and an empty album are set before the splash runs, so any album it
		// picks would show as a non-empty value below.
		DataCache.getInstance().getConfig().saveIsFirstBackup(true);
		DataCache.getInstance().getConfig().saveNeedBackupAlbum("");
		File part = new File(Environment.getExternalStorageDirectory(), "DCIM/照");
		write(new File(part, "IMG_0001.jpg"));

		Robolectric.buildActivity(StartActivity.class).setup();
		assertTrue(Harness.pump(20000, () -> Database.getInstance().getSearchFile("photo").contains(part.getPath())));
		// The folder is in the photo list yet the backup album stays empty.
		assertEquals("", DataCache.getInstance().getConfig().getNeedBackupAlbum());
	}

	/**
	 * Creates any missing parent folders and writes four bytes, so each file exists and is not
	 * empty; it returns the same File for later path checks.
	 */
	private static File write(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		return f;
	}
}

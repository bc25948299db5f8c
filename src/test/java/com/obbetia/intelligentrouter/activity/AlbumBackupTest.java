/*
 * Robolectric tests cover album backup: choosing which local albums to back up, and starting,
 * pausing, resuming and finishing a backup to the router. The range test writes pictures under
 * external storage and indexes them with TransferHelp. It then walks AlbumBackup → LocalAlbum →
 * LocalPhoto by building each screen from the intent the previous one started, and checks the
 * choice both in shared preferences and back on AlbumBackup. The switch test saves a range and
 * waits for DataCache to resolve the router's album path. It then toggles wifi_connect_wifi three
 * times while landed counts byte-identical copies on the router. TransferCalls.blockDelayMs slows
 * the writes so that the pause arrives mid-backup.
 */
package com.obbetia.intelligentrouter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.TransferHelp;
import com.obbetia.intelligentrouter.common.Configuration;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.fileexplorer.RouterFileViewActivity;

import standin.StandIn;
import standin.TransferCalls;

/** Album backup and its backup range, as the tool screen's tool_back_up opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupTest {

	@Test
	public void theBackupRangeSavesTheTickedAlbumsAndShowsTheirPictures() throws Exception {
		TransferHelp.bootLocal();
		File storage = Environment.getExternalStorageDirectory();
		File camera = new File(storage, "DCIM/Camera");
		File trip = new File(storage, "Pictures/Trip");
		TransferHelp.picture(new File(camera, "a.jpg"));
		TransferHelp.picture(new File(camera, "b.jpg"));
		TransferHelp.picture(new File(trip, "sea.jpg"));
		TransferHelp.index();
		// An empty saved range is what makes the screen show "None".
		DataCache.getInstance().getConfig().saveNeedBackupAlbum("");

		AlbumBackup backup = Robolectric.buildActivity(AlbumBackup.class).setup().get();
		assertEquals("None", text(backup, R.id.backup_range_path));
		backup.findViewById(R.id.backup_range_layout).performClick();
		Intent next = shadowOf(backup).getNextStartedActivity();
		assertEquals(LocalAlbum.class.getName(), next.getComponent().getClassName());
		LocalAlbum albums = Robolectric.buildActivity(LocalAlbum.class, next).setup().get();
		// Album labels carry their picture counts: Camera(2) from a.jpg and b.jpg, Trip(1) from
		// sea.jpg.
		assertTrue(Harness.pump(5000, () -> TransferHelp.texts(albums).contains("Trip(1)")));
		TransferHelp.clickIn(albums, "Trip(1)", R.id.layout_1);
		TransferHelp.clickIn(albums, "Camera(2)", R.id.layout_1);
		// Ticking Trip, then Camera, then Trip again leaves only Camera, saved as its path
		// followed by a comma, e.g. ".../DCIM/Camera,".
		TransferHelp.clickIn(albums, "Trip(1)", R.id.layout_1);
		assertEquals(camera.getPath() + ",", RuntimeEnvironment.getApplication()
				.getSharedPreferences(Configuration.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(Configuration.KEY_NEED_BACKUP_ALBUM, null));

		// Tapping the row itself, not its layout_1 tick area, opens that album's photos.
		TransferHelp.tapRow(albums, "Trip(1)");
		Intent photos = shadowOf(albums).getNextStartedActivity();
		LocalPhoto photo = Robolectric.buildActivity(LocalPhoto.class, photos).setup().get();
		assertEquals("Trip", text(photo, R.id.title));
		// One grid cell, the single sea.jpg in Trip.
		assertEquals(1, ((android.widget.GridView) photo.findViewById(R.id.album_grid)).getCount());

		// Delivering LocalAlbum's result (code 0, no data) is what refreshes AlbumBackup's label,
		// which then names the one saved album.
		shadowOf(backup).receiveResult(next, 0, null);
		assertEquals("Camera", text(backup, R.id.backup_range_path));
	}

	@Test
	public void theSwitchBacksUpTheRangeIntoTheRoutersAlbumPathAndOffPausesIt() throws Exception {
		StandIn s = TransferHelp.bootLocal();
		TransferCalls calls = s.router.part(TransferCalls.class);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		byte[][] pictures = new byte[3][];
		for (int i = 0; i < 3; i++) {
			pictures[i] = TransferHelp.picture(new File(camera, "p" + i + ".jpg"));
		}
		TransferHelp.index();
		// Saved in the same comma-terminated form that the range screen writes.
		DataCache.getInstance().getConfig().saveNeedBackupAlbum(camera.getPath() + ",");
		DataCache.getInstance().findAlbumBackupPath();
		// Manufacturer and model are joined with no separator, e.g. a manufacturer "X" and model
		// "Y1" give ".../PhoneBackup/XY1".
		String album = TransferCalls.SHARE + "/PhoneBackup/" + Build.MANUFACTURER + Build.MODEL;
		// findAlbumBackupPath completes asynchronously, so the resolved path is polled for up to
		// 10 s.
		assertTrue(Harness.pump(10000, () -> album.equals(DataCache.getInstance().getAlbumBackupPath())));

		AlbumBackup backup = Robolectric.buildActivity(AlbumBackup.class).setup().get();
		assertEquals(backup.getString(R.string.album_backup_Advertisement), text(backup, R.id.backup_status));
		assertEquals("Saved on the router in: /Public/PhoneBackup/" + Build.MANUFACTURER + Build.MODEL,
				text(backup, R.id.album_storage_path));
		// A 700 ms delay keeps the backup running long enough for the pause click to land before
		// all 3 pictures are written.
		calls.blockDelayMs = 700;
		backup.findViewById(R.id.wifi_connect_wifi).performClick();
		// The backup counts as running once at least one picture has landed and the status reads
		// "Backing up".
		assertTrue(Harness.pump(20000, () -> landed(s, album, pictures) >= 1
				&& text(backup, R.id.backup_status).startsWith("Backing up")));

		backup.findViewById(R.id.wifi_connect_wifi).performClick();
		assertTrue(text(backup, R.id.backup_status).startsWith("Backup paused"));
		// The count is sampled after 3 s and again after 3 more; equal counts that stay below 3
		// show that pausing stopped the writes before the end.
		Harness.pump(3000);
		int landed = landed(s, album, pictures);
		Harness.pump(3000);
		assertEquals(landed, landed(s, album, pictures));
		assertTrue(landed < 3);

		// With the delay removed, resuming finishes quickly; the expected status has exactly four
		// spaces before "3/3".
		calls.blockDelayMs = 0;
		backup.findViewById(R.id.wifi_connect_wifi).performClick();
		assertTrue(Harness.pump(20000, () -> landed(s, album, pictures) == 3
				&& text(backup, R.id.backup_status).equals("Backup finished    3/3")));

		backup.findViewById(R.id.look_baceup_album_layout).performClick();
		Intent folder = shadowOf(backup).getNextStartedActivity();
		assertEquals(RouterFileViewActivity.class.getName(), folder.getComponent().getClassName());
		// LongPath lists the album folder, its PhoneBackup parent and the share root, deepest
		// first and comma separated.
		assertEquals(album + "," + TransferCalls.SHARE + "/PhoneBackup," + TransferCalls.SHARE, folder.getStringExtra("LongPath"));
	}

	/** How many of the pictures are on the router's disk, byte for byte, in the album folder. */
	private static int landed(StandIn s, String album, byte[][] pictures) throws Exception {
		int n = 0;
		for (int i = 0; i < pictures.length; i++) {
			// Each picture is expected under a "Camera" subfolder named after its source album.
			byte[] there = TransferHelp.onRouter(s, album + "/Camera/p" + i + ".jpg");
			// A missing file (null) or differing bytes counts as not landed.
			n += there != null && java.util.Arrays.equals(pictures[i], there) ? 1 : 0;
		}
		return n;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

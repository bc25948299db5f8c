/*
 * Exercises the editing jobs of the router disk screen end to end. Each test builds a folder
 * through Disk, opens the screen on it, acts through its buttons and dialogs, then checks both the
 * list and the real files. Delete runs as a task: its progress bar is read while it runs, a cancel
 * can stop it, and Disk.calls() records the task. Copy and move take two steps: the item is picked
 * in one folder and pasted in another through pasteInDst.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.activity.R;

import standin.DiskCalls;

/** Jobs 3 to 7: make a folder, rename, delete with its task, copy and move, properties. */
@RunWith(RobolectricTestRunner.class)
public class RouterDiskEditTest {

	@Test
	public void aNewFolderIsMadeOnTheDiskAndListed() throws Exception {
		String path = Disk.folder("mk", "a.txt", "a");
		RouterFileViewActivity a = Disk.openAt("mk");
		// file_add opens the naming dialog, and the folder only appears once ok is pressed and the
		// list reloads.
		a.findViewById(R.id.file_add).performClick();
		assertEquals("New folder", Disk.text(Disk.dialog().getWindow().getDecorView(), R.id.title));
		Disk.type("photos");
		Disk.ok();
		Disk.waitFor(a, "photos", true);
		assertTrue(Disk.file(path + "/photos").isDirectory());
		// The new folder is listed before the existing file because folders sort first.
		assertEquals(Arrays.asList("photos", "a.txt"), Disk.names(a));
	}

	@Test
	public void oneSelectedItemIsRenamedAndAnEmptyNameIsRefused() throws Exception {
		String path = Disk.folder("ren", "old.txt", "old");
		RouterFileViewActivity a = Disk.openAt("ren");
		Disk.more(a, R.id.rename_layout, "old.txt");
		// The rename dialog opens already filled with the current name.
		assertEquals("old.txt", Disk.typed());
		Disk.type("");
		Disk.ok();
		assertEquals("Please enter a name.", Disk.toast());
		// The dialog is still open after the refusal, so the second try types into the same field.
		Disk.type("new.txt");
		Disk.ok();
		Disk.waitFor(a, "new.txt", true);
		assertEquals(Arrays.asList("new.txt"), Disk.names(a));
		assertTrue(Disk.file(path + "/new.txt").isFile());
		assertFalse(Disk.file(path + "/old.txt").exists());
	}

	@Test
	public void deleteRunsAsATaskWhoseProgressShowsUntilTheFilesAreGone() throws Exception {
		// a.txt and b.txt hold 1 KB and 2 KB, 3072 bytes together, while keep.txt stays
		// unselected.
		String path = Disk.folder("del", "a.txt", kb(1), "b.txt", kb(2), "keep.txt", "k");
		RouterFileViewActivity a = Disk.openAt("del");
		Disk.more(a, R.id.delete_layout, "a.txt", "b.txt");
		Disk.ok();
		assertTrue(Harness.pump(20000, () -> a.findViewById(R.id.file_downloading).getVisibility() == View.VISIBLE));
		// After the first file, 1.0 KB of 3.0 KB is done, while the percentage reads 50%, which
		// matches one of the two files.
		assertEquals("In progress: Delete···(1.0 KB/3.0 KB)50%", Disk.text(a.getWindow().getDecorView(), R.id.progress));
		// Once b.txt has vanished the whole task has ended, and the progress bar must then be
		// hidden again.
		Disk.waitFor(a, "b.txt", false);
		assertEquals(Arrays.asList("keep.txt"), Disk.names(a));
		assertFalse(Disk.file(path + "/a.txt").exists());
		assertFalse(Disk.file(path + "/b.txt").exists());
		assertEquals(View.GONE, a.findViewById(R.id.file_downloading).getVisibility());
	}

	@Test
	public void cancellingADeleteSendsCancelTaskAndKeepsWhatIsNotYetDeleted() throws Exception {
		String path = Disk.folder("cancel", "a.txt", "a", "b.txt", "b");
		RouterFileViewActivity a = Disk.openAt("cancel");
		Disk.more(a, R.id.delete_layout, "a.txt", "b.txt");
		Disk.ok();
		// A progress text ending in 50% means one of the two files is gone, so the cancel lands
		// between them.
		assertTrue(Harness.pump(20000, () -> Disk.text(a.getWindow().getDecorView(), R.id.progress).endsWith("50%")));
		a.findViewById(R.id.load_cancel).performClick();
		Disk.waitFor(a, "a.txt", false);
		// The recorded task must end up marked cancelled, with a.txt already deleted and b.txt
		// surviving.
		assertTrue(Harness.pump(20000, () -> Disk.calls().tasks.values().stream().anyMatch(t -> t.cancelled)));
		assertEquals(Arrays.asList("b.txt"), Disk.names(a));
		assertTrue(Disk.file(path + "/b.txt").exists());
	}

	@Test
	public void deleteWithNothingSelectedSaysSo() throws Exception {
		Disk.folder("none", "a.txt", "a");
		RouterFileViewActivity a = Disk.openAt("none");
		// With nothing ticked, delete shows a toast and opens no dialog.
		a.findViewById(R.id.delete_layout).performClick();
		assertEquals("Nothing is selected.", Disk.toast());
		assertEquals(null, Disk.dialog());
	}

	@Test
	public void copyAndMovePasteIntoTheFolderTheUserOpens() throws Exception {
		String src = Disk.folder("src", "c.txt", "copy me", "m.txt", "move me");
		String dst = Disk.folder("dst");
		RouterFileViewActivity a = Disk.openAt("src");
		Disk.more(a, R.id.copy_layout, "c.txt");
		// Choosing copy shows the moving bar, which stays until the paste in another folder.
		assertEquals(View.VISIBLE, a.findViewById(R.id.moving_operation_bar).getVisibility());
		pasteInDst(a, "c.txt");
		// Copy keeps the source and writes the same bytes into dst, read back here as UTF-8.
		assertTrue(Disk.file(src + "/c.txt").exists());
		assertEquals("copy me", new String(java.nio.file.Files.readAllBytes(Disk.file(dst + "/c.txt").toPath()), "UTF-8"));

		// Back returns to the folder that lists src, and src is reopened so m.txt can be picked.
		Disk.back(a);
		Disk.waitFor(a, "src", true);
		Disk.click(a, "src");
		Disk.waitFor(a, "m.txt", true);
		Disk.more(a, R.id.move_layout, "m.txt");
		pasteInDst(a, "m.txt");
		// After the move, dst holds both files and the source copy of m.txt is gone.
		assertEquals(Arrays.asList("c.txt", "m.txt"), Disk.names(a));
		assertFalse(Disk.file(src + "/m.txt").exists());
		assertTrue(Disk.file(dst + "/m.txt").exists());
	}

	@Test
	public void propertiesShowOneItemOrASummaryOfSeveral() throws Exception {
		String path = Disk.folder("props", "f.txt", "0123456789", "sub/x.txt", "xx", "sub/y.txt", "yyy");
		RouterFileViewActivity a = Disk.openAt("props");
		// With one file picked, the dialog is titled with its name, shows its full path and hides
		// dir_count.
		Disk.more(a, R.id.attribute_layout, "f.txt");
		View d = Disk.dialog().getWindow().getDecorView();
		assertEquals("f.txt", Disk.text(d, R.id.title));
		assertEquals(path + "/f.txt", Disk.text(d, R.id.information_location));
		assertEquals("10 B", Disk.text(d, R.id.information_size));
		assertEquals(View.GONE, d.findViewById(R.id.dir_count).getVisibility());
		String mtime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Disk.file(path + "/f.txt").lastModified() / 1000 * 1000);
		assertEquals(mtime, Disk.text(d, R.id.information_modified));
		Disk.ok();

		// With a folder and a file picked, the title becomes Properties and the location is their
		// parent folder. The size adds everything: the 10 bytes of f.txt plus 2 and 3 bytes in sub
		// make 15 B.
		Disk.more(a, R.id.attribute_layout, "sub", "f.txt");
		d = Disk.dialog().getWindow().getDecorView();
		assertEquals("Properties", Disk.text(d, R.id.title));
		assertEquals(path, Disk.text(d, R.id.information_location));
		assertEquals("15 B", Disk.text(d, R.id.information_size));
		// the folder's two entries and the file
		assertEquals("3", Disk.text(d, R.id.information_count));
	}

	/** Goes up to the public area, opens dst and pastes there until `name` shows. */
	private static void pasteInDst(RouterFileViewActivity a, String name) throws Exception {
		Disk.back(a);
		Disk.waitFor(a, "dst", true);
		Disk.click(a, "dst");
		// Waiting for the list lets dst finish loading before the paste is confirmed, and the wait
		// for name then shows that the paste has landed.
		Disk.waitList(a);
		a.findViewById(R.id.button_moving_confirm).performClick();
		Disk.waitFor(a, name, true);
	}

	/** Text of n KB. */
	static String kb(int n) {
		// A new char array holds only '\0' characters, and each is replaced by 'k', so kb(2) gives
		// 2048 characters.
		return new String(new char[n * 1024]).replace('\0', 'k');
	}
}

/*
 * Pins down the checks the disk screen makes before it acts, and how the list sorts and pages. The
 * name test feeds one bad name after another into the same new-folder dialog and reads each toast.
 * The paste test copies and moves a folder, then tries to paste where that is refused. The sort
 * test calls FileSortHelper directly on hand-built FileInfo values, and the paging test changes
 * the disk between pages.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.entity.FileInfo;

/** The rules the disk jobs rest on: folder names, where a paste may go, the sort, the last page. */
@RunWith(RobolectricTestRunner.class)
public class RouterDiskRulesTest {

	@Test
	public void aFolderNameMustBeGivenShortWithoutALeadingDotOrForbiddenCharacters() throws Exception {
		String path = Disk.folder("names");
		RouterFileViewActivity a = Disk.openAt("names");
		a.findViewById(R.id.file_add).performClick();
		// A single space counts as no name at all.
		Disk.type(" ");
		Disk.ok();
		assertEquals("Please enter a folder name.", Disk.toast());
		Disk.type(".hidden");
		Disk.ok();
		assertEquals("A name cannot start with a dot.", Disk.toast());
		// Twenty-six letters and seven digits make 33 characters, one over the limit of 32.
		Disk.type("abcdefghijklmnopqrstuvwxyz0123456");
		Disk.ok();
		assertEquals("The folder name cannot be longer than 32", Disk.toast());
		Disk.type("a:b");
		// The colon is removed as it is typed, so the field holds ab, and a toast names the
		// forbidden characters.
		assertEquals("ab", Disk.typed());
		assertEquals("The folder name cannot contain \\ / : * ? \" < > |`", Disk.toast());
		// After half a second the folder is still empty and the dialog still open, so none of the
		// tries made a folder.
		Harness.pump(500);
		assertEquals(0, Disk.file(path).list().length);
		assertTrue(Disk.dialog().isShowing());
	}

	@Test
	public void pastingAtTheRootOrIntoTheCopiedFolderItselfIsRefused() throws Exception {
		String path = Disk.folder("paste", "inner/a.txt", "a");
		RouterFileViewActivity a = Disk.openAt("paste");
		Disk.more(a, R.id.copy_layout, "inner");
		Disk.click(a, "inner");
		// Opening inner, the folder just copied, and pasting there is refused, which leaves only
		// a.txt in inner.
		Disk.waitFor(a, "a.txt", true);
		a.findViewById(R.id.button_moving_confirm).performClick();
		assertEquals("A folder cannot be copied into itself.", Disk.toast());
		assertEquals(Arrays.asList("a.txt"), Arrays.asList(Disk.file(path + "/inner").list()));

		Disk.back(a);
		Disk.waitFor(a, "inner", true);
		Disk.more(a, R.id.move_layout, "inner");
		// From inner's parent, two back steps reach the partition panel, where no folder is open
		// to paste into.
		Disk.back(a);
		Disk.waitFor(a, "paste", true);
		Disk.back(a);
		assertTrue(Harness.pump(20000, () -> a.findViewById(R.id.partion_layout).isShown()));
		a.findViewById(R.id.button_moving_confirm).performClick();
		assertEquals("Open a disk first: nothing can be pasted here.", Disk.toast());
		assertTrue(Disk.file(path + "/inner/a.txt").exists());
	}

	@Test
	public void theListSortsFoldersFirstThenByTheChosenKey() {
		// Music is a folder, and A.jpg is larger but older than b.TXT: size 50 and date 2, against
		// 5 and 3.
		FileInfo dir = info("Music", true, 0, 1);
		FileInfo small = info("b.TXT", false, 5, 3);
		FileInfo big = info("A.jpg", false, 50, 2);
		List<FileInfo> list = new ArrayList<FileInfo>(Arrays.asList(small, big, dir));
		FileSortHelper sort = new FileSortHelper();
		Collections.sort(list, sort.getComparator());
		// By default folders lead and names follow, so A.jpg comes before b.TXT.
		assertEquals(Arrays.asList(dir, big, small), list);
		sort.setSortMethog(FileSortHelper.SortMethod.size);
		Collections.sort(list, sort.getComparator());
		// By size the order is ascending, 5 before 50.
		assertEquals(Arrays.asList(dir, small, big), list);
		sort.setSortMethog(FileSortHelper.SortMethod.date);
		Collections.sort(list, sort.getComparator());
		// By date the newer b.TXT (3) comes before A.jpg (2).
		assertEquals(Arrays.asList(dir, small, big), list);
		sort.setSortMethog(FileSortHelper.SortMethod.type);
		Collections.sort(list, sort.getComparator());
		// By type, jpg comes before TXT, so case is ignored, since in plain character order 'T'
		// precedes 'j'.
		assertEquals(Arrays.asList(dir, big, small), list);
	}

	@Test
	public void anEmptyLaterPageEndsThePagingAndKeepsTheRowsShown() throws Exception {
		String path = Disk.manyFiles("shrink", 501);
		RouterFileViewActivity a = Disk.openAt("shrink");
		assertEquals(500, Disk.names(a).size());
		// the disk changes before the next page is asked for, which then comes back empty
		Disk.file(path + "/f000.txt").delete();
		RouterDiskBrowseTest.scrollToEnd(a);
		View footer = (View) a.findViewById(R.id.load_more_txt).getParent();
		// The empty page hides the footer and keeps the 500 rows already shown.
		assertTrue(Harness.pump(20000, () -> footer.getVisibility() == View.GONE));
		assertEquals(500, Disk.names(a).size());
		RouterDiskBrowseTest.scrollToEnd(a);
		assertEquals("No more entries", Disk.text(a.getWindow().getDecorView(), R.id.load_more_txt));
	}

	private static FileInfo info(String name, boolean dir, long size, long date) {
		FileInfo f = new FileInfo();
		f.fileName = name;
		f.IsDir = dir;
		f.fileSize = size;
		f.ModifiedDate = date;
		return f;
	}
}

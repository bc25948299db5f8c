/*
 * Drives the router disk screen through Robolectric on files that the Disk helper lays out, then
 * reads the screen back. It checks the partition panels and their used and total text, a folder's
 * sorted rows with size, date, child count and thumbnail, the breadcrumb as the user goes back,
 * and the paging of a big folder. Each test builds its folder first and then opens the activity on
 * it. Where the screen updates later, the test polls with Harness.pump.
 */
package com.obbetia.intelligentrouter.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.imageio.ImageIO;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.FileTool;

import standin.DiskCalls;

/** Jobs 1 and 2: the partitions, and a folder with its sizes, pages, thumbnails and breadcrumb. */
@RunWith(RobolectricTestRunner.class)
public class RouterDiskBrowseTest {

	@Test
	public void thePartitionsShowThePublicPrivateAndExternalAreasWithTheirSizes() throws Exception {
		// The file is laid out before the screen opens, so the sizes read below already include
		// it.
		Disk.folder("sizes", "a.txt", "0123456789");
		RouterFileViewActivity a = Disk.open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.public_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.private_layout).getVisibility());
		LinearLayout external = (LinearLayout) a.findViewById(R.id.external_disk);
		// Exactly one external disk entry is expected in the setup these tests run against.
		assertEquals(1, external.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.external_disk_layout).getVisibility());
		// The expected text is built from the private area's total space and from DiskCalls.sizeOf
		// for its used bytes. Both go through FileTool.convertStorage and are joined in the form
		// Used x/Total y.
		String total = FileTool.convertStorage(Disk.file(DiskCalls.PRIVATE).getTotalSpace());
		String used = FileTool.convertStorage(DiskCalls.sizeOf(Disk.file(DiskCalls.PRIVATE)));
		assertEquals("Used " + used + "/Total " + total, Disk.text(a.getWindow().getDecorView(), R.id.in_disk_space));
		// Only the prefix is fixed for the external disk: its used size must format as 0 B, and
		// its total is left open.
		assertTrue(Disk.text(a.getWindow().getDecorView(), R.id.external_disk_space).startsWith("Used 0 B/Total "));
	}

	@Test
	public void aFolderListsItsFoldersFirstWithSizesDatesCountsThumbnailsAndBreadcrumb() throws Exception {
		// Folder browse holds b.txt (10 bytes) and Zeta with two files. Next, alpha is added empty
		// and A.png as a 300 by 200 image, so one row has a picture to thumbnail.
		String path = Disk.folder("browse", "b.txt", "0123456789", "Zeta/x.txt", "x", "Zeta/y.txt", "y");
		Disk.file(path + "/alpha").mkdir();
		File png = Disk.file(path + "/A.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		RouterFileViewActivity a = Disk.openAt("browse");

		// Folders come first, then files, each sorted by name ignoring case. So alpha sorts before
		// Zeta, although 'Z' precedes 'a' in plain character order, and A.png sorts before b.txt.
		assertEquals(Arrays.asList("alpha", "Zeta", "A.png", "b.txt"), Disk.names(a));
		View zeta = Disk.row(a, "Zeta");
		// Zeta's count is its two entries, x.txt and y.txt, shown in parentheses.
		assertEquals("(2)", Disk.text(zeta, R.id.file_count));
		View b = Disk.row(a, "b.txt");
		assertEquals("10 B", Disk.text(b, R.id.file_size));
		// Dividing by 1000 and multiplying back drops the milliseconds, so 1234567 becomes
		// 1234000, to match the second-resolution pattern.
		String mtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Disk.file(path + "/b.txt").lastModified() / 1000 * 1000);
		assertEquals(mtime, Disk.text(b, R.id.modified_time));
		// the picture's thumbnail comes through generate_list and shows in its row
		assertTrue(Harness.pump(20000, () -> Database.getInstance().getCloudThumb(path + "/A.png" + png.length()) != null));
		assertTrue(Harness.pump(5000, () -> Disk.row(a, "A.png").findViewById(R.id.file_image_frame).getVisibility() == View.VISIBLE));

		ViewGroup crumbs = (ViewGroup) a.findViewById(R.id.dir_navigation);
		// At browse the breadcrumb has three children, and the last one names the current folder;
		// each back step removes one.
		assertEquals(3, crumbs.getChildCount());
		assertEquals("browse", Disk.text(crumbs.getChildAt(2), R.id.file_header_txt));
		Disk.back(a);
		// Waiting until browse is listed again ensures the step up has finished before the crumbs
		// are counted.
		Disk.waitFor(a, "browse", true);
		assertEquals(2, crumbs.getChildCount());
		Disk.back(a);
		// A second back leaves the folders and shows the partition panel.
		assertTrue(Harness.pump(20000, () -> a.findViewById(R.id.partion_layout).getVisibility() == View.VISIBLE));
	}

	@Test
	public void aLargeFolderComesInPagesOf500AndTheLastPageEndsTheLoading() throws Exception {
		// 501 files is one more than a 500-entry page, so the first load fills one page and leaves
		// exactly one entry for the next.
		String path = Disk.manyFiles("many", 501);
		RouterFileViewActivity a = Disk.openAt("many");
		assertEquals(500, Disk.names(a).size());

		// Reaching the footer asks for the next page, and the 501st row, at index 500, must be
		// f500.txt.
		scrollToEnd(a);
		assertTrue(Harness.pump(20000, () -> Disk.names(a).size() == 501));
		assertEquals("f500.txt", Disk.names(a).get(500));
		// With all 501 shown, reaching the footer again loads nothing, and the footer reads No
		// more entries.
		scrollToEnd(a);
		assertEquals("No more entries", Disk.text(a.getWindow().getDecorView(), R.id.load_more_txt));
	}

	/** Scrolls the list to its footer and lets it rest, as the user reaches the bottom. */
	static void scrollToEnd(RouterFileViewActivity a) {
		AbsListView list = Disk.list(a);
		int count = list.getAdapter().getCount();
		// The scroll reports the first visible row as 0 and both the visible and total counts as
		// the adapter's count, so the last visible row is the last item. The idle state follows
		// it, the order in which a list reports a scroll coming to rest.
		a.onScroll(list, 0, count, count);
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}

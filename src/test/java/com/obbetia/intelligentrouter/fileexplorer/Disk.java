package com.obbetia.intelligentrouter.fileexplorer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obbetia.intelligentrouter.Harness;
import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.entity.FileInfo;

import standin.DiskCalls;
import standin.StandIn;

/** Test support for the router disk screen: opens it as the admin and reads its file list. */
final class Disk {
	static StandIn s;

	private Disk() {
	}

	static DiskCalls calls() throws Exception {
		if (s == null) {
			s = Harness.standIn();
		}
		return s.router.part(DiskCalls.class);
	}

	/** The stand-in's real file behind a router path. */
	static File file(String routerPath) throws Exception {
		return calls().fileOf(routerPath);
	}

	/** Makes a folder `name` in the public area holding the given files (name, text pairs). */
	static String folder(String name, String... files) throws Exception {
		String path = DiskCalls.PUBLIC + "/" + name;
		file(path).mkdirs();
		for (int i = 0; i + 1 < files.length; i += 2) {
			File f = file(path + "/" + files[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), files[i + 1].getBytes("UTF-8"));
		}
		return path;
	}

	/** Makes a folder `name` in the public area holding n empty files f000.txt, f001.txt, ... */
	static String manyFiles(String name, int n) throws Exception {
		String path = folder(name);
		for (int i = 0; i < n; i++) {
			new File(file(path), String.format("f%03d.txt", i)).createNewFile();
		}
		return path;
	}

	/** The disk screen as the admin opens it, with its partitions loaded. */
	static RouterFileViewActivity open() throws Exception {
		s = Harness.bootAsAdmin();
		RouterFileViewActivity a = Robolectric.buildActivity(RouterFileViewActivity.class).setup().get();
		if (!Harness.pump(20000, () -> a.findViewById(R.id.partion_layout).getVisibility() == View.VISIBLE)) {
			throw new AssertionError("the partitions did not load");
		}
		return a;
	}

	/** The disk screen opened at the folder `name` of the public area. */
	static RouterFileViewActivity openAt(String name) throws Exception {
		RouterFileViewActivity a = open();
		openFolder(a, name);
		return a;
	}

	/** Opens the public area and waits for its list. */
	static void openPublic(RouterFileViewActivity a) throws Exception {
		a.findViewById(R.id.public_layout).performClick();
		waitList(a);
	}

	/** Opens the public area, then the folder `name` in it. */
	static void openFolder(RouterFileViewActivity a, String name) throws Exception {
		openPublic(a);
		click(a, name);
		waitList(a);
	}

	/** Waits until the loading panel is gone and the list shows. */
	static void waitList(RouterFileViewActivity a) throws Exception {
		if (!Harness.pump(20000, () -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE
				&& a.findViewById(R.id.disc_file_list).getVisibility() == View.VISIBLE)) {
			throw new AssertionError("the folder did not load");
		}
	}

	/** Waits until the list shows `name`, or no longer shows it. */
	static void waitFor(RouterFileViewActivity a, String name, boolean shown) throws Exception {
		if (!Harness.pump(20000, () -> names(a).contains(name) == shown)) {
			throw new AssertionError(name + (shown ? " did not show" : " did not go") + ": " + names(a));
		}
	}

	static ListView list(RouterFileViewActivity a) {
		return (ListView) a.findViewById(R.id.disc_file_list);
	}

	/** The names the rows show, in order. */
	static List<String> names(RouterFileViewActivity a) {
		List<String> names = new ArrayList<String>();
		ListView list = list(a);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof FileInfo) {
				names.add(text(row(a, i), R.id.file_name));
			}
		}
		return names;
	}

	static int position(RouterFileViewActivity a, String name) {
		ListAdapter adapter = list(a).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof FileInfo && name.equals(((FileInfo) item).fileName)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name + " in " + names(a));
	}

	/** The row view the list binds for a position. */
	static View row(RouterFileViewActivity a, int position) {
		ListView list = list(a);
		return list.getAdapter().getView(position, null, list);
	}

	static View row(RouterFileViewActivity a, String name) {
		return row(a, position(a, name));
	}

	/** Taps a row, as the user opens it. */
	static void click(RouterFileViewActivity a, String name) {
		int p = position(a, name);
		list(a).performItemClick(row(a, p), p, p);
	}

	/** Ticks a row's check box. */
	static void check(RouterFileViewActivity a, String name) {
		row(a, name).findViewById(R.id.file_checkbox_area).performClick();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The phone's Back key. */
	static void back(RouterFileViewActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Ticks the named rows, opens the more-menu and taps one of its entries. */
	static void more(RouterFileViewActivity a, int entry, String... names) {
		for (String name : names) {
			check(a, name);
		}
		a.findViewById(R.id.file_more).performClick();
		a.findViewById(entry).performClick();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the latest dialog's field a key at a time, after clearing it. */
	static void type(String text) {
		EditText edit = (EditText) dialog().findViewById(R.id.dialog_edit);
		edit.setText("");
		for (char c : text.toCharArray()) {
			edit.append(String.valueOf(c));
		}
	}

	static String typed() {
		return ((EditText) dialog().findViewById(R.id.dialog_edit)).getText().toString();
	}

	static void ok() {
		dialog().findViewById(R.id.positiveButton).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void waitToast(String text) throws Exception {
		if (!Harness.pump(20000, () -> text.equals(toast()))) {
			throw new AssertionError("no toast " + text + ", last: " + toast());
		}
	}
}

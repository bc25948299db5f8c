package com.obbetia.intelligentrouter;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.common.BqsPwdEnc;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.SearchEngine;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.user.UserManager;

import standin.StandIn;
import standin.TransferCalls;

/** Test support for the transfer screens and services. */
public final class TransferHelp {
	public static final String ACCOUNT = "traveller@example.com";
	public static final String PASSWORD = "secret12";
	private static StandIn remote;

	private TransferHelp() {
	}

	/** `n` random bytes. */
	public static byte[] bytes(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	public static File write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** The phone's media index, as the splash builds it. */
	public static void index() {
		Stack<File> roots = new Stack<File>();
		roots.add(Environment.getExternalStorageDirectory());
		SearchEngine.searchPictureAndVideo(roots);
	}

	public static byte[] picture(File f) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(30, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return read(write(f, out.toByteArray()));
	}

	/** A file of `n` random bytes on the router's disk at `routerPath`. */
	public static byte[] onRouter(StandIn s, String routerPath, int n) throws Exception {
		byte[] data = bytes(n);
		write(s.router.part(TransferCalls.class).file(routerPath), data);
		return data;
	}

	public static byte[] onRouter(StandIn s, String routerPath) throws Exception {
		File f = s.router.part(TransferCalls.class).file(routerPath);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** A router file as the router disk screen's list hands it on. */
	public static FileInfo routerFile(String path, long size) {
		FileInfo f = new FileInfo();
		f.filePath = path;
		f.fileName = path.substring(path.lastIndexOf('/') + 1);
		f.fileSize = size;
		f.canRead = true;
		f.canWrite = true;
		return f;
	}

	public static File downloaded(String name) {
		return new File(DataCache.getInstance().getConfig().getDefaultDownloadPath(), name);
	}

	public static byte[] read(File f) throws Exception {
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/**
	 * The router's admin on its Wi-Fi, once the router's base info (model) is in: the worker
	 * thread runs one queued call per wake-up, so a call pushed while it is busy would wait.
	 */
	public static StandIn bootLocal() throws Exception {
		StandIn s = Harness.bootAsAdmin();
		if (!Harness.pump(20000, () -> "RN1".equals(DataCache.getInstance().getmRouterStatus().getModel()))) {
			throw new AssertionError("no router base info");
		}
		return s;
	}

	/**
	 * Remote mode: a cloud user bound to the router, logged in on a mobile network with Wi-Fi off,
	 * so that there is no device info and every router call goes through the cloud.
	 */
	public static StandIn bootRemote() throws Exception {
		if (remote != null) {
			return remote;
		}
		StandIn s = Harness.bootWithRouter();
		Harness.wifi(false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
		Harness.pump(300);
		DataCache.getInstance().setDeviceinfo(null);
		if (s.cloud.accounts.get(ACCOUNT) == null) {
			s.cloud.addAccount(ACCOUNT, BqsPwdEnc.enc(PASSWORD), s.router.state.get("mac"));
		}
		new UserManager().login(null, "", ACCOUNT, PASSWORD, "phone", "android", "15", "maker",
				DataCache.getInstance().getDeviceID());
		if (!Harness.pump(20000, () -> DataCache.getInstance().isLogin() && DataCache.getInstance().isRemote())) {
			throw new AssertionError("cloud login failed");
		}
		remote = s;
		return s;
	}

	/** Taps the list row that shows `text`, as a finger on that row would. */
	public static void tapRow(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no row shows " + text + " in " + texts(activity));
		}
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		AbsListView list = (AbsListView) v.getParent();
		int position = list.getPositionForView(v);
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
	}

	/** Clicks the view `id` in the row or cell that shows `text`. */
	public static void clickIn(Activity activity, String text, int id) {
		View v = find(activity.getWindow().getDecorView(), text);
		while (v != null && v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		if (v == null) {
			throw new AssertionError("nothing shows " + text + " in " + texts(activity));
		}
		v.findViewById(id).performClick();
	}

	/** Clicks the positive button of the dialog now shown. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the TextViews now shown by `activity`. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}

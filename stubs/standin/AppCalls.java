/*
 * Part of the router and cloud stand-in server (see StandIn): router apps: installed apps, the
 * catalogue, install jobs, start, stop and uninstall, the app logos, and the phone clients' APKs
 * that the cloud port answers as a plain-HTTP proxy.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obbetia.intelligentrouter.entity.Constants;

/**
 * Seeds two installed apps and three catalogue entries, then registers router and cloud handlers
 * that read and change those maps. An install runs as a Job: app_download creates it, each
 * app_setup_progress poll adds 25 percent to the download, and app_setup moves it to the setup
 * phase at 0 percent once the download has reached 100. From then on each poll adds 50, and the
 * poll after the setup reaches 100 removes the job and installs or updates the app. Each poll
 * reports the values from before its own step. Logos and client packages are generated from their
 * ids on each request.
 */
public class AppCalls {
	/** An app installed on the router, as app_info reports it. */
	public static class App {
		public String app_id;
		public String name;
		public String app_version;
		public String running = "1";
		public String can_stop = "1";
		public String can_uninstall = "1";
		public String can_limit = "1";
		public String has_wan = "1";
		public String limit_upload = "0";
		public String limit_download = "0";
		/** "1"/"0", or null when the app has no auto-upgrade. */
		public String autoinstall;
		public String thread = "4";
		/** When it was last started (ms), for run_time. */
		public long started = System.currentTimeMillis();
	}

	/** An app in the cloud's catalogue; package_name is the router's app_id. */
	public static class Entry {
		public String package_name;
		public String name;
		public String version;
		public String size;
		public String level;
		public String developer;
		public String summary;
		public String description;
		public String logo_uid;
		public String app_download_uid;
		public String has_android_client;
		public String has_wan = "1";
		public String publish_date = "2015-06-01";
	}

	/** An install job: the download ("0") and then the setup ("1"), each by percent. */
	public static class Job {
		public String app_id;
		public String version;
		public String pkgpath;
		public String progress = "0";
		public int percent;
	}

	/** Installed apps by app_id. */
	public final Map<String, App> installed = new ConcurrentSkipListMap<String, App>();
	/** The catalogue by package_name. */
	public final Map<String, Entry> catalogue = new ConcurrentSkipListMap<String, Entry>();
	/** Running install jobs by app_id. */
	public final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();

	public AppCalls(StandIn standIn) {
		App dm = install(Constants.APP_ID_THUNDER, "Download manager", "1.0.0");
		dm.autoinstall = "1";
		dm.thread = "6";
		App intro = install(Constants.APP_ID_TENCENT, "Video helper", "2.0.0");
		intro.can_stop = "0";
		intro.can_uninstall = "0";
		intro.can_limit = "0";
		entry(Constants.APP_ID_THUNDER, "Download manager", "1.1.0", "12.5", "4", "1",
				"Downloads files to the router's disk.", "Add downloads from your phone; the router fetches them.");
		entry(Constants.APP_ID_TENCENT, "Video helper", "2.0.0", "3.2", "3", "1",
				"Plays videos from the router.", "");
		entry("adfilter", "Ad filter", "1.2.0", "0.8", "5", "0",
				"Filters adverts for every device.", "Blocks known advert hosts on the router.");

		standIn.router.on("app_info", req -> {
			JsonObject o = new JsonObject();
			o.add("list", new Gson().toJsonTree(appList()));
			o.addProperty("model", standIn.router.state.get("model"));
			return Reply.ok(o);
		});
		standIn.router.on("cloud_app_list", req -> Reply.ok(catalogueReply()));
		standIn.cloud.on("/appmgt/uclient/app_list.do", req -> Reply.ok(catalogueReply()));
		standIn.cloud.on("/appmgt/uclient/app_logo_download.do", req -> {
			String uid = req.query.get("logo_uid");
			for (Entry e : catalogue.values()) {
				if (e.logo_uid.equals(uid)) {
					return Reply.bytes(logo(uid), "image/png");
				}
			}
			return Reply.error("31021");
		});
		standIn.router.on("app_download", req -> {
			Entry e = catalogue.get(String.valueOf(req.str("app_id")));
			if (e == null || !e.version.equals(req.str("version"))
					|| !e.app_download_uid.equals(req.str("app_download_uid"))) {
				return Reply.error("31021");
			}
			Job job = new Job();
			job.app_id = e.package_name;
			job.version = e.version;
			job.pkgpath = "/apps/" + e.package_name + "-" + e.version + ".ipk";
			jobs.put(job.app_id, job);
			return Reply.ok(Router.obj("pkgpath", job.pkgpath));
		});
		standIn.router.on("app_setup_progress", req -> {
			Job job = job(req);
			if (job == null) {
				return Reply.error("31021");
			}
			JsonObject o = Router.obj("progress", job.progress, "percent", String.valueOf(job.percent));
			if ("0".equals(job.progress)) {
				job.percent = Math.min(100, job.percent + 25);
			} else if (job.percent >= 100) {
				jobs.remove(job.app_id);
				App app = installed.get(job.app_id);
				if (app == null) {
					Entry e = catalogue.get(job.app_id);
					app = install(job.app_id, e.name, job.version);
				}
				app.app_version = job.version;
			} else {
				job.percent = Math.min(100, job.percent + 50);
			}
			return Reply.ok(o);
		});
		standIn.router.on("app_setup", req -> {
			for (Job job : jobs.values()) {
				if (job.pkgpath.equals(req.str("pkgpath")) && "0".equals(job.progress) && job.percent >= 100) {
					job.progress = "1";
					job.percent = 0;
					return Reply.ok();
				}
			}
			return Reply.error("31031");
		});
		standIn.router.on("cancel_app_download", req -> {
			Job job = job(req);
			if (job == null) {
				return Reply.error("31021");
			}
			jobs.remove(job.app_id);
			return Reply.ok();
		});
		standIn.router.on("app_control", req -> {
			App app = installed.get(String.valueOf(req.str("app_id")));
			if (app == null) {
				return Reply.error("31021");
			}
			String control = req.str("control");
			if ("start".equals(control)) {
				app.running = "1";
				app.started = System.currentTimeMillis();
			} else if ("stop".equals(control) && "1".equals(app.can_stop)) {
				app.running = "0";
			} else if ("uninstall".equals(control) && "1".equals(app.can_uninstall)) {
				installed.remove(app.app_id);
			} else if (("autoinstall".equals(control) || "manualinstall".equals(control)) && app.autoinstall != null) {
				app.autoinstall = "autoinstall".equals(control) ? "1" : "0";
			} else if (control != null) {
				return Reply.error("31021");
			}
			if (req.str("limit_upload") != null) {
				app.limit_upload = req.str("limit_upload");
			}
			if (req.str("limit_download") != null) {
				app.limit_download = req.str("limit_download");
			}
			return Reply.ok();
		});
		// The phone clients' APKs, at the outside URLs the app names, answered as a plain-HTTP
		// proxy (the JVM's http.proxyHost/http.proxyPort pointed at the cloud port).
		for (String id : new String[] { Constants.APP_ID_THUNDER, Constants.APP_ID_QIYI }) {
			standIn.cloud.on(Constants.getAppDownloadUrl(id), req -> Reply.bytes(apk(id),
					"application/vnd.android.package-archive"));
		}
	}

	/** Puts an app on the router, running. */
	public App install(String appId, String name, String version) {
		App app = new App();
		app.app_id = appId;
		app.name = name;
		app.app_version = version;
		installed.put(appId, app);
		return app;
	}

	/** Adds a catalogue entry. */
	public Entry entry(String packageName, String name, String version, String size, String level,
			String hasClient, String summary, String description) {
		Entry e = new Entry();
		e.package_name = packageName;
		e.name = name;
		e.version = version;
		e.size = size;
		e.level = level;
		e.developer = "Router Apps Ltd";
		e.summary = summary;
		e.description = description;
		e.logo_uid = "logo-" + packageName;
		e.app_download_uid = "pkg-" + packageName + "-" + version;
		e.has_android_client = hasClient;
		catalogue.put(packageName, e);
		return e;
	}

	private Job job(Req req) {
		Job job = jobs.get(String.valueOf(req.str("app_id")));
		return job != null && job.version.equals(req.str("version")) ? job : null;
	}

	/** The installed apps as app_info lists them: usage and speeds only while running. */
	private List<JsonObject> appList() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (App a : installed.values()) {
			boolean on = "1".equals(a.running);
			JsonObject o = Router.obj("app_id", a.app_id, "name", a.name, "app_version", a.app_version,
					"running", a.running, "can_stop", a.can_stop, "can_uninstall", a.can_uninstall,
					"can_limit", a.can_limit, "has_wan", a.has_wan, "limit_upload", a.limit_upload,
					"limit_download", a.limit_download, "thread", on ? a.thread : "0",
					"cpu", on ? "2.5" : "0", "memory", on ? "3.5" : "0",
					"upload_speed", on ? String.valueOf(Math.max(1, Math.min(40, lim(a.limit_upload)))) : "0",
					"download_speed", on ? String.valueOf(Math.max(1, Math.min(300, lim(a.limit_download)))) : "0",
					"run_time", on ? String.valueOf((System.currentTimeMillis() - a.started) / 60000) : "0");
			if (a.autoinstall != null) {
				o.addProperty("autoinstall", a.autoinstall);
			}
			list.add(o);
		}
		return list;
	}

	/** A limit of "0" is no limit. */
	private static long lim(String limit) {
		long l = Long.parseLong(limit);
		return l == 0 ? Long.MAX_VALUE : l;
	}

	private JsonObject catalogueReply() {
		JsonObject o = new JsonObject();
		o.add("list", new Gson().toJsonTree(new ArrayList<Entry>(catalogue.values())));
		return o;
	}

	/** A small square PNG, its colour taken from the logo id. */
	static byte[] logo(String uid) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (uid.hashCode() & 0xbfbfbf);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A stand-in APK (a zip, as an APK is) for the app's phone client, well over 1 KB. */
	public static byte[] apk(String appId) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/standin.txt"));
		zip.write(("Stand-in phone client of the router app " + appId + "\n").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] body = new byte[64 * 1024];
		new Random(appId.hashCode()).nextBytes(body);
		zip.write(body);
		zip.close();
		return out.toByteArray();
	}
}

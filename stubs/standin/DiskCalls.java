/*
 * Part of the router and cloud stand-in server (see StandIn): the router's disk: partitions,
 * folders, make folder, rename, delete, copy and move with task progress, streams, thumbnails and
 * eject. A router path /a/b is the file a/b under the stand-in's disk folder. The partitions are
 * the folders mnt/skyuser/Share (public), mnt/skyuser/Privacy (private) and mnt/usb* (external
 * disks) that exist there.
 */
package standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DiskCalls {
	public static final String PUBLIC = "/mnt/skyuser/Share";
	public static final String PRIVATE = "/mnt/skyuser/Privacy";
	public static final String USB = "/mnt/usb1";
	/** The error code of a disk call that can't be done (missing path, name taken). */
	static final String FAILED = "31080";
	private static final int THUMB_SIZE = 120;

	/** External disks ejected by uninstall_disk, by router path. */
	public final Set<String> ejected = ConcurrentHashMap.newKeySet();
	/** Delete, copy and move tasks, by task_id. */
	public final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	/** Router paths handed out by get_streamurl, by stream id. */
	public final Map<String, String> streams = new ConcurrentHashMap<String, String>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final StandIn standIn;

	/** A delete, copy or move: one step per item, done one at a time as its progress is asked. */
	public class Task {
		public final String method;
		/** Each step is {source, target}; a delete has no target. */
		public final List<File[]> steps = new ArrayList<File[]>();
		public int done;
		public long doneBytes, totalBytes;
		public boolean cancelled;

		Task(String method) {
			this.method = method;
		}
	}

	public DiskCalls(StandIn standIn) {
		this.standIn = standIn;
		fileOf(PUBLIC).mkdirs();
		fileOf(PRIVATE).mkdirs();
		fileOf(USB).mkdirs();
		Router r = standIn.router;
		r.on("info", req -> Reply.ok(info()));
		r.on("uninstall_disk", req -> {
			List<JsonObject> external = partitions("1");
			if (external.isEmpty()) {
				return Reply.error(FAILED);
			}
			for (JsonObject p : external) {
				ejected.add(p.get("partion_name").getAsString());
			}
			return Reply.ok();
		});
		r.on("filelist", req -> filelist(req));
		r.on("mkdir", req -> {
			File dir = fileOf(req.str("path"));
			return dir.getParentFile().isDirectory() && dir.mkdir() ? Reply.ok() : Reply.error(FAILED);
		});
		r.on("rename", req -> {
			File from = fileOf(req.str("old_path"));
			File to = fileOf(req.str("new_path"));
			return from.exists() && !to.exists() && from.renameTo(to) ? Reply.ok() : Reply.error(FAILED);
		});
		r.on("delete", req -> startTask(req, "delete"));
		r.on("copy", req -> startTask(req, "copy"));
		r.on("move", req -> startTask(req, "move"));
		r.on("query_task_progress", req -> {
			Task t = tasks.get(String.valueOf(req.str("task_id")));
			if (t == null || t.cancelled) {
				return Reply.error(FAILED);
			}
			step(t);
			int progress = t.steps.isEmpty() ? 100 : t.done * 100 / t.steps.size();
			return Reply.ok(Router.obj("progress", String.valueOf(progress), "complete_size", kb(t.doneBytes),
					"size", kb(t.totalBytes)));
		});
		r.on("cancel_task", req -> {
			Task t = tasks.get(String.valueOf(req.str("task_id")));
			if (t == null) {
				return Reply.error(FAILED);
			}
			t.cancelled = true;
			return Reply.ok();
		});
		r.on("get_streamurl", req -> {
			String path = req.str("path");
			if (!fileOf(path).isFile()) {
				return Reply.error(FAILED);
			}
			String id = String.valueOf(ids.incrementAndGet());
			streams.put(id, path);
			String url = "http://" + standIn.router.entry + "/fcloud/1.0/stream?id=" + id;
			return Reply.ok(Router.obj("url", URLEncoder.encode(url, "UTF-8")));
		});
		r.onPath("/fcloud/1.0/stream", req -> {
			String path = streams.get(String.valueOf(req.query.get("id")));
			if (path == null || !fileOf(path).isFile()) {
				return Reply.error(FAILED);
			}
			return Reply.bytes(Files.readAllBytes(fileOf(path).toPath()), "application/octet-stream");
		});
		r.on("generate_list", req -> thumbnails(req));
	}

	/** The file under the disk folder that a router path names. */
	public File fileOf(String routerPath) {
		return new File(standIn.disk(), routerPath == null ? "" : routerPath);
	}

	private String routerPath(File f) {
		String base = standIn.disk().getAbsolutePath();
		return f.getAbsolutePath().substring(base.length()).replace(File.separatorChar, '/');
	}

	private JsonObject info() {
		List<JsonObject> list = partitions("0");
		list.addAll(partitions("-1"));
		list.addAll(partitions("1"));
		JsonObject o = new JsonObject();
		JsonArray a = new JsonArray();
		for (JsonObject p : list) {
			a.add(p);
		}
		o.add("list", a);
		return o;
	}

	/** The partitions of one type whose folders exist; sizes in bytes. */
	private List<JsonObject> partitions(String type) {
		List<String> paths = new ArrayList<String>();
		if (type.equals("0")) {
			paths.add(PUBLIC);
		} else if (type.equals("-1")) {
			paths.add(PRIVATE);
		} else {
			File[] mnt = fileOf("/mnt").listFiles();
			for (File f : mnt == null ? new File[0] : mnt) {
				if (f.isDirectory() && f.getName().startsWith("usb") && !ejected.contains("/mnt/" + f.getName())) {
					paths.add("/mnt/" + f.getName());
				}
			}
			paths.sort(null);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String p : paths) {
			File f = fileOf(p);
			if (f.isDirectory()) {
				list.add(Router.obj("partion_name", p, "partion_type", type,
						"partion_size", String.valueOf(f.getTotalSpace()), "partion_used", String.valueOf(sizeOf(f))));
			}
		}
		return list;
	}

	/**
	 * A folder's entries, folders first, by name, in pages of `limit` from `offset`. A call with a
	 * task_id and no limit (a folder download) gets every file and empty folder below it. More
	 * pages to come give the next offset and a task_id; the last page has no offset.
	 */
	private Reply filelist(Req req) throws Exception {
		File dir = fileOf(req.str("path"));
		if (!dir.isDirectory()) {
			return Reply.error(FAILED);
		}
		String taskId = req.str("task_id") != null ? req.str("task_id") : req.header("task_id");
		List<File> entries = new ArrayList<File>();
		if (req.str("limit") == null && taskId != null) {
			below(dir, entries);
		} else {
			entries.addAll(sorted(dir));
		}
		int offset = req.str("offset") == null ? 0 : Integer.parseInt(req.str("offset"));
		int limit = req.str("limit") == null ? entries.size() : Integer.parseInt(req.str("limit"));
		int end = Math.min(entries.size(), offset + limit);
		JsonArray list = new JsonArray();
		for (int i = offset; i < end; i++) {
			list.add(entry(entries.get(i)));
		}
		JsonObject o = new JsonObject();
		o.add("list", list);
		if (end < entries.size()) {
			o.addProperty("offset", String.valueOf(end));
			o.addProperty("task_id", taskId != null ? taskId : String.valueOf(ids.incrementAndGet()));
		} else if (taskId != null) {
			o.addProperty("task_id", taskId);
		}
		return Reply.ok(o);
	}

	private static List<File> sorted(File dir) {
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
		list.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
				: a.getName().compareToIgnoreCase(b.getName()));
		return list;
	}

	private static void below(File dir, List<File> out) {
		for (File f : sorted(dir)) {
			String[] children = f.list();
			if (f.isDirectory() && children != null && children.length > 0) {
				below(f, out);
			} else {
				out.add(f);
			}
		}
	}

	private JsonObject entry(File f) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		BasicFileAttributes a = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
		String[] children = f.list();
		JsonObject o = Router.obj("path", routerPath(f), "isdir", f.isDirectory() ? "1" : "0",
				"size", String.valueOf(sizeOf(f)),
				"ctime", format.format(new Date(a.creationTime().toMillis())),
				"mtime", format.format(new Date(f.lastModified())));
		if (f.isDirectory()) {
			o.addProperty("file_number", String.valueOf(children == null ? 0 : children.length));
		}
		return o;
	}

	/** Bytes of a file, or of everything below a folder. */
	public static long sizeOf(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long n = 0;
		File[] files = f.listFiles();
		for (File c : files == null ? new File[0] : files) {
			n += sizeOf(c);
		}
		return n;
	}

	private static String kb(long bytes) {
		return String.valueOf((bytes + 1023) / 1024);
	}

	/** Checks every item of a delete, copy or move, then holds it as a task done step by step. */
	private Reply startTask(Req req, String method) {
		JsonElement items = req.body == null ? null : req.body.get("list");
		if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
			return Reply.error(FAILED);
		}
		Task t = new Task(method);
		for (JsonElement e : items.getAsJsonArray()) {
			JsonObject item = e.getAsJsonObject();
			File from = fileOf(item.get(method.equals("delete") ? "path" : "from").getAsString());
			File to = null;
			if (!method.equals("delete")) {
				File dir = fileOf(item.get("to").getAsString());
				to = new File(dir, from.getName());
				if (!dir.isDirectory() || to.exists() || (to.getPath() + "/").startsWith(from.getPath() + "/")) {
					return Reply.error(FAILED);
				}
			}
			if (!from.exists()) {
				return Reply.error(FAILED);
			}
			t.steps.add(new File[] { from, to });
			t.totalBytes += sizeOf(from);
		}
		String id = String.valueOf(ids.incrementAndGet());
		tasks.put(id, t);
		return Reply.ok(Router.obj("task_id", id));
	}

	private void step(Task t) throws Exception {
		if (t.done >= t.steps.size()) {
			return;
		}
		File[] s = t.steps.get(t.done);
		long bytes = sizeOf(s[0]);
		if (t.method.equals("delete")) {
			delete(s[0]);
		} else if (t.method.equals("move")) {
			Files.move(s[0].toPath(), s[1].toPath());
		} else {
			copy(s[0], s[1]);
		}
		t.done++;
		t.doneBytes += bytes;
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		for (File c : files == null ? new File[0] : files) {
			delete(c);
		}
		f.delete();
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdir();
			for (File c : sorted(from)) {
				copy(c, new File(to, c.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	/**
	 * generate_list, in ThumbDownloader's framing: an int count, one byte, then per asked path an
	 * int index, an int size and that many bytes of a small PNG (size 0 where the file is no
	 * picture).
	 */
	private Reply thumbnails(Req req) throws Exception {
		JsonElement items = req.body == null ? null : req.body.get("list");
		JsonArray list = items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(list.size());
		out.writeByte(0);
		for (int i = 0; i < list.size(); i++) {
			byte[] thumb = thumbnail(fileOf(list.get(i).getAsJsonObject().get("path").getAsString()));
			out.writeInt(i);
			out.writeInt(thumb.length);
			out.write(thumb);
		}
		out.flush();
		return Reply.bytes(bytes.toByteArray(), "application/octet-stream");
	}

	private static byte[] thumbnail(File f) {
		try {
			BufferedImage image = f.isFile() ? ImageIO.read(f) : null;
			if (image == null) {
				return new byte[0];
			}
			double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
			int w = Math.max(1, (int) (image.getWidth() * scale));
			int h = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(small, "png", png);
			return png.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}
}

/*
 * Part of the router and cloud stand-in server (see StandIn): transfers: framed download and
 * upload, the album backup path, and remote transfer through the cloud.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbetia.intelligentrouter.common.Util;

public class TransferCalls {
	/** The largest block one `download` reply carries. */
	public static final int BLOCK = 64 * 1024;
	/** The router's share root, under which album backups go. */
	public static final String SHARE = "/mnt/skyuser/Share";

	/** A transfer through the cloud, by resid. */
	public static class Remote {
		public String path;
		public long size;
		/** Upload blocks received by upload.do, by their 1-based sq. */
		public final Map<Integer, byte[]> blocks = new TreeMap<Integer, byte[]>();
		/** Blocks written to the router by upload_file_end. */
		public int toRouter;
	}

	/** Thumbnails the app sent with is_thumb "1", by the path they were sent for. */
	public final Map<String, byte[]> thumbs = new ConcurrentHashMap<String, byte[]>();
	public final Map<String, Remote> uploads = new ConcurrentHashMap<String, Remote>();
	public final Map<String, Remote> downloads = new ConcurrentHashMap<String, Remote>();
	/** Resids whose remote download was cancelled by download_file_control. */
	public final List<String> cancelled = new ArrayList<String>();
	/** A pause before each block served or taken (not upload.do), so a test can act meanwhile. */
	public volatile long blockDelayMs;
	/** How many coming upload.do blocks the cloud refuses with HTTP 200 and error_code 31080. */
	public volatile int refusedBlocks;
	/** The offsets asked by `download`, in order. */
	public final List<Long> downloadOffsets = new ArrayList<Long>();
	private final StandIn standIn;

	public TransferCalls(StandIn standIn) {
		this.standIn = standIn;
		Router router = standIn.router;
		router.on("download", req -> download(req));
		router.on("upload_meta", req -> uploadMeta(req));
		router.on("query_album_path", req -> Reply.ok(Router.obj("album_path",
				SHARE + "/PhoneBackup/" + String.valueOf(req.str("ttype")).replace("/", "_"))));
		router.on("upload_file_info", req -> {
			Remote r = new Remote();
			r.path = req.str("path");
			r.size = Long.parseLong(req.str("file_size"));
			uploads.put(req.str("resid"), r);
			return Reply.ok(Router.obj("error_code", "0"));
		});
		router.on("upload_file_end", req -> uploadEnd(req.str("resid")));
		router.on("download_file_info", req -> {
			File f = file(req.str("path"));
			if (!f.isFile()) {
				return Reply.error("31071");
			}
			Remote r = new Remote();
			r.path = req.str("path");
			r.size = f.length();
			downloads.put(req.str("resid"), r);
			return Reply.ok(Router.obj("error_code", "0"));
		});
		router.on("download_file_control", req -> {
			for (JsonElement e : req.body.getAsJsonArray("resid")) {
				if ("cancel".equals(req.str("action")) && downloads.remove(e.getAsString()) != null) {
					cancelled.add(e.getAsString());
				}
			}
			return Reply.ok(Router.obj("error_code", "0"));
		});

		Cloud cloud = standIn.cloud;
		cloud.on("/filesys/res/getServerIp.do", req -> Reply.ok(Router.obj("error_code", "0", "ip", cloud.entry)));
		cloud.on("/filesys/res/upload.do", req -> {
			Remote r = uploads.get(String.valueOf(req.query.get("resid")));
			if (r == null) {
				return Reply.error("31071");
			}
			if (refusedBlocks > 0) {
				refusedBlocks--;
				return Reply.ok(Router.obj("error_code", "31080", "error_msg", ""));
			}
			synchronized (r) {
				r.blocks.put(Integer.parseInt(req.query.get("sq")), req.raw);
			}
			return Reply.ok(Router.obj("error_code", "0", "error_msg", ""));
		});
		Call block = req -> {
			Remote r = downloads.get(String.valueOf(req.query.get("resid")));
			if (r == null) {
				return Reply.error("31071");
			}
			pause();
			int size = Util.getBlockSize(r.size);
			long from = (Long.parseLong(req.query.get("sq")) - 1) * size;
			return Reply.bytes(read(file(r.path), from, (int) Math.min(size, r.size - from)),
					"application/octet-stream");
		};
		cloud.on("/filesys/res/download.do", block);
		cloud.on("/remotectrl/res/download.do", block);
		cloud.on("/filesys/res/checkcomplete.do", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : req.body.getAsJsonArray("resid")) {
				Remote r = uploads.get(e.getAsString());
				list.add(Router.obj("resid", e.getAsString(), "sq", String.valueOf(r == null ? 0 : r.toRouter)));
			}
			JsonObject o = new JsonObject();
			o.add("sqlist", list);
			return Reply.ok(o);
		});
	}

	/** The file on the router's disk at a router path, as the disk part maps it. */
	public File file(String routerPath) {
		return standIn.router.part(DiskCalls.class).fileOf(routerPath);
	}

	/** `download`: a 4-byte big-endian length, the JSON header, then the block from `offset`. */
	private Reply download(Req req) throws Exception {
		File f = file(req.str("path"));
		long offset = Long.parseLong(req.str("offset"));
		if (!f.isFile() || offset > f.length()) {
			return Reply.error("31071");
		}
		synchronized (downloadOffsets) {
			downloadOffsets.add(offset);
		}
		pause();
		byte[] data = read(f, offset, (int) Math.min(BLOCK, f.length() - offset));
		JsonObject head = Router.obj("block_size", String.valueOf(data.length), "block_md5", md5(data));
		byte[] json = head.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(json.length);
		out.write(json);
		out.write(data);
		return Reply.bytes(bytes.toByteArray(), "application/octet-stream");
	}

	/** `upload_meta`: the same framing; the block is written at its offset, or kept as a thumbnail. */
	private Reply uploadMeta(Req req) throws Exception {
		int len = ((req.raw[0] & 0xff) << 24) | ((req.raw[1] & 0xff) << 16) | ((req.raw[2] & 0xff) << 8)
				| (req.raw[3] & 0xff);
		JsonObject meta = JsonParser.parseString(new String(req.raw, 4, len, StandardCharsets.UTF_8)).getAsJsonObject();
		String path = meta.get("path").getAsString();
		int size = Integer.parseInt(meta.get("block_size").getAsString());
		if (req.raw.length - 4 - len != size) {
			return Reply.error("31080");
		}
		pause();
		byte[] data = new byte[size];
		System.arraycopy(req.raw, 4 + len, data, 0, size);
		if ("1".equals(meta.get("is_thumb").getAsString())) {
			thumbs.put(path, data);
		} else {
			write(file(path), Long.parseLong(meta.get("offset").getAsString()), data);
		}
		return Reply.ok(Router.obj("filename", path));
	}

	/** `upload_file_end`: the blocks the cloud holds go to the router path, in order. */
	private Reply uploadEnd(String resid) throws Exception {
		Remote r = uploads.get(resid);
		if (r == null) {
			return Reply.error("31071");
		}
		synchronized (r) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] b : r.blocks.values()) {
				all.write(b);
			}
			if (all.size() != r.size) {
				return Reply.error("31080");
			}
			write(file(r.path), 0, all.toByteArray());
			r.toRouter = r.blocks.size();
		}
		return Reply.ok(Router.obj("error_code", "0"));
	}

	private void pause() throws InterruptedException {
		if (blockDelayMs > 0) {
			Thread.sleep(blockDelayMs);
		}
	}

	private static byte[] read(File f, long from, int n) throws Exception {
		byte[] data = new byte[n];
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			in.readFully(data);
		}
		return data;
	}

	private static void write(File f, long offset, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		if (offset == 0) {
			Files.deleteIfExists(f.toPath());
		}
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			out.seek(offset);
			out.write(data);
		}
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}

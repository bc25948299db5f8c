/*
 * Part of the router and cloud stand-in server (see StandIn): the router, a device that can't be
 * had here. Plain JSON over HTTP, dispatched on the `method` header (or the body's "method"), and
 * on the path for calls that send none. Its settings live in memory in `state`; set-calls change
 * them and get-calls read them back. Its disk is a real folder.
 */
package standin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.obbetia.intelligentrouter.common.MD5;
import com.obbetia.intelligentrouter.http.message.GetNetTypeDetectResponse;

public class Router {
	/** The router's settings, by the names its replies carry. */
	public final Map<String, String> state = new ConcurrentHashMap<String, String>();
	/** Area parts that keep lists (terminals, apps, ...), by class. */
	private final Map<Class<?>, Object> parts = new LinkedHashMap<Class<?>, Object>();
	private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	private final Map<String, Call> pathCalls = new ConcurrentHashMap<String, Call>();
	/** Logins (access_tokens) the router has lost: router_status answers them 31221. */
	public final Set<String> lostLogins = ConcurrentHashMap.newKeySet();
	/** The folder that is the router's disk. */
	public final File disk;
	/** host:port of this router's HTTP server, set by StandIn once it listens. */
	public String entry;
	final StandIn standIn;

	public Router(StandIn standIn, File disk) {
		this.standIn = standIn;
		this.disk = disk;
		state.put("name", "RN1");
		state.put("model", "RN1");
		state.put("router_name", "HomeRouter");
		state.put("mac", "00:1A:2B:3C:4D:5E");
		state.put("router_id", "RID0001");
		state.put("has_config", "1");
		state.put("version", "1.0.1");
		state.put("admin_password", MD5.md5("admin123"));
		state.put("netType", GetNetTypeDetectResponse.NETTYPE_DHCP);
		state.put("wan_link", "1");
		state.put("network_status", "1");
		state.put("sleep_status", "0");
		state.put("led_status", "1");
		state.put("store_status", "1");
		state.put("has_disk", "1");
		state.put("has_5g", "1");
		state.put("has_wan", "1");
		state.put("name24g", "HomeWiFi");
		state.put("password24g", "wifipass1");
		state.put("name5g", "HomeWiFi_5G");
		state.put("password5g", "wifipass1");
		state.put("enable_wifi_24", "1");
		state.put("enable_wifi_5", "1");
		state.put("lan_ip", "127.0.0.1");
		state.put("wan_ip", "127.0.0.1");
		state.put("terminal_mac", "02:00:00:00:00:00");
		state.put("connect_terminal", "1");
		state.put("upload_speed", "120");
		state.put("download_speed", "860");
		state.put("boot_ms", String.valueOf(System.currentTimeMillis()));

		on("discovery", req -> Reply.ok(discovery()));
		on("nettype_detect", req -> Reply.ok(obj("netType", state.get("netType"))));
		on("router_status", req -> lostLogins.contains(String.valueOf(req.token)) ? Reply.error("31221")
				: Reply.ok(status()));
		on("router_base_info", req -> Reply.ok(baseInfo()));
		on("wifi_info", req -> Reply.ok(pick("name24g", "password24g", "name5g", "password5g",
				"enable_wifi_24", "enable_wifi_5")));
		on("login_p", req -> {
			if (!state.get("admin_password").equalsIgnoreCase(String.valueOf(req.str("password")))) {
				return Reply.error("31030");
			}
			return Reply.ok(standIn.cloud.issueLogin(null, state.get("mac")));
		});
	}

	/** Registers a call by its method name. */
	public void on(String method, Call call) {
		calls.put(method, call);
	}

	/** Registers a call that sends no method, by its path. */
	public void onPath(String path, Call call) {
		pathCalls.put(path, call);
	}

	public void addPart(Object part) {
		parts.put(part.getClass(), part);
	}

	@SuppressWarnings("unchecked")
	public <T> T part(Class<T> type) {
		return (T) parts.get(type);
	}

	public Reply dispatch(Req req) throws Exception {
		Call call = req.method == null ? null : calls.get(req.method);
		if (call == null) {
			call = pathCalls.get(req.path);
		}
		if (call == null) {
			StandIn.log("router: no call " + req.method + " " + req.path);
			return Reply.error("31021");
		}
		return call.handle(req);
	}

	JsonObject discovery() {
		JsonObject o = pick("name", "mac", "has_config", "router_name", "terminal_mac", "router_id");
		o.addProperty("sysentry", entry);
		o.addProperty("file_entry", entry);
		o.addProperty("old_version", state.get("version"));
		o.addProperty("new_version", state.containsKey("new_version") ? state.get("new_version") : state.get("version"));
		return o;
	}

	/** Minutes since the router started, as the app reads run_time. */
	String runTime() {
		long ms = System.currentTimeMillis() - Long.parseLong(state.get("boot_ms"));
		return String.valueOf(ms / 60000);
	}

	JsonObject status() {
		JsonObject o = pick("has_config", "sleep_status", "mac", "led_status", "network_status", "wan_link",
				"store_status", "connect_terminal", "upload_speed", "download_speed", "usb_id");
		o.addProperty("name", state.get("router_name"));
		o.addProperty("run_time", runTime());
		o.addProperty("old_version", state.get("version"));
		o.addProperty("new_version", state.containsKey("new_version") ? state.get("new_version") : state.get("version"));
		o.addProperty("password_24g_flag", state.get("password24g").isEmpty() ? "0" : "1");
		o.addProperty("password_5g_flag", state.get("password5g").isEmpty() ? "0" : "1");
		return o;
	}

	JsonObject baseInfo() {
		JsonObject o = pick("model", "version", "connect_terminal", "network_status", "upload_speed",
				"download_speed", "lan_ip", "wan_ip", "has_5g", "has_disk", "has_wan", "total_upload", "total_download");
		o.addProperty("name", state.get("router_name"));
		o.addProperty("run_time", runTime());
		// Sizes in MB, as the status list reads them.
		o.addProperty("store", String.valueOf(disk.getTotalSpace() >> 20));
		o.addProperty("free", String.valueOf(disk.getUsableSpace() >> 20));
		return o;
	}

	/** The named settings that are set, as a JSON object. */
	public JsonObject pick(String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (state.containsKey(k)) {
				o.addProperty(k, state.get(k));
			}
		}
		return o;
	}

	public static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return o;
	}
}

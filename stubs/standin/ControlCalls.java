/*
 * Part of the router and cloud stand-in server (see StandIn): router control: rename, restart,
 * factory reset, shutdown, LED, sleep and wake, format disk and firmware update.
 *
 * Settings live in router.state: router_name, close_led ("0" on) with led_status ("1" on),
 * sleep_status ("1" asleep), has_config, version (the firmware running) and new_version (a newer
 * firmware on offer, with change_log). A restart or an upgrade restarts the run time (boot_ms).
 */
package standin;

import java.io.File;
import java.util.Map;

import com.google.gson.JsonObject;
import com.obbetia.intelligentrouter.common.Util;

public class ControlCalls {
	/** Restarts the router has done. */
	public int restarts;
	/** True once the router was told to shut down. */
	public volatile boolean shutDown;
	/** Percent of the offered firmware fetched, or -1 when no fetch runs. */
	public int fetched = -1;
	/** Percent a progress poll adds. */
	public static final int FETCH_STEP = 40;

	public ControlCalls(StandIn standIn) {
		final Router router = standIn.router;
		final Map<String, String> state = router.state;
		state.put("close_led", "0");
		state.put("total_upload", "1536");
		state.put("total_download", "20480");

		router.on("update_router_name", req -> {
			String name = req.str("router_name");
			if (name == null || name.trim().isEmpty()) {
				return Reply.error("31021");
			}
			state.put("router_name", name);
			return Reply.ok();
		});
		router.on("restart", req -> {
			restart(state);
			return Reply.ok();
		});
		router.on("shutdown", req -> {
			shutDown = true;
			return Reply.ok();
		});
		// Back to unconfigured: open Wi-Fi named after the device (or its model), LED on, awake.
		router.on("restore", req -> {
			String name = state.containsKey("name") ? state.get("name") : state.get("model");
			state.put("has_config", "0");
			state.put("name24g", name);
			state.put("password24g", "");
			state.put("name5g", name + "_5G");
			state.put("password5g", "");
			state.put("close_led", "0");
			state.put("led_status", "1");
			state.put("sleep_status", "0");
			restart(state);
			return Reply.ok();
		});
		router.on("led_control", req -> {
			String close = req.str("close_led");
			if (!"0".equals(close) && !"1".equals(close)) {
				return Reply.error("31021");
			}
			state.put("close_led", close);
			state.put("led_status", "0".equals(close) ? "1" : "0");
			return Reply.ok(Router.obj("close_led", close));
		});
		router.on("router_sleep", req -> {
			state.put("sleep_status", "1");
			return Reply.ok();
		});
		router.on("router_wake", req -> {
			state.put("sleep_status", "0");
			return Reply.ok();
		});
		router.on("format_router_disk", req -> {
			File[] files = router.disk.listFiles();
			for (File f : files == null ? new File[0] : files) {
				delete(f);
			}
			state.put("store_status", "1");
			return Reply.ok();
		});
		router.on("get_firmware_info", req -> {
			if (!newer(state)) {
				return Reply.error("31056");
			}
			JsonObject o = router.pick("change_log");
			o.addProperty("version", state.get("new_version"));
			return Reply.ok(o);
		});
		router.on("fw_download", req -> {
			if (!newer(state)) {
				return Reply.error("31056");
			}
			fetched = 0;
			return Reply.ok();
		});
		router.on("fw_download_progress", req -> {
			if (fetched < 0 || !String.valueOf(req.str("version")).equals(state.get("new_version"))) {
				return Reply.error("31021");
			}
			fetched = Math.min(100, fetched + FETCH_STEP);
			return Reply.ok(Router.obj("percent", String.valueOf(fetched)));
		});
		router.on("cancel_fw_download", req -> {
			fetched = -1;
			return Reply.ok();
		});
		router.on("upgrade", req -> {
			if (fetched != 100 || !String.valueOf(req.str("new_version")).equals(state.get("new_version"))) {
				return Reply.error("31021");
			}
			fetched = -1;
			state.put("version", state.remove("new_version"));
			state.remove("change_log");
			restart(state);
			return Reply.ok();
		});
	}

	private void restart(Map<String, String> state) {
		restarts++;
		state.put("boot_ms", String.valueOf(System.currentTimeMillis()));
	}

	private static boolean newer(Map<String, String> state) {
		String offered = state.get("new_version");
		return offered != null && Util.CompareApkVersion.compare(offered, state.get("version")) > 0;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (File c : children == null ? new File[0] : children) {
			delete(c);
		}
		f.delete();
	}
}

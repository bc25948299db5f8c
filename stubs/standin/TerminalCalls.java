/*
 * Part of the router and cloud stand-in server (see StandIn): terminals and health mode: the
 * terminal list and rights, the blacklist, sleep plans and Wi-Fi intensity.
 */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TerminalCalls {
	/** The connected terminals, each by the keys terminal_status carries. */
	public final List<Map<String, String>> terminals = new CopyOnWriteArrayList<Map<String, String>>();
	/** The blocked terminals, same keys. */
	public final List<Map<String, String>> blacklist = new CopyOnWriteArrayList<Map<String, String>>();
	/** The sleep plans: id, start_h, start_m, end_h, end_m, repeat_day ("-1" or "0".."6" listed), enable. */
	public final List<Map<String, String>> sleepItems = new CopyOnWriteArrayList<Map<String, String>>();
	/** How many times each call of this part was made. */
	public final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();
	private final Router router;
	private int nextSleepId = 1;

	private static final String[] RIGHTS = { "name", "limit_upload", "limit_download", "can_internet",
			"can_store_private", "can_store_public" };
	private static final String[] SLEEP_KEYS = { "start_h", "start_m", "end_h", "end_m", "repeat_day", "enable" };

	public TerminalCalls(StandIn standIn) {
		router = standIn.router;
		// The phone itself, by the MAC the app reports (discovery's terminal_mac), and two others.
		terminals.add(terminal("My phone", router.state.get("terminal_mac"), "127.0.0.2", "WiFi", "4"));
		terminals.add(terminal("Laptop", "3C:97:0E:11:22:33", "127.0.0.3", "LAN", "1"));
		terminals.add(terminal("Tablet", "58:1F:AA:44:55:66", "127.0.0.4", "WiFi", "2"));
		blacklist.add(terminal("Old camera", "B8:27:EB:77:88:99", "127.0.0.5", "WiFi", "1"));
		router.state.put("can_blacklist", "1");
		router.state.put("enable_sleep", "1");
		router.state.put("intensity", "0");
		router.state.put("enable_led", "0");
		Map<String, String> night = new LinkedHashMap<String, String>();
		night.put("start_h", "23");
		night.put("start_m", "00");
		night.put("end_h", "07");
		night.put("end_m", "00");
		night.put("repeat_day", "0,1,2,3,4,5,6");
		night.put("enable", "1");
		addSleepItem(night);
		countTerminals();

		on("terminal_status", req -> {
			JsonObject o = router.pick("can_blacklist");
			o.add("list", json(terminals));
			return Reply.ok(o);
		});
		on("get_blacklist", req -> {
			JsonObject o = new JsonObject();
			o.add("list", json(blacklist));
			return Reply.ok(o);
		});
		on("privilege", req -> {
			Map<String, String> t = find(terminals, req.str("mac"));
			if (t == null) {
				return Reply.error("31021");
			}
			for (String key : RIGHTS) {
				if (req.str(key) != null) {
					t.put(key, req.str(key));
				}
			}
			return Reply.ok();
		});
		on("set_blacklist", req -> {
			boolean block = "1".equals(req.str("enable"));
			List<Map<String, String>> from = block ? terminals : blacklist;
			Map<String, String> t = find(from, req.str("mac"));
			if (t == null) {
				return Reply.error("31021");
			}
			from.remove(t);
			(block ? blacklist : terminals).add(t);
			countTerminals();
			return Reply.ok();
		});

		on("get_health_mode", req -> healthMode());
		on("health_mode_set", req -> {
			for (String key : new String[] { "enable_sleep", "intensity", "enable_led" }) {
				if (req.str(key) != null) {
					router.state.put(key, req.str(key));
				}
			}
			return Reply.ok();
		});
		on("add_sleep_item", req -> {
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (String key : SLEEP_KEYS) {
				if (req.str(key) == null && !key.equals("enable")) {
					return Reply.error("31021");
				}
				item.put(key, req.str(key));
			}
			// The app does not send enable for a new plan; a new plan starts enabled.
			item.put("enable", "1");
			addSleepItem(item);
			return Reply.ok();
		});
		on("modify_sleep_item", req -> {
			Map<String, String> item = find(sleepItems, "id", req.str("id"));
			if (item == null) {
				return Reply.error("31021");
			}
			for (String key : SLEEP_KEYS) {
				if (req.str(key) != null) {
					item.put(key, req.str(key));
				}
			}
			return Reply.ok();
		});
		on("delete_sleep_item", req -> {
			Map<String, String> item = find(sleepItems, "id", req.str("id"));
			if (item == null) {
				return Reply.error("31021");
			}
			sleepItems.remove(item);
			return Reply.ok();
		});
	}

	private void on(String method, Call call) {
		router.on(method, req -> {
			calls.merge(method, 1, Integer::sum);
			return call.handle(req);
		});
	}

	/** The get_health_mode reply: the switches, and the plans with the minutes until each starts. */
	public Reply healthMode() {
		JsonObject o = router.pick("enable_sleep", "intensity", "enable_led");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : sleepItems) {
			Map<String, String> shown = new LinkedHashMap<String, String>(item);
			shown.put("countdown_m", String.valueOf(countdown(item, Calendar.getInstance())));
			list.add(shown);
		}
		o.add("list", json(list));
		return Reply.ok(o);
	}

	/** The terminal (or blocked terminal) with this MAC, case ignored, or null. */
	public Map<String, String> terminal(String mac) {
		Map<String, String> t = find(terminals, mac);
		return t != null ? t : find(blacklist, mac);
	}

	private Map<String, String> terminal(String name, String mac, String ip, String ctype, String signal) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("name", name);
		t.put("mac", mac);
		t.put("ip", ip);
		t.put("ctype", ctype);
		t.put("signal_value", signal);
		t.put("time", String.valueOf(30 + terminals.size() * 95));
		t.put("transfer", String.valueOf(12 + terminals.size() * 340));
		t.put("upload_speed", String.valueOf(8 + terminals.size() * 40));
		t.put("download_speed", String.valueOf(64 + terminals.size() * 300));
		t.put("limit_upload", "0");
		t.put("limit_download", "0");
		t.put("can_internet", "1");
		t.put("can_store_private", "1");
		t.put("can_store_public", "1");
		return t;
	}

	private void addSleepItem(Map<String, String> item) {
		item.put("id", String.valueOf(nextSleepId++));
		sleepItems.add(item);
	}

	/** Keeps router_status and router_base_info's connect_terminal in step with the list. */
	private void countTerminals() {
		router.state.put("connect_terminal", String.valueOf(terminals.size()));
	}

	private static JsonElement json(List<Map<String, String>> list) {
		return new Gson().toJsonTree(list);
	}

	private static Map<String, String> find(List<Map<String, String>> list, String mac) {
		for (Map<String, String> t : list) {
			if (t.get("mac").equalsIgnoreCase(String.valueOf(mac))) {
				return t;
			}
		}
		return null;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> t : list) {
			if (t.get(key).equals(value)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Minutes from now until the plan next starts on one of its days (any day when it runs once),
	 * or 0 while it is running.
	 */
	static long countdown(Map<String, String> item, Calendar now) {
		int start = minutes(item.get("start_h"), item.get("start_m"));
		int end = minutes(item.get("end_h"), item.get("end_m"));
		int length = ((end - start) % 1440 + 1440) % 1440;
		int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		String days = "," + item.get("repeat_day") + ",";
		boolean once = days.contains(",-1,");
		// d = -1 is a run that began yesterday and goes on past midnight.
		for (int d = -1; d <= 7; d++) {
			if (!once && !days.contains("," + (((today + d) % 7 + 7) % 7) + ",")) {
				continue;
			}
			long from = d * 1440L + start - nowMin;
			if (from <= 0 && from + length > 0) {
				return 0;
			}
			if (from > 0) {
				return from;
			}
		}
		return 0;
	}

	private static int minutes(String h, String m) {
		return Integer.parseInt(h) * 60 + Integer.parseInt(m);
	}
}

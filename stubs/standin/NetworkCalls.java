/*
 * Part of the router and cloud stand-in server (see StandIn): network settings: Wi-Fi, guest Wi-
 * Fi, internet (PPPoE, DHCP, static) and the speed test.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

public class NetworkCalls {
	/** The guest network, by the names get_guest_wifi answers with. */
	public final Map<String, String> guest = new ConcurrentHashMap<String, String>();
	/**
	 * The internet (WAN) link, by the names network_info answers with: network_type "0" PPPoE,
	 * "1" DHCP, "2" static. The setters send dns/dns_b; PPPoE keeps them as defined_dns*, DHCP as
	 * defined_dns*_dhcp, static as dns/dns_b.
	 */
	public final Map<String, String> wan = new ConcurrentHashMap<String, String>();
	/** The speed test: the polls answered since start_new_check "1", and the speeds measured. */
	public int speedPolls;
	public long maxSpeed;
	public long speedSum;
	/** The speed of the router's internet line, KB/s. */
	public long lineSpeed = 2560;
	/** Polls a test takes before it answers checking "1". */
	public static final int SPEED_TEST_POLLS = 3;

	private final Router router;

	public NetworkCalls(StandIn standIn) {
		router = standIn.router;
		guest.put("name", router.state.get("name24g") + "_Guest");
		guest.put("enable_wifi", "0");
		guest.put("crypt_type", "1");
		guest.put("password", "");
		wan.put("network_type", "1");
		wan.put("is_defined_dns", "0");
		wan.put("is_defined_dns_dhcp", "0");

		router.on("wifi_config", req -> {
			for (String k : new String[] { "name24g", "password24g", "name5g", "password5g", "enable_wifi_24",
					"enable_wifi_5" }) {
				String v = req.str(k);
				if (v != null && !v.isEmpty()) {
					router.state.put(k, v);
				}
			}
			return Reply.ok();
		});
		router.on("get_guest_wifi", req -> Reply.ok(guest));
		router.on("set_guest_wifi", req -> {
			for (String k : new String[] { "enable_wifi", "crypt_type", "password", "on_duration" }) {
				put(guest, k, req.str(k));
			}
			// The guest network is a network of its own: the phone's network is not restarted.
			return Reply.ok(Router.obj("is_restart_network", "0"));
		});
		router.on("network_info", req -> {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, String> e : wan.entrySet()) {
				o.addProperty(e.getKey(), e.getValue());
			}
			o.addProperty("lan_gateway", router.state.get("lan_ip"));
			return Reply.ok(o);
		});
		router.on("dial_config", req -> {
			wan.put("network_type", "0");
			put(wan, "account", req.str("account"));
			put(wan, "password", req.str("password"));
			return wanSaved(req, "");
		});
		router.on("dynamicip_config", req -> {
			wan.put("network_type", "1");
			return wanSaved(req, "_dhcp");
		});
		router.on("staticip_config", req -> {
			wan.put("network_type", "2");
			for (String k : new String[] { "ip_address", "subnet_mask", "default_gateway", "dns", "dns_b" }) {
				put(wan, k, req.str(k));
			}
			return wanSaved(req, null);
		});
		router.on("check_speed", req -> Reply.ok(checkSpeed("1".equals(req.str("start_new_check")))));
	}

	/** Keeps a value, or forgets the key when none was sent. */
	private static void put(Map<String, String> m, String k, String v) {
		if (v == null) {
			m.remove(k);
		} else {
			m.put(k, v);
		}
	}

	/**
	 * Keeps the custom DNS that PPPoE ("") or DHCP ("_dhcp") sent under the names network_info
	 * reads back. The internet link changes; the home Wi-Fi the phone is on keeps running.
	 */
	private Reply wanSaved(Req req, String suffix) {
		if (suffix != null) {
			put(wan, "is_defined_dns" + suffix, req.str("is_defined_dns"));
			put(wan, "defined_dns" + suffix, req.str("dns"));
			put(wan, "defined_dns_b" + suffix, req.str("dns_b"));
		}
		return Reply.ok(Router.obj("is_restart_network", "0"));
	}

	/**
	 * A test session: the start answers nothing measured yet; each later poll measures a download
	 * speed (KB/s) that climbs towards the line's speed, and after SPEED_TEST_POLLS polls the test
	 * answers checking "1".
	 */
	private synchronized JsonObject checkSpeed(boolean start) {
		JsonObject o = new JsonObject();
		if (start) {
			speedPolls = 0;
			maxSpeed = 0;
			speedSum = 0;
			o.addProperty("checking", "0");
			o.addProperty("download_speed", "0");
			o.addProperty("max_speed", "0");
			o.addProperty("average_speed", "0");
			return o;
		}
		speedPolls++;
		long speed = lineSpeed * (speedPolls + 1) / (speedPolls + 2);
		maxSpeed = Math.max(maxSpeed, speed);
		speedSum += speed;
		o.addProperty("checking", speedPolls >= SPEED_TEST_POLLS ? "1" : "0");
		o.addProperty("download_speed", String.valueOf(speed));
		o.addProperty("upload_speed", String.valueOf(speed / 4));
		o.addProperty("max_speed", String.valueOf(maxSpeed));
		o.addProperty("average_speed", String.valueOf(speedSum / speedPolls));
		return o;
	}
}

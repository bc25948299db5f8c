/*
 * Part of the router and cloud stand-in server (see StandIn): first-time setup
 * (router_init_config), the states behind the main screen's warnings, and the cloud's version
 * check (its download is AccountCalls' installer; AccountCalls also counts unread feedback).
 *
 * The warnings follow the router's settings that router_status carries, set in router.state:
 * network_status "0" with wan_link "0" (cable out), "2" (internet not set up) or else (internet
 * down); sleep_status "1" (asleep) or "2" (Wi-Fi off); store_status "0", "2", "4", "10", "11"
 * (disk); an empty password24g / password5g (no Wi-Fi password); has_config "0" (not set up).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MainCalls {
	/** The app release the cloud offers to the version check. */
	public String appVersion = "1.0.0";
	/** "0" is a forced update, "1" a normal one. */
	public String appLevel = "1";
	public String appDesc = "Fixes and improvements";

	public MainCalls(final StandIn standIn) {
		final Map<String, String> state = standIn.router.state;
		standIn.router.on("router_init_config", req -> {
			String name = req.str("router_name");
			String name24g = req.str("name24g");
			String password24g = req.str("password24g");
			if (name == null || name.isEmpty() || name24g == null || name24g.isEmpty() || password24g == null
					|| password24g.length() < 8) {
				return Reply.error("31021");
			}
			state.put("router_name", name);
			state.put("name24g", name24g);
			state.put("password24g", password24g);
			if (req.str("name5g") != null) {
				state.put("name5g", req.str("name5g"));
				state.put("password5g", String.valueOf(req.str("password5g")));
			}
			if (req.str("a_password") != null && !req.str("a_password").isEmpty()) {
				state.put("admin_password", req.str("a_password"));
			}
			String type = req.str("network_type");
			if (type != null) {
				state.put("network_type", type);
				if ("0".equals(type)) {
					state.put("account", String.valueOf(req.str("account")));
					state.put("password", String.valueOf(req.str("i_password")));
				}
			}
			state.put("has_config", "1");
			return Reply.ok();
		});

		standIn.cloud.on("/fcloud/client/clientVersion.do", req -> {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><client><version>" + appVersion
					+ "</version><url>http://" + standIn.cloud.entry + AccountCalls.APK_PATH + "</url><level>" + appLevel
					+ "</level><size>1048576</size><desc>" + appDesc
					+ "</desc></client>";
			return Reply.bytes(xml.getBytes(StandardCharsets.UTF_8), "text/xml");
		});

	}
}

/*
 * Part of the router and cloud stand-in server (see StandIn): accounts: register, codes, reset
 * password, bind and unbind, user info, portraits, routers of an account, home accounts, feedback,
 * logout, admin password and the app download.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Registers handlers on the cloud and router dispatchers for codes, registration, password reset,
 * user info, portraits, router binding, user lists, feedback, logout and the admin password, all
 * sharing the Cloud's accounts, sessions and codes maps. A code from issueCode is good for one
 * use: get_verify_code removes the picture code, and usedCode removes an SMS or mail code once it
 * matches. Bindings live in `bound`, which macsOf fills lazily from each account's router_mac, the
 * related router; unbinding that router moves router_mac to the first remaining mac, or to "".
 * Feedback is kept newest first, becomes unread when answered and is marked read by each
 * queryFeedback page that includes it.
 */
public class AccountCalls {
	/** Where the cloud serves the app's installer (`apk`). */
	public static final String APK_PATH = "/fcloud/client/download/app.apk";

	/** A router known to the cloud other than the stand-in's own one. */
	public static class OtherRouter {
		public String device_id;
		public String device_name;
		public String mac;
	}

	/** One feedback entry, with the JSON keys the app reads. */
	public static class Feedback {
		public String problemClass;
		public String problem;
		public String feedback;
		public String submit_time;
		public String reply_time;
		transient String owner;
		transient boolean read = true;
	}

	/** The macs of the routers each account is bound to (Account.router_mac is the related one). */
	public final Map<String, List<String>> bound = new ConcurrentHashMap<String, List<String>>();
	public final Map<String, OtherRouter> otherRouters = new ConcurrentHashMap<String, OtherRouter>();
	/** Portrait pictures as uploaded, by the id before the '_'. */
	public final Map<String, byte[]> portraits = new ConcurrentHashMap<String, byte[]>();
	public final List<Feedback> feedback = new CopyOnWriteArrayList<Feedback>();
	/** The codeId of the picture code asked for last. */
	public volatile String lastPictureId;
	/** The installer the cloud serves at APK_PATH. */
	public volatile byte[] apk = new byte[0];
	/** The `logout` calls the router has had, whatever their token. */
	public final AtomicInteger routerLogouts = new AtomicInteger();
	private final StandIn standIn;
	private final Cloud cloud;
	private final Router router;

	public AccountCalls(StandIn standIn) {
		this.standIn = standIn;
		this.cloud = standIn.cloud;
		this.router = standIn.router;

		cloud.on("/ucloud/randImage/code.do", req -> {
			String id = req.query.get("codeId");
			if (id == null || id.isEmpty()) {
				return Reply.error("31021");
			}
			byte[] png = picture(cloud.issueCode(id));
			lastPictureId = id;
			return Reply.bytes(png, "image/png");
		});
		cloud.on("/ucloud/https/encrypt/vcode/get_verify_code.do", req -> {
			String picture = cloud.codes.remove(String.valueOf(req.str("codeId")));
			if (picture == null || !picture.equals(req.str("vcode"))) {
				return Reply.error("31038");
			}
			String phone = req.str("phone");
			boolean known = phone != null && cloud.accounts.containsKey(phone);
			if ("register".equals(req.str("code_type")) && known) {
				return Reply.error("31209");
			}
			if ("findpwd".equals(req.str("code_type")) && !known) {
				return Reply.error("31064");
			}
			cloud.issueCode(phone);
			return Reply.ok();
		});
		cloud.on("/ucloud/https/encrypt/reg/register.do", req -> {
			String account = String.valueOf(req.str("account"));
			if (cloud.accounts.containsKey(account)) {
				return Reply.error(account.contains("@") ? "31026" : "31025");
			}
			if (!usedCode(account, req.str("code"))) {
				return Reply.error("31038");
			}
			cloud.addAccount(account, req.str("password"), null);
			return Reply.ok();
		});
		cloud.on("/ucloud/https/encrypt/pwd/find_password.do", req -> {
			Cloud.Account a = cloud.accounts.get(String.valueOf(req.str("phone")));
			if (a == null) {
				return Reply.error("31064");
			}
			if (!usedCode(a.account, req.str("code"))) {
				return Reply.error("31063");
			}
			a.password = req.str("password");
			return Reply.ok();
		});
		cloud.on("/ucloud/https/encrypt/login/logout.do", req -> {
			cloud.sessions.remove(String.valueOf(req.token));
			return Reply.ok();
		});
		cloud.on("/ucloud/https/encrypt/userinfo/getuserinfo.do", req -> {
			Cloud.Account a = cloud.accountOf(req.token);
			return a == null ? Reply.error("31079") : Reply.ok(Router.obj("nickname", a.nickname));
		});
		cloud.on("/ucloud/https/encrypt/userinfo/updateuserinfo.do", req -> {
			Cloud.Account a = cloud.accountOf(req.token);
			if (a == null) {
				return Reply.error("31079");
			}
			a.nickname = req.str("nickname");
			return Reply.ok();
		});
		cloud.on("/ucloud/user/portrait/upload_portrait.do", req -> {
			Cloud.Account a = cloud.accountOf(req.token);
			if (a == null || req.raw.length == 0) {
				return Reply.error(a == null ? "31079" : "31021");
			}
			String id = UUID.randomUUID().toString().replace("-", "");
			portraits.put(id, req.raw);
			a.portrait_id = id + "_" + System.currentTimeMillis();
			JsonObject o = new JsonObject();
			o.addProperty("status", 0);
			o.addProperty("portrait_id", a.portrait_id);
			o.addProperty("msg", "ok");
			return Reply.ok(o);
		});
		cloud.on("/ucloud/user/portrait/download_portrait.do", req -> {
			byte[] picture = portraits.get(String.valueOf(req.str("portrait_id")));
			if (cloud.accountOf(req.token) == null || picture == null) {
				return Reply.error(picture == null ? "31046" : "31079");
			}
			return Reply.bytes(picture, "image/png");
		});
		cloud.on("/ucloud/https/encrypt/user/bind/router_list.do", req -> {
			Cloud.Account a = cloud.accountOf(req.token);
			if (a == null) {
				return Reply.error("31079");
			}
			JsonArray list = new JsonArray();
			for (String mac : macsOf(a.account)) {
				OtherRouter r = routerByMac(mac);
				JsonObject o = Router.obj("device_id", r.device_id, "device_name", r.device_name, "mac", mac,
						"is_relate", mac.equals(a.router_mac) ? "1" : "0", "status", "1");
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("list", list);
			return Reply.ok(o);
		});
		cloud.on("/ucloud/https/encrypt/user/bind/relate.do", req -> {
			Cloud.Account a = cloud.accountOf(req.token);
			if (a == null) {
				return Reply.error("31079");
			}
			for (String mac : macsOf(a.account)) {
				if (routerByMac(mac).device_id.equals(req.str("device_id"))) {
					a.router_mac = mac;
					return Reply.ok();
				}
			}
			return Reply.error("31222");
		});
		cloud.on("/ucloud/https/encrypt/user/listuser/list.do", req -> {
			Cloud.Account a = cloud.accountOf(req.token);
			return a == null ? Reply.error("31079") : listUser(a.router_mac);
		});
		cloud.on("/ucloud/https/encrypt/user/bind/unbind.do", req -> {
			Cloud.Account a = cloud.accountOf(req.token);
			return a == null ? Reply.error("31079") : unbind(a.router_mac, req.str("account"));
		});
		cloud.on("/fcloud/skyrouterSupport/submitFeedback.do", req -> {
			String owner = feedbackOwner(req);
			if (owner == null || req.str("problem") == null) {
				return Reply.error(owner == null ? "31042" : "31021");
			}
			submit(owner, req.str("problemClass"), req.str("problem"));
			return Reply.ok();
		});
		cloud.on("/fcloud/skyrouterSupport/queryFeedback.do", req -> {
			String owner = feedbackOwner(req);
			if (owner == null) {
				return Reply.error("31042");
			}
			List<Feedback> mine = feedbackOf(owner);
			int pos = Math.max(1, Integer.parseInt(String.valueOf(req.str("pos"))));
			int cnt = Integer.parseInt(String.valueOf(req.str("cnt")));
			List<Feedback> page = new ArrayList<Feedback>();
			for (int i = pos - 1; i < mine.size() && page.size() < cnt; i++) {
				mine.get(i).read = true;
				page.add(mine.get(i));
			}
			JsonObject o = new JsonObject();
			o.addProperty("total", String.valueOf(mine.size()));
			o.add("list", new com.google.gson.Gson().toJsonTree(page));
			return Reply.ok(o);
		});
		cloud.on("/fcloud/skyrouterSupport/queryNoFirstReadNum.do", req -> {
			String owner = feedbackOwner(req);
			if (owner == null) {
				return Reply.error("31042");
			}
			int unread = 0;
			for (Feedback f : feedbackOf(owner)) {
				unread += f.read ? 0 : 1;
			}
			return Reply.ok(Router.obj("noFirstReadNum", String.valueOf(unread)));
		});
		cloud.on(APK_PATH, req -> Reply.bytes(apk, "application/vnd.android.package-archive"));

		router.on("bind", req -> {
			Cloud.Session s = cloud.sessions.get(String.valueOf(req.token));
			String pw = req.str("admin_password");
			boolean admin = pw == null ? s != null && s.account == null
					: router.state.get("admin_password").equalsIgnoreCase(pw);
			if (!admin) {
				return Reply.error("31030");
			}
			Cloud.Account a = cloud.accounts.get(String.valueOf(req.str("account")));
			if (a == null) {
				return Reply.error("31023");
			}
			String mac = router.state.get("mac");
			if (!macsOf(a.account).contains(mac)) {
				macsOf(a.account).add(mac);
			}
			a.router_mac = mac;
			return Reply.ok();
		});
		router.on("unbind", req -> {
			Cloud.Session s = cloud.sessions.get(String.valueOf(req.token));
			if (s == null || s.account != null) {
				return Reply.error("31044");
			}
			return unbind(router.state.get("mac"), req.str("account"));
		});
		router.on("listuser", req -> {
			Cloud.Session s = cloud.sessions.get(String.valueOf(req.token));
			if (s == null || s.account != null) {
				return Reply.error("31044");
			}
			return listUser(router.state.get("mac"));
		});
		router.on("logout", req -> {
			routerLogouts.incrementAndGet();
			Cloud.Session s = cloud.sessions.get(String.valueOf(req.token));
			if (s == null || s.account != null) {
				return Reply.error("31042");
			}
			cloud.sessions.remove(s.token);
			return Reply.ok();
		});
		router.on("admin_passwd_change", req -> {
			Cloud.Session s = cloud.sessions.get(String.valueOf(req.token));
			if (s == null) {
				return Reply.error("31042");
			}
			if (!router.state.get("admin_password").equalsIgnoreCase(String.valueOf(req.str("old_password")))) {
				return Reply.error("31049");
			}
			router.state.put("admin_password", req.str("new_password"));
			return Reply.ok();
		});
	}

	/** Makes another router known to the cloud and binds `account` to it (not related). */
	public OtherRouter bindOther(String account, String deviceId, String name, String mac) {
		OtherRouter r = new OtherRouter();
		r.device_id = deviceId;
		r.device_name = name;
		r.mac = mac;
		otherRouters.put(mac, r);
		macsOf(account).add(mac);
		return r;
	}

	/** Files a feedback entry for its owner: an account, or "router:" + router_id for the admin. */
	public Feedback submit(String owner, String problemClass, String problem) {
		Feedback f = new Feedback();
		f.owner = owner;
		f.problemClass = problemClass;
		f.problem = problem;
		f.submit_time = now();
		feedback.add(0, f);
		return f;
	}

	/** The support team answers a feedback entry: it counts as unread until queried. */
	public void answer(Feedback f, String text) {
		f.feedback = text;
		f.reply_time = now();
		f.read = false;
	}

	public List<String> macsOf(String account) {
		List<String> macs = bound.get(account);
		if (macs == null) {
			macs = new CopyOnWriteArrayList<String>();
			Cloud.Account a = cloud.accounts.get(account);
			if (a != null && !a.router_mac.isEmpty()) {
				macs.add(a.router_mac);
			}
			bound.put(account, macs);
		}
		return macs;
	}

	private OtherRouter routerByMac(String mac) {
		if (mac.equals(router.state.get("mac"))) {
			OtherRouter r = new OtherRouter();
			r.device_id = router.state.get("router_id");
			r.device_name = router.state.get("router_name");
			r.mac = mac;
			return r;
		}
		return otherRouters.get(mac);
	}

	/** Accounts bound to the router `mac`, or 31059 when there are none. */
	private Reply listUser(String mac) {
		JsonArray list = new JsonArray();
		for (Cloud.Account a : cloud.accounts.values()) {
			if (!mac.isEmpty() && macsOf(a.account).contains(mac)) {
				list.add(Router.obj("account", a.account, "portrait_id", a.portrait_id));
			}
		}
		if (list.size() == 0) {
			return Reply.error("31059");
		}
		JsonObject o = new JsonObject();
		o.add("list", list);
		return Reply.ok(o);
	}

	private Reply unbind(String mac, String account) {
		Cloud.Account a = account == null ? null : cloud.accounts.get(account);
		if (a == null || mac.isEmpty() || !macsOf(account).remove(mac)) {
			return Reply.error("31051");
		}
		if (mac.equals(a.router_mac)) {
			a.router_mac = macsOf(account).isEmpty() ? "" : macsOf(account).get(0);
		}
		return Reply.ok();
	}

	/** A picture code is good once; an SMS/mail code too. */
	private boolean usedCode(String key, String code) {
		return code != null && code.equals(cloud.codes.get(key)) && cloud.codes.remove(key) != null;
	}

	/** A user's feedback goes by account, the admin's by router id. */
	private String feedbackOwner(Req req) {
		Cloud.Account a = cloud.accountOf(req.token);
		if (a != null) {
			return a.account;
		}
		String id = req.str("router_id");
		return id != null && id.equals(router.state.get("router_id")) ? "router:" + id : null;
	}

	private List<Feedback> feedbackOf(String owner) {
		List<Feedback> mine = new ArrayList<Feedback>();
		for (Feedback f : feedback) {
			if (owner.equals(f.owner)) {
				mine.add(f);
			}
		}
		return mine;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The code's digits drawn in a 3x5 pixel font, dark on light, as a PNG. */
	public static byte[] picture(String code) throws Exception {
		int[] font = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF };
		int scale = 4;
		BufferedImage img = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int cx = x / scale - 1, cy = y / scale - 1, d = cx / 4, col = cx % 4;
				boolean on = cx >= 0 && d < code.length() && col < 3 && cy >= 0 && cy < 5
						&& (font[code.charAt(d) - '0'] >> (14 - (cy * 3 + col)) & 1) == 1;
				img.setRGB(x, y, on ? 0x203040 : 0xE8EEF4);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}

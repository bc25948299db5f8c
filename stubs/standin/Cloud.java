/*
 * Part of the router and cloud stand-in server (see StandIn): the cloud account server, which
 * can't be had here. It keeps accounts in memory, answers the encrypted `/ucloud/https/encrypt/*`
 * calls (TripleDESEncPlus with the key string the app passes before login, and with the issued
 * secret_key after it), relays router calls (`/remotectrl/...`) to the Router, and answers the
 * plain calls. Codes it issues are written to the log and kept in `codes`.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbetia.intelligentrouter.common.TripleDESEncPlus;

public class Cloud {
	/** The key string the app encrypts with before login (UserManager passes it as is). */
	public static final String APP_KEY = "APP_SECRET_PLACEHOLDER";
	public static final String RELAY = "/remotectrl/rctrl/user/client_rctrl_request.do";

	public static class Account {
		public String account;
		/** The password as the app sends it (BqsPwdEnc of the plain one). */
		public String password;
		public String nickname = "";
		/** The mac of the router this account is bound to, or "". */
		public String router_mac = "";
		public String portrait_id = "";
	}

	public static class Session {
		public String token;
		public String secret_key;
		/** null for the router's admin. */
		public String account;
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** Issued sessions, by access_token. */
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Codes issued (verification and picture codes), by what they were asked for. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	/** host:port of the cloud's HTTP server, set by StandIn once it listens. */
	public String entry;
	final StandIn standIn;

	public Cloud(StandIn standIn) {
		this.standIn = standIn;
		on("/ucloud/https/encrypt/login/login.do", req -> {
			Account a = accounts.get(String.valueOf(req.str("account")));
			if (a == null) {
				return Reply.error("31064");
			}
			if (!a.password.equals(req.str("password"))) {
				return Reply.error("31052");
			}
			JsonObject o = issueLogin(a.account, a.router_mac);
			o.addProperty("portrait_id", a.portrait_id);
			o.addProperty("router_name", a.router_mac.isEmpty() ? "" : standIn.router.state.get("router_name"));
			return Reply.ok(o);
		});
	}

	/** Registers a call by its path. */
	public void on(String path, Call call) {
		calls.put(path, call);
	}

	/** Adds a cloud account; `encodedPassword` is what the app sends (BqsPwdEnc). */
	public Account addAccount(String account, String encodedPassword, String routerMac) {
		Account a = new Account();
		a.account = account;
		a.password = encodedPassword;
		a.router_mac = routerMac == null ? "" : routerMac;
		accounts.put(account, a);
		return a;
	}

	/** A new session: the login reply's token, ttl, secret_key and router_mac. */
	public JsonObject issueLogin(String account, String routerMac) {
		Session s = new Session();
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.secret_key = UUID.randomUUID().toString().replace("-", "");
		s.account = account;
		sessions.put(s.token, s);
		JsonObject o = new JsonObject();
		o.addProperty("access_token", s.token);
		o.addProperty("ttl", "86400");
		o.addProperty("router_mac", routerMac == null ? "" : routerMac);
		o.addProperty("route_online", "1");
		o.addProperty("secret_key", s.secret_key);
		return o;
	}

	/** The account behind a token, or null. */
	public Account accountOf(String token) {
		Session s = token == null ? null : sessions.get(token);
		return s == null || s.account == null ? null : accounts.get(s.account);
	}

	/** Issues a code for `key` (e.g. an account or a picture id), logs it and keeps it. */
	public String issueCode(String key) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		codes.put(key, code);
		StandIn.log("cloud: code for " + key + " is " + code);
		return code;
	}

	Reply dispatch(Req req) throws Exception {
		Session s = req.token == null ? null : sessions.get(req.token);
		String key = s != null ? s.secret_key : APP_KEY;
		boolean encrypted = req.path.startsWith("/ucloud/https/encrypt/") || req.path.equals(RELAY)
				|| req.path.startsWith("/filesys/res/getServerIp.do");
		if (encrypted && req.raw.length > 0) {
			String plain;
			try {
				plain = TripleDESEncPlus.decrypt(key, new String(req.raw, StandardCharsets.UTF_8));
			} catch (Exception e) {
				return Reply.error("31804");
			}
			req.body = JsonParser.parseString(plain).getAsJsonObject();
			if (req.path.equals(RELAY)) {
				req.body = JsonParser.parseString(req.body.get("message").getAsString()).getAsJsonObject();
				req.remote = true;
			}
			if (req.str("method") != null) {
				req.method = req.str("method");
			}
			if (req.str("access_token") != null) {
				req.token = req.str("access_token");
			}
		}
		Reply reply;
		if (req.path.equals(RELAY)) {
			if (s == null || s.account == null) {
				reply = Reply.error("31079");
			} else if (accounts.get(s.account).router_mac.isEmpty()) {
				reply = Reply.error("31029");
			} else {
				reply = standIn.router.dispatch(req);
			}
			// The relay wraps the router's reply; the app maps an error_code other than "0" to 403.
			JsonObject env = new JsonObject();
			env.addProperty("response", Base64.getEncoder().encodeToString(reply.bytes));
			reply = Reply.ok(env);
		} else {
			// A plain-HTTP proxy request (an absolute request URI) is looked up by its whole URL.
			java.net.URI uri = req.exchange == null ? null : req.exchange.getRequestURI();
			Call call = calls.get(uri != null && uri.isAbsolute() ? uri.toString() : req.path);
			if (call == null) {
				StandIn.log("cloud: no call " + req.path);
				return Reply.error("31021");
			}
			reply = call.handle(req);
		}
		if (encrypted && reply.type.startsWith("application/json")) {
			String enc = TripleDESEncPlus.encrypt(key, reply.text());
			int status = reply.status;
			reply = Reply.bytes(enc.getBytes(StandardCharsets.UTF_8), "text/plain");
			reply.status = status;
		}
		return reply;
	}
}

/*
 * The router and cloud stand-in server. The router (a device) and the cloud account server can't
 * be had here, so this one program plays both, on two local ports, with the JDK's HTTP server and
 * Gson. It is a stand-in, not the real servers: state is kept in memory and the router's disk is a
 * real folder. Start it alone with its main (it prints its ports); tests start it in-process.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandIn {
	public final Router router;
	public final Cloud cloud;
	private HttpServer routerServer;
	private HttpServer cloudServer;

	/** A stand-in whose router disk is `disk` (made if missing). */
	public StandIn(File disk) {
		disk.mkdirs();
		router = new Router(this, disk);
		cloud = new Cloud(this);
		router.addPart(new MainCalls(this));
		router.addPart(new AccountCalls(this));
		router.addPart(new ControlCalls(this));
		router.addPart(new NetworkCalls(this));
		router.addPart(new TerminalCalls(this));
		router.addPart(new AppCalls(this));
		router.addPart(new DiskCalls(this));
		router.addPart(new TransferCalls(this));
	}

	/** Listens on 127.0.0.1; a port of 0 takes a free one. */
	public StandIn start(int routerPort, int cloudPort) throws Exception {
		routerServer = serve(routerPort, true);
		cloudServer = serve(cloudPort, false);
		router.entry = "127.0.0.1:" + routerPort();
		cloud.entry = "127.0.0.1:" + cloudPort();
		return this;
	}

	public void stop() {
		routerServer.stop(0);
		cloudServer.stop(0);
	}

	public int routerPort() {
		return routerServer.getAddress().getPort();
	}

	public int cloudPort() {
		return cloudServer.getAddress().getPort();
	}

	/** The cloud's base URL, for both of the app's cloud settings. */
	public String cloudBase() {
		return "http://" + cloud.entry;
	}

	public File disk() {
		return router.disk;
	}

	static void log(String text) {
		System.out.println("[stand-in] " + text);
	}

	private HttpServer serve(int port, final boolean isRouter) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				Req req = read(ex);
				Reply reply = isRouter ? router.dispatch(req) : cloud.dispatch(req);
				log((isRouter ? "router " : "cloud ") + req.method + " " + req.path + " -> " + reply.status);
				ex.getResponseHeaders().set("Content-Type", reply.type);
				ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
				if (reply.bytes.length > 0) {
					OutputStream out = ex.getResponseBody();
					out.write(reply.bytes);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				byte[] b = "{\"error_code\":\"31080\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static Req read(HttpExchange ex) throws Exception {
		Req req = new Req();
		req.exchange = ex;
		req.path = ex.getRequestURI().getPath();
		req.query = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				req.query.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		req.method = ex.getRequestHeaders().getFirst("method");
		req.token = ex.getRequestHeaders().getFirst("access_token");
		req.raw = readAll(ex.getRequestBody());
		if (req.raw.length > 0 && req.raw[0] == '{') {
			try {
				req.body = JsonParser.parseString(new String(req.raw, "UTF-8")).getAsJsonObject();
				if (req.method == null) {
					req.method = req.str("method");
				}
				if (req.token == null) {
					req.token = req.str("access_token");
				}
			} catch (RuntimeException notJson) {
				req.body = null;
			}
		}
		return req;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Serves both parts until killed: args are the router port, the cloud port and the disk folder. */
	public static void main(String[] args) throws Exception {
		int routerPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int cloudPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		File disk = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("router-disk").toFile();
		StandIn s = new StandIn(disk).start(routerPort, cloudPort);
		System.out.println("router port " + s.routerPort());
		System.out.println("cloud port " + s.cloudPort());
		System.out.println("router disk " + disk.getAbsolutePath());
	}
}

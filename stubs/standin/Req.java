/*
 * Part of the router and cloud stand-in server (see StandIn): one request as a call sees it.
 */
package standin;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public class Req {
	/** The `method` header, or the body's "method" key. */
	public String method;
	public String path;
	/** Query parameters, decoded. */
	public Map<String, String> query;
	/** The `access_token` header, or the body's "access_token" key. */
	public String token;
	/** The body as JSON (the inner call for the relay), or null. */
	public JsonObject body;
	/** The body as sent (before decryption). */
	public byte[] raw;
	/** True when the call came through the cloud relay. */
	public boolean remote;
	public HttpExchange exchange;

	/** A body key as a string, or null. */
	public String str(String key) {
		if (body == null || !body.has(key) || body.get(key).isJsonNull()) {
			return null;
		}
		JsonElement e = body.get(key);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public String header(String name) {
		return exchange == null ? null : exchange.getRequestHeaders().getFirst(name);
	}
}

/*
 * Part of the router and cloud stand-in server (see StandIn): what a call answers. Success is
 * HTTP 200; failure is a non-200 status with {"error_code":"31xxx"}.
 */
package standin;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Reply {
	public int status = 200;
	public byte[] bytes;
	public String type = "application/json";

	/** A JSON reply of any object that Gson can write (a JsonObject, a Map, a bean). */
	public static Reply ok(Object json) {
		Reply r = new Reply();
		r.bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	/** An empty success: {}. */
	public static Reply ok() {
		return ok(new JsonObject());
	}

	public static Reply error(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("error_code", code);
		Reply r = ok(o);
		r.status = 400;
		return r;
	}

	public static Reply bytes(byte[] data, String type) {
		Reply r = new Reply();
		r.bytes = data;
		r.type = type;
		return r;
	}

	public String text() {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}

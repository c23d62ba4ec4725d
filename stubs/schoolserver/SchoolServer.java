/*
 * Stand-in for the school's attendance server, which can't be had here. An HTTP server on
 * 127.0.0.1 that serves POST /e_c_new/my_attend_kind_all as the app calls it: the form field "key"
 * holds a kisa-encrypted JSON object, and the answer, kisa-encrypted, is
 * {"xidedu":{"xmsg":"Ok"},"rollbook":[...]} with the roll-book rows it was started with. A key that
 * does not decrypt to a JSON object gets the xmsg "Fail".
 *
 * Standalone: SchoolServer [port, default 8080] [rows file: a JSON array of roll-book rows].
 */
package schoolserver;

import com.belmelin.kmu_abookn.kisa;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {
	private final HttpServer server;

	public SchoolServer(int port, JSONArray rows) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/e_c_new/my_attend_kind_all", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = answer(formField(body, "key"), rows).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static String answer(String key, JSONArray rows) throws IOException {
		kisa cipher = new kisa();
		JSONObject root = new JSONObject();
		try {
			String xmsg = "Ok";
			try {
				new JSONObject(cipher.sdecrypt(key));
				root.put("rollbook", rows);
			} catch (JSONException e) {
				xmsg = "Fail";
			}
			root.put("xidedu", new JSONObject().put("xmsg", xmsg));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return cipher.sencrypt(root.toString());
	}

	private static String formField(String body, String name) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		JSONArray rows = args.length > 1 ? new JSONArray(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)) : new JSONArray();
		System.out.println("SchoolServer on 127.0.0.1:" + new SchoolServer(port, rows).port() + " with " + rows.length() + " rows");
	}
}

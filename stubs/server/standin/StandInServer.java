/* Stand-in for the servers the app calls: the account API, the reading API, the file hosts and the QQ/Weibo
 * sign-in and share endpoints, played by one small in-memory program on 127.0.0.1:80 and :443 (self-signed key
 * stubs/standin.p12) for tests and local runs. Not a rebuilt service: state starts from stubs/data/seed.json
 * and lives only as long as the JVM. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	static final Gson GSON = new Gson();
	/** Folder holding standin.p12 and data/; the project's stubs folder unless -Dstandin.home names another. */
	static final File HOME = new File(System.getProperty("standin.home", "stubs"));
	private static final String KEY_PASSWORD = "standin";
	/** Files uploaded at run time (head photos), by path on the file hosts. */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Starts the servers and keeps running. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in servers on 127.0.0.1:80 and 127.0.0.1:443");
		Thread.currentThread().join();
	}

	/** Starts the servers once per JVM: loads the seed, binds 127.0.0.1:80 (http) and :443 (https). The marker is
	 * a system property because a test runner may load this class more than once (a Robolectric sandbox each). */
	public static synchronized void start() {
		if (System.getProperty("standin.started") != null) {
			return;
		}
		try {
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(
					new FileInputStream(new File(HOME, "data/seed.json")), UTF8)).getAsJsonObject();
			AccountApi.load(seed);
			ReadingApi.load(seed);
			SignIn.load(seed);

			// Clients that check certificates (a plain DefaultHttpClient, AsyncHttpClient) trust the stand-in's
			// key in this JVM, as a device trusts the real sites' authorities; its certificate names every host.
			File p12 = new File(HOME, "standin.p12");
			System.setProperty("javax.net.ssl.trustStore", p12.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(new FileInputStream(p12), KEY_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(keys, KEY_PASSWORD.toCharArray());
			SSLContext ssl = tls();
			ssl.init(kmf.getKeyManagers(), null, null);

			HttpHandler handler = new HttpHandler() {
				public void handle(HttpExchange ex) {
					serve(ex);
				}
			};
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http.createContext("/", handler);
			https.createContext("/", handler);
			http.start();
			https.start();

			System.setProperty("standin.started", "true");
		} catch (Exception e) {
			throw new RuntimeException("stand-in servers did not start", e);
		}
	}

	/** Conscrypt's TLS when it is on the class path, else the JDK's. Robolectric makes Conscrypt the first security
	 * provider, after which the JDK's own TLS fails (its EC set-up takes Conscrypt's parameters). */
	private static SSLContext tls() throws Exception {
		try {
			return SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
		} catch (ClassNotFoundException e) {
			return SSLContext.getInstance("TLS");
		}
	}

	/** The last SMS code sent to this mobile number (the phone's inbox), or null. */
	public static String smsCode(String mobile) {
		return System.getProperty("standin.sms." + mobile);
	}

	/** One request at a time, whichever port it came in on. */
	static synchronized void serve(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/handler/phone/")) {
				AccountApi.handle(ex, path.substring("/handler/phone/".length()));
			} else if (path.startsWith("/api.php/")) {
				send(ex, 200, ReadingApi.handle(path.substring("/api.php/".length()), body(ex)));
			} else if (host.equals("graph.qq.com") || host.equals("api.weibo.com") || host.equals("www.sina.com")) {
				SignIn.handle(ex, host, path);
			} else {
				file(ex, path.substring(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	/** The file hosts: every host serves data/files and the uploads under the same paths. */
	private static void file(HttpExchange ex, String path) throws IOException {
		byte[] data = uploads.get(path);
		File f = new File(HOME, "data/files/" + path);
		if (data == null && !path.contains("..") && f.isFile()) {
			data = Files.readAllBytes(f.toPath());
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=UTF-8", ("no file " + path).getBytes(UTF8));
		} else {
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
					: path.endsWith(".epub") ? "application/epub+zip"
					: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			send(ex, 200, type, data);
		}
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A JSON object body; an empty body gives an empty object. */
	static JsonObject json(byte[] body) {
		String text = new String(body, UTF8).trim();
		return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
	}

	/** Query string, then a url-encoded or multipart body, as name -> text. Multipart files go to files. */
	static Map<String, String> params(HttpExchange ex, byte[] body, Map<String, byte[]> files) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String[] parts = new String(body, LATIN1).split("--" + type.replaceFirst(".*boundary=", "").replace("\"", ""));
			for (String part : parts) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				byte[] data = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(LATIN1);
				if (head.contains("filename=")) {
					files.put(name, data);
					p.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
				} else {
					p.put(name, new String(data, UTF8));
				}
			}
		} else {
			decode(new String(body, UTF8), p);
		}
		return p;
	}

	private static void decode(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static void send(HttpExchange ex, int status, JsonElement json) {
		send(ex, status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(UTF8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			ex.getResponseBody().write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void redirect(HttpExchange ex, String location) {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/plain; charset=UTF-8", location.getBytes(UTF8));
	}

	/** Text of a member, "" when absent or null. */
	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Integer of a member (a number or decimal text), def when absent or not a number. */
	static int integer(JsonObject o, String key, int def) {
		try {
			return (int) Float.parseFloat(text(o, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}

/* Stand-in for the QQ and Weibo endpoints the app calls itself (graph.qq.com user info and posts; api.weibo.com
 * OAuth authorize/access_token, users/show, statuses/update, short_url/shorten) and the Weibo redirect page
 * www.sina.com. Accounts come from the seed; the QQ SDK stand-in signs in with the seeded openid and token.
 * Not a rebuilt service. */
package standin;

import static standin.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class SignIn {
	/** QQ profiles by openid, each with the access_token that may read it. */
	private static final Map<String, JsonObject> qq = new HashMap<String, JsonObject>();
	private static final List<JsonObject> weibo = new ArrayList<JsonObject>();
	/** Weibo authorization codes and access tokens, each to the account's uid. */
	private static final Map<String, JsonObject> codes = new HashMap<String, JsonObject>();
	private static final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	/** Posts made through either service, and long URLs by short number. */
	static final List<JsonObject> posts = new ArrayList<JsonObject>();
	private static final List<String> shortUrls = new ArrayList<String>();

	static void load(JsonObject seed) {
		for (JsonElement e : seed.getAsJsonArray("qq")) {
			qq.put(text(e.getAsJsonObject(), "openid"), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("weibo")) {
			weibo.add(e.getAsJsonObject());
		}
	}

	static void handle(HttpExchange ex, String host, String path) throws IOException {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> q = StandInServer.params(ex, StandInServer.body(ex), files);
		if (host.equals("www.sina.com")) {
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", "<html><body>授权完成</body></html>".getBytes(StandInServer.UTF8));
		} else if (host.equals("graph.qq.com")) {
			qq(ex, path, q, files);
		} else if (path.equals("/oauth2/authorize")) {
			// Consent is given at once, for the first seeded account: back to redirect_uri with a code.
			String uri = q.get("redirect_uri");
			if (uri == null || uri.isEmpty()) {
				StandInServer.send(ex, 400, error("redirect_uri mismatch", 21322));
				return;
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, weibo.get(0));
			StandInServer.redirect(ex, uri + (uri.matches("\\w+://[^/]+") ? "/" : "") + "?code=" + code);
		} else if (path.equals("/oauth2/access_token")) {
			// Only the code is checked and each code works once; client_id, client_secret and
			// redirect_uri, which Weibo's real token endpoint requires, are ignored here.
			JsonObject user = codes.remove(q.get("code"));
			if (user == null) {
				StandInServer.send(ex, 400, error("invalid_grant", 21325));
				return;
			}
			String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user);
			JsonObject r = new JsonObject();
			r.addProperty("access_token", token);
			r.addProperty("remind_in", "157679999");
			// Every token gets this same fixed lifetime, and tokens are never removed, so a token
			// stays valid until the JVM ends, unlike Weibo's, which expire.
			r.addProperty("expires_in", 157679999);
			r.addProperty("uid", text(user, "id"));
			StandInServer.send(ex, 200, r);
		} else if (path.startsWith("/s/")) {
			int n = Integer.parseInt(path.substring(3));
			StandInServer.redirect(ex, shortUrls.get(n));
		} else {
			weibo(ex, path, q);
		}
	}

	private static void qq(HttpExchange ex, String path, Map<String, String> q, Map<String, byte[]> files) {
		JsonObject user = qq.get(q.get("openid"));
		JsonObject r = new JsonObject();
		// Only openid and access_token are checked; oauth_consumer_key, which QQ's real API also
		// requires, is ignored.
		if (user == null || !text(user, "access_token").equals(q.get("access_token"))) {
			r.addProperty("ret", 100016);
			r.addProperty("msg", "access token check failed");
		} else if (path.equals("/user/get_user_info")) {
			r.addProperty("ret", 0);
			r.addProperty("msg", "");
			for (String key : new String[] { "nickname", "gender", "level", "vip", "is_yellow_vip", "is_yellow_year_vip",
					"yellow_vip_level" }) {
				r.add(key, user.get(key));
			}
			// All five avatar fields get the one seeded URL, where QQ returns a different image
			// size for each.
			for (String key : new String[] { "figureurl", "figureurl_1", "figureurl_2", "figureurl_qq_1", "figureurl_qq_2" }) {
				r.addProperty(key, text(user, "figureurl"));
			}
		} else if (path.equals("/t/add_t") || path.equals("/t/add_pic_t")) {
			String content = q.get("content");
			if (content == null || content.isEmpty() || (path.equals("/t/add_pic_t") && files.get("pic") == null)) {
				r.addProperty("ret", 1);
				r.addProperty("msg", "content or pic is empty");
			} else {
				JsonObject post = post(user, content);
				r.addProperty("ret", 0);
				r.addProperty("msg", "ok");
				JsonObject data = new JsonObject();
				data.addProperty("id", text(post, "id"));
				data.addProperty("time", StandInServer.now());
				r.add("data", data);
			}
		} else {
			StandInServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		StandInServer.send(ex, 200, r);
	}

	private static void weibo(HttpExchange ex, String path, Map<String, String> q) {
		JsonObject user = tokens.get(q.get("access_token"));
		if (user == null) {
			StandInServer.send(ex, 401, error("invalid_access_token", 21332));
		} else if (path.equals("/2/users/show.json")) {
			if (q.get("uid") != null && !q.get("uid").equals(text(user, "id"))) {
				StandInServer.send(ex, 400, error("uid not match the token", 21335));
				return;
			}
			JsonObject r = user.deepCopy();
			r.addProperty("idstr", text(user, "id"));
			r.addProperty("screen_name", text(user, "name"));
			r.addProperty("weihao", "");
			r.addProperty("avatar_large", text(user, "profile_image_url"));
			r.addProperty("avatar_hd", text(user, "profile_image_url"));
			StandInServer.send(ex, 200, r);
		} else if (path.equals("/2/statuses/update.json")) {
			String status = q.get("status");
			if (status == null || status.isEmpty()) {
				StandInServer.send(ex, 400, error("content is null", 20008));
				return;
			}
			JsonObject r = post(user, status);
			r.addProperty("idstr", text(r, "id"));
			StandInServer.send(ex, 200, r);
		} else if (path.equals("/2/short_url/shorten.json")) {
			JsonObject url = new JsonObject();
			url.addProperty("url_long", q.get("url_long"));
			url.addProperty("url_short", "https://api.weibo.com/s/" + shortUrls.size());
			url.addProperty("type", 0);
			url.addProperty("result", q.get("url_long") != null);
			shortUrls.add(q.get("url_long"));
			JsonObject r = new JsonObject();
			JsonArray urls = new JsonArray();
			urls.add(url);
			r.add("urls", urls);
			StandInServer.send(ex, 200, r);
		} else {
			StandInServer.send(ex, 404, error("request api not found", 10020));
		}
	}

	private static JsonObject post(JsonObject user, String text) {
		JsonObject post = new JsonObject();
		post.addProperty("id", 3600000000000000L + posts.size());
		post.addProperty("text", text);
		post.addProperty("created_at", StandInServer.now());
		post.addProperty("user", text(user, user.has("openid") ? "openid" : "id"));
		posts.add(post);
		return post.deepCopy();
	}

	private static JsonObject error(String text, int code) {
		JsonObject r = new JsonObject();
		r.addProperty("error", text);
		r.addProperty("error_code", code);
		return r;
	}
}

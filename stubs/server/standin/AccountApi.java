/* Stand-in for the account API (https://www.sampleorg.example/handler/phone/*.xhtml) that ConnectionUtil calls:
 * members, SMS codes, points and head photos kept in memory, on the https side only (403 over plain http).
 * Replies {code, error, datas}; code 0 is success, the others are the ones ConnectionUtil.getCodeMeaning
 * explains. Not a rebuilt service. */
package standin;

import static standin.StandInServer.integer;
import static standin.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class AccountApi {
	static final String DEFAULT_PHOTO = "http://account.bookhub.example/images/photo_def_max.jpg";
	/** SMS codes a number may get in a day. */
	static final int SMS_PER_DAY = 10;
	/** Points per optcode (ConnectionParamsUtil.SCORE_*); LP-002, the login bonus, counts once a day. */
	static final Map<String, Integer> POINTS = new HashMap<String, Integer>();
	static {
		String[] table = { "LP-002", "5", "LP-007", "50", "LP-014", "2", "LP-015", "2", "LP-016", "3", "LP-017", "1",
				"LP-018", "1", "LP-019", "1", "LP-020", "2", "LP-021", "10", "LP-022", "10" };
		for (int k = 0; k < table.length; k += 2) {
			POINTS.put(table[k], Integer.valueOf(table[k + 1]));
		}
	}

	static final List<JsonObject> members = new ArrayList<JsonObject>();
	private static final Map<String, Integer> smsToday = new HashMap<String, Integer>();
	private static final Set<String> loginBonus = new HashSet<String>();
	private static final Random random = new Random();
	private static int photoSeq;

	static void load(JsonObject seed) {
		for (JsonElement e : seed.getAsJsonArray("members")) {
			JsonObject m = e.getAsJsonObject();
			if (!m.has("photo")) {
				m.addProperty("photo", DEFAULT_PHOTO);
			}
			members.add(m);
		}
	}

	static void handle(HttpExchange ex, String name) throws IOException {
		// Member ids, passwords and memcards travel over TLS only.
		if (!(ex instanceof HttpsExchange)) {
			StandInServer.send(ex, 403, "text/plain", new byte[0]);
			return;
		}
		byte[] body = StandInServer.body(ex);
		Map<String, String> query = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		if (!name.equals("member_login.xhtml") && !name.equals("member_register.xhtml")
				&& !name.equals("member_updatev.xhtml") && !name.equals("member_updateinfo.xhtml")) {
			query = StandInServer.params(ex, body, files);
		}
		JsonObject reply = new JsonObject();
		String sid = ex.getRequestHeaders().getFirst("sid");
		int code;
		// Every call is signed: ssid is the MD5 of "sampleorg_" + sid.
		if (sid == null || !md5("sampleorg_" + sid).equals(ex.getRequestHeaders().getFirst("ssid"))) {
			code = 101;
		} else if (name.equals("member_login.xhtml")) {
			code = login(StandInServer.json(body), reply);
		} else if (name.equals("member_register.xhtml")) {
			code = register(StandInServer.json(body), reply);
		} else if (name.equals("newsl_smsnumber.xhtml")) {
			code = sms(query, reply);
		} else if (name.equals("member_synsinfo.xhtml")) {
			JsonObject m = member(query.get("memcard"));
			code = m == null ? 101 : 0;
			if (m != null) {
				reply.add("datas", datas(m));
			}
		} else if (name.equals("member_score.xhtml")) {
			code = score(query, reply);
		} else if (name.equals("member_updatev.xhtml")) {
			code = updatev(StandInServer.json(body));
		} else if (name.equals("member_updateinfo.xhtml")) {
			code = updateinfo(StandInServer.json(body));
		} else if (name.equals("member_headphotoandroid.xhtml")) {
			code = headphoto(member(ex.getRequestHeaders().getFirst("memcard")), query.get("file"), files.get("file"));
		} else {
			StandInServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		reply.addProperty("code", code);
		reply.addProperty("error", "");
		StandInServer.send(ex, 200, reply);
	}

	/** Local login checks the password (code 10 when wrong); QQ and Sina find or create the member of otherId. */
	private static int login(JsonObject q, JsonObject reply) {
		String type = text(q, "loginType");
		JsonObject m;
		if (type.equals("local")) {
			m = find(text(q, "userid"));
			if (m == null || !text(m, "password").equals(text(q, "password"))) {
				return 10;
			}
		} else if (type.equals("qq") || type.equals("sina")) {
			String other = text(q, "otherId");
			if (other.isEmpty()) {
				return 102;
			}
			m = find(type + "_" + other);
			if (m == null) {
				m = add(type + "_" + other, "", text(q, "nickname"), "");
				m.addProperty("email", text(q, "email"));
				if (!text(q, "photo").isEmpty()) {
					m.addProperty("photo", text(q, "photo"));
				}
			}
		} else {
			return 101;
		}
		reply.add("datas", datas(m));
		return 0;
	}

	/** registerType 1 e-mail (taken: 10), 2 mobile (taken: 12). */
	private static int register(JsonObject q, JsonObject reply) {
		String id = text(q, "userid").trim();
		int type = integer(q, "registerType", 0);
		if (id.isEmpty() || text(q, "password").isEmpty()) {
			return 102;
		}
		if (type == 1 ? !id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : type != 2 || !id.matches("1\\d{10}")) {
			return 101;
		}
		if (find(id) != null) {
			return type == 1 ? 10 : 12;
		}
		String nickname = text(q, "nickname");
		if (nickname.isEmpty()) {
			nickname = type == 1 ? id.substring(0, id.indexOf('@')) : "书友" + id.substring(7);
		}
		reply.add("datas", datas(add(id, text(q, "password"), nickname, type == 2 ? id : "")));
		return 0;
	}

	/** flag 1 registration and 4 new mobile refuse a number already in use (12); the code is returned and kept. */
	private static int sms(Map<String, String> q, JsonObject reply) {
		String mobile = q.get("mobile");
		String flag = q.get("flag");
		if (mobile == null || mobile.isEmpty()) {
			return 102;
		}
		if (!mobile.matches("1\\d{10}")) {
			return 101;
		}
		if (("1".equals(flag) || "4".equals(flag)) && find(mobile) != null) {
			return 12;
		}
		String day = mobile + new SimpleDateFormat("yyyyMMdd").format(new Date());
		int sent = smsToday.containsKey(day) ? smsToday.get(day) : 0;
		if (sent >= SMS_PER_DAY) {
			return 104;
		}
		smsToday.put(day, sent + 1);
		String code = String.format("%06d", random.nextInt(1000000));
		// The phone's inbox, read by StandInServer.smsCode in whichever class loader asks.
		System.setProperty("standin.sms." + mobile, code);
		reply.add("datas", new JsonArray());
		reply.addProperty("yangzhengma", code);
		reply.addProperty("total", sent + 1);
		reply.addProperty("maxcount", SMS_PER_DAY);
		reply.addProperty("defaltcount", SMS_PER_DAY - sent - 1);
		return 0;
	}

	private static int score(Map<String, String> q, JsonObject reply) {
		JsonObject m = member(q.get("memcard"));
		Integer points = POINTS.get(q.get("optcode"));
		if (m == null || points == null) {
			return 101;
		}
		if ("LP-002".equals(q.get("optcode"))
				&& !loginBonus.add(text(m, "memcard") + new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
			return 104;
		}
		m.addProperty("score", integer(m, "score", 0) + points);
		JsonObject datas = new JsonObject();
		datas.addProperty("memcard", text(m, "memcard"));
		datas.addProperty("score", integer(m, "score", 0));
		reply.add("datas", datas);
		return 0;
	}

	/** The V application (identity and real name required) makes the member a V member. */
	private static int updatev(JsonObject q) {
		JsonObject m = member(text(q, "memcard"));
		if (m == null) {
			return 101;
		}
		if (text(q, "identity").isEmpty() || text(q, "username").isEmpty()) {
			return 102;
		}
		m.add("vinfo", q);
		m.addProperty("membertype", 1);
		return 0;
	}

	/** Changes what is given: mobile (12 when another member has it), nickname, password. */
	private static int updateinfo(JsonObject q) {
		JsonObject m = member(text(q, "memcard"));
		if (m == null) {
			return 101;
		}
		String mobile = text(q, "mobile");
		if (!mobile.isEmpty() && !mobile.equals(text(m, "mobile"))) {
			if (!mobile.matches("1\\d{10}")) {
				return 101;
			}
			JsonObject other = find(mobile);
			if (other != null && other != m) {
				return 12;
			}
			m.addProperty("mobile", mobile);
		}
		if (!text(q, "nickname").isEmpty()) {
			m.addProperty("nickname", text(q, "nickname"));
		}
		if (!text(q, "password").isEmpty()) {
			m.addProperty("password", text(q, "password"));
		}
		return 0;
	}

	/** Keeps the uploaded file on the file hosts and makes it the member's photo. */
	private static int headphoto(JsonObject m, String filename, byte[] data) {
		if (m == null) {
			return 101;
		}
		if (data == null || data.length == 0) {
			return 102;
		}
		String ext = filename != null && filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')) : ".jpg";
		String path = "photos/" + text(m, "memcard") + "_" + (++photoSeq) + ext.toLowerCase();
		StandInServer.uploads.put(path, data);
		m.addProperty("photo", "http://account.bookhub.example/" + path);
		return 0;
	}

	/** The member a login id names: its userid, or its mobile number. */
	static JsonObject find(String id) {
		for (JsonObject m : members) {
			if (text(m, "userid").equals(id) || (!text(m, "mobile").isEmpty() && text(m, "mobile").equals(id))) {
				return m;
			}
		}
		return null;
	}

	static JsonObject member(String memcard) {
		for (JsonObject m : members) {
			if (text(m, "memcard").equals(memcard)) {
				return m;
			}
		}
		return null;
	}

	private static JsonObject add(String userid, String password, String nickname, String mobile) {
		JsonObject m = new JsonObject();
		m.addProperty("memcard", UUID.randomUUID().toString().replace("-", ""));
		m.addProperty("userid", userid);
		m.addProperty("password", password);
		m.addProperty("nickname", nickname);
		m.addProperty("mobile", mobile);
		m.addProperty("photo", DEFAULT_PHOTO);
		m.addProperty("membertype", 0);
		m.addProperty("score", 0);
		members.add(m);
		return m;
	}

	/** What LoginInfoEntity reads. */
	private static JsonObject datas(JsonObject m) {
		JsonObject d = new JsonObject();
		for (String key : new String[] { "memcard", "userid", "nickname", "photo", "mobile", "membertype", "score" }) {
			d.add(key, m.get(key));
		}
		return d;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandInServer.UTF8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

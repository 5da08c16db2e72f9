/* Stand-in for the reading API (https://library.bookhub.example/api.php/<action>) that ReadingInterface calls:
 * books, readers and what they do (comments, corrections, recommendations, scores, messages, cart, orders) kept
 * in memory. Each action takes the client's JSON object and answers {status: "success"|"error", error, results}.
 * Not a rebuilt service. */
package standin;

import static standin.StandInServer.integer;
import static standin.StandInServer.now;
import static standin.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ReadingApi {
	/** What dmc_content says a reader did, by dmc_type. */
	static final String[] DID = { "", "评论了", "纠错了", "推荐了", "评分了", "分享了", "正在读", "试读了" };

	static final Map<String, JsonObject> books = new LinkedHashMap<String, JsonObject>();
	static final List<JsonObject> categories = new ArrayList<JsonObject>();
	/** Readers by userid (the member card) and by account; tokens to their reader. */
	static final Map<String, JsonObject> readers = new HashMap<String, JsonObject>();
	static final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	// Records, oldest first.
	static final List<JsonObject> comments = new ArrayList<JsonObject>();
	static final List<JsonObject> corrections = new ArrayList<JsonObject>();
	static final List<JsonObject> recommends = new ArrayList<JsonObject>();
	static final List<JsonObject> newbooks = new ArrayList<JsonObject>();
	static final List<JsonObject> shares = new ArrayList<JsonObject>();
	static final List<JsonObject> messages = new ArrayList<JsonObject>();
	static final List<JsonObject> feedback = new ArrayList<JsonObject>();
	static final List<JsonObject> orders = new ArrayList<JsonObject>();
	static final List<JsonObject> cart = new ArrayList<JsonObject>();
	static final List<JsonObject> events = new ArrayList<JsonObject>();
	static final List<JsonObject> versions = new ArrayList<JsonObject>();
	/** Per book: uid -> score given; uids that read or tried it. Per reader: bids of paid e-books. */
	static final Map<String, Map<String, Float>> ratings = new HashMap<String, Map<String, Float>>();
	static final Map<String, Set<String>> readersOf = new HashMap<String, Set<String>>();
	static final Map<String, Set<String>> bought = new HashMap<String, Set<String>>();
	private static final Set<String> reads = new HashSet<String>();
	private static int seq, orderSeq, eventSeq;

	/** A refused call: its message is the reply's error. */
	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	static void load(JsonObject seed) {
		for (JsonObject c : list(seed, "categories")) {
			categories.add(c);
		}
		for (JsonObject b : list(seed, "books")) {
			books.put(text(b, "bid"), b);
		}
		for (JsonObject r : list(seed, "readers")) {
			if (!r.has("photo")) {
				r.addProperty("photo", AccountApi.DEFAULT_PHOTO);
			}
			addReader(r);
		}
		for (JsonObject c : list(seed, "comments")) {
			comments.add(c);
			event(1, text(c, "uid"), text(c, "bid"), text(c, "commid"), text(c, "comm_time"));
			seq = Math.max(seq, integer(c, "commid", 0));
		}
		for (JsonObject c : list(seed, "corrections")) {
			corrections.add(c);
			event(2, text(c, "uid"), text(c, "bid"), text(c, "ecid"), text(c, "err_time"));
			seq = Math.max(seq, integer(c, "ecid", 0));
		}
		for (JsonObject r : list(seed, "recommends")) {
			recommends.add(r);
			event(3, text(r, "uid"), text(r, "bid"), "", text(r, "rec_time"));
		}
		// The dynamics of the seeded records, oldest first like those that follow.
		Collections.sort(events, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.valueOf(text(a, "dmc_time")).compareTo(Long.valueOf(text(b, "dmc_time")));
			}
		});
		eventSeq = 0;
		for (JsonObject e : events) {
			e.addProperty("dyid", "" + (++eventSeq));
		}
		newbooks.addAll(list(seed, "newbooks"));
		messages.addAll(list(seed, "messages"));
		cart.addAll(list(seed, "cart"));
		versions.addAll(list(seed, "versions"));
		for (JsonObject o : list(seed, "orders")) {
			JsonArray lines = o.getAsJsonArray("orderform_info");
			o.add("orderform_info", lines(lines, readers.get(text(o, "uid")), o));
			orders.add(o);
		}
	}

	private static List<JsonObject> list(JsonObject seed, String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** The reply to one call. */
	static JsonObject handle(String action, byte[] body) {
		JsonObject reply = new JsonObject();
		try {
			JsonElement results = call(action, StandInServer.json(body));
			reply.addProperty("status", "success");
			reply.addProperty("error", "");
			reply.add("results", results);
		} catch (Refused e) {
			reply.addProperty("status", "error");
			reply.addProperty("error", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.addProperty("status", "error");
			reply.addProperty("error", "请求格式错误：" + e);
		}
		return reply;
	}

	private static JsonElement call(String action, JsonObject q) {
		if (action.equals("regisUser")) {
			return regisUser(q);
		} else if (action.equals("getBooksList")) {
			return getBooksList(q);
		} else if (action.equals("getBookInfo")) {
			return book(book(q), viewer(q));
		} else if (action.equals("getBookUploadPath")) {
			JsonObject c = caller(q);
			JsonObject b = book(q);
			if (integer(b, "isebook", 0) == 0 || !mayRead(c, b)) {
				throw new Refused(integer(b, "isebook", 0) == 0 ? "这本书没有电子版" : "请先购买这本书");
			}
			return new JsonPrimitive(text(b, "bfile_address"));
		} else if (action.equals("getBookComment")) {
			viewer(q);
			return page(views(select(comments, "uid", uidOf(q), "bid", text(q, "bid"), text(q, "key"))), q);
		} else if (action.equals("getBookCommentList")) {
			return getBookCommentList(q);
		} else if (action.equals("getBookCommentInfo")) {
			viewer(q);
			return new JsonPrimitive(text(record(comments, "commid", text(q, "commid"), null, "书评不存在"), "comm_content"));
		} else if (action.equals("reportCommentBook")) {
			return reportCommentBook(q);
		} else if (action.equals("delBookCommentByID")) {
			return delete(comments, "commid", text(q, "commid"), caller(q), 1, "书评不存在");
		} else if (action.equals("getBookErrorCorrection")) {
			viewer(q);
			return page(views(select(corrections, "uid", uidOf(q), "bid", text(q, "bid"), "")), q);
		} else if (action.equals("getBookErrorCorrectionInfo")) {
			viewer(q);
			return new JsonPrimitive(text(record(corrections, "ecid", text(q, "ecid"), null, "纠错不存在"), "err_content"));
		} else if (action.equals("reportErrCorrectionBook")) {
			return reportErrCorrectionBook(q);
		} else if (action.equals("delBookErrCorrectionByID")) {
			return delete(corrections, "ecid", text(q, "ecid"), caller(q), 2, "纠错不存在");
		} else if (action.equals("getRecommendBooks")) {
			viewer(q);
			return page(recommendList(uidOf(q)), q);
		} else if (action.equals("reportRecommendBook")) {
			return reportRecommendBook(q);
		} else if (action.equals("reportScoreBook")) {
			return reportScoreBook(q);
		} else if (action.equals("getCategoryList")) {
			return getCategoryList(q);
		} else if (action.equals("reportShareBook")) {
			JsonObject c = caller(q);
			JsonObject share = record("uid", text(c, "userid"), "bid", text(book(q), "bid"), "shareId", text(q, "shareId"));
			shares.add(share);
			event(5, text(c, "userid"), text(share, "bid"), "", "" + now());
			return new JsonPrimitive("");
		} else if (action.equals("reportProbationBook")) {
			return reportRead(q, 7);
		} else if (action.equals("reportReadBook")) {
			return reportRead(q, 6);
		} else if (action.equals("getMyParticipateInfo")) {
			viewer(q);
			JsonObject r = new JsonObject();
			r.add("comment_list", array(views(select(comments, "uid", uidOf(q), "bid", "", ""))));
			r.add("errcorrection_list", array(views(select(corrections, "uid", uidOf(q), "bid", "", ""))));
			r.add("recommend_list", array(recommendList(uidOf(q))));
			return r;
		} else if (action.equals("getDynamicInfo")) {
			return getDynamicInfo(q);
		} else if (action.equals("reportRecommendNewBook")) {
			return reportRecommendNewBook(q);
		} else if (action.equals("checkAppVersion")) {
			return checkAppVersion(q);
		} else if (action.equals("getMessageInbox") || action.equals("getMessageOutbox")) {
			String uid = text(caller(q), "userid");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject m : newestFirst(messages)) {
				if (text(m, action.equals("getMessageInbox") ? "to" : "from").equals(uid)) {
					JsonObject v = record("msg_content", text(m, "msg_content"));
					v.addProperty("msg_time", Long.parseLong(text(m, "msg_time")));
					list.add(v);
				}
			}
			return page(list, q);
		} else if (action.equals("sendMessage")) {
			JsonObject c = caller(q);
			if (text(q, "content").trim().isEmpty() || !text(q, "type").equals("1")) {
				throw new Refused(text(q, "content").trim().isEmpty() ? "消息内容不能为空" : "消息类型无效");
			}
			// Type 1: a message to the editors.
			messages.add(record("from", text(c, "userid"), "to", "editor", "msg_content", text(q, "content"), "msg_time", "" + now()));
			return new JsonPrimitive("");
		} else if (action.equals("reportFeedback")) {
			if (text(q, "content").trim().isEmpty()) {
				throw new Refused("反馈内容不能为空");
			}
			q.addProperty("time", now());
			feedback.add(q);
			return new JsonPrimitive("");
		} else if (action.equals("reportOrdersForm")) {
			return reportOrdersForm(q);
		} else if (action.equals("delOrdersFormByID")) {
			orders.remove(order(q));
			return new JsonPrimitive("");
		} else if (action.equals("getOrdersForm")) {
			String uid = text(caller(q), "userid");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : newestFirst(orders)) {
				if (text(o, "uid").equals(uid)) {
					list.add(orderView(o));
				}
			}
			return page(list, q);
		} else if (action.equals("updateOrdersForm")) {
			JsonObject o = order(q);
			if (text(q, "isInvoice").equals("1") && text(q, "invoice_title").trim().isEmpty()) {
				throw new Refused("请填写发票抬头");
			}
			o.addProperty("isInvoice", integer(q, "isInvoice", 0));
			o.addProperty("invoice_title", text(q, "invoice_title"));
			return new JsonPrimitive("");
		} else if (action.equals("updateOrdersFormByID")) {
			return pay(order(q));
		} else if (action.equals("getShoppingCart")) {
			JsonObject c = caller(q);
			JsonArray list = new JsonArray();
			for (JsonObject line : cart) {
				if (text(line, "uid").equals(text(c, "userid"))) {
					JsonObject v = record("scid", text(line, "scid"));
					v.addProperty("or_count", integer(line, "or_count", 1));
					v.add("bookinfo", book(books.get(text(line, "bid")), c));
					list.add(v);
				}
			}
			return list;
		} else if (action.equals("addShoppingCart")) {
			return addShoppingCart(q);
		} else if (action.equals("updateShoppingCart")) {
			int count = integer(q, "or_count", 0);
			if (count < 1 || count > 999) {
				throw new Refused("数量无效");
			}
			record(cart, "scid", text(q, "scid"), caller(q), "购物车里没有这本书").addProperty("or_count", count);
			return new JsonPrimitive("");
		} else if (action.equals("delShoppingCartByID")) {
			cart.remove(record(cart, "scid", text(q, "scid"), caller(q), "购物车里没有这本书"));
			return new JsonPrimitive("");
		} else if (action.equals("getOrdersFormBuy")) {
			JsonArray bids = new JsonArray();
			for (String bid : bought(text(caller(q), "userid"))) {
				bids.add(bid);
			}
			return bids;
		}
		throw new Refused("没有这个接口：" + action);
	}

	/** Registers a member (userid its member card) as a reader, or updates the reader its userid or account names;
	 * a reader keeps its token. */
	private static JsonElement regisUser(JsonObject q) {
		String userid = text(q, "userid");
		if (userid.isEmpty()) {
			throw new Refused("缺少用户ID");
		}
		JsonObject r = readers.containsKey(userid) ? readers.get(userid) : readers.get(text(q, "account"));
		if (r == null && AccountApi.member(userid) == null) {
			throw new Refused("用户不存在");
		}
		if (r == null) {
			r = record("userid", userid, "account", text(q, "account"), "token", UUID.randomUUID().toString().replace("-", ""));
			r.addProperty("photo", AccountApi.DEFAULT_PHOTO);
		}
		for (String key : new String[] { "nickname", "level", "photo" }) {
			if (!text(q, key).isEmpty()) {
				r.addProperty(key, text(q, key));
			}
		}
		addReader(r);
		if (!text(q, "account").isEmpty()) {
			readers.put(text(q, "account"), r);
		}
		return record("token", text(r, "token"));
	}

	private static void addReader(JsonObject r) {
		readers.put(text(r, "userid"), r);
		if (!text(r, "account").isEmpty()) {
			readers.put(text(r, "account"), r);
		}
		tokens.put(text(r, "token"), r);
	}

	/** The calling reader: userid names it (member card or account) and the token must be its own. */
	private static JsonObject caller(JsonObject q) {
		JsonObject r = readers.get(text(q, "userid"));
		if (r == null || !text(r, "token").equals(text(q, "token"))) {
			throw new Refused("请先登录");
		}
		return r;
	}

	/** Public reads: no token, or a token a reader holds. The viewer, when userid is the token's reader. */
	private static JsonObject viewer(JsonObject q) {
		String token = text(q, "token");
		if (!token.isEmpty() && !tokens.containsKey(token)) {
			throw new Refused("登录已失效，请重新登录");
		}
		JsonObject r = readers.get(text(q, "userid"));
		return r != null && !token.isEmpty() && text(r, "token").equals(token) ? r : null;
	}

	/** The member card of the reader userid names, for filtering; "" for none. */
	private static String uidOf(JsonObject q) {
		JsonObject r = readers.get(text(q, "userid"));
		return r != null ? text(r, "userid") : text(q, "userid");
	}

	private static JsonObject book(JsonObject q) {
		JsonObject b = books.get(text(q, "bid"));
		if (b == null) {
			throw new Refused("图书不存在");
		}
		return b;
	}

	/** The book as this reader sees it: live counts, the reader's flags, the full file only if readable. */
	static JsonObject book(JsonObject b, JsonObject viewer) {
		String bid = text(b, "bid");
		String uid = viewer == null ? "" : text(viewer, "userid");
		JsonObject v = b.deepCopy();
		v.remove("score_count");
		v.addProperty("read_count", integer(b, "read_count", 0) + set(readersOf, bid).size());
		v.addProperty("rec_count", integer(b, "rec_count", 0) + select(recommends, "bid", bid, "uid", "", "").size());
		v.addProperty("comment_count", select(comments, "bid", bid, "uid", "", "").size());
		v.addProperty("score", score(b));
		Float mine = ratings(bid).get(uid);
		v.addProperty("n_isrec", select(recommends, "bid", bid, "uid", uid, "").isEmpty() || uid.isEmpty() ? 0 : 1);
		v.addProperty("n_iscore", mine == null ? 0 : 1);
		v.addProperty("n_score", mine == null ? 0 : Math.round(mine));
		v.addProperty("n_isbuy", bought(uid).contains(bid) ? 1 : 0);
		if (!mayRead(viewer, b)) {
			v.addProperty("bfile_address", "");
		}
		return v;
	}

	/** The price this reader pays: level 3 (V member) the member price, 2 the discount price, else list. */
	private static float price(JsonObject b, JsonObject reader, int orType) {
		String level = reader == null ? "" : text(reader, "level");
		String kind = level.equals("3") ? "mebprice" : level.equals("2") ? "disprice" : "listprice";
		return Float.parseFloat(text(b, (orType == 1 ? "eb_" : "pb_") + kind));
	}

	/** The full e-book is for readers who paid for it, or for whom it is free. */
	private static boolean mayRead(JsonObject reader, JsonObject b) {
		return reader != null && integer(b, "isebook", 0) == 1
				&& (price(b, reader, 1) == 0 || bought(text(reader, "userid")).contains(text(b, "bid")));
	}

	/** Average of the earlier ratings and the readers', in half stars. */
	private static float score(JsonObject b) {
		int count = integer(b, "score_count", 0);
		float sum = Float.parseFloat(text(b, "score")) * count;
		for (Float f : ratings(text(b, "bid")).values()) {
			sum += f;
		}
		count += ratings(text(b, "bid")).size();
		return count == 0 ? 0 : Math.round(sum / count * 2) / 2f;
	}

	/** Keyword (any of its words) in name, author, publisher or intro; orders z readers, s newest, x relevance,
	 * h score, j price, "" the catalogue; "desc" turns j and "" around, the others run highest first. */
	private static JsonElement getBooksList(JsonObject q) {
		final JsonObject viewer = viewer(q);
		final String order = text(q, "order");
		final String key = text(q, "key").trim();
		if (!order.matches("[zsxhj]?")) {
			throw new Refused("排序方式无效");
		}
		final Map<JsonObject, Double> value = new HashMap<JsonObject, Double>();
		List<JsonObject> list = new ArrayList<JsonObject>();
		int n = 0;
		for (JsonObject b : books.values()) {
			int hits = relevance(b, key);
			if (key.isEmpty() || hits > 0) {
				JsonObject v = book(b, viewer);
				float price = price(b, viewer, integer(b, "isebook", 0) == 1 ? 1 : 2);
				value.put(v, order.equals("z") ? integer(v, "read_count", 0) : order.equals("s") ? Double.parseDouble(text(b, "published"))
						: order.equals("x") ? hits : order.equals("h") ? score(b) : order.equals("j") ? price : n++);
				list.add(v);
			}
		}
		final boolean desc = text(q, "sort").equals("desc") || !(order.equals("j") || order.isEmpty());
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return desc ? Double.compare(value.get(b), value.get(a)) : Double.compare(value.get(a), value.get(b));
			}
		});
		return page(list, q);
	}

	private static int relevance(JsonObject b, String key) {
		int hits = 0;
		for (String word : key.split("\\s+")) {
			if (!word.isEmpty()) {
				hits += (text(b, "bname").contains(word) ? 3 : 0) + (text(b, "author").contains(word) ? 2 : 0)
						+ (text(b, "publishers").contains(word) ? 1 : 0) + (text(b, "bintro").contains(word) ? 1 : 0);
			}
		}
		return hits;
	}

	/** Categories, each with its newest bookNum books. */
	private static JsonElement getCategoryList(JsonObject q) {
		JsonObject viewer = viewer(q);
		int bookNum = integer(q, "bookNum", 3);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : categories) {
			JsonArray some = new JsonArray();
			for (JsonObject b : newestFirst(new ArrayList<JsonObject>(books.values()))) {
				if (text(b, "cid").equals(text(c, "cid")) && some.size() < bookNum) {
					some.add(book(b, viewer));
				}
			}
			JsonObject v = c.deepCopy();
			v.add("books_list", some);
			list.add(v);
		}
		return page(list, q);
	}

	/** The user's comments grouped by book, books in name order; key picks books by name or comment text. */
	private static JsonElement getBookCommentList(JsonObject q) {
		JsonObject viewer = viewer(q);
		String key = text(q, "key");
		Map<String, JsonArray> byBook = new HashMap<String, JsonArray>();
		for (JsonObject c : select(comments, "uid", uidOf(q), "bid", "", "")) {
			if (text(books.get(text(c, "bid")), "bname").contains(key) || text(c, "comm_content").contains(key)) {
				if (!byBook.containsKey(text(c, "bid"))) {
					byBook.put(text(c, "bid"), new JsonArray());
				}
				byBook.get(text(c, "bid")).add(view(c));
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String bid : byBook.keySet()) {
			JsonObject group = new JsonObject();
			group.add("bookinfo", book(books.get(bid), viewer));
			group.add("commentlist", byBook.get(bid));
			list.add(group);
		}
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return collator.compare(text(a.getAsJsonObject("bookinfo"), "bname"), text(b.getAsJsonObject("bookinfo"), "bname"));
			}
		});
		return page(list, q);
	}

	/** comm_type 1 the book, 2 a chapter, 3 a page; answers the new comment. */
	private static JsonElement reportCommentBook(JsonObject q) {
		JsonObject c = caller(q);
		JsonObject b = book(q);
		if (text(q, "content").trim().isEmpty() || !text(q, "comm_type").matches("[123]")) {
			throw new Refused(text(q, "content").trim().isEmpty() ? "评论内容不能为空" : "评论类型无效");
		}
		JsonObject comment = record("commid", "" + (++seq), "uid", text(c, "userid"), "bid", text(b, "bid"),
				"comm_type", text(q, "comm_type"), "comm_chapter_loc", text(q, "chapter"), "comm_pages_loc", text(q, "page"),
				"comm_time", "" + now(), "comm_content", text(q, "content"));
		comments.add(comment);
		event(1, text(c, "userid"), text(b, "bid"), text(comment, "commid"), text(comment, "comm_time"));
		return view(comment);
	}

	private static JsonElement reportErrCorrectionBook(JsonObject q) {
		JsonObject c = caller(q);
		JsonObject b = book(q);
		if (text(q, "content").trim().isEmpty()) {
			throw new Refused("纠错内容不能为空");
		}
		JsonObject correction = record("ecid", "" + (++seq), "uid", text(c, "userid"), "bid", text(b, "bid"),
				"err_location", text(q, "page"), "err_time", "" + now(), "err_content", text(q, "content"));
		corrections.add(correction);
		event(2, text(c, "userid"), text(b, "bid"), text(correction, "ecid"), text(correction, "err_time"));
		return view(correction);
	}

	/** Removes the caller's own comment or correction, and what the dynamics said about it. */
	private static JsonElement delete(List<JsonObject> list, String idKey, String id, JsonObject c, int type, String missing) {
		list.remove(record(list, idKey, id, c, missing));
		for (JsonObject e : new ArrayList<JsonObject>(events)) {
			if (integer(e, "dmc_type", 0) == type && text(e, "ref").equals(id)) {
				events.remove(e);
			}
		}
		return new JsonPrimitive("");
	}

	private static JsonElement reportRecommendBook(JsonObject q) {
		JsonObject c = caller(q);
		JsonObject b = book(q);
		if (!select(recommends, "bid", text(b, "bid"), "uid", text(c, "userid"), "").isEmpty()) {
			throw new Refused("您已经推荐过这本书");
		}
		recommends.add(record("uid", text(c, "userid"), "bid", text(b, "bid"), "rec_time", "" + now()));
		event(3, text(c, "userid"), text(b, "bid"), "", "" + now());
		return new JsonPrimitive("");
	}

	/** A new-book suggestion; the same reader may not suggest the same name twice. */
	private static JsonElement reportRecommendNewBook(JsonObject q) {
		JsonObject r = readers.get(text(q, "userid"));
		String bname = text(q, "bname").trim();
		if (r == null || bname.isEmpty()) {
			throw new Refused(r == null ? "请先登录" : "请填写书名");
		}
		for (JsonObject n : newbooks) {
			if (text(n, "uid").equals(text(r, "userid")) && text(n, "bname").equals(bname)) {
				throw new Refused("您已经推荐过《" + bname + "》");
			}
		}
		newbooks.add(record("uid", text(r, "userid"), "bname", bname, "reason", text(q, "reason"), "rec_time", "" + now()));
		return new JsonPrimitive("");
	}

	/** The reader's recommendations of books here (is_newrecommend 0) and new-book suggestions (1), newest first. */
	private static List<JsonObject> recommendList(String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : recommends) {
			if (text(r, "uid").equals(uid)) {
				JsonObject b = books.get(text(r, "bid"));
				list.add(record("bid", text(b, "bid"), "bname", text(b, "bname"), "author", text(b, "author"), "rec_time", text(r, "rec_time")));
			}
		}
		for (JsonObject n : newbooks) {
			if (text(n, "uid").equals(uid)) {
				list.add(record("bid", "", "bname", text(n, "bname"), "author", "", "rec_time", text(n, "rec_time")));
				list.get(list.size() - 1).addProperty("is_newrecommend", 1);
			}
		}
		for (JsonObject r : list) {
			if (!r.has("is_newrecommend")) {
				r.addProperty("is_newrecommend", 0);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.valueOf(text(b, "rec_time")).compareTo(Long.valueOf(text(a, "rec_time")));
			}
		});
		return list;
	}

	/** score 0.5 to 5; a second score replaces the reader's first. Answers the book's new average. */
	private static JsonElement reportScoreBook(JsonObject q) {
		JsonObject c = caller(q);
		JsonObject b = book(q);
		float score;
		try {
			score = Float.parseFloat(text(q, "score"));
		} catch (NumberFormatException e) {
			score = 0;
		}
		if (score <= 0 || score > 5) {
			throw new Refused("评分无效");
		}
		if (ratings(text(b, "bid")).put(text(c, "userid"), score) == null) {
			event(4, text(c, "userid"), text(b, "bid"), "", "" + now());
		}
		return new JsonPrimitive(score(b));
	}

	/** Reading (6) or trying (7) an e-book makes the caller one of its readers. */
	private static JsonElement reportRead(JsonObject q, int type) {
		JsonObject c = caller(q);
		JsonObject b = book(q);
		if (integer(b, "isebook", 0) == 0) {
			throw new Refused("这本书没有电子版");
		}
		set(readersOf, text(b, "bid")).add(text(c, "userid"));
		if (reads.add(text(c, "userid") + text(b, "bid") + type)) {
			event(type, text(c, "userid"), text(b, "bid"), "", "" + now());
		}
		return new JsonPrimitive("");
	}

	/** What readers did, newest first; key picks readers by nickname. */
	private static JsonElement getDynamicInfo(JsonObject q) {
		viewer(q);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject e : newestFirst(events)) {
			JsonObject r = readers.get(text(e, "dmc_uid"));
			JsonObject b = books.get(text(e, "bid"));
			if (r != null && b != null && text(r, "nickname").contains(text(q, "key"))) {
				JsonObject v = e.deepCopy();
				v.remove("ref");
				v.addProperty("dmc_content", text(r, "nickname") + DID[integer(e, "dmc_type", 0)] + "《" + text(b, "bname") + "》");
				v.addProperty("dmc_path", text(r, "photo"));
				list.add(v);
			}
		}
		return page(list, q);
	}

	private static void event(int type, String uid, String bid, String ref, String time) {
		JsonObject e = record("dyid", "" + (++eventSeq), "dmc_uid", uid, "bid", bid, "ref", ref, "dmc_time", time);
		e.addProperty("dmc_type", type);
		events.add(e);
	}

	/** newcode 0 when the client's version is the newest, else the newest version's code, notes and file. */
	private static JsonElement checkAppVersion(JsonObject q) {
		JsonObject newest = versions.get(versions.size() - 1);
		String[] mine = text(q, "version").split("\\.");
		String[] last = text(newest, "version").split("\\.");
		int cmp = 0;
		for (int k = 0; k < Math.max(mine.length, last.length) && cmp == 0; k++) {
			cmp = Integer.compare(k < mine.length && mine[k].matches("\\d+") ? Integer.parseInt(mine[k]) : 0,
					k < last.length ? Integer.parseInt(last[k]) : 0);
		}
		JsonObject v = newest.deepCopy();
		v.remove("code");
		v.addProperty("newcode", cmp < 0 ? integer(newest, "code", 0) : 0);
		return v;
	}

	/** An unpaid order (or_status 4) of the given lines; paper lines take the cart's lines of those books out. */
	private static JsonElement reportOrdersForm(JsonObject q) {
		JsonObject c = caller(q);
		JsonElement form = q.get("orderform");
		if (form == null || !form.isJsonArray() || form.getAsJsonArray().size() == 0) {
			throw new Refused("订单里没有图书");
		}
		JsonObject o = record("ofid", UUID.randomUUID().toString().replace('-', '_'), "uid", text(c, "userid"),
				"orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq),
				"express_num", "", "consignee", text(q, "consignee"), "consignee_phone", text(q, "consignee_phone"),
				"consignee_address", text(q, "consignee_address"), "invoice_title", text(q, "invoice_title"));
		o.addProperty("or_time", now());
		o.addProperty("or_status", 4);
		o.addProperty("payment", integer(q, "payment", 1));
		o.addProperty("isInvoice", integer(q, "isInvoice", 0));
		o.addProperty("invoice_status", 0);
		o.add("orderform_info", lines(form.getAsJsonArray(), c, o));
		for (JsonElement line : o.getAsJsonArray("orderform_info")) {
			if (integer(line.getAsJsonObject(), "or_type", 0) == 2) {
				if (text(o, "consignee").isEmpty() || text(o, "consignee_address").isEmpty()) {
					throw new Refused("请填写收货人和地址");
				}
				for (JsonObject l : new ArrayList<JsonObject>(cart)) {
					if (text(l, "uid").equals(text(c, "userid")) && text(l, "bid").equals(text(line.getAsJsonObject(), "bid"))) {
						cart.remove(l);
					}
				}
			}
		}
		orders.add(o);
		return orderView(o);
	}

	/**
	 * Order lines filled from the books at the reader's prices (or_type 1 e-book, one copy; 2 paper); sets or_total,
	 * with the app's postage of 10 when the paper books number 5 or fewer.
	 */
	private static JsonArray lines(JsonArray form, JsonObject reader, JsonObject order) {
		JsonArray lines = new JsonArray();
		float total = 0;
		int paper = 0;
		for (JsonElement e : form) {
			JsonObject b = books.get(text(e.getAsJsonObject(), "bid"));
			int type = integer(e.getAsJsonObject(), "or_type", 0);
			int count = type == 1 ? 1 : Math.max(1, integer(e.getAsJsonObject(), "or_count", 1));
			if (b == null || type < 1 || type > 2) {
				throw new Refused(b == null ? "图书不存在" : "订单类型无效");
			}
			if (integer(b, type == 1 ? "isebook" : "ispbook", 0) == 0) {
				throw new Refused("《" + text(b, "bname") + "》没有" + (type == 1 ? "电子版" : "纸质版"));
			}
			if (type == 1 && bought(text(reader, "userid")).contains(text(b, "bid"))) {
				throw new Refused("您已经购买过《" + text(b, "bname") + "》");
			}
			float price = price(b, reader, type);
			JsonObject line = record("bid", text(b, "bid"), "or_price", "" + price, "bname", text(b, "bname"),
					"author", text(b, "author"), "publishers", text(b, "publishers"), "bpage_address", text(b, "bpage_address"));
			line.addProperty("or_type", type);
			line.addProperty("or_count", count);
			lines.add(line);
			total += price * count;
			paper += type == 2 ? count : 0;
		}
		if (paper > 0 && paper <= 5) {
			total += 10;
		}
		order.addProperty("or_total", Math.round(total * 100) / 100f);
		return lines;
	}

	/** The caller's order that ofid names. */
	private static JsonObject order(JsonObject q) {
		JsonObject c = caller(q);
		for (JsonObject o : orders) {
			if (text(o, "uid").equals(text(c, "userid")) && text(o, "ofid").equals(text(q, "ofid"))) {
				return o;
			}
		}
		throw new Refused("订单不存在");
	}

	/** Marks the order paid (or_status 1): its e-books become the reader's, its paper books leave the stock. */
	private static JsonElement pay(JsonObject o) {
		if (integer(o, "or_status", 0) != 4) {
			throw new Refused("订单已支付");
		}
		o.addProperty("or_status", 1);
		for (JsonElement e : o.getAsJsonArray("orderform_info")) {
			JsonObject line = e.getAsJsonObject();
			JsonObject b = books.get(text(line, "bid"));
			if (integer(line, "or_type", 0) == 1) {
				bought(text(o, "uid")).add(text(b, "bid"));
			} else {
				b.addProperty("stock", Math.max(0, integer(b, "stock", 0) - integer(line, "or_count", 1)));
			}
		}
		return new JsonPrimitive("");
	}

	private static JsonObject orderView(JsonObject o) {
		JsonObject v = o.deepCopy();
		v.remove("uid");
		return v;
	}

	/** Paper books only; a book already in the cart gets the count added. Answers the line's scid. */
	private static JsonElement addShoppingCart(JsonObject q) {
		JsonObject c = caller(q);
		JsonObject b = book(q);
		int count = integer(q, "or_count", 0);
		if (integer(b, "ispbook", 0) == 0 || count < 1) {
			throw new Refused(count < 1 ? "数量无效" : "这本书没有纸质版");
		}
		for (JsonObject line : cart) {
			if (text(line, "uid").equals(text(c, "userid")) && text(line, "bid").equals(text(b, "bid"))) {
				line.addProperty("or_count", Math.min(999, integer(line, "or_count", 0) + count));
				return new JsonPrimitive(text(line, "scid"));
			}
		}
		JsonObject line = record("scid", UUID.randomUUID().toString().replace('-', '_'), "uid", text(c, "userid"), "bid", text(b, "bid"));
		line.addProperty("or_count", count);
		cart.add(line);
		return new JsonPrimitive(text(line, "scid"));
	}

	/** Records whose uid and bid match ("" matches any) and, when key is given, whose text or book name holds it; newest first. */
	private static List<JsonObject> select(List<JsonObject> list, String k1, String v1, String k2, String v2, String key) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : newestFirst(list)) {
			if ((v1.isEmpty() || text(o, k1).equals(v1)) && (v2.isEmpty() || text(o, k2).equals(v2))
					&& (key.isEmpty() || (text(o, "comm_content") + text(o, "err_content")).contains(key)
							|| text(books.get(text(o, "bid")), "bname").contains(key))) {
				found.add(o);
			}
		}
		return found;
	}

	/** The record with this id; with an owner given it must be the owner's. */
	private static JsonObject record(List<JsonObject> list, String idKey, String id, JsonObject owner, String missing) {
		for (JsonObject o : list) {
			if (text(o, idKey).equals(id)) {
				if (owner != null && !text(o, "uid").equals(text(owner, "userid"))) {
					throw new Refused("只能修改自己的内容");
				}
				return o;
			}
		}
		throw new Refused(missing);
	}

	/** A comment or correction with its author's name and photo and its book's fields. */
	private static JsonObject view(JsonObject o) {
		JsonObject v = o.deepCopy();
		JsonObject r = readers.get(text(o, "uid"));
		JsonObject b = books.get(text(o, "bid"));
		v.addProperty("uname", r == null ? "" : text(r, "nickname"));
		v.addProperty("userphoto", r == null ? AccountApi.DEFAULT_PHOTO : text(r, "photo"));
		for (String key : new String[] { "bname", "author", "publishers", "published", "bpage_address" }) {
			v.addProperty(key, text(b, key));
		}
		return v;
	}

	private static List<JsonObject> views(List<JsonObject> list) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			views.add(view(o));
		}
		return views;
	}

	/** Page pageNo (from 1) of pageSize entries. */
	private static JsonArray page(List<JsonObject> list, JsonObject q) {
		int no = Math.max(1, integer(q, "pageNo", 1));
		int size = integer(q, "pageSize", 10) > 0 ? integer(q, "pageSize", 10) : 10;
		return array(list.subList(Math.min(list.size(), (no - 1) * size), Math.min(list.size(), no * size)));
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> list) {
		List<JsonObject> copy = new ArrayList<JsonObject>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** A record of text members: name, value, name, value... */
	private static JsonObject record(String... nameValues) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < nameValues.length; k += 2) {
			o.addProperty(nameValues[k], nameValues[k + 1]);
		}
		return o;
	}

	private static Map<String, Float> ratings(String bid) {
		if (!ratings.containsKey(bid)) {
			ratings.put(bid, new HashMap<String, Float>());
		}
		return ratings.get(bid);
	}

	private static Set<String> bought(String uid) {
		return set(bought, uid);
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new LinkedHashSet<String>());
		}
		return map.get(key);
	}
}

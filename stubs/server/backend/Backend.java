/*
 * Stands in for the app's backend server, which can't be had. It answers the JSON calls of
 * com.jalvano.utils.JsonParseUtil at http://127.0.0.1:<port>/lababa/<method>, computing every
 * answer from its in-memory state (Store) and the request. SMS and e-mail codes are printed, not sent.
 */
package backend;

import backend.Store.Customer;
import backend.Store.Follow;
import backend.Store.Forum;
import backend.Store.Media;
import backend.Store.Message;
import backend.Store.Opinion;
import backend.Store.Order;
import backend.Store.OrderLine;
import backend.Store.Product;
import backend.Store.Question;
import backend.Store.Receiver;
import backend.Store.Reply;
import backend.Store.ShopCart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.map;
import static backend.Store.ok;

public class Backend {

	/** the app's page size (constants.PAGESIZE) */
	private static final int PAGESIZE = 5;
	/** BaBaApplication.EXPERT_PK */
	private static final String EXPERT_PK = "402881e649cd962f0149cda2616b0003";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private interface Api {
		Object call(Req q) throws Exception;
	}

	/** a body sent as it is */
	private static class Raw {
		static final Raw NOT_FOUND = new Raw("text/plain", "not found".getBytes(StandardCharsets.UTF_8));

		final String type;
		final byte[] bytes;

		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** one request: JSON object, form or query values (a missing key reads as ""), or a JSON array */
	private static class Req {
		final String method, base, name;
		final JsonObject p;
		JsonArray array;

		Req(HttpExchange ex, String name, String body) throws IOException {
			this.name = name;
			method = ex.getRequestMethod();
			base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/lababa/";
			String t = body.trim();
			p = t.startsWith("{") ? JsonParser.parseString(t).getAsJsonObject() : new JsonObject();
			if (t.startsWith("[")) {
				array = JsonParser.parseString(t).getAsJsonArray();
			} else if (!t.startsWith("{")) {
				pairs(t, true);
			}
			pairs(ex.getRequestURI().getRawQuery(), false);
		}

		private void pairs(String s, boolean decode) throws IOException {
			for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
				String[] a = kv.split("=", 2);
				String v = a.length > 1 ? a[1] : "";
				p.addProperty(decode ? URLDecoder.decode(a[0], "UTF-8") : a[0], decode ? URLDecoder.decode(v, "UTF-8") : v);
			}
		}

		String s(String k) {
			return s(p, k);
		}

		static String s(JsonObject o, String k) {
			JsonElement e = o.get(k);
			return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		double d(String k) {
			return d(p, k);
		}

		static double d(JsonObject o, String k) {
			try {
				return Double.parseDouble(s(o, k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String k) {
			return (int) d(k);
		}
	}

	private final Store st;
	private final HttpServer server;
	private final Map<String, Api> api = new HashMap<String, Api>();

	private Backend(int port) throws IOException {
		st = new Store("stubs/server/seed.json");
		routes();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/lababa/", this::handle);
		server.start();
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	/** the last verification code sent to this phone or e-mail address, or null */
	public synchronized String lastCode(String phone) {
		return st.lastCodes.get(phone);
	}

	/** what the admins publish as the latest app version */
	public synchronized void setAppVersion(String versionName) {
		st.versionName = versionName;
	}

	/** what the admins set when an order is handled, e.g. "已发货" */
	public synchronized void setOrderStatus(String orderPK, String orderStatusName) {
		st.order(orderPK).orderStatusName = orderStatusName;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			String name = ex.getRequestURI().getPath().substring("/lababa/".length());
			Api a = api.get(name.startsWith("pic/") ? "pic" : name);
			Object r;
			synchronized (this) {
				r = a == null ? Raw.NOT_FOUND : a.call(new Req(ex, name, body.toString("UTF-8")));
			}
			status = r == Raw.NOT_FOUND ? 404 : 200;
			if (r instanceof Raw) {
				type = ((Raw) r).type;
				out = ((Raw) r).bytes;
			} else if (r instanceof String) {
				type = "text/plain; charset=utf-8";
				out = ((String) r).getBytes(StandardCharsets.UTF_8);
			} else {
				out = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static <T> List<T> page(List<T> l, int from, int size) {
		from = Math.max(0, Math.min(from, l.size()));
		return new ArrayList<T>(l.subList(from, size < 0 ? l.size() : Math.min(l.size(), from + Math.max(0, size))));
	}

	/** stores an uploaded picture (Base64) and gives its URL; a URL is kept as it is */
	private String picture(Req q, String id, String data) {
		if (data.isEmpty() || data.startsWith("http")) {
			return data;
		}
		st.pictures.put(id, Base64.getMimeDecoder().decode(data));
		return q.base + "pic/" + id;
	}

	private void routes() {
		// ------------------------------------------------------------ accounts
		api.put("registercustomer", q -> {
			Customer c = st.customerBy("emei", q.s("EMEI"));
			if (c == null) {
				c = new Customer();
				c.pk = Store.pk();
				c.bbcode = st.newBbcode();
				c.tokenID = Store.pk();
				c.emei = q.s("EMEI");
				st.customers.add(c);
			}
			st.login(c);
			return st.returnMe(c, true, "");
		});
		api.put("bbcode_login", q -> {
			Customer c = st.customerBy("bbcode", q.s("BBCODE"));
			if (c != null) {
				st.login(c);
			}
			return st.returnMe(c, c != null, "用户不存在");
		});
		api.put("phone_login", q -> {
			Customer c = st.customerBy("mobile", q.s("Mobile"));
			if (c == null || !c.password.equals(q.s("Password"))) {
				return st.returnMe(null, false, "手机号或密码错误");
			}
			st.login(c);
			return st.returnMe(c, true, "");
		});
		api.put("register_identify", q -> {
			Customer c = st.customerBy("bbcode", q.s("BBCODE")), other = st.customerBy("mobile", q.s("Mobile"));
			if (c == null || q.s("Mobile").isEmpty()) {
				return ok(false, "用户不存在");
			}
			if (other != null && other != c) {
				return ok(false, "该手机号已被注册");
			}
			st.code("register", c.bbcode + ":" + q.s("Mobile"), q.s("Mobile"));
			return ok(true, "");
		});
		api.put("registercustomer_real", q -> {
			Customer c = st.customerBy("bbcode", q.s("BBCODE")), other = st.customerBy("mobile", q.s("Mobile"));
			Customer same = st.customerBy("nickname", q.s("Nickname"));
			if (c == null) {
				return st.returnMe(null, false, "用户不存在");
			}
			if (other != null && other != c) {
				return st.returnMe(null, false, "该手机号已被注册");
			}
			if (same != null && same != c) {
				return null;
			}
			if (!st.checkCode("register", c.bbcode + ":" + q.s("Mobile"), q.s("Token"))) {
				return st.returnMe(null, false, "验证码错误");
			}
			c.mobile = q.s("Mobile");
			c.password = q.s("Password").isEmpty() ? c.password : q.s("Password");
			c.gender = q.s("Gender").equals("1") ? "1" : "0";
			c.nickname = q.s("Nickname");
			return st.returnMe(c, true, "");
		});
		api.put("get_identify", q -> {
			if (st.customerBy("mobile", q.s("Mobile")) == null) {
				return ok(false, "该手机号未注册");
			}
			st.code("reset", q.s("Mobile"), q.s("Mobile"));
			return ok(true, "");
		});
		api.put("resetting_password", q -> {
			Customer c = st.customerBy("mobile", q.s("Mobile"));
			if (c == null || !st.checkCode("reset", q.s("Mobile"), q.s("Token"))) {
				return ok(false, "验证码错误");
			}
			if (q.s("Password").isEmpty()) {
				return ok(false, "密码不能为空");
			}
			c.password = q.s("Password");
			return ok(true, "");
		});
		api.put("change_password", q -> {
			Customer c = st.auth(q.s("BBCODE"), q.s("TokenID"));
			if (c == null || q.s("Password").isEmpty()) {
				return ok(false, c == null ? "身份验证失败" : "密码不能为空");
			}
			if (!c.password.equals(q.s("OldPassword"))) {
				return ok(false, "原密码错误");
			}
			c.password = q.s("Password");
			return ok(true, "");
		});
		api.put("change_nickname", q -> {
			Customer c = st.auth(q.s("BBCODE"), q.s("TokenID")), same = st.customerBy("nickname", q.s("Nickname"));
			if (c == null || q.s("Nickname").isEmpty() || same != null && same != c) {
				return ok(false, c == null ? "身份验证失败" : "昵称已存在");
			}
			c.nickname = q.s("Nickname");
			return ok(true, "");
		});
		api.put("updatecustomerdescrip", q -> {
			Customer c = st.auth(q.s("BBCODE"), q.s("TokenID"));
			if (c != null) {
				c.userDescription = q.s("Description");
			}
			return ok(c != null, "身份验证失败");
		});
		api.put("email_identify", q -> {
			Customer c = st.customerBy("pk", q.s("customerPK"));
			if (c == null || q.s("email").isEmpty()) {
				return ok(false, c == null ? "用户不存在" : "邮箱不能为空");
			}
			st.code("email", c.pk + ":" + q.s("email"), q.s("email"));
			return ok(true, "");
		});
		api.put("updatecustomerinfo", q -> {
			Customer c = st.customerBy("pk", q.s("customerPK"));
			// the code sent to the new address, or to the bound one when it is cleared
			if (c == null || !st.checkCode("email", c.pk + ":" + (q.s("email").isEmpty() ? c.email : q.s("email")), q.s("Token"))) {
				return ok(false, c == null ? "用户不存在" : "验证码错误");
			}
			c.email = q.s("email");
			return ok(true, "");
		});
		api.put("unbinded_mobile", q -> {
			Customer c = st.customerBy("bbcode", q.s("BBCODE"));
			if (c == null || c.mobile.isEmpty()) {
				return ok(false, "未绑定手机");
			}
			st.code("unbind", c.bbcode, c.mobile);
			return ok(true, "");
		});
		api.put("unbinded_check", q -> {
			Customer c = st.customerBy("bbcode", q.s("BBCODE"));
			if (c == null || !st.checkCode("unbind", c.bbcode, q.s("Token"))) {
				return ok(false, "验证码错误");
			}
			c.mobile = "";
			return ok(true, "");
		});
		api.put("savecustomhead", q -> {
			Customer c = st.customerBy("pk", q.s("customerPK"));
			if (c == null || q.s("headPic").isEmpty()) {
				return "";
			}
			c.headPic = picture(q, "head" + c.pk, q.s("headPic"));
			return c.headPic;
		});
		api.put("updatecustomerlaba", q -> {
			Customer c = st.customerBy("pk", q.s("customerPK"));
			if (c == null) {
				return ok(false, "用户不存在");
			}
			long t = Store.time(q.s("lababaTime"));
			t = t == 0 ? st.now() : Math.min(t, st.now());
			if (q.s("isDone").equals("true")) {
				c.labaDays.add(Store.day(t).toEpochDay());
				c.tickLastBaba = Math.max(c.tickLastBaba, t);
			}
			return ok(true, "");
		});
		api.put("gethistoryinfo", q -> {
			Customer c = st.customerBy("pk", q.s("CustomerPK"));
			StringBuilder sb = new StringBuilder();
			for (long d : c == null ? new ArrayList<Long>() : c.labaDays) {
				sb.append(sb.length() > 0 ? "," : "").append(Store.date(LocalDate.ofEpochDay(d)));
			}
			return map("history", sb.toString(), "days", c == null ? 0 : Store.streak(c));
		});
		api.put("up_lababa_question", q -> {
			int n = 0;
			for (JsonElement e : q.array == null ? new JsonArray() : q.array) {
				JsonObject o = e.getAsJsonObject();
				Customer c = st.customerBy("pk", Req.s(o, "CustomerPK"));
				String date = Store.date(Req.s(o, "postDate")), qs = Req.s(o, "Q");
				if (c == null || date.isEmpty()) {
					continue;
				}
				st.questions.removeIf(x -> x.customerPK.equals(c.pk) && x.date.equals(date) && x.q.equals(qs));
				Question x = new Question();
				x.customerPK = c.pk;
				x.date = date;
				x.q = qs;
				x.a = Req.s(o, "A");
				st.questions.add(x);
				if (qs.contains("是否拉粑粑成功") && x.a.equals("是")) {
					c.labaDays.add(Store.day(Store.time(date)).toEpochDay());
				}
				n++;
			}
			return map("value", n);
		});
		api.put("donw_lababa_question", q -> {
			long from = Store.time(Store.date(q.s("DateL"))) - 86399999, to = Store.time(Store.date(q.s("DateR")));
			List<Question> l = new ArrayList<Question>();
			for (Question x : st.questions) {
				long t = Store.time(x.date);
				if (x.customerPK.equals(q.s("CustomerPK")) && t >= from && t <= to) {
					l.add(x);
				}
			}
			return l;
		});
		api.put("getappversioninfo", q -> map("versionName", st.versionName, "hrefUrl", q.base + "download/lababa.apk"));
		// The update download is a short text line sent under the Android package content type,
		// not an installable APK file, so whatever the app saves from this link cannot be
		// installed.
		api.put("download/lababa.apk", q -> new Raw("application/vnd.android.package-archive",
				("lababa " + st.versionName + " update placeholder\n").getBytes(StandardCharsets.UTF_8)));
		api.put("pic", q -> {
			byte[] b = st.pictures.get(q.name.substring("pic/".length()));
			return b == null ? Raw.NOT_FOUND : new Raw("image/jpeg", b);
		});

		// ------------------------------------------------------------ home, news
		api.put("home", q -> {
			String me = q.s("customerPK");
			List<Map<String, Object>> banner = new ArrayList<Map<String, Object>>(), hot = new ArrayList<Map<String, Object>>();
			List<Forum> l = new ArrayList<Forum>(st.forums);
			l.sort(Comparator.comparingLong((Forum f) -> -f.recommendTime));
			Forum best = null;
			for (Forum f : l) {
				if (f.deleted == 0 && f.recommendFlag == 1 && banner.size() < 3) {
					banner.add(st.forumVO(f, me));
				}
				if (f.deleted == 0 && f.recommendFlag == 0 && (best == null
						|| st.opinion(null, f.pk, "赞") > st.opinion(null, best.pk, "赞")
						|| st.opinion(null, f.pk, "赞") == st.opinion(null, best.pk, "赞") && f.createTime > best.createTime)) {
					best = f;
				}
			}
			if (best != null) {
				hot.add(st.forumVO(best, me));
			}
			Product max = null, campaign = null;
			for (Product p : st.products) {
				max = max == null || p.salesCount > max.salesCount ? p : max;
				campaign = campaign == null && p.campaign ? p : campaign;
			}
			return map("campainProductVo", campaign, "expertCustomerVo",
					st.customerVO(st.customerBy("pk", EXPERT_PK), me), "maxSaledProductVo", max,
					"listForum", banner, "listForum1", new ArrayList<Object>(), "listForum2", new ArrayList<Object>(),
					"listForum3", new ArrayList<Object>(), "listForum4", hot);
		});
		api.put("getmedialist", q -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Media m : news(q.s("MediaType"))) {
				l.add(map("mediaContent", m.mediaContent, "mediaType", m.mediaType, "mediaName", m.mediaName,
						"mediaDesc", m.mediaDesc, "urlType", m.urlType, "chapterURL",
						m.chapterURL.isEmpty() ? q.base + "news?pk=" + m.pk : m.chapterURL, "tickCreate", m.tickCreate,
						"coverURL", m.coverURL, "hotValue", m.hotValue));
			}
			return page(l, q.i("StartPos"), q.i("ListSize"));
		});
		api.put("countmedianum", q -> String.valueOf(news(q.s("MediaType")).size()));
		api.put("news", q -> {
			for (Media m : st.media) {
				if (m.pk.equals(q.s("pk"))) {
					return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + m.mediaName
							+ "</title></head><body><h3>" + m.mediaName + "</h3><p>" + m.mediaContent + "</p></body></html>")
							.getBytes(StandardCharsets.UTF_8));
				}
			}
			return Raw.NOT_FOUND;
		});

		// ------------------------------------------------------------ forum
		api.put("countforum", q -> String.valueOf(topics(q.s("customerPK"), "").size()));
		api.put("getforumlist", q -> {
			long t = Store.time(q.s("CreateTime"));
			boolean newest = q.s("ShowNewest").equals("true");
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Forum f : topics(q.s("PosterPK"), q.s("Keyword"))) {
				if (t == 0 || (newest ? f.createTime > t : f.createTime <= t)) {
					l.add(st.forumVO(f, q.s("UserPK")));
				}
			}
			return page(l, q.i("FirstResult"), PAGESIZE);
		});
		api.put("getforumhome", q -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (int flag = 2; flag > 0; flag--) {
				for (Forum f : topics("", "")) {
					if (f.recommendFlag == flag && l.size() < (flag == 2 ? 1 : 3)) {
						l.add(st.forumVO(f, ""));
					}
				}
			}
			return l;
		});
		api.put("getcollection", q -> {
			Map<String, Long> col = st.collections.get(q.s("CustomerPK"));
			List<Forum> l = new ArrayList<Forum>();
			for (Forum f : st.forums) {
				if (f.deleted == 0 && col != null && col.containsKey(f.pk)) {
					l.add(f);
				}
			}
			l.sort(Comparator.comparingLong((Forum f) -> -col.get(f.pk)));
			List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
			for (Forum f : page(l, q.i("firstResult"), q.i("PageSize"))) {
				r.add(st.forumVO(f, q.s("CustomerPK")));
			}
			return r;
		});
		api.put("forum_topic_submit", q -> {
			Customer c = st.auth(q.s("BBCODE"), q.s("Token"));
			if (c == null || q.s("ForumContent").trim().isEmpty() && q.s("ForumImage").isEmpty()) {
				return ok(false, c == null ? "身份验证失败" : "内容不能为空");
			}
			Forum f = new Forum();
			f.pk = Store.pk();
			f.customerPK = c.pk;
			f.contents = q.s("ForumContent");
			f.lstFilePath = Store.pics(picture(q, f.pk, q.s("ForumImage")));
			f.createTime = st.now();
			st.forums.add(f);
			return ok(true, "");
		});
		api.put("deleteforum", q -> {
			Forum f = st.forum(q.s("ForumTopicPK"));
			boolean mine = f != null && f.customerPK.equals(q.s("PosterPK"));
			if (mine) {
				f.deleted = 1;
			}
			return ok(mine, "");
		});
		api.put("addcollection", q -> {
			boolean found = st.forum(q.s("ForumTopicPK")) != null && st.customerBy("pk", q.s("CustomerPK")) != null;
			if (found) {
				st.collections.computeIfAbsent(q.s("CustomerPK"), k -> new LinkedHashMap<String, Long>())
						.putIfAbsent(q.s("ForumTopicPK"), st.now());
			}
			return ok(found, "");
		});
		api.put("deletecollection", q -> {
			Map<String, Long> col = st.collections.get(q.s("CustomerPK"));
			return ok(col != null && col.remove(q.s("ForumTopicPK")) != null, "");
		});
		api.put("forum_opinion", q -> {
			Customer c = st.auth(q.s("BBCODE"), q.s("Token"));
			boolean known = st.forum(q.s("TargetPK")) != null;
			for (Reply r : st.replies) {
				known |= r.deleted == 0 && r.pk.equals(q.s("TargetPK"));
			}
			if (c == null || !known) {
				return ok(false, c == null ? "身份验证失败" : "帖子不存在");
			}
			if (st.opinion(c.pk, q.s("TargetPK"), q.s("OpinionType")) > 0) {
				return ok(false, "您已经赞过了");
			}
			Opinion o = new Opinion();
			o.customerPK = c.pk;
			o.targetPK = q.s("TargetPK");
			o.type = q.s("OpinionType");
			o.num = Math.max(1, q.i("OpinionNum"));
			st.opinions.add(o);
			return ok(true, "");
		});
		api.put("countforumreply", q -> String.valueOf(st.replyCount(q.s("forumPK"))));
		api.put("forum_reply_asc", q -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Reply r : st.replies) {
				if (r.deleted == 0 && r.forumPK.equals(q.s("ForumPK"))) {
					l.add(st.replyVO(r, q.s("UserPK")));
				}
			}
			return page(l, q.i("FirstResult"), q.s("PageSize").isEmpty() ? -1 : q.i("PageSize"));
		});
		api.put("forum_reply_submit", q -> {
			Customer c = st.auth(q.s("BBCODE"), q.s("Token"));
			Forum f = st.forum(q.s("ForumPK"));
			if (c == null || f == null || q.s("ReplyContents").trim().isEmpty()) {
				return ok(false, c == null ? "身份验证失败" : f == null ? "帖子不存在" : "内容不能为空");
			}
			Reply r = new Reply();
			r.pk = Store.pk();
			r.forumPK = f.pk;
			r.customerPK = c.pk;
			r.contents = q.s("ReplyContents");
			r.replyTo = q.s("ReplyTo");
			r.createTime = st.now();
			st.replies.add(r);
			return ok(true, "");
		});

		// ------------------------------------------------------------ follows, customers
		api.put("savefriendsvo", q -> {
			String me = q.s("customerPK"), him = q.s("friendPk");
			if (st.customerBy("pk", me) == null || st.customerBy("pk", him) == null || me.equals(him)) {
				return null;
			}
			for (Follow f : st.follows) {
				if (f.from.equals(me) && f.to.equals(him)) {
					return st.friendVO(f);
				}
			}
			Follow f = new Follow();
			f.pk = Store.pk();
			f.from = me;
			f.to = him;
			f.time = st.now();
			st.follows.add(f);
			return st.friendVO(f);
		});
		api.put("deletefriendsvo", q -> ok(st.follows.removeIf(f -> f.from.equals(q.s("customerPK"))
				&& f.to.equals(q.s("friendPk"))), ""));
		api.put("getmycare", q -> friends(q.s("customerPK"), false));
		api.put("getmyfriends", q -> friends(q.s("customerPK"), true));
		api.put("getmyfans", q -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Follow f : st.follows) {
				if (f.to.equals(q.s("customerPK"))) {
					l.add(st.customerVO(st.customerBy("pk", f.from), f.to));
				}
			}
			return l;
		});
		api.put("getcustomervosbyname", q -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			String k = q.s("keyName").trim();
			for (Customer c : st.customers) {
				if (!k.isEmpty() && (c.nickname.contains(k) || c.bbcode.equals(k))) {
					l.add(st.customerVO(c, q.s("customerPK")));
				}
			}
			return l;
		});

		// ------------------------------------------------------------ messages
		api.put("savemessageinfo", q -> {
			Customer from = st.customerBy("pk", q.s("fromuser")), to = st.customerBy("pk", q.s("touser"));
			if (from == null || to == null || q.s("msgcontent").isEmpty()) {
				return "";
			}
			Message m = new Message(), rel = st.message(q.s("relatedto"));
			rel = rel == null ? st.root(from.pk, to.pk) : rel.relatedTo.isEmpty() ? rel : st.message(rel.relatedTo);
			m.pk = Store.pk();
			m.fromUser = from.pk;
			m.toUser = to.pk;
			m.msgContent = q.s("msgcontent");
			m.relatedTo = rel == null ? "" : rel.pk;
			m.createTime = st.now();
			st.messages.add(m);
			return rel == null ? m.pk : rel.pk;
		});
		api.put("getcustomerrootpk", q -> {
			Message m = st.root(q.s("customerPK"), q.s("friendPK"));
			return m == null ? "" : m.pk;
		});
		api.put("getmessagev2list", q -> {
			long t = q.s("showNewst").equals("true") ? Store.time(q.s("createTime")) : 0;
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Message m : talk(q.s("customerPK"), q.s("friendPK"))) {
				if (m.createTime > t) {
					l.add(st.messageVO(m));
				}
			}
			return page(l, q.i("firstResult"), -1);
		});
		api.put("countmessagev2list", q -> String.valueOf(talk(q.s("customerPK"), q.s("friendPK")).size()));
		api.put("getmessageinfo", q -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Message m : st.messages) {
				if (!q.s("rootPk").isEmpty() && (m.pk.equals(q.s("rootPk")) || m.relatedTo.equals(q.s("rootPk")))) {
					l.add(st.messageVO(m));
				}
			}
			return l;
		});
		api.put("deletemessageinfo", q -> {
			Message m = st.message(q.s("pk"));
			String root = m == null ? "" : m.relatedTo.isEmpty() ? m.pk : m.relatedTo;
			return ok(m != null && st.messages.removeIf(x -> x.pk.equals(root) || x.relatedTo.equals(root)), "");
		});

		// ------------------------------------------------------------ shop
		api.put("eathomelist", q -> {
			List<Product> set = new ArrayList<Product>(), goods = new ArrayList<Product>(), drinks = new ArrayList<Product>();
			for (Product p : st.products) {
				(p.productType.equals("1") ? set : p.productType.equals("2") ? goods : drinks).add(p);
			}
			return map("lstTaoCan", set, "lstGoods", goods, "lstDrugs", drinks);
		});
		api.put("productdetail", q -> st.product(q.s("pk")));
		api.put("saveshopcart", q -> {
			Product p = st.product(q.s("productPK"));
			int num = q.i("num");
			if (p == null || st.customerBy("pk", q.s("customerPK")) == null || num < 1) {
				return ok(false, "");
			}
			ShopCart line = null;
			for (ShopCart s : st.carts) {
				line = s.customerPK.equals(q.s("customerPK")) && s.productPK.equals(p.pk) ? s : line;
			}
			if (line == null) {
				line = new ShopCart();
				line.pk = Store.pk();
				line.customerPK = q.s("customerPK");
				line.productPK = p.pk;
				line.productName = p.productName;
				line.coverFilePath = p.coverFilePath;
				line.price = p.salePrice;
				line.buyNum = 0;
				line.createTime = st.now();
				st.carts.add(line);
			}
			line.buyNum += num;
			line.totalPrice = line.price * line.buyNum;
			return ok(true, "");
		});
		api.put("removefromshopcart", q -> ok(st.carts.removeIf(s -> s.pk.equals(q.s("shopCartPk"))), ""));
		api.put("changenumfromshopcart", q -> {
			for (ShopCart s : st.carts) {
				if (s.pk.equals(q.s("shopCartPk")) && q.i("num") > 0) {
					s.buyNum = q.i("num");
					s.totalPrice = s.price * s.buyNum;
					return ok(true, "");
				}
			}
			return ok(false, "");
		});
		api.put("getshopcartlist", q -> {
			List<ShopCart> l = new ArrayList<ShopCart>();
			for (ShopCart s : st.carts) {
				if (s.customerPK.equals(q.s("customerPK"))) {
					l.add(s);
				}
			}
			return l;
		});
		api.put("getpaytype", q -> st.payTypes);

		// ------------------------------------------------------------ receivers
		api.put("getreceiverinfo", q -> {
			if (q.method.equals("GET")) {
				return st.receiver(q.s("customerPK"), null);
			}
			List<Receiver> l = new ArrayList<Receiver>();
			for (Receiver r : st.receivers) {
				if (r.customerPK.equals(q.s("customerPK"))) {
					l.add(r);
				}
			}
			return l;
		});
		api.put("savereceiverinifo", q -> {
			String me = q.s("customerPK");
			Receiver r = q.s("PK").isEmpty() ? new Receiver() : st.receiver(me, q.s("PK"));
			if (r == null || st.customerBy("pk", me) == null) {
				return null;
			}
			if (r.pk == null) {
				r.pk = Store.pk();
				r.customerPK = me;
				r.isDefault = st.receiver(me, null) == null ? 1 : 0;
				st.receivers.add(r);
			}
			r.realName = q.s("realName");
			r.phone = q.s("phone");
			r.province = q.s("province");
			r.city = q.s("city");
			r.address = q.s("address");
			r.zipCode = q.s("zipCode");
			return r;
		});
		api.put("deletereceiverinfo", q -> ok(st.receivers.removeIf(r -> r.customerPK.equals(q.s("UserPK"))
				&& r.pk.equals(q.s("ReceiverPK"))), ""));
		api.put("setdefaulteceiverinfo", q -> {
			Receiver r = st.receiver(q.s("UserPK"), q.s("ReceiverPK"));
			for (Receiver x : st.receivers) {
				x.isDefault = r == null || !x.customerPK.equals(r.customerPK) ? x.isDefault : x == r ? 1 : 0;
			}
			return ok(r != null, "");
		});
		api.put("cancledefaulteceiverinfo", q -> {
			Receiver r = st.receiver(q.s("UserPK"), q.s("ReceiverPK"));
			if (r != null) {
				r.isDefault = 0;
			}
			return ok(r != null, "");
		});

		// ------------------------------------------------------------ orders
		api.put("saveorder", q -> {
			Customer c = st.customerBy("pk", q.s("customerPK"));
			JsonArray lines = q.p.has("lstOrderProductVO") ? q.p.getAsJsonArray("lstOrderProductVO") : new JsonArray();
			if (c == null || lines.size() == 0) {
				return null;
			}
			Order o = new Order();
			o.pk = Store.pk();
			o.customerPK = c.pk;
			o.orderCode = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (st.orders.size() + 1);
			o.payType = q.s("payType");
			o.payTypeName = o.payType;
			for (JsonElement e : st.payTypes) {
				JsonObject t = e.getAsJsonObject();
				o.payTypeName = t.get("value").getAsString().equals(o.payType) ? t.get("name").getAsString() : o.payTypeName;
			}
			o.payStatusName = q.s("payStatus").isEmpty() ? Store.NOPAY : q.s("payStatus");
			o.expressType = q.s("express_type");
			o.expressPrice = q.d("express_price");
			o.createTime = st.now();
			o.productNum = 0;
			o.totalPrice = o.expressPrice;
			List<Object> echo = new ArrayList<Object>();
			for (JsonElement e : lines) {
				JsonObject l = e.getAsJsonObject();
				Product p = st.product(Req.s(l, "productPK"));
				OrderLine ol = new OrderLine();
				ol.pk = Store.pk();
				ol.productPK = p == null ? "" : p.pk;
				ol.productName = p == null ? Req.s(l, "productName") : p.productName;
				ol.coverFilePath = p == null ? "" : p.coverFilePath;
				ol.price = p == null ? Req.d(l, "price") : p.salePrice;
				ol.buyNum = (int) Req.d(l, "buyNum");
				ol.totalPrice = ol.price * ol.buyNum;
				o.lstOrderProductInfoVO.add(ol);
				o.productNum += ol.buyNum;
				o.totalPrice += ol.totalPrice;
				echo.add(map("productPK", ol.productPK, "productName", ol.productName, "price", ol.price, "buyNum",
						ol.buyNum, "totalPrice", ol.totalPrice));
				st.carts.removeIf(s -> s.customerPK.equals(c.pk) && s.productPK.equals(ol.productPK));
			}
			Receiver r = st.receiver(c.pk, null);
			if (r != null) {
				o.receiverName = r.realName;
				o.recieverProvince = r.province;
				o.receiverCity = r.city;
				o.receiverAddress = r.address;
				o.receiverZipCode = r.zipCode;
				o.receiverPhone = r.phone;
			}
			st.orders.add(o);
			return map("pk", o.pk, "customerPK", o.customerPK, "totalPrice", o.totalPrice, "payStatus", o.payStatusName,
					"payType", o.payType, "productNum", o.productNum, "express_type", o.expressType, "express_price",
					o.expressPrice, "lstOrderProductVO", echo);
		});
		api.put("updatepaystatus", q -> {
			Order o = st.order(q.s("OrderPK"));
			if (o == null) {
				return ok(false, "");
			}
			o.payStatusName = q.s("PayStatus").isEmpty() ? Store.NOPAY : q.s("PayStatus");
			if (!o.payStatusName.equals(Store.NOPAY) && o.payTime == 0) {
				o.payTime = st.now();
				for (OrderLine l : o.lstOrderProductInfoVO) {
					Product p = st.product(l.productPK);
					if (p != null) {
						p.salesCount += l.buyNum;
					}
				}
			}
			return ok(true, "");
		});
		api.put("getorderbypk", q -> st.order(q.s("pk")));
		api.put("getorderlist", q -> page(orders(q), q.i("StartPos"), q.i("ListSize")));
		api.put("countordernum", q -> String.valueOf(orders(q).size()));
		api.put("saveorderproductcancel", q -> {
			Order o = st.order(q.s("orderPK"));
			boolean any = false;
			String lines = o == null ? "[]" : q.s("lstOrderProductCancelVO");
			for (JsonElement e : JsonParser.parseString(lines).getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject();
				for (OrderLine l : o.lstOrderProductInfoVO) {
					if (l.pk.equals(Req.s(c, "orderProductPK"))) {
						l.cancelNum = Math.min(l.buyNum, l.cancelNum + (int) Req.d(c, "cancelNum"));
						l.cancelTotalPrice = l.price * l.cancelNum;
						any = true;
					}
				}
			}
			if (any) {
				o.cancelReason = q.s("reason");
			}
			return ok(any, "");
		});
	}

	private List<Media> news(String type) {
		List<Media> l = new ArrayList<Media>();
		for (Media m : st.media) {
			if (m.mediaType.equals(type)) {
				l.add(m);
			}
		}
		l.sort(Comparator.comparingLong((Media m) -> -m.tickCreate));
		return l;
	}

	/** live posts, newest first, of one poster ("" all) whose text holds the keyword */
	private List<Forum> topics(String poster, String keyword) {
		List<Forum> l = new ArrayList<Forum>();
		for (Forum f : st.forums) {
			if (f.deleted == 0 && (poster.isEmpty() || f.customerPK.equals(poster)) && f.contents.contains(keyword)) {
				l.add(f);
			}
		}
		Collections.reverse(l);
		return l;
	}

	private List<Map<String, Object>> friends(String me, boolean mutual) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Follow f : st.follows) {
			if (f.from.equals(me) && (!mutual || st.follows(f.to, me))) {
				l.add(st.friendVO(f));
			}
		}
		return l;
	}

	/** messages of a customer (with one friend, or all), oldest first */
	private List<Message> talk(String me, String friend) {
		List<Message> l = new ArrayList<Message>();
		for (Message m : st.messages) {
			if (m.fromUser.equals(me) && (friend.isEmpty() || m.toUser.equals(friend))
					|| m.toUser.equals(me) && (friend.isEmpty() || m.fromUser.equals(friend))) {
				l.add(m);
			}
		}
		return l;
	}

	/**
	 * a customer's orders in the order they were placed, filtered by pay and order status names: the
	 * app pages them by offset, appending on load-more and putting the orders beyond the loaded ones
	 * in front on refresh, so a new order comes last here
	 */
	private List<Order> orders(Req q) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : st.orders) {
			if (o.customerPK.equals(q.s("customerPK")) && (q.s("PayStatus").isEmpty() || o.payStatusName.equals(q.s("PayStatus")))
					&& (q.s("OrderStatus").isEmpty() || o.orderStatusName.equals(q.s("OrderStatus")))) {
				l.add(o);
			}
		}
		return l;
	}
}

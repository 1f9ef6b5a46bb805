/*
 * Stands in for the app's backend server, which can't be had: the in-memory state of that
 * server (customers, codes, forum, messages, shop, orders, news, daily questions), the seed
 * catalogue it starts from (stubs/server/seed.json) and the views it answers with. JSON keys are
 * the field names of the app's model classes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Keeps the whole server state in plain in-memory lists and maps. The constructor fills them once
 * from a Gson-parsed JSON seed: seeded customers get a fresh random tokenID, while seeded forum
 * posts and media get fresh random keys and the current time. Lookups scan the lists and return
 * the first match or null. Fan, friend, reply and praise counts and follow relations are not
 * stored but recomputed from the lists on every call, so each view map, whose insertion-ordered
 * keys the app reads, shows the state at the moment it is built. Times come from now(), which
 * never hands out the same value twice.
 */
class Store {

	static class Customer {
		String pk, bbcode, tokenID, nickname = "", password = "", gender = "0", mobile = "", email = "", emei = "",
				userDescription = "", headPic = null, userName = "", realName = "", userType = "0";
		long touXian, tickLastBaba, daynumLogin, lastLoginDay = Long.MIN_VALUE;
		TreeSet<Long> labaDays = new TreeSet<Long>();
	}

	static class Follow {
		String pk, from, to, remark = "";
		long time;
	}

	static class Forum {
		String pk, customerPK, contents = "";
		List<String> lstFilePath = new ArrayList<String>();
		long createTime, recommendTime;
		/** 0 user post, 1 recommended (home banner, pinned), 2 announcement */
		int recommendFlag, deleted;
	}

	static class Reply {
		String pk, forumPK, customerPK, contents, replyTo;
		long createTime;
		int deleted;
	}

	static class Opinion {
		String customerPK, targetPK, type;
		int num;
	}

	static class Message {
		String pk, fromUser, toUser, msgContent, relatedTo;
		long createTime;
	}

	static class Product {
		String pk, productName, productType, productTypeName, productJJ = "", productDesc = "", coverFilePath = "";
		Double price = 0d, salePrice = 0d;
		Long salesCount = 0L;
		List<String> lstDetailPic = new ArrayList<String>();
		boolean campaign;
	}

	static class ShopCart {
		String pk, customerPK, productPK, productName, pathType = "", coverFilePath;
		Double price, totalPrice;
		Integer buyNum;
		Long createTime;
	}

	static class Receiver {
		String pk, customerPK, realName, phone, province, city, address, zipCode;
		int isDefault;
	}

	static class OrderLine {
		String pk, productPK, productName, coverFilePath;
		Double price, totalPrice, cancelTotalPrice = 0d;
		Integer buyNum, cancelNum = 0;
	}

	static class Order {
		String pk, customerPK, orderCode, orderStatusName = "待发货", payType, payTypeName, payStatusName,
				expressType, receiverName = "", recieverProvince = "", receiverCity = "", receiverAddress = "",
				receiverZipCode = "", receiverPhone = "", cancelReason = "";
		Integer productNum;
		Double totalPrice, expressPrice;
		Long payTime = 0L, createTime;
		List<OrderLine> lstOrderProductInfoVO = new ArrayList<OrderLine>();
	}

	static class Media {
		String pk, mediaContent = "", mediaType, mediaName, mediaDesc = "", urlType = "", chapterURL = "",
				coverURL = "";
		Long tickCreate, hotValue = 0L;
	}

	static class Question {
		String customerPK, date, q, a;
	}

	static class Seed {
		List<Customer> customers;
		List<Product> products;
		JsonArray payTypes;
		List<Media> media;
		List<Forum> forums;
		String versionName;
	}

	static final String NOPAY = "待付款";

	final List<Customer> customers = new ArrayList<Customer>();
	final List<Follow> follows = new ArrayList<Follow>();
	final List<Forum> forums = new ArrayList<Forum>();
	final List<Reply> replies = new ArrayList<Reply>();
	final List<Opinion> opinions = new ArrayList<Opinion>();
	final Map<String, Map<String, Long>> collections = new HashMap<String, Map<String, Long>>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Product> products;
	final JsonArray payTypes;
	final List<ShopCart> carts = new ArrayList<ShopCart>();
	final List<Receiver> receivers = new ArrayList<Receiver>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Media> media;
	final List<Question> questions = new ArrayList<Question>();
	/** issued codes by purpose:key, and the last code sent to each phone or e-mail address */
	final Map<String, String> codes = new HashMap<String, String>(), lastCodes = new HashMap<String, String>();
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	String versionName;
	private long lastTime, nextBbcode = 10000001;

	Store(String seedPath) throws IOException {
		Seed seed;
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		}
		for (Customer c : seed.customers) {
			c.tokenID = pk();
			customers.add(c);
		}
		for (Forum f : seed.forums) {
			f.pk = pk();
			f.createTime = f.recommendTime = now();
			forums.add(f);
		}
		for (Media m : seed.media) {
			m.pk = pk();
		}
		products = seed.products;
		payTypes = seed.payTypes;
		media = seed.media;
		versionName = seed.versionName;
	}

	/** strictly increasing milliseconds, so the order of creation is the order of time */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	static String pk() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	String newBbcode() {
		while (customerBy("bbcode", String.valueOf(nextBbcode)) != null) {
			nextBbcode++;
		}
		return String.valueOf(nextBbcode++);
	}

	String code(String purpose, String key, String phone) {
		String code = String.format("%06d", (int) (Math.random() * 1000000));
		codes.put(purpose + ":" + key, code);
		lastCodes.put(phone, code);
		System.out.println((phone.contains("@") ? "E-mail" : "SMS") + " code for " + phone + ": " + code);
		return code;
	}

	/** true once for the right code; the code is used up */
	boolean checkCode(String purpose, String key, String code) {
		boolean ok = !code.isEmpty() && code.equals(codes.get(purpose + ":" + key));
		if (ok) {
			codes.remove(purpose + ":" + key);
		}
		return ok;
	}

	Customer customerBy(String field, String value) {
		if (value.isEmpty()) {
			return null;
		}
		for (Customer c : customers) {
			String v = field.equals("pk") ? c.pk : field.equals("bbcode") ? c.bbcode
					: field.equals("mobile") ? c.mobile : field.equals("emei") ? c.emei : c.nickname;
			if (value.equals(v)) {
				return c;
			}
		}
		return null;
	}

	Customer auth(String bbcode, String token) {
		Customer c = customerBy("bbcode", bbcode);
		return c != null && c.tokenID.equals(token) ? c : null;
	}

	void login(Customer c) {
		long today = LocalDate.now().toEpochDay();
		c.daynumLogin = c.lastLoginDay == today ? c.daynumLogin : c.lastLoginDay == today - 1 ? c.daynumLogin + 1 : 1;
		c.lastLoginDay = today;
	}

	/** consecutive laba days up to the last one */
	static long streak(Customer c) {
		long n = 0;
		for (Long d = c.labaDays.isEmpty() ? null : c.labaDays.last(); d != null && c.labaDays.contains(d); d--) {
			n++;
		}
		return n;
	}

	/**
	 * epoch ms of a time given as ms or as y-M-d[ H[:m[:s]]]: the text counts up to the end of its last
	 * unit (a bare day to its end, a day past the month's end as the month's last day); 0 if none
	 */
	static long time(String s) {
		s = s.trim();
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s);
		}
		String[] p = s.replaceAll("^\\D+", "").split("\\D+");
		if (p.length < 3) {
			return 0;
		}
		int[] v = new int[6];
		for (int i = 0; i < 6 && i < p.length; i++) {
			v[i] = Integer.parseInt(p[i]);
		}
		YearMonth ym = YearMonth.of(v[0], v[1]);
		LocalDateTime t = ym.atDay(Math.max(1, Math.min(v[2], ym.lengthOfMonth()))).atTime(v[3], v[4], v[5]);
		ChronoUnit[] last = {ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS};
		t = t.plus(1, last[Math.min(p.length, 6) - 3]);
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
	}

	static LocalDate day(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** a date as the app writes it, "yyyy-M-d"; "" if it is not a date */
	static String date(String s) {
		long t = time(s);
		if (t == 0) {
			return "";
		}
		return date(day(t));
	}

	static String date(LocalDate d) {
		return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
	}

	// ---------------------------------------------------------------- relations and counts

	boolean follows(String from, String to) {
		for (Follow f : follows) {
			if (f.from.equals(from) && f.to.equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** 0 none, 1 the viewer follows x, 2 x follows the viewer, 3 both */
	int relation(String viewer, String x) {
		return (follows(viewer, x) ? 1 : 0) + (follows(x, viewer) ? 2 : 0);
	}

	long count(String what, String pk) {
		long n = 0;
		if (what.equals("topics")) {
			for (Forum f : forums) {
				n += f.deleted == 0 && f.customerPK.equals(pk) ? 1 : 0;
			}
		} else if (what.equals("replies")) {
			for (Reply r : replies) {
				n += r.deleted == 0 && r.customerPK.equals(pk) ? 1 : 0;
			}
		} else {
			for (Follow f : follows) {
				n += what.equals("fans") && f.to.equals(pk) || what.equals("idols") && f.from.equals(pk)
						|| what.equals("friends") && f.from.equals(pk) && follows(f.to, pk) ? 1 : 0;
			}
		}
		return n;
	}

	int replyCount(String forumPK) {
		int n = 0;
		for (Reply r : replies) {
			n += r.deleted == 0 && r.forumPK.equals(forumPK) ? 1 : 0;
		}
		return n;
	}

	int opinion(String customerPK, String targetPK, String type) {
		int n = 0;
		for (Opinion o : opinions) {
			if (o.targetPK.equals(targetPK) && o.type.equals(type)
					&& (customerPK == null || o.customerPK.equals(customerPK))) {
				n += customerPK == null ? o.num : 1;
			}
		}
		return n;
	}

	Forum forum(String pk) {
		for (Forum f : forums) {
			if (f.pk.equals(pk) && f.deleted == 0) {
				return f;
			}
		}
		return null;
	}

	Message message(String pk) {
		for (Message m : messages) {
			if (m.pk.equals(pk)) {
				return m;
			}
		}
		return null;
	}

	/** the root of the conversation between a and b, or null */
	Message root(String a, String b) {
		for (Message m : messages) {
			if (m.relatedTo.isEmpty() && (m.fromUser.equals(a) && m.toUser.equals(b) || m.fromUser.equals(b) && m.toUser.equals(a))) {
				return m;
			}
		}
		return null;
	}

	Product product(String pk) {
		for (Product p : products) {
			if (p.pk.equals(pk)) {
				return p;
			}
		}
		return null;
	}

	Receiver receiver(String customerPK, String pk) {
		for (Receiver r : receivers) {
			if (r.customerPK.equals(customerPK) && (r.pk.equals(pk) || pk == null && r.isDefault == 1)) {
				return r;
			}
		}
		return null;
	}

	Order order(String pk) {
		for (Order o : orders) {
			if (o.pk.equals(pk)) {
				return o;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- views (model field names)

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(boolean ok, String error) {
		return map("isOK", ok, "errorMessage", ok ? "" : error);
	}

	static List<String> pics(String url) {
		List<String> l = new ArrayList<String>();
		if (url != null && !url.isEmpty()) {
			l.add(url);
		}
		return l;
	}

	/** ReturnMe; a failed answer carries empty fields; no headPic when there is none */
	Map<String, Object> returnMe(Customer c, boolean ok, String error) {
		Map<String, Object> m = ok(ok, error);
		if (c == null) {
			c = new Customer();
			c.pk = c.bbcode = c.tokenID = "";
		}
		m.putAll(map("bbcode", c.bbcode, "tokenID", c.tokenID, "pk", c.pk, "nickname", c.nickname, "gender", c.gender,
				"mobile", c.mobile, "email", c.email, "emei", c.emei, "touXian", c.touXian, "tickLastBaba", c.tickLastBaba,
				"daynumLogin", c.daynumLogin, "daynumBaba", streak(c), "userDescription", c.userDescription,
				"headPic", c.headPic, "numberForumTopic", count("topics", c.pk), "numberForumReply", count("replies", c.pk),
				"numberFans", count("fans", c.pk), "numberIdol", count("idols", c.pk), "numberFriends", count("friends", c.pk)));
		return m;
	}

	/** CustomerVO; relationToMe only when a viewer is known */
	Map<String, Object> customerVO(Customer c, String viewer) {
		Map<String, Object> m = map("pk", c.pk, "userName", c.userName, "sex", c.gender.equals("1") ? 1 : 0,
				"bbCode", c.bbcode, "nickName", c.nickname, "mobile", c.mobile, "emei", c.emei, "email", c.email,
				"touXian", c.touXian, "realName", c.realName, "lastbabaTime", c.tickLastBaba, "continuousDays", streak(c),
				"useDescription", c.userDescription, "lstCoverPic", pics(c.headPic), "dynamicNum", count("topics", c.pk),
				"fans", count("fans", c.pk), "friendsFollowing", count("idols", c.pk),
				"friendsTwoway", count("friends", c.pk), "isOk", true);
		if (viewer != null) {
			m.put("relationToMe", relation(viewer, c.pk));
		}
		return m;
	}

	/** FriendVO: the follow, with f* = the followed customer */
	Map<String, Object> friendVO(Follow f) {
		Customer c = customerBy("pk", f.to);
		return map("pk", f.pk, "customerPK", f.from, "fremark", f.remark, "fcreateTime", f.time, "fcustomerPK", c.pk,
				"fuserType", c.userType, "fuserName", c.userName, "fbbcode", c.bbcode, "fnickName", c.nickname,
				"fmobile", c.mobile, "femei", c.emei, "ftouXian", String.valueOf(c.touXian), "frealName", c.realName,
				"fuseDescription", c.userDescription, "fpic", c.headPic);
	}

	/** ForumVO as the viewer sees it */
	Map<String, Object> forumVO(Forum f, String viewer) {
		Customer c = customerBy("pk", f.customerPK);
		boolean v = !viewer.isEmpty();
		Map<String, Long> col = collections.get(viewer);
		return map("pk", f.pk, "customerPK", f.customerPK, "nickName", c.nickname, "customerHeadPic", c.headPic,
				"contents", f.contents, "replyCount", replyCount(f.pk), "recommendTime", f.recommendTime,
				"recommendFlag", f.recommendFlag, "createTime", f.createTime, "deleted", f.deleted,
				"lstFilePath", f.lstFilePath, "praisedByMe", v ? opinion(viewer, f.pk, "赞") : 0,
				"bookmarkedByMe", col != null && col.containsKey(f.pk) ? 1 : 0,
				"reportedByMe", v ? opinion(viewer, f.pk, "举报") : 0, "praiseNumber", opinion(null, f.pk, "赞"),
				"relationToMe", relation(viewer, f.customerPK));
	}

	/** ForumReplyVO, with the replied-to reply copied in */
	Map<String, Object> replyVO(Reply r, String viewer) {
		Customer c = customerBy("pk", r.customerPK);
		Reply to = null;
		for (Reply x : replies) {
			to = x.pk.equals(r.replyTo) ? x : to;
		}
		Customer tc = to == null ? null : customerBy("pk", to.customerPK);
		return map("pk", r.pk, "forumPK", r.forumPK, "customerPK", r.customerPK, "nickName", c.nickname,
				"customerHeadPic", c.headPic, "contents", r.contents, "createTime", r.createTime, "deleted", r.deleted,
				"lstFilePath", new ArrayList<String>(), "replyToCustomerPK", tc == null ? "" : tc.pk,
				"replyTNickName", tc == null ? "" : tc.nickname, "replyTCustomerHeadPic", tc == null ? "" : tc.headPic,
				"replyTContents", to == null ? "" : to.contents, "replyTCreateTime", to == null ? 0L : to.createTime,
				"relationToMe", relation(viewer, r.customerPK));
	}

	/** MessageVO */
	Map<String, Object> messageVO(Message m) {
		Customer f = customerBy("pk", m.fromUser), t = customerBy("pk", m.toUser);
		int n = 0;
		for (Message x : messages) {
			n += x.relatedTo.equals(m.pk) ? 1 : 0;
		}
		return map("pk", m.pk, "fromUser", m.fromUser, "fnickName", f.nickname, "toUser", m.toUser, "tnickName",
				t.nickname, "msgContent", m.msgContent, "replyCount", n, "praise", 0, "relatedTo", m.relatedTo,
				"createTime", m.createTime, "fpic", f.headPic, "tpic", t.headPic);
	}
}

/*
 * Keeps a local SQLite store. It has two keyed tables, one for the daily bowel-movement history
 * and one for daily question answers, plus twelve cache tables that each hold one Gson-serialized
 * object per row. getInstance hands out one helper per application context. The private
 * insertObject, queryObjects and queryObject methods serve all the cache tables. History and
 * question rows use explicit columns and UNIQUE keys, so inserting an existing day or question is
 * ignored and changes must go through the modify methods. Cache rows only accumulate until
 * deleteTable or deleteMessageByPk removes them.
 */
package com.jalvano.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.jalvano.model.CustomerVO;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.ForumVO;
import com.jalvano.model.HomeVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.model.MessageVO;
import com.jalvano.model.ProductGroupVO;
import com.jalvano.model.ProductVO;
import com.jalvano.model.ReceiverVO;
import com.jalvano.model.ViewMedia;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地数据库：拉粑粑记录、每日问题，以及首页、论坛、商品、资讯、消息、收货人的缓存
 */
public class LababaDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lababa.db";
	private static final int DB_VERSION = 1;
	/** 缓存表：每行存一个对象的JSON */
	private static final String[] CACHE_TABLES = { "home_fourm", "maxSaledProductVo", "campainProductVo",
			"expertCustomerVo", "lstTaoCan", "lstGoods", "lstDrugs", "pengba_fourm", "pengba_top_fourm", "news",
			"message", "receiver" };

	private static LababaDBHelper instance;
	private final Context context;
	private final Gson gson = new Gson();

	private LababaDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Always built on the application context, so the helper holds no activity. It is synchronized
	 * so that two threads cannot build two helpers at once.
	 */
	public static synchronized LababaDBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new LababaDBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE key makes a second insert for the same user and day conflict, and
		// insertHistory turns that conflict into a return of 0.
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerPK TEXT, year TEXT,"
				+ " month TEXT, day TEXT, shut TEXT, blood TEXT, UNIQUE (customerPK, year, month, day))");
		// Allows one answer per user, date and question text.
		db.execSQL("CREATE TABLE question (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerPK TEXT, date TEXT,"
				+ " q TEXT, a TEXT, UNIQUE (customerPK, date, q))");
		for (String table : CACHE_TABLES) {
			// pk and tick are optional. tick is the sort key for news and holds the creation time
			// for messages.
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pk TEXT, tick INTEGER, json TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ////////////////////////////// 缓存

	private void insertObject(String table, String pk, Long tick, Object vo) {
		// Null objects are skipped, so no empty row is stored. Each call adds a row and nothing
		// replaces an earlier one, so a table holds repeats until it is cleared.
		if (vo == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("pk", pk);
		values.put("tick", tick);
		values.put("json", gson.toJson(vo));
		getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Returns every row's json parsed as cls, in orderBy order. An empty table gives an empty
	 * list, never null.
	 */
	private <T> List<T> queryObjects(String table, String orderBy, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getReadableDatabase().query(table, new String[] { "json" }, null, null, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				list.add(gson.fromJson(cursor.getString(0), cls));
			}
		} finally {
			// Closed in finally, so a Gson parse failure still releases the cursor.
			cursor.close();
		}
		return list;
	}

	/**
	 * Reads the whole table and returns the row with the lowest _id. After two inserts without a
	 * clear, the older object is returned.
	 */
	private <T> T queryObject(String table, Class<T> cls) {
		List<T> list = queryObjects(table, "_id", cls);
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteTable(String table) {
		getWritableDatabase().delete(table, null, null);
	}

	/**
	 * Assembles the home screen from four caches. A missing single object comes back as null, and
	 * a missing forum list comes back empty.
	 */
	public HomeVO getHome() {
		HomeVO homeVo = new HomeVO();
		homeVo.setListForum(getFourm("home_fourm"));
		homeVo.setMaxSaledProductVo(queryObject("maxSaledProductVo", ProductVO.class));
		homeVo.setCampainProductVo(queryObject("campainProductVo", ProductVO.class));
		homeVo.setExpertCustomerVo(queryObject("expertCustomerVo", CustomerVO.class));
		return homeVo;
	}

	public void insertHomeMaxSale(ProductVO productVo) {
		insertObject("maxSaledProductVo", null, null, productVo);
	}

	public void insertHomeCampain(ProductVO productVo) {
		insertObject("campainProductVo", null, null, productVo);
	}

	public void insertHomeExpert(CustomerVO customerVo) {
		insertObject("expertCustomerVo", null, null, customerVo);
	}

	/**
	 * Each forum row stores the forum's pk. The caller picks which forum cache table receives the
	 * rows.
	 */
	public void insertFourm(List<ForumVO> list, String table) {
		if (list != null) {
			for (ForumVO vo : list) {
				insertObject(table, vo.getPk(), null, vo);
			}
		}
	}

	public List<ForumVO> getFourm(String table) {
		return queryObjects(table, "_id", ForumVO.class);
	}

	public void insertEat(List<ProductVO> list, String table) {
		if (list != null) {
			for (ProductVO vo : list) {
				insertObject(table, vo.getPk(), null, vo);
			}
		}
	}

	public ProductGroupVO getEatAll() {
		ProductGroupVO groupVo = new ProductGroupVO();
		groupVo.setLstTaoCan(getEat("lstTaoCan"));
		groupVo.setLstGoods(getEat("lstGoods"));
		groupVo.setLstDrugs(getEat("lstDrugs"));
		return groupVo;
	}

	/**
	 * Each parsed product is passed through its own removeNull before the list is returned.
	 */
	private List<ProductVO> getEat(String table) {
		List<ProductVO> list = queryObjects(table, "_id", ProductVO.class);
		for (ProductVO vo : list) {
			vo.removeNull(vo);
		}
		return list;
	}

	/**
	 * 健康资讯，按发布时间从新到旧
	 */
	public List<ViewMedia> getNews() {
		// Newest tick first. Rows with equal ticks keep insertion order through _id, and null
		// ticks sort last.
		return queryObjects("news", "tick DESC, _id", ViewMedia.class);
	}

	public void insertNews(List<ViewMedia> list) {
		if (list != null) {
			for (ViewMedia vo : list) {
				insertObject("news", null, vo.getTickCreate(), vo);
			}
		}
	}

	public List<MessageVO> getMessage() {
		return queryObjects("message", "_id", MessageVO.class);
	}

	public void insertMessage(List<MessageVO> list) {
		if (list != null) {
			for (MessageVO vo : list) {
				// Stores the message pk so deleteMessageByPk can remove a single message, and
				// stores its creation time as tick.
				insertObject("message", vo.getPk(), vo.getCreateTime(), vo);
			}
		}
	}

	public void deleteMessage() {
		deleteTable("message");
	}

	public void deleteMessageByPk(String pk) {
		// Removes every cached message row whose stored pk equals the given one.
		getWritableDatabase().delete("message", "pk = ?", new String[] { StringUtil.object2StringNotNull(pk) });
	}

	public void insertReceiver(ReceiverVO receiverVo) {
		insertObject("receiver", receiverVo == null ? null : receiverVo.getPk(), null, receiverVo);
	}

	public void deleteReceiverInfo() {
		deleteTable("receiver");
	}

	// ////////////////////////////// 拉粑粑记录

	private static String[] dayArgs(String year, String month, String day, String customerPK) {
		// The order matches the placeholders customerPK, year, month, day used by every day query
		// and by insertHistory's key indexes.
		return new String[] { StringUtil.object2StringNotNull(customerPK), StringUtil.object2StringNotNull(year),
				StringUtil.object2StringNotNull(month), StringUtil.object2StringNotNull(day) };
	}

	/**
	 * 某天的记录；没有记录时 history_time 为 null
	 */
	public LabaHistory readTodayHistory(String year, String month, String day, String customerPK) {
		List<LabaHistory> list = readHistory("customerPK = ? AND year = ? AND month = ? AND day = ?",
				dayArgs(year, month, day, customerPK));
		// Never returns null, so bloodHistory can call getters on the result directly.
		return list.isEmpty() ? new LabaHistory() : list.get(0);
	}

	/**
	 * 某月的记录
	 */
	public List<LabaHistory> readHistorys(String year, String month, String customerPK) {
		// Values are compared as text, so month "3" does not match a row stored as "03".
		return readHistory("customerPK = ? AND year = ? AND month = ?", new String[] {
				StringUtil.object2StringNotNull(customerPK), StringUtil.object2StringNotNull(year),
				StringUtil.object2StringNotNull(month) });
	}

	private List<LabaHistory> readHistory(String selection, String[] args) {
		List<LabaHistory> list = new ArrayList<LabaHistory>();
		// Only day, shut and blood are read, and the day column lands in history_time.
		Cursor cursor = getReadableDatabase().query("history", new String[] { "day", "shut", "blood" }, selection,
				args, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				LabaHistory history = new LabaHistory();
				history.setHistory_time(cursor.getString(0));
				history.setHistory_shut(cursor.getString(1));
				history.setHistory_blood(cursor.getString(2));
				list.add(history);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 新增一天的记录，返回新增条数（已有当天记录时为0）
	 */
	public int insertHistory(String year, String month, String day, String shut, String blood, String customerPK) {
		String[] key = dayArgs(year, month, day, customerPK);
		ContentValues values = new ContentValues();
		values.put("customerPK", key[0]);
		values.put("year", key[1]);
		values.put("month", key[2]);
		values.put("day", key[3]);
		values.put("shut", shut);
		values.put("blood", blood);
		// insertWithOnConflict returns -1 when the UNIQUE key already exists and the row is
		// ignored; that gives 0, and any other result gives 1.
		return getWritableDatabase().insertWithOnConflict("history", null, values,
				SQLiteDatabase.CONFLICT_IGNORE) == -1 ? 0 : 1;
	}

	/**
	 * Updates shut and blood of the matching day and returns the number of affected rows, which is
	 * 0 when that day was never inserted.
	 */
	public int modifyHistory(String year, String month, String day, String shut, String blood, String customerPK) {
		ContentValues values = new ContentValues();
		values.put("shut", shut);
		values.put("blood", blood);
		return getWritableDatabase().update("history", values, "customerPK = ? AND year = ? AND month = ? AND day = ?",
				dayArgs(year, month, day, customerPK));
	}

	/**
	 * 最近7天（今天未记录时从昨天算起）是否每天都便血
	 */
	public boolean bloodHistory(String customerPK) {
		// Walks back from today. If today has no row, i = 0 is skipped and the next seven days are
		// checked; if today has a row, today and the six days before it are checked. Any checked
		// day without "是" in blood, including a day with no row, ends the check with false.
		Calendar c = Calendar.getInstance();
		int days = 0;
		// The date step runs in the loop update, so it also happens after the continue. Eight
		// iterations are enough for seven counted days plus a skipped today.
		for (int i = 0; i < 8 && days < 7; i++, c.add(Calendar.DAY_OF_MONTH, -1)) {
			LabaHistory history = readTodayHistory(String.valueOf(c.get(Calendar.YEAR)),
					String.valueOf(c.get(Calendar.MONTH) + 1), String.valueOf(c.get(Calendar.DAY_OF_MONTH)), customerPK);
			if (i == 0 && history.getHistory_time() == null) {
				continue;
			}
			if (!"是".equals(history.getHistory_blood())) {
				return false;
			}
			days++;
		}
		return days == 7;
	}

	// ////////////////////////////// 每日问题

	/**
	 * 保存问题与答案，返回新增条数，0为失败（已有的问题不重复保存）
	 */
	public int insertQuestion(List<DailyQuestionVO> list) {
		int count = 0;
		if (list != null) {
			for (DailyQuestionVO vo : list) {
				ContentValues values = new ContentValues();
				values.put("customerPK", StringUtil.object2StringNotNull(vo.getCustomerPK()));
				values.put("date", StringUtil.object2StringNotNull(vo.getDate()));
				values.put("q", StringUtil.object2StringNotNull(vo.getQ()));
				values.put("a", vo.getA());
				// An existing question for the same user and date is left unchanged and is not
				// counted. For example, saving five answers of which two already exist returns 3.
				if (getWritableDatabase().insertWithOnConflict("question", null, values,
						SQLiteDatabase.CONFLICT_IGNORE) != -1) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 按用户、日期、问题修改答案，返回修改条数，0为失败
	 */
	public int modifyQuestion(List<DailyQuestionVO> list) {
		int count = 0;
		if (list != null) {
			for (DailyQuestionVO vo : list) {
				ContentValues values = new ContentValues();
				values.put("a", vo.getA());
				// Sums the rows changed for each answer, so an answer whose question was never
				// inserted adds 0.
				count += getWritableDatabase().update("question", values, "customerPK = ? AND date = ? AND q = ?",
						new String[] { StringUtil.object2StringNotNull(vo.getCustomerPK()),
								StringUtil.object2StringNotNull(vo.getDate()), StringUtil.object2StringNotNull(vo.getQ()) });
			}
		}
		return count;
	}

	/**
	 * 某天的问题，按保存顺序
	 */
	public List<DailyQuestionVO> queryQuestion(String date, String customerPK) {
		List<DailyQuestionVO> list = new ArrayList<DailyQuestionVO>();
		// The loop below reads these columns by index, 0 to 3, in this listed order.
		Cursor cursor = getReadableDatabase().query("question", new String[] { "customerPK", "date", "q", "a" },
				"customerPK = ? AND date = ?", new String[] { StringUtil.object2StringNotNull(customerPK),
						StringUtil.object2StringNotNull(date) }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				DailyQuestionVO vo = new DailyQuestionVO();
				vo.setCustomerPK(cursor.getString(0));
				vo.setDate(cursor.getString(1));
				vo.setQ(cursor.getString(2));
				vo.setA(cursor.getString(3));
				list.add(vo);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}

/*
 * Exercises the tabs of LaHomeActivity, where the "index" extra picks the page: null together with
 * a click on the question button for the news list, "2" for this month's history grid, and "3" for
 * last month's report. The news tests pre-load the local cache through LababaDBHelper and then
 * drive the XListView, calling its refresh listener, tapping its footer or dragging it, and they
 * wait for the worker threads before counting items. The history test back-fills the 1st of the
 * month through the answer dialog and checks both the local row and the questions uploaded to the
 * server. The report tests read the chart data by reflection.
 */
package com.jalvano.laba;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.laba.LaBaWebView;
import com.jalvano.activity.laba.LaHomeActivity;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.model.ReturnMe;
import com.jalvano.model.ViewMedia;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.MyHistoryDialog;
import com.jalvano.utils.widget.XListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import cn.garnobex.androidcharts.series.TitleValueColorEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The laba tab's health news, this month's history and last month's report. */
public class LabaNewsHistoryReportTest extends AppTestBase {
	/**
	 * Category name passed to getMediaList whenever the server's news is fetched directly.
	 */
	private static final String NEWS = "健康咨询";
	/**
	 * Counter that gives every history run a phone number not used before, starting at suffix
	 * 0001.
	 */
	private static int phones = 0;
	/**
	 * Holds the default time zone from before the test, since the history test may change it.
	 */
	private final TimeZone zone = TimeZone.getDefault();


	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static LaHomeActivity open(String index) {
		Intent i = new Intent(app(), LaHomeActivity.class).putExtra("index", index);
		LaHomeActivity a = Robolectric.buildActivity(LaHomeActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Items shown by the news list, header and footer left out. */
	private static int shown(XListView list) {
		// The XListView adapter counts a header and a footer as well as the items, so a count of 5
		// means 3 news items; no adapter yet means none shown.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/**
	 * Caches the single server item at startPos before the screen opens, so for example startPos 2
	 * leaves only the third item in the cache.
	 */
	private static XListView newsWithCache(int startPos) throws Exception {
		return newsWithCache(JsonParseUtil.getInstance().getMediaList(app(), NEWS, startPos, 1));
	}

	private static XListView newsWithCache(List<ViewMedia> cached) throws Exception {
		LababaDBHelper.getInstance(app()).insertNews(cached);
		final LaHomeActivity a = open(null);
		a.findViewById(R.id.laba_healthy_question).performClick();
		XListView list = (XListView) a.findViewById(R.id.laba_healthy_news);
		// Exactly the cached item is shown before any server reply arrives.
		assertEquals(1, shown(list));
		// Waiting here means the tests that follow begin with the count already loaded.
		waitForWorkers(); // the count from the server
		return list;
	}

	@Test
	public void newsLoadFromServerAndOpenAnItem() throws Exception {
		final LaHomeActivity a = open(null);
		a.findViewById(R.id.laba_healthy_question).performClick();
		final XListView list = (XListView) a.findViewById(R.id.laba_healthy_news);
		// Position 1 is the first item because position 0 is the list's header.
		waitFor(() -> shown(list) == 3);
		// The server items are written to the local cache as well as being shown.
		assertEquals(3, LababaDBHelper.getInstance(app()).getNews().size());
		ViewMedia first = (ViewMedia) list.getItemAtPosition(1);
		assertEquals("便血需要注意什么", first.getMediaName());

		list.performItemClick(null, 1, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		// The clicked item's chapter URL travels as the "url" extra, and the web page loads
		// exactly that address.
		assertEquals(first.getChapterURL(), web.getStringExtra("url"));
		LaBaWebView page = Robolectric.buildActivity(LaBaWebView.class, web).setup().get();
		assertEquals(first.getChapterURL(), shadowOf((WebView) page.findViewById(R.id.wv_laba)).getLastLoadedUrl());
	}

	@Test
	public void newsPullDownAddsNewerItems() throws Exception {
		XListView list = newsWithCache(2);
		// the pull-down gesture ends in the list's listener, the news fragment
		((XListView.IXListViewListener) ReflectionHelpers.getField(list, "listener")).onRefresh();
		waitFor(() -> shown(list) == 3);
		assertEquals("便血需要注意什么", ((ViewMedia) list.getItemAtPosition(1)).getMediaName());
		// The refresh adds the two newer items above the cached one, so the cached item ends up at
		// position 3.
		assertEquals("每天喝多少水才够", ((ViewMedia) list.getItemAtPosition(3)).getMediaName());
	}

	@Test
	public void newsPullDownWithNoOverlapShowsTheNewItemsAboveTheEarlierOnes() throws Exception {
		ViewMedia earlier = new ViewMedia();
		earlier.setMediaName("旧闻");
		// A create tick of 1 is older than every server item, so nothing overlaps and the cached
		// item has to stay below the new ones.
		earlier.setTickCreate(1L);
		XListView list = newsWithCache(Collections.singletonList(earlier));
		((XListView.IXListViewListener) ReflectionHelpers.getField(list, "listener")).onRefresh();
		waitForWorkers();
		settle(0);
		// Three new items plus the earlier one give 4 in total, with the earlier one in the last
		// position.
		assertEquals(4, shown(list));
		assertEquals("便血需要注意什么", ((ViewMedia) list.getItemAtPosition(1)).getMediaName());
		assertEquals("旧闻", ((ViewMedia) list.getItemAtPosition(4)).getMediaName());
	}

	@Test
	public void newsPullDownOnAShortListRunsOnlyTheRefresh() throws Exception {
		XListView list = newsWithCache(2);
		// A 400-pixel downward drag starting at the top of a one-item list triggers the refresh,
		// and the database still holding 3 items shows that no extra page was added on top of it.
		drag(list, 100, 5, 100, 405);
		waitForWorkers();
		settle(0);
		assertEquals(3, shown(list));
		assertEquals(3, LababaDBHelper.getInstance(app()).getNews().size());
	}

	@Test
	public void newsPullUpLoadsNextPageUntilTheCount() throws Exception {
		// With only the first item cached, each footer tap has to fetch the next page from the
		// server.
		XListView list = newsWithCache(0);
		View more = list.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		waitFor(() -> shown(list) == 3);
		assertEquals("每天喝多少水才够", ((ViewMedia) list.getItemAtPosition(3)).getMediaName());
		// Once all 3 items counted by the server are shown, a further tap hides the footer and
		// adds nothing.
		more.performClick();
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(3, shown(list));
	}

	@Test
	public void newsPullUpBeforeTheCountArrivesLeavesLoadMoreForTheCount() throws Exception {
		LababaDBHelper.getInstance(app()).insertNews(JsonParseUtil.getInstance().getMediaList(app(), NEWS, 0, 1));
		final XListView list;
		// Because the count reply can only arrive after the block ends, the footer tap inside the
		// block runs before any count is known.
		synchronized (backend) { // the backend answers the count once the footer is tapped
			LaHomeActivity a = open(null);
			a.findViewById(R.id.laba_healthy_question).performClick();
			list = (XListView) a.findViewById(R.id.laba_healthy_news);
			list.findViewById(R.id.xlistview_footer_hint).performClick();
		}
		waitForWorkers();
		settle(0);
		View more = list.findViewById(R.id.xlistview_footer_hint);
		// That early tap must leave load-more visible, so that a tap made once the count is known
		// still loads the rest.
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> shown(list) == 3);
	}

	@Test
	public void newsPullDownAfterAnOfflineStartShowsTheNews() throws Exception {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final LaHomeActivity a = open(null);
		a.findViewById(R.id.laba_healthy_question).performClick();
		final XListView list = (XListView) a.findViewById(R.id.laba_healthy_news);
		// An offline start leaves the list empty, since nothing was cached.
		assertEquals(0, shown(list));
		shadowOf(cm).setActiveNetworkInfo(network);
		((XListView.IXListViewListener) ReflectionHelpers.getField(list, "listener")).onRefresh();
		waitFor(() -> shown(list) == 3);
		assertEquals("便血需要注意什么", ((ViewMedia) list.getItemAtPosition(1)).getMediaName());
	}

	@Test
	public void newsAndReportAreShownAgainWhenTheScreenIsRecreated() throws Exception {
		LababaDBHelper.getInstance(app()).insertNews(JsonParseUtil.getInstance().getMediaList(app(), NEWS, 0, 3));
		ActivityController<LaHomeActivity> c = Robolectric.buildActivity(LaHomeActivity.class,
				new Intent(app(), LaHomeActivity.class).putExtra("index", "2")).setup();
		waitForWorkers();
		c.recreate();
		waitForWorkers();
		settle(0);
		// The three cached items are shown again after the recreate, and with no history the
		// report pie stays hidden.
		assertEquals(3, shown((XListView) c.get().findViewById(R.id.laba_healthy_news)));
		assertEquals(View.GONE, c.get().findViewById(R.id.piechart_paibian).getVisibility());
	}

	@Test
	public void historyBackFillsAMissedDayAndShowsARecordedOne() throws Exception {
		// only days before today can be back-filled: run on a day after the 1st
		for (String id : new String[] { "Etc/GMT-14", "Etc/GMT+12" }) {
			// Etc/GMT-14 and Etc/GMT+12 are 26 hours apart and so never share a date, which means
			// at least one of them moves the local date off the 1st.
			if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
			}
		}
		ReturnMe me = signIn("1390602" + String.format("%04d", ++phones), "pw123456", "history");
		LaHomeActivity a = open("2");
		GridView days = (GridView) a.findViewById(R.id.gv_history);
		// Grid position day-1 is today's cell, since position 0 holds the 1st.
		days.performItemClick(null, Integer.parseInt(DateUtils.getDay()) - 1, 0);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.history_not_past)));

		days.performItemClick(null, 0, 0);
		Dialog buji = ShadowDialog.getLatestDialog();
		((Spinner) buji.findViewById(R.id.answer_two)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		buji.findViewById(R.id.sumbit).performClick();
		LabaHistory h = LababaDBHelper.getInstance(app()).readTodayHistory(DateUtils.getYear(), DateUtils.getMonth(),
				"1", me.getPK());
		// Submitting writes the row for day "1" locally with both answers set to yes, before the
		// upload finishes.
		assertEquals("是", h.getHistory_shut());
		assertEquals("是", h.getHistory_blood());
		final String date = DateUtils.getYear() + "-" + DateUtils.getMonth() + "-1";
		waitFor(() -> ShadowToast.showedToast("上传问题成功"));
		List<DailyQuestionVO> up = JsonParseUtil.getInstance().downLababaQuestion(app(), me.getPK(), date, date);
		// The back-fill uploads six answered questions for the 1st.
		assertEquals(6, up.size());

		// After the submit, the screen restarts itself on the history tab, and in the new screen
		// the filled day opens the read-only MyHistoryDialog.
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals("2", again.getStringExtra("index"));
		a = Robolectric.buildActivity(LaHomeActivity.class, again).setup().get();
		((GridView) a.findViewById(R.id.gv_history)).performItemClick(null, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof MyHistoryDialog);
		assertEquals("20分钟", ((TextView) detail.findViewById(R.id.answer_two)).getText().toString());
	}

	private static List<TitleValueColorEntity> pie(LaHomeActivity a, int id) {
		// The chart views keep their slices in a private field named "data", which is read here by
		// reflection.
		return ReflectionHelpers.getField(a.findViewById(id), "data");
	}

	@Test
	public void reportPiesFromLastMonth() {
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		String year = String.valueOf(last.get(Calendar.YEAR)), month = String.valueOf(last.get(Calendar.MONTH) + 1);
		LababaDBHelper db = LababaDBHelper.getInstance(app());
		// Last month gets three rows: shut yes, yes and no, and blood yes, no and no data.
		db.insertHistory(year, month, "3", "是", "是", "");
		db.insertHistory(year, month, "4", "是", "否", "");
		db.insertHistory(year, month, "5", "否", "无数据", "");
		LaHomeActivity a = open("3");
		List<TitleValueColorEntity> bowel = pie(a, R.id.piechart_paibian), blood = pie(a, R.id.piechart_bianxue);
		// The bowel pie puts the two yes days in one slice and every other day of the month in the
		// other, for example 28 and 2 in a 30-day month.
		assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH) - 2, bowel.get(0).getValue(), 0);
		assertEquals(2, bowel.get(1).getValue(), 0);
		// The three blood entries give slices of 1 and 2.
		assertEquals(1, blood.get(0).getValue(), 0);
		assertEquals(2, blood.get(1).getValue(), 0);
	}

	@Test
	public void reportOfAMonthWithoutDataShowsTheNote() {
		LaHomeActivity a = open("3");
		// With no rows for last month, both pies are hidden and the record text shows the
		// incomplete-data note instead.
		assertEquals(View.GONE, a.findViewById(R.id.piechart_paibian).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.piechart_bianxue).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.shit_record)).getText().toString().contains("数据不完整"));
	}
}

/*
 * Robolectric tests cover the Pengba me page and its lists of posts, collections, follows, fans
 * and friends, as well as user search and another user's profile. Each test seeds users, follows,
 * posts and collections through the shared JsonParseUtil instance, opens the screen under test,
 * and checks rows, labels, toasts and started intents. Several tests use the same cycle: five rows
 * first, a sixth by load-more, then a pull-down back to the first page. pagesAndRefreshes holds
 * that cycle, and the row helpers come from PengbaForumTest. Some tests stop and restart the
 * backend or switch off the network, then bring it back so later calls succeed.
 */
package com.jalvano.peng;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.activity.peng.PengBarFriendsStepOneActivity;
import com.jalvano.activity.peng.PengBarFriendsStepTwoActivity;
import com.jalvano.activity.peng.PengBarHomeActivity;
import com.jalvano.activity.peng.PengbaMyCareActivity;
import com.jalvano.activity.peng.PengbaMyCollectionActivity;
import com.jalvano.activity.peng.PengbaMyFansActivity;
import com.jalvano.activity.peng.PengbaMyFriendActivity;
import com.jalvano.activity.peng.PengbaMyHeartActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ForumVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.LoadingProcess;
import com.jalvano.utils.widget.SearchDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

import static com.jalvano.peng.PengbaForumTest.content;
import static com.jalvano.peng.PengbaForumTest.dialog;
import static com.jalvano.peng.PengbaForumTest.res;
import static com.jalvano.peng.PengbaForumTest.row;
import static com.jalvano.peng.PengbaForumTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pengba me page and its lists, finding a user, a user's profile. */
public class PengbaFriendsTest extends AppTestBase {
	/**
	 * Seeds and reads server data directly, bypassing the screens.
	 */
	private static final JsonParseUtil API = JsonParseUtil.getInstance();

	@Test
	public void mePageShowsProfileAndCountsAndPagesMyPostsAndMyCollection() throws Exception {
		ReturnMe fan = signIn("13977200001", "pw", "小粉丝");
		ReturnMe me = signIn("13977200002", "pw", "博主");
		API.updateDescription(app(), me.getBBCODE(), me.getTokenID(), "每天一杯温水");
		// Following both ways makes the user one care and one friend, which the counts below
		// expect.
		API.saveFriendsVo(app(), fan.getPK(), me.getPK());
		API.saveFriendsVo(app(), me.getPK(), fan.getPK());
		for (int i = 0; i < 6; i++) {
			API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "我的帖" + i, "");
		}
		// Every post on the first feed page is collected, then the first post of the page fetched
		// from "5", so the collection has a sixth row for load-more.
		for (ForumVO f : API.getForumsList(app(), me.getPK(), "", "0", false, "", "")) {
			API.addCollection(app(), me.getPK(), f.getPk());
		}
		API.addCollection(app(), me.getPK(), API.getForumsList(app(), me.getPK(), "", "5", false, "", "").get(0).getPk());
		// A fresh phone login is set as the current user, so the me page shows the updated
		// description and counts.
		BaBaApplication.getInstance().setReturnMe(API.phoneLogin(app(), "13977200002", "pw"));
		PengBarHomeActivity home = open(PengBarHomeActivity.class, null);
		home.findViewById(R.id.peng_bar_content).performClick();
		assertEquals("博主", text(home, R.id.nickname));
		assertEquals("每天一杯温水", text(home, R.id.use_desc));
		assertEquals("6", text(home, R.id.pengba_tiezi_num));
		assertEquals("1", text(home, R.id.pengba_care_num));
		assertEquals("1", text(home, R.id.pengba_friend_num));

		home.findViewById(R.id.pengba_heart).performClick();
		pagesAndRefreshes(open(PengbaMyHeartActivity.class, shadowOf(home).getNextStartedActivity()), R.id.lv_pengbar_my_heart, "我的帖0");
		home.findViewById(R.id.pengba_collection).performClick();
		pagesAndRefreshes(open(PengbaMyCollectionActivity.class, shadowOf(home).getNextStartedActivity()), R.id.lv_pengbar_my_collection, null);
	}

	/** First page of 5, the 6th row by load-more, then a pull-down back to the first page. */
	private void pagesAndRefreshes(android.app.Activity a, int listId, String sixth) throws Exception {
		// The first page must hold exactly five rows before load-more.
		final ListView lv = (ListView) a.findViewById(listId);
		waitFor(() -> rows(lv) == 5);
		waitForWorkers(); // the count as well
		String first = content(lv, 0);
		lv.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(() -> rows(lv) == 6);
		// The row added by load-more must not repeat any row of the first page.
		for (int i = 0; i < 5; i++) {
			assertTrue(!content(lv, 5).equals(content(lv, i)));
		}
		// The collection's order is not pinned down, so its sixth row is checked only for being
		// new.
		if (sixth != null) {
			assertEquals(sixth, content(lv, 5));
		}
		drag(lv, 100, 5, 100, 405);
		// a scroll before the answer reads the emptied list
		drag(lv, 100, 300, 100, 20);
		// After the refresh, the first row must match the one seen before paging.
		waitFor(() -> rows(lv) >= 5 && first.equals(content(lv, 0)));
	}

	/** Load-more, switched off at the count, stayed off after a pull-down. */
	@Test
	public void myPostsPageAgainAfterAPullDownAtTheEnd() throws Exception {
		ReturnMe me = signIn("13977200011", "pw", "翻到底");
		for (int i = 0; i < 6; i++) {
			API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "到底" + i, "");
		}
		PengbaMyHeartActivity a = open(PengbaMyHeartActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_my_heart);
		waitFor(() -> rows(lv) == 5);
		waitForWorkers(); // the count as well
		View more = lv.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		waitFor(() -> rows(lv) == 6);
		// This click comes at the end, with all six rows shown; the pull-down that follows must
		// let load-more work again.
		more.performClick();
		drag(lv, 100, 5, 100, 405);
		waitFor(() -> rows(lv) == 5);
		more.performClick();
		waitFor(() -> rows(lv) == 6);
	}

	/** The collection's load-more, switched off by a short first page, stayed off after a pull-down that brought more. */
	@Test
	public void myCollectionPagesAfterAPullDownBringsMoreThanAShortFirstPage() throws Exception {
		ReturnMe me = signIn("13977200016", "pw", "后来多");
		for (int i = 0; i < 6; i++) {
			API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "后来多" + i, "");
		}
		// One collected post gives a first page shorter than five rows.
		API.addCollection(app(), me.getPK(), API.getForumsList(app(), me.getPK(), me.getPK(), "0", false, "", "").get(0).getPk());
		PengbaMyCollectionActivity a = open(PengbaMyCollectionActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_my_collection);
		waitFor(() -> rows(lv) == 1);
		waitForWorkers(); // the count as well
		// The posts of both pages are collected after the first load, so only the pull-down can
		// bring five rows and turn load-more back on.
		for (String from : new String[] {"0", "5"}) {
			for (ForumVO f : API.getForumsList(app(), me.getPK(), me.getPK(), from, false, "", "")) {
				API.addCollection(app(), me.getPK(), f.getPk());
			}
		}
		drag(lv, 100, 5, 100, 405);
		waitFor(() -> rows(lv) == 5);
		lv.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(() -> rows(lv) == 6);
	}

	/** The list got its adapter only from a load that returned rows. */
	@Test
	public void aPostCollectedAfterAnEmptyFirstLoadShowsAfterAPullDown() throws Exception {
		ReturnMe me = signIn("13977200012", "pw", "后收藏");
		PengbaMyCollectionActivity a = open(PengbaMyCollectionActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_my_collection);
		// The empty first load has finished before anything is seeded, so only the pull-down can
		// bring the new row.
		waitForWorkers();
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "后来收藏的", "");
		API.addCollection(app(), me.getPK(), API.getForumsList(app(), me.getPK(), me.getPK(), "0", false, "", "").get(0).getPk());
		drag(lv, 100, 5, 100, 405);
		waitFor(() -> rows(lv) > 0 && "后来收藏的".equals(content(lv, 0)));
	}

	/** A first load the server did not answer made no adapter, so a pull-down crashed; the profile's dialog stayed up. */
	@Test
	public void myPostsAndAProfileLoadOnAPullDownAfterAFailedFirstLoad() throws Exception {
		String poster = "2c9280ea4f0633fe014f07414ca70005"; // the seed's, kept over a restart
		// With the backend stopped, the first loads of both the profile and my-posts screens fail.
		backend.stop();
		PengBarFriendsStepTwoActivity p = open(PengBarFriendsStepTwoActivity.class, new Intent().putExtra("pk", poster));
		PengbaMyHeartActivity h = open(PengbaMyHeartActivity.class, null);
		waitForWorkers();
		// Runs any pending main-thread work so that the failure toast and dialog state are final
		// before the checks.
		settle(0);
		backend = Backend.start(18080);
		assertEquals(app().getString(R.string.error_server_connect), ShadowToast.getTextOfLatestToast());
		// No loading dialog may stay shown after the failed load.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof LoadingProcess && d.isShowing());
		}
		ReturnMe me = signIn("13977200013", "pw", "先断网");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "断网后的帖", "");
		// The seeded poster's newest post is read through the API to give the profile list's
		// expected first row.
		String seeded = API.getForumsList(app(), "", poster, "0", false, "", "").get(0).getContents();
		String[] first = {seeded, "断网后的帖"};
		ListView[] lists = {(ListView) p.findViewById(R.id.lv_friend_forum), (ListView) h.findViewById(R.id.lv_pengbar_my_heart)};
		// Each list gets a pull-down and must show its expected first row.
		for (int i = 0; i < 2; i++) {
			final ListView lv = lists[i];
			final String top = first[i];
			drag(lv, 100, 5, 100, 405);
			waitFor(() -> rows(lv) > 0 && top.equals(content(lv, 0)));
		}
	}

	/** The search sent no searcher, so no found user opened as followed. */
	@Test
	public void aFoundUserOpensFollowedOnlyIfTheSearcherFollowsHim() throws Exception {
		ReturnMe followed = signIn("13977200008", "pw", "跑者午");
		ReturnMe fan = signIn("13977200009", "pw", "跑者未");
		ReturnMe me = signIn("13977200010", "pw", "找人者");
		// The searcher follows the first user only; the second user follows the searcher, so only
		// the first should open as followed.
		API.saveFriendsVo(app(), me.getPK(), followed.getPK());
		API.saveFriendsVo(app(), fan.getPK(), me.getPK());
		PengBarFriendsStepOneActivity find = open(PengBarFriendsStepOneActivity.class, null);
		((EditText) find.findViewById(R.id.et_friend_search_cnt)).setText("跑者");
		find.findViewById(R.id.ll_search).performClick();
		final ListView result = (ListView) find.findViewById(R.id.lv_searchresult);
		waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// The search is expected to list the followed user first. The follow toggle is checked
			// only for that first result.
			result.performItemClick(result.getChildAt(i), i, 0);
			PengBarFriendsStepTwoActivity p = open(PengBarFriendsStepTwoActivity.class, shadowOf(find).getNextStartedActivity());
			assertEquals(i == 0 ? "跑者午" : "跑者未", text(p, R.id.tv_friend_detail_nickname));
			assertEquals(i == 0, ((ToggleButton) p.findViewById(R.id.tgb_friend_detail_concern)).isChecked());
		}
	}

	@Test
	public void caresFansAndFriendsListsSearchAndOpenAProfileWithItsDescription() throws Exception {
		ReturnMe friend = signIn("13977200003", "pw", "老铁");
		API.updateDescription(app(), friend.getBBCODE(), friend.getTokenID(), "爱吃青菜");
		ReturnMe me = signIn("13977200004", "pw", "交友者");
		API.saveFriendsVo(app(), friend.getPK(), me.getPK());
		API.saveFriendsVo(app(), me.getPK(), friend.getPK());
		PengBarHomeActivity home = open(PengBarHomeActivity.class, null);
		home.findViewById(R.id.peng_bar_content).performClick();
		// The care, fans and friends rows each open a list whose only data row is the friend.
		int[] rowIds = {R.id.pengba_care, R.id.pengba_fans, R.id.pengba_friend};
		for (int rowId : rowIds) {
			home.findViewById(rowId).performClick();
			android.app.Activity list = openStarted(shadowOf(home).getNextStartedActivity());
			final ListView lv = (ListView) list.findViewById(R.id.lv_pengbar_care);
			waitFor(() -> rows(lv) == 1);
			// Child 2 is the first data row: the two children before it are header rows.
			lv.performItemClick(lv.getChildAt(2), 2, 0);
			PengBarFriendsStepTwoActivity profile = open(PengBarFriendsStepTwoActivity.class, shadowOf(list).getNextStartedActivity());
			assertEquals("老铁", text(profile, R.id.tv_friend_detail_nickname));
			assertEquals("爱吃青菜", text(profile, R.id.tv_friend_detail_userdesc));

			list.findViewById(R.id.search_friend_layout).performClick();
			SearchDialog search = dialog(SearchDialog.class);
			((EditText) search.findViewById(R.id.search_content)).setText("铁");
			// The dialog's result is asserted without a wait, since the filter runs on the list
			// already loaded.
			search.findViewById(R.id.search_layout).performClick();
			ListView found = (ListView) search.findViewById(R.id.search_result);
			assertEquals(1, found.getAdapter().getCount());
			found.performItemClick(null, 0, 0);
			Intent intent = shadowOf(list).getNextStartedActivity();
			// The profile intent carries the friend's key and description as extras.
			assertEquals(friend.getPK(), intent.getStringExtra("pk"));
			assertEquals("爱吃青菜", intent.getStringExtra("desc"));
		}
	}

	/** A tap on the header row beside its buttons was taken for the row at index -1. */
	@Test
	public void aTapOnTheListHeaderBesideItsButtonsOpensNothing() throws Exception {
		ReturnMe friend = signIn("13977200014", "pw", "邻座");
		ReturnMe me = signIn("13977200015", "pw", "点表头");
		API.saveFriendsVo(app(), friend.getPK(), me.getPK());
		API.saveFriendsVo(app(), me.getPK(), friend.getPK());
		for (Class<? extends android.app.Activity> type : Arrays.asList(PengbaMyCareActivity.class, PengbaMyFansActivity.class, PengbaMyFriendActivity.class)) {
			android.app.Activity list = open(type, null);
			final ListView lv = (ListView) list.findViewById(R.id.lv_pengbar_care);
			waitFor(() -> rows(lv) == 1);
			// A tap near the top of child 1 lands on the header row and must start nothing. The
			// same tap on child 2 must open the friend's profile.
			tap(lv, 4, lv.getChildAt(1).getTop() + 2);
			assertNull(shadowOf(list).getNextStartedActivity());
			tap(lv, 4, lv.getChildAt(2).getTop() + 2);
			assertEquals(friend.getPK(), shadowOf(list).getNextStartedActivity().getStringExtra("pk"));
		}
	}

	private static void tap(ListView lv, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a click. The main looper then runs
		// for half a second so the click gets handled.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A recycled fan row kept the picture of the fan it showed before when the new fan had none. */
	@Test
	public void aFanWithoutAPictureShowsTheDefaultHeadInARecycledRow() throws Exception {
		String[] fans = new String[8];
		for (int i = 0; i < fans.length; i++) {
			// The fans get phone numbers whose last digits run from 10 to 17.
			fans[i] = signIn("139772401" + (10 + i), "pw", "粉丝" + i).getPK();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 60 by 60 PNG, sent as Base64, becomes the head picture of the first fan only.
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		Map<String, String> head = new HashMap<String, String>();
		head.put("customerPK", fans[0]);
		head.put("headPic", Base64.getEncoder().encodeToString(png.toByteArray()));
		API.saveCustomerHead(app(), head);
		ReturnMe me = signIn("13977240000", "pw", "有粉丝");
		for (String fan : fans) {
			API.saveFriendsVo(app(), fan, me.getPK());
		}
		PengbaMyFansActivity a = open(PengbaMyFansActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_care);
		waitFor(() -> rows(lv) == fans.length && lv.getChildCount() > 0);
		// The list is expected to show the fan with the picture first. The test waits for that
		// picture to replace the default head.
		waitFor(() -> res(row(lv, 0), R.id.iv_pengba_friends_image) != R.drawable.sn_head_default);
		// The upward drag scrolls, so rows are reused for fans who have no picture.
		drag(lv, 100, 360, 100, 10);
		settle(100);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// Positions up to the header count are skipped. That excludes the header rows and the
			// first fan's row, whose position equals the header count.
			if (lv.getFirstVisiblePosition() + i > lv.getHeaderViewsCount() && v.findViewById(R.id.iv_pengba_friends_image) != null) {
				assertEquals(R.drawable.sn_head_default, res(v, R.id.iv_pengba_friends_image));
			}
		}
	}

	@Test
	public void findAUserThenTheProfilePagesFollowsAndOpensTheConversation() throws Exception {
		ReturnMe poster = signIn("13977200005", "pw", "话痨甲");
		API.updateDescription(app(), poster.getBBCODE(), poster.getTokenID(), "每天都要说话");
		for (int i = 0; i < 6; i++) {
			API.forumTopicSubmit(app(), poster.getBBCODE(), poster.getTokenID(), "话痨" + i, "");
		}
		ReturnMe me = signIn("13977200006", "pw", "围观者");
		PengBarFriendsStepOneActivity find = open(PengBarFriendsStepOneActivity.class, null);
		((EditText) find.findViewById(R.id.et_friend_search_cnt)).setText("话痨");
		find.findViewById(R.id.ll_search).performClick();
		final ListView result = (ListView) find.findViewById(R.id.lv_searchresult);
		waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
		result.performItemClick(result.getChildAt(0), 0, 0);
		PengBarFriendsStepTwoActivity p = open(PengBarFriendsStepTwoActivity.class, shadowOf(find).getNextStartedActivity());
		assertEquals("话痨甲", text(p, R.id.tv_friend_detail_nickname));
		assertEquals("每天都要说话", text(p, R.id.tv_friend_detail_userdesc));
		final ListView lv = (ListView) p.findViewById(R.id.lv_friend_forum);
		// Six posts from the poster give a first page of five rows and a sixth by load-more.
		waitFor(() -> rows(lv) == 5);
		waitForWorkers(); // the count as well
		lv.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(() -> rows(lv) == 6);
		assertEquals("话痨0", content(lv, 5));
		// After a load, the refresh header shows the current time as its last-updated label.
		assertEquals("最近更新：" + DateUtils.getCurrentTimes(), text(lv, R.id.xlistview_header_time));
		API.forumTopicSubmit(app(), poster.getBBCODE(), poster.getTokenID(), "话痨新帖", "");
		drag(lv, 100, 5, 100, 405);
		// The pull-down is expected to bring seven rows, with the new post at the top.
		waitFor(() -> rows(lv) == 7 && "话痨新帖".equals(content(lv, 0)));

		ToggleButton follow = (ToggleButton) p.findViewById(R.id.tgb_friend_detail_concern);
		follow.performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Each toggle click is checked against the stored follow list, first for the poster's key,
		// then for an empty list.
		assertEquals(poster.getPK(), API.getMyCareListByCustomerPK(app(), me.getPK()).get(0).getFcustomerPK());
		follow.performClick();
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, API.getMyCareListByCustomerPK(app(), me.getPK()).size());

		p.findViewById(R.id.iv_friend_detail_msg).performClick();
		// The conversation screen starts only after an asynchronous step, so the started intent is
		// polled before it is read.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent talk = shadowOf(p).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(poster.getPK(), talk.getStringExtra("friendPk"));
		MessageDetailActivity chat = open(MessageDetailActivity.class, talk);
		((EditText) chat.findViewById(R.id.et_msg_detail)).setText("你好呀");
		chat.findViewById(R.id.btn_msg_detail_send).performClick();
		final ListView said = (ListView) chat.findViewById(R.id.lv_msg_detail);
		waitFor(() -> rows(said) == 1);
		assertEquals("你好呀", text(said, R.id.tv_msg_snd_2));
		// The sent message is stored as one message between the two users.
		assertEquals(1, API.countViewMessage(app(), me.getPK(), poster.getPK()));
	}

	@Test
	public void findingAUserNeedsANameAMatchAndANetwork() throws Exception {
		signIn("13977200007", "pw", "找人的");
		PengBarFriendsStepOneActivity find = open(PengBarFriendsStepOneActivity.class, null);
		EditText name = (EditText) find.findViewById(R.id.et_friend_search_cnt);
		// A whitespace-only name is refused at once; an unknown name gets its toast only after the
		// server answers.
		name.setText("  ");
		find.findViewById(R.id.ll_search).performClick();
		assertEquals("请输入好友昵称", ShadowToast.getTextOfLatestToast());
		name.setText("查无此人");
		find.findViewById(R.id.ll_search).performClick();
		waitFor(() -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()));
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no network the search is refused at once. The network is put back so later tests
		// can reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		find.findViewById(R.id.ll_search).performClick();
		assertEquals(app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	@SuppressWarnings("unchecked")
	private static android.app.Activity openStarted(Intent intent) throws Exception {
		// Loads the activity class named in the intent's component and opens it with that intent
		// through the open method inherited from AppTestBase.
		return PengbaForumTest.open((Class<android.app.Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}
}

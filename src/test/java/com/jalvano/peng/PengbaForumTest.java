/*
 * Robolectric tests drive the Pengba home, post and new-post screens against a running backend,
 * and check what the screens show. Each test seeds data through the shared JsonParseUtil instance,
 * opens a screen, waits for its background loads, then asserts on list rows, drawables, toasts and
 * values read back through the same API. Every test signs in users with its own phone numbers so
 * that its seeded posts and messages can be told apart from other tests' data. The static helpers
 * at the end map adapter positions to laid-out child views by allowing for header and footer rows,
 * and the friends tests import them. The class-wide tall-screen qualifier lets a whole first page
 * be laid out as children, which row() depends on.
 */
package com.jalvano.peng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.ImageShower;
import com.jalvano.activity.peng.PengBarHeartCommentActivity;
import com.jalvano.activity.peng.PengBarHomeActivity;
import com.jalvano.activity.peng.PengbaHearSendActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ForumVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AppConstants;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.MyConfirmDeleteDialog;
import com.jalvano.utils.widget.SearchDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pengba tab: pages, post feed, praise, a post with its replies, a new post. */
@Config(qualifiers = "h2000dp")
public class PengbaForumTest extends AppTestBase {
	/**
	 * One JsonParseUtil instance seeds data and reads it back. It goes straight to the server, not
	 * through a screen.
	 */
	private static final JsonParseUtil API = JsonParseUtil.getInstance();

	// ---------------------------------------------------------------- jobs

	@Test
	public void tabsMoveThePagerAndItsDotAndTheBadgeShowsNewMessages() throws Exception {
		// The sender is signed in first and the receiver last. The home screen is then expected to
		// show the receiver's unread-message badge.
		ReturnMe other = signIn("13977100001", "pw", "来信人");
		ReturnMe me = signIn("13977100002", "pw", "收信人");
		API.saveMessageVo(app(), other.getPK(), me.getPK(), "你好", "");
		final PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		// The unread check finishes after the screen opens, so the test waits for the notify
		// drawable instead of asserting at once.
		waitFor(() -> res(a, R.id.peng_bar_message) == R.drawable.my_message_notify);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Pager pages by tab: heart is 0, message 1, content 2. Each tab click moves the pager and
		// marks only its own dot as done.
		a.findViewById(R.id.peng_bar_content).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.laba_doit_done, res(a, R.id.laba_doit_content));
		assertEquals(R.drawable.laba_doit, res(a, R.id.laba_doit_heart));
		a.findViewById(R.id.peng_bar_message).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.laba_doit_done, res(a, R.id.laba_doit_message));
		// Opening the message page puts the plain message icon back in place of the notify one.
		assertEquals(R.drawable.peng_bar_message, res(a, R.id.peng_bar_message));
		a.findViewById(R.id.peng_bar_heart).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.laba_doit_done, res(a, R.id.laba_doit_heart));
	}

	@Test
	public void feedShowsHeaderAndPagesUntilTheCountAndSearchFindsPosts() throws Exception {
		ReturnMe me = signIn("13977100003", "pw", "翻页");
		// Counted before seeding, so the end of the feed is this total plus the six posts below.
		int total = API.countForums(app(), "");
		for (int i = 0; i < 6; i++) {
			API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "翻页帖" + i, "");
		}
		final PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_heart);
		// The first load brings a page of five rows.
		waitFor(() -> rows(lv) == 5);
		waitForWorkers(); // the count as well
		assertTrue(text(a, R.id.pengba_laba).startsWith("  【公告】  欢迎来到粑粑社区"));
		assertTrue(text(a, R.id.pengba_top_one).startsWith("  【置顶】  "));
		assertTrue(text(a, R.id.pengba_top_two).startsWith("  【置顶】  "));
		// The feed is newest first, so the last post submitted is row 0.
		assertEquals("翻页帖5", content(lv, 0));
		View more = lv.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		waitFor(() -> rows(lv) > 5);
		// Each pass clicks load-more and waits for the list to grow. For example, with a total of
		// 3 the feed reaches 9 rows: 5, then 9.
		while (rows(lv) < total + 6) {
			final int held = rows(lv);
			more.performClick();
			waitFor(() -> rows(lv) > held);
		}
		// The six posts fill rows 0 to 5, newest first, so the oldest one ends up at row 5.
		assertEquals("翻页帖0", content(lv, 5));
		// One more click at the end must add no rows and hide the footer hint. The pause gives any
		// stray load time to land before counting.
		more.performClick();
		settle(300);
		assertEquals(total + 6, rows(lv));
		assertEquals(View.GONE, more.getVisibility());

		a.findViewById(R.id.search_heart_layout).performClick();
		SearchDialog search = dialog(SearchDialog.class);
		((EditText) search.findViewById(R.id.search_content)).setText("翻页帖3");
		search.findViewById(R.id.search_layout).performClick();
		final ListView found = (ListView) search.findViewById(R.id.search_result);
		// The search result adapter is set only when the search answer arrives, so both the
		// adapter and its count are polled.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		assertEquals("翻页帖3", ((ForumVO) found.getAdapter().getItem(0)).getContents());
	}

	@Test
	public void praiseChangesCountAndIconAndIsStoredOnce() throws Exception {
		ReturnMe me = signIn("13977100004", "pw", "点赞人");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "求赞", "");
		final PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_heart);
		waitFor(() -> rows(lv) > 0 && "求赞".equals(content(lv, 0)));
		// The count and icon are asserted right after the click without waiting, so the row
		// updates before the server answers; the toast only comes later.
		row(lv, 0).findViewById(R.id.ll_praise_number).performClick();
		assertEquals("1", ((TextView) row(lv, 0).findViewById(R.id.tv_pengba_heart_dozan)).getText().toString());
		assertEquals(R.drawable.dianzanselected, res(row(lv, 0), R.id.iv_peng_bar_dianzan));
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// newest(me) reads the stored post back, so the praise count and the praised-by-me flag
		// are checked on the server as well.
		ForumVO stored = newest(me);
		assertEquals(1, (int) stored.getPraiseNumber());
		assertEquals(1, (int) stored.getPraisedByMe());
		// The second click is refused on the row itself. Its toast is asserted without a wait, and
		// the stored count stays at 1.
		row(lv, 0).findViewById(R.id.ll_praise_number).performClick();
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) newest(me).getPraiseNumber());
	}

	@Test
	public void postScreenRepliesPraisesCollectsOpensItsPictureAndDeletes() throws Exception {
		ReturnMe me = signIn("13977100005", "pw", "楼主");
		// The picture URL given here is the one the picture viewer must later receive.
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "有图有真相", "http://127.0.0.1:18080/lababa/pic/x");
		PengBarHeartCommentActivity c = openNewestPost();
		final ListView lv = (ListView) c.findViewById(R.id.lv_pengbar_heart_comment);
		EditText input = (EditText) c.findViewById(R.id.et_heart_comment_reply);
		input.setText("沙发");
		c.findViewById(R.id.btn_heart_comment_send).performClick();
		waitFor(() -> rows(lv) == 1);
		// Tapping a reply fills the input with an @ prefix naming that reply's author, which makes
		// the next send a reply to it.
		row(lv, 0).findViewById(R.id.ll_pengbar_comment_rep).performClick();
		assertEquals("@楼主:", input.getText().toString());
		input.append("板凳");
		c.findViewById(R.id.btn_heart_comment_send).performClick();
		waitFor(() -> rows(lv) == 2);
		// The second reply shows its own text, plus the first reply's text in its visible reply-to
		// block.
		View reply = row(lv, 1);
		assertEquals("@楼主:板凳", text(reply, R.id.tv_pengba_heart_comment_content));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_pengbar_comment_rep_to).getVisibility());
		assertEquals("沙发", text(reply, R.id.tv_pengba_heart_t_comment_content));
		assertEquals(2, (int) newest(me).getReplyCount());
		// No captured log message may contain the session token.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(me.getTokenID())));

		// The post-screen praise goes to the server, so the success toast is awaited before the
		// stored count is read.
		c.findViewById(R.id.ll_heart_comment_praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, (int) newest(me).getPraiseNumber());
		TextView collect = (TextView) c.findViewById(R.id.tv_heart_comment_collect);
		// The collect label flips only after the server answers. Each state is checked against the
		// stored collection list: first page, five entries.
		collect.performClick();
		waitFor(() -> "取消收藏".equals(collect.getText().toString()));
		assertEquals(1, API.getMyCollectionList(app(), me.getPK(), "0", 5).size());
		collect.performClick();
		waitFor(() -> "收藏".equals(collect.getText().toString()));
		assertEquals(0, API.getMyCollectionList(app(), me.getPK(), "0", 5).size());

		// The picture opens the image viewer activity with the post's picture URL in the url
		// extra.
		c.findViewById(R.id.iv_heart_comment_pic).performClick();
		Intent shower = shadowOf(c).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), shower.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/lababa/pic/x", shower.getStringExtra("url"));

		// Counted by the author just before deleting, so a drop of exactly one shows that this
		// post was removed.
		int before = API.countForums(app(), me.getPK());
		c.findViewById(R.id.tv_heart_comment_delete).performClick();
		dialog(MyConfirmDeleteDialog.class).findViewById(R.id.dialog_yes).performClick();
		// The screen finishes itself once the confirmed delete succeeds.
		waitFor(c::isFinishing);
		assertEquals(before - 1, API.countForums(app(), me.getPK()));
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void newPostIsStoredAndShownAtTheTopOfTheFeedAfterPullDown() throws Exception {
		signIn("13977100006", "pw", "发帖人");
		final PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_heart);
		waitFor(() -> rows(lv) > 0);
		// the feed's time anchor has second precision: the new post comes a second later
		Thread.sleep(1100);
		// The action icon starts the new-post screen. The started intent is then opened as a real
		// activity.
		a.findViewById(R.id.iv_action).performClick();
		PengbaHearSendActivity s = open(PengbaHearSendActivity.class, shadowOf(a).getNextStartedActivity());
		((EditText) s.findViewById(R.id.et_heart_send)).setText("今天很顺畅");
		s.findViewById(R.id.btn_heart_send).performClick();
		waitFor(s::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// Dragging down from the top of the list is the pull-down that refreshes the feed.
		drag(lv, 100, 5, 100, 405);
		// scrolling on before the answer comes reads the list the refresh emptied
		drag(lv, 100, 300, 100, 20);
		waitFor(() -> rows(lv) > 0 && "今天很顺畅".equals(content(lv, 0)));
	}

	/** Load-more, switched off at the count, stayed off after a pull-down. */
	@Test
	public void feedPagesAgainAfterAPullDownAtTheEnd() throws Exception {
		// Two extra posts make the feed longer than one page even when the server holds nothing
		// else.
		ReturnMe me = signIn("13977100012", "pw", "再刷新");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "再刷新0", "");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "再刷新1", "");
		final PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_heart);
		waitFor(() -> rows(lv) == 5);
		waitForWorkers(); // the count as well
		View more = lv.findViewById(R.id.xlistview_footer_hint);
		// Load-more is clicked until the footer hint hides, which marks the end of the feed.
		while (more.getVisibility() == View.VISIBLE) {
			more.performClick();
			settle(200);
		}
		// The pull-down goes back to a first page of five. Load-more must then fetch more rows
		// again instead of staying switched off.
		drag(lv, 100, 5, 100, 405);
		waitFor(() -> rows(lv) == 5);
		more.performClick();
		waitFor(() -> rows(lv) > 5);
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void unidentifiedUserIsAskedToBindAPhoneForMessagesAndPosting() throws Exception {
		// A customer registered with an empty phone number stands for a device-only user.
		ReturnMe device = API.registerLBBCustomer(app(), "", "emei-peng-guest");
		BaBaApplication.getInstance().setReturnMe(device);
		PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		a.findViewById(R.id.peng_bar_message).performClick();
		assertEquals("请先认证手机号", ShadowToast.getTextOfLatestToast());
		// The refused message tab leaves the pager on the heart page.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		// The toast is cleared so the next assertion cannot pass on the first toast.
		ShadowToast.reset();
		a.findViewById(R.id.iv_action).performClick();
		assertEquals("请先认证手机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.peng_bar_content).performClick();
		settle(100);
		// With no nickname, the me page shows the customer's BBCODE in the nickname field.
		assertEquals(device.getBBCODE(), text(a, R.id.nickname));
	}

	@Test
	public void badgeShowsOnlyForMessagesNewerThanTheCachedOnes() throws Exception {
		ReturnMe other = signIn("13977100007", "pw", "老朋友");
		ReturnMe me = signIn("13977100008", "pw", "读信人");
		API.saveMessageVo(app(), other.getPK(), me.getPK(), "第一封", "");
		final PengBarHomeActivity first = open(PengBarHomeActivity.class, null);
		final ListView conversations = (ListView) first.findViewById(R.id.fragment_message);
		// The first screen loads the single conversation and caches it.
		waitFor(() -> conversations.getCount() == 1);
		final PengBarHomeActivity second = open(PengBarHomeActivity.class, null);
		// Nothing is newer than the cached conversation, so after the pause the second screen
		// still shows the plain icon.
		settle(500);
		assertEquals(R.drawable.peng_bar_message, res(second, R.id.peng_bar_message));
		API.saveMessageVo(app(), other.getPK(), me.getPK(), "第二封", "");
		// A message saved after the cache makes the third screen show the badge.
		final PengBarHomeActivity third = open(PengBarHomeActivity.class, null);
		waitFor(() -> res(third, R.id.peng_bar_message) == R.drawable.my_message_notify);
	}

	/**
	 * A failed pull-down emptied the feed's cache, a start without a network never showed the cache, and a
	 * pull-down after a failed start crashed.
	 */
	@Test
	public void feedCachedBeforeAFailedPullDownShowsWithoutANetwork() throws Exception {
		ReturnMe me = signIn("13977240001", "pw", "离线看");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "离线也能看", "");
		final ListView lv = (ListView) open(PengBarHomeActivity.class, null).findViewById(R.id.lv_pengbar_heart);
		waitFor(() -> rows(lv) > 0 && "离线也能看".equals(content(lv, 0)));
		waitForWorkers(); // the header as well
		AppConstants.web_url = "http://127.0.0.1:1/lababa/"; // the server unreachable
		drag(lv, 100, 5, 100, 405);
		// The pull-down against the unreachable server must end in the connection-error toast, and
		// the feed's cache must survive it.
		waitFor(() -> app().getString(R.string.error_server_connect).equals(ShadowToast.getTextOfLatestToast()));
		waitForWorkers();
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the screen opened next must show the cached feed and header. The
		// network is restored right after create, so later steps reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		PengBarHomeActivity offline = open(PengBarHomeActivity.class, null);
		shadowOf(cm).setActiveNetworkInfo(network);
		ListView cached = (ListView) offline.findViewById(R.id.lv_pengbar_heart);
		assertTrue(rows(cached) > 0);
		assertEquals("离线也能看", content(cached, 0));
		assertTrue(text(offline, R.id.pengba_laba).startsWith("  【公告】  欢迎来到粑粑社区"));
		// a screen's create sets the server's URL again: unreachable only after it
		ActivityController<PengBarHomeActivity> opening = Robolectric.buildActivity(PengBarHomeActivity.class).create();
		AppConstants.web_url = "http://127.0.0.1:1/lababa/";
		final PengBarHomeActivity failed = opening.start().resume().visible().get();
		waitForWorkers();
		// The real server URL comes back from resources, so the pull-down on the screen whose
		// start failed now gets an answer.
		AppConstants.web_url = app().getString(R.string.web_url);
		final ListView again = (ListView) failed.findViewById(R.id.lv_pengbar_heart);
		drag(again, 100, 5, 100, 405);
		waitFor(() -> rows(again) > 0 && "离线也能看".equals(content(again, 0)));
	}

	/** HeartLazyAdapter took "from collection" from the last row bound, not the post tapped. */
	@Test
	public void onlyACollectedPostOpensAsCollected() throws Exception {
		ReturnMe me = signIn("13977100009", "pw", "收藏家");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "不收藏的", "");
		// The first feed page is read back, and only its last post is collected.
		List<ForumVO> page = API.getForumsList(app(), me.getPK(), "", "0", false, "", "");
		API.addCollection(app(), me.getPK(), page.get(page.size() - 1).getPk());
		final PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_heart);
		waitFor(() -> rows(lv) == page.size());
		// The first row, which is not collected, must open with the collect label; the last row
		// must open with the uncollected label.
		row(lv, 0).findViewById(R.id.ll_pengba_heart_cnt).performClick();
		PengBarHeartCommentActivity c = open(PengBarHeartCommentActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("收藏", text(c, R.id.tv_heart_comment_collect));
		row(lv, page.size() - 1).findViewById(R.id.ll_pengba_heart_cnt).performClick();
		c = open(PengBarHeartCommentActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("取消收藏", text(c, R.id.tv_heart_comment_collect));
	}

	/** A praise the server refuses (already praised in the feed) shows its message; no user sends nothing. */
	@Test
	public void secondPraiseOnThePostScreenIsRefusedByTheServer() throws Exception {
		ReturnMe me = signIn("13977100010", "pw", "再赞");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "赞两次", "");
		// A praise recorded through the API beforehand makes the server refuse the one from the
		// post screen.
		API.forumUserOpinion(app(), me.getBBCODE(), me.getTokenID(), "用户心得", newest(me).getPk(), "赞", "1");
		PengBarHeartCommentActivity c = openNewestPost();
		c.findViewById(R.id.ll_heart_comment_praise).performClick();
		waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, (int) newest(me).getPraiseNumber());
	}

	@Test
	public void emptyReplyOrPostAndNoNetworkAreRefusedAndABadTokenShowsTheServerError() throws Exception {
		ReturnMe me = signIn("13977100011", "pw", "空话");
		API.forumTopicSubmit(app(), me.getBBCODE(), me.getTokenID(), "说点什么", "");
		PengBarHeartCommentActivity c = openNewestPost();
		// An empty reply is refused before any request, so its toast is asserted without a wait.
		c.findViewById(R.id.btn_heart_comment_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		PengbaHearSendActivity s = open(PengbaHearSendActivity.class, null);
		EditText text = (EditText) s.findViewById(R.id.et_heart_send);
		// Whitespace alone counts as empty post content.
		text.setText("   ");
		s.findViewById(R.id.btn_heart_send).performClick();
		assertEquals("请输入心得内容", ShadowToast.getTextOfLatestToast());
		text.setText("断网了");
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without a network the send is refused at once with the network error string.
		shadowOf(cm).setActiveNetworkInfo(null);
		s.findViewById(R.id.btn_heart_send).performClick();
		assertEquals(app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// The token is replaced, so the next send is expected to carry one the server rejects.
		me.setTokenID("stale");
		s = open(PengbaHearSendActivity.class, null);
		((EditText) s.findViewById(R.id.et_heart_send)).setText("旧令牌");
		s.findViewById(R.id.btn_heart_send).performClick();
		waitFor(() -> "身份验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected send leaves the new-post screen open.
		assertFalse(s.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private PengBarHeartCommentActivity openNewestPost() throws Exception {
		// Opens the feed, taps the first (newest) row and opens the started intent. The pause
		// gives the post screen's loads time to arrive.
		final PengBarHomeActivity a = open(PengBarHomeActivity.class, null);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pengbar_heart);
		waitFor(() -> rows(lv) > 0);
		row(lv, 0).findViewById(R.id.ll_pengba_heart_cnt).performClick();
		PengBarHeartCommentActivity c = open(PengBarHeartCommentActivity.class, shadowOf(a).getNextStartedActivity());
		settle(300);
		return c;
	}

	private static ForumVO newest(ReturnMe me) throws Exception {
		// Reads the first page of posts filtered by the user's own key and takes the first one,
		// which the tests treat as that user's newest post.
		return API.getForumsList(app(), me.getPK(), me.getPK(), "0", false, "", "").get(0);
	}

	static int rows(ListView lv) {
		// Counts data rows only. For example, a count of 8 with 2 headers and 1 footer gives 5
		// rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int index) {
		// Turns a data index into a child index. With 2 headers, index 0 and the first visible
		// position at 0, it picks child 2; a row that is not laid out comes back null.
		return lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
	}

	static String content(ListView lv, int index) {
		// The adapter position includes the headers, so data index 0 is position
		// getHeaderViewsCount().
		return ((ForumVO) lv.getItemAtPosition(lv.getHeaderViewsCount() + index)).getContents();
	}

	static int res(Object parent, int id) {
		// Takes an activity or a view as the search root. The found view must be an ImageView, and
		// the resource id its drawable came from is returned.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static <T extends Dialog> T dialog(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks the shown dialogs from newest to oldest, so the most recent dialog of the given
		// type wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i))) {
				return type.cast(shown.get(i));
			}
		}
		// Fails the test when no shown dialog has the requested type.
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}
}

package com.jalvano.peng;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.activity.peng.PengBarHomeActivity;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.MessageVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.MyConfirmDeleteDialog;
import com.jalvano.utils.widget.SearchDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.jalvano.peng.PengbaForumTest.dialog;
import static com.jalvano.peng.PengbaForumTest.row;
import static com.jalvano.peng.PengbaForumTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pengba messages page: conversations, and one conversation. */
public class PengbaMessageTest extends AppTestBase {
	private static final JsonParseUtil API = JsonParseUtil.getInstance();

	@Test
	public void conversationsShowTheirNewestMessageOpenSearchAndDeleteByLongPressOrSwipe() throws Exception {
		ReturnMe b = signIn("13977300001", "pw", "来信乙");
		ReturnMe c = signIn("13977300002", "pw", "来信丙");
		ReturnMe me = signIn("13977300003", "pw", "收件人");
		String root = API.saveMessageVo(app(), b.getPK(), me.getPK(), "你好", "");
		API.saveMessageVo(app(), me.getPK(), b.getPK(), "在吗", root);
		API.saveMessageVo(app(), c.getPK(), me.getPK(), "我是丙", "");
		PengBarHomeActivity home = open(PengBarHomeActivity.class, null);
		final ListView lv = conversations(home, 2);
		assertEquals("我是丙", text(lv.getChildAt(0), R.id.tv_pengba_message));
		assertEquals("在吗", text(lv.getChildAt(1), R.id.tv_pengba_message));
		assertEquals("来信乙", text(lv.getChildAt(1), R.id.tv_pengba_nickname));
		assertEquals(2, LababaDBHelper.getInstance(app()).getMessage().size());

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent talk = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(b.getPK(), talk.getStringExtra("friendPk"));
		assertEquals(root, talk.getStringExtra("rootPk"));

		home.findViewById(R.id.pengba_message_search).performClick();
		SearchDialog search = dialog(SearchDialog.class);
		((EditText) search.findViewById(R.id.search_content)).setText("丙");
		search.findViewById(R.id.search_layout).performClick();
		ListView found = (ListView) search.findViewById(R.id.search_result);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("我是丙", ((MessageVO) found.getAdapter().getItem(0)).getMsgContent());
		search.dismiss();

		longPress(lv, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		dialog(MyConfirmDeleteDialog.class).findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> lv.getCount() == 1);
		assertEquals(0, API.countViewMessage(app(), me.getPK(), c.getPK()));
		assertEquals(1, LababaDBHelper.getInstance(app()).getMessage().size());

		View swiped = lv.getChildAt(0);
		swipeLeft(lv, swiped);
		((ViewGroup) ((ViewGroup) swiped).getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> lv.getCount() == 0);
		assertEquals(0, API.countViewMessage(app(), me.getPK(), b.getPK()));
	}

	@Test
	public void conversationShowsBothSidesAndSendsAMessage() throws Exception {
		ReturnMe b = signIn("13977300004", "pw", "早起的");
		ReturnMe me = signIn("13977300005", "pw", "晚起的");
		String root = API.saveMessageVo(app(), b.getPK(), me.getPK(), "早", "");
		API.saveMessageVo(app(), me.getPK(), b.getPK(), "早上好", root);
		PengBarHomeActivity home = open(PengBarHomeActivity.class, null);
		ListView talks = conversations(home, 1);
		talks.performItemClick(talks.getChildAt(0), 0, 0);
		MessageDetailActivity chat = open(MessageDetailActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("早起的", text(chat, R.id.tv_msg_detail_title));
		final ListView lv = (ListView) chat.findViewById(R.id.lv_msg_detail);
		waitFor(() -> rows(lv) == 2);
		assertEquals("早", text(row(lv, 0), R.id.tv_msg_snd_1));
		assertNull(row(lv, 0).findViewById(R.id.ll_msg_snd_2));
		assertEquals("早上好", text(row(lv, 1), R.id.tv_msg_snd_2));
		assertNull(row(lv, 1).findViewById(R.id.ll_msg_snd_1));

		EditText input = (EditText) chat.findViewById(R.id.et_msg_detail);
		chat.findViewById(R.id.btn_msg_detail_send).performClick();
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		input.setText("吃了吗");
		chat.findViewById(R.id.btn_msg_detail_send).performClick();
		waitFor(() -> rows(lv) == 3);
		assertEquals("吃了吗", text(row(lv, 2), R.id.tv_msg_snd_2));
		assertEquals(3, API.getViewMessageListByPK(app(), root).size());
	}

	@Test
	public void cachedConversationsMergeWithNewOnesAndADeleteTheServerRefusesStays() throws Exception {
		ReturnMe b = signIn("13977300006", "pw", "常联系");
		ReturnMe c = signIn("13977300007", "pw", "偶尔聊");
		ReturnMe me = signIn("13977300008", "pw", "缓存者");
		String root = API.saveMessageVo(app(), b.getPK(), me.getPK(), "一", "");
		API.saveMessageVo(app(), c.getPK(), me.getPK(), "二", "");
		conversations(open(PengBarHomeActivity.class, null), 2);
		conversations(open(PengBarHomeActivity.class, null), 2);
		API.saveMessageVo(app(), b.getPK(), me.getPK(), "三", root);
		ListView lv = conversations(open(PengBarHomeActivity.class, null), 2);
		assertEquals("三", text(lv.getChildAt(0), R.id.tv_pengba_message));
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.new_message).getVisibility());
		assertEquals("二", text(lv.getChildAt(1), R.id.tv_pengba_message));

		API.deleteViewMessageListByPK(app(), root);
		longPress(lv, 0);
		dialog(MyConfirmDeleteDialog.class).findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> "删除消息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, lv.getCount());
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		longPress(lv, 1);
		dialog(MyConfirmDeleteDialog.class).findViewById(R.id.dialog_yes).performClick();
		assertEquals(app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals(2, lv.getCount());
	}

	/** The messages page of the pengba tab once its conversations are listed. */
	private static ListView conversations(PengBarHomeActivity home, final int count) throws Exception {
		home.findViewById(R.id.peng_bar_message).performClick();
		final ListView lv = (ListView) home.findViewById(R.id.fragment_message);
		waitFor(() -> lv.getCount() == count && lv.getChildCount() == count);
		return lv;
	}

	/** A finger held on a row past the long-press time, then lifted. */
	private static void longPress(ListView lv, int index) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View v = lv.getChildAt(index);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		long up = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drawn from a row's right side to its left, opening its menu. */
	private static void swipeLeft(ListView lv, View v) {
		int y = v.getTop() + v.getHeight() / 2, x0 = v.getWidth() - 20;
		drag(lv, x0, y, x0 - 200, y);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

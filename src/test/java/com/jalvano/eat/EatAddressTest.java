/*
 * Drives the address list and form screens against the in-process backend and compares what the
 * list shows with what the backend holds. openList signs a user in, stores addresses through
 * JsonParseUtil and opens the list. form picks up the intent the list started, and save clicks the
 * form's action and hands its result back to the list in place of the system. shown reads the rows
 * on screen with header rows starred, and backend reads the stored list with the default starred,
 * so each test can assert both sides after every step.
 */
package com.jalvano.eat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.eat.ReceiverInfoActivity;
import com.jalvano.activity.eat.ReceiverInfoListActivity;
import com.jalvano.model.ReceiverVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Eat job 7: the address list (ReceiverInfoListActivity) and the address form (ReceiverInfoActivity). */
public class EatAddressTest extends AppTestBase {
	private ReturnMe me;
	private ReceiverInfoListActivity screen;
	private ListView list;

	/** A user with the given addresses (the first becomes the default), and the list showing them. */
	private void openList(String mobile, String... names) throws Exception {
		// The nickname ends with the mobile's digits after its first seven, which keeps each
		// test's user distinct.
		me = signIn(mobile, "pw", "地址" + mobile.substring(7));
		for (String n : names) {
			JsonParseUtil.getInstance().saveReceiverInfo(app(), "", me.getPK(), n, mobile, "北京市", "海淀区", n + "路1号", "");
		}
		reopen();
	}

	private void reopen() throws Exception {
		screen = Robolectric.buildActivity(ReceiverInfoListActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.receiver_info);
		// Waits until the adapter is set and every item, header rows included, has a laid-out
		// child.
		frames(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
	}

	private static void frames(final Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// idleFor moves the looper's clock 20 ms each round, so delayed posts and layout
			// passes run; a plain idle() would leave them waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	/** The names on screen, the header's first and marked with "*". */
	private String shown() throws Exception {
		// Child count matches adapter count only while every item fits on screen, so this helper
		// assumes a short list.
		frames(() -> list.getChildCount() == list.getAdapter().getCount());
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String name = ((TextView) list.getChildAt(i).findViewById(R.id.receiver_name)).getText().toString();
			// Header views come first among the children, so the first getHeaderViewsCount() rows
			// show the default address.
			l.add(i < list.getHeaderViewsCount() ? "*" + name : name);
		}
		return l.toString();
	}

	private String backend() throws Exception {
		List<String> l = new ArrayList<String>();
		for (ReceiverVO r : JsonParseUtil.getInstance().getReceiverInfoList(app(), me.getPK())) {
			// isDefault is 1 for the default. The backend keeps its stored order, while the screen
			// puts the default first.
			l.add((r.getIsDefault() == 1 ? "*" : "") + r.getRealName() + ":" + r.getAddress());
		}
		return l.toString();
	}

	/** Opens the form the list started, lets its spinners settle. */
	private ReceiverInfoActivity form() throws Exception {
		// peek leaves the intent queued, so save can still take it later with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals(ReceiverInfoActivity.class.getName(), intent.getComponent().getClassName());
		ReceiverInfoActivity f = Robolectric.buildActivity(ReceiverInfoActivity.class, intent).setup().get();
		// Gives the form's spinners 100 ms to load and select their entries.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return f;
	}

	private static void fill(ReceiverInfoActivity f, String name, String phone, String address) {
		((EditText) f.findViewById(R.id.et_receiver_name)).setText(name);
		((EditText) f.findViewById(R.id.et_receiver_phone)).setText(phone);
		((EditText) f.findViewById(R.id.et_receiver_address)).setText(address);
	}

	/** Saves the form and hands its result back to the list, as the system does. */
	private void save(final ReceiverInfoActivity f) throws Exception {
		f.findViewById(R.id.iv_action).performClick();
		// The result code and intent are read only once the form is finishing.
		waitFor(() -> f.isFinishing());
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// Delivers the form's result to the list as the system would through onActivityResult.
		shadowOf(screen).receiveResult(started.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
	}

	@Test
	public void defaultIsTheHeaderAndAddressesAreAddedAndEdited() throws Exception {
		openList("13700072001", "张三", "李四");
		assertEquals("[*张三, 李四]", shown());

		screen.findViewById(R.id.iv_action).performClick();
		ReceiverInfoActivity f = form();
		fill(f, "王五", "13700072009", "南京路8号");
		((Spinner) f.findViewById(R.id.sp_province)).setSelection(2);
		// The city spinner is refilled after a province is picked, so the looper runs before a
		// city is chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((Spinner) f.findViewById(R.id.sp_city)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		save(f);
		assertEquals("[*张三, 李四, 王五]", shown());
		// The row's address joins the picked province and city with the street; the expected text
		// follows from spinner positions 2 and 3.
		assertEquals("上海市 浦东新区 南京路8号", ((TextView) list.getChildAt(2).findViewById(R.id.receiver_address)).getText());

		// Position 1 is the first row below the header, the second stored address.
		list.performItemClick(list.getChildAt(1), 1, 0);
		f = form();
		assertEquals("李四", ((EditText) f.findViewById(R.id.et_receiver_name)).getText().toString());
		fill(f, "李四", "13700072001", "长安街2号");
		save(f);
		// The edited address moves to the end of the list on screen, while the backend keeps its
		// stored order.
		assertEquals("[*张三, 王五, 李四]", shown());
		assertEquals("[*张三:张三路1号, 李四:长安街2号, 王五:南京路8号]", backend());
	}

	@Test
	public void theFormChecksItsFields() throws Exception {
		openList("13700072002");
		screen.findViewById(R.id.iv_action).performClick();
		ReceiverInfoActivity f = form();
		// Each case holds name, phone, address and the toast expected for it, with one field wrong
		// per case.
		String[][] cases = { { "", "13700072002", "路", "请输入收货人姓名" }, { "赵六", "", "路", "请输入收货人电话" },
				{ "赵六", "13700072002", "", "请输入详细地址" }, { "赵六", "1370007200x", "路", "电话号码格式不正确" },
				{ "赵六", "12345", "路", "手机号码不正确" } };
		for (String[] c : cases) {
			fill(f, c[0], c[1], c[2]);
			f.findViewById(R.id.iv_action).performClick();
			settle(100);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the cases closes the form or stores an address.
		assertFalse(f.isFinishing());
		assertEquals("[]", backend());
	}

	@Test
	public void addressesAreDeletedByLongPressOrSwipe() throws Exception {
		openList("13700072003", "张三", "李四", "王五");
		View row = list.getChildAt(1);
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Holding for 1 s passes the long-press timeout, so the up is not taken as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
		// The long press must not open the form the way a click on the row would.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_yes).performClick();
		frames(() -> list.getChildCount() == 2);
		assertEquals("[*张三, 王五]", shown());
		assertEquals("[*张三:张三路1号, 王五:王五路1号]", backend());

		// Taken before the swipe, so the click below reaches the row that was swiped open.
		ViewGroup swiped = (ViewGroup) list.getChildAt(1);
		// The same y now falls on the row that moved into index 1. Moving left from x 250 to x 100
		// opens it, and its second child holds the delete button as its first child.
		drag(list, 250, y, 100, y);
		((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
		frames(() -> list.getChildCount() == 1);
		assertEquals("[*张三:张三路1号]", backend());
	}

	@Test
	public void aNewAddressBecomesTheDefaultAndTheDefaultIsCleared() throws Exception {
		openList("13700072004", "张三", "李四");
		screen.findViewById(R.id.iv_action).performClick();
		ReceiverInfoActivity f = form();
		fill(f, "王五", "13700072004", "南京路8号");
		// Turning the toggle on makes the new address the default, and it takes the header's
		// place.
		f.findViewById(R.id.tgb_set_default_receiver).performClick();
		save(f);
		assertEquals("[张三:张三路1号, 李四:李四路1号, *王五:南京路8号]", backend());
		assertEquals("[*王五, 李四, 张三]", shown());

		// Tapping the header's default_receiver_layout opens the form for the default address.
		list.getChildAt(0).findViewById(R.id.default_receiver_layout).performClick();
		f = form();
		// Turning the toggle off clears the default, so the list shows no header at all.
		f.findViewById(R.id.tgb_set_default_receiver).performClick();
		save(f);
		assertEquals("[张三:张三路1号, 李四:李四路1号, 王五:南京路8号]", backend());
		assertEquals("[李四, 张三, 王五]", shown());
		// With no header, position 0 is the first row shown.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("李四", ((EditText) form().findViewById(R.id.et_receiver_name)).getText().toString());
	}

	@Test
	public void aListedAddressEditedIntoTheDefaultSwapsWithTheHeader() throws Exception {
		openList("13700072008", "张三", "李四", "王五");
		list.performItemClick(list.getChildAt(1), 1, 0);
		ReceiverInfoActivity f = form();
		f.findViewById(R.id.tgb_set_default_receiver).performClick();
		save(f);
		assertEquals("[*李四, 王五, 张三]", shown());
		assertEquals("[张三:张三路1号, *李四:李四路1号, 王五:王五路1号]", backend());
	}

	@Test
	public void reopeningWithoutADefaultTapsTheRightAddress() throws Exception {
		openList("13700072005", "张三", "李四");
		assertEquals("[*张三, 李四]", shown());
		String first = JsonParseUtil.getInstance().getReceiverInfo(app(), me.getPK()).getPk();
		// The default is cleared directly in the backend, so the list opened next has no header.
		assertTrue(JsonParseUtil.getInstance().cancleDefaultReceiverByPK(app(), me.getPK(), first));
		reopen();
		assertEquals("[张三, 李四]", shown());
		// Without a header, position 0 must map to the first address and not be shifted by a
		// header offset.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("张三", ((EditText) form().findViewById(R.id.et_receiver_name)).getText().toString());
	}

	@Test
	public void anAddressAddedWhenTheListHadNoNetworkIsShown() throws Exception {
		me = signIn("13700072006", "pw", "地址2006");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the list shows its offline toast and loads nothing. The saved
		// NetworkInfo is put back before the form is used.
		shadowOf(cm).setActiveNetworkInfo(null);
		screen = Robolectric.buildActivity(ReceiverInfoListActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.receiver_info);
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		screen.findViewById(R.id.iv_action).performClick();
		ReceiverInfoActivity f = form();
		fill(f, "王五", "13700072006", "南京路8号");
		save(f);
		// The only address becomes the default and shows as the header, even though the list's
		// first load failed.
		assertEquals("[*王五]", shown());
	}

	@Test
	public void twoQuickDeletesEachRemoveTheirOwnRow() throws Exception {
		openList("13700072007", "张三", "李四", "王五");
		// Taken before the first delete, because rows shift down one index after it.
		ViewGroup second = (ViewGroup) list.getChildAt(2);
		swipeDelete((ViewGroup) list.getChildAt(1));
		// The first answer is waited for but not handled, so it is handled before the second.
		for (int i = 0; i < 200 && backend().contains("李四"); i++) {
			Thread.sleep(20);
		}
		swipeDelete(second);
		frames(() -> list.getChildCount() == 1);
		assertEquals("[*张三]", shown());
		assertEquals("[*张三:张三路1号]", backend());
	}

	private void swipeDelete(ViewGroup row) {
		// Swipes left across the middle of the row, then taps the delete button, the first child
		// of the row's second child.
		int y = row.getTop() + row.getHeight() / 2;
		drag(list, 250, y, 100, y);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}
}

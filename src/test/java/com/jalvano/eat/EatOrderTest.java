/*
 * Drives the payment screen, the order list tabs and the order detail screen under Robolectric
 * against the backend that AppTestBase provides. Each test signs in a mobile number of its own, so
 * orders from different tests never share a customer. It then seeds data through the same
 * JsonParseUtil calls the app makes, builds the activity and advances the main looper until the
 * asynchronous loads have landed. What the screens show is compared with what the app's calls read
 * back. Every order placed by order() holds one tea line, and its quantity is the label that
 * identifies it in the lists.
 */
package com.jalvano.eat;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.eat.PaymentActivity;
import com.jalvano.activity.eat.ReceiverInfoListActivity;
import com.jalvano.activity.me.MeOrderMainActivity;
import com.jalvano.activity.me.MyOrderInfoDetailActivity;
import com.jalvano.model.OrderInfoVO;
import com.jalvano.model.OrderProductVO;
import com.jalvano.model.OrderVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.model.ShopCartVO;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Eat jobs 6, 8 and 9: payment, the order lists and the order detail. */
public class EatOrderTest extends AppTestBase {
	/**
	 * Product keys the backend knows. The tests only pass them along and compare them, and order()
	 * always orders TEA.
	 */
	private static final String SET = "5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a01", TEA = "5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a06";

	/**
	 * The signed-in user of the running test. It must be set before order() is called, because
	 * order() reads its PK.
	 */
	private ReturnMe me;

	/**
	 * Each poll first idles the main looper for 20 ms of fake time, so callbacks that background
	 * loads post to the UI thread run between checks. Without the idle, a condition that depends
	 * on posted work would never become true.
	 */
	private static void frames(final Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	/**
	 * Builds a cart line in the form the payment screen receives under the "SCVO" extra. The total
	 * is price times quantity, for example 39 × 2 = 78.
	 */
	private static ShopCartVO line(String productPK, String name, double price, int num) {
		ShopCartVO l = new ShopCartVO();
		l.setProductPK(productPK);
		l.setProductName(name);
		l.setPrice(price);
		l.setBuyNum(num);
		l.setTotalPrice(price * num);
		return l;
	}

	/** An order placed through the app's own call, with one tea line of the given quantity, then shipped. */
	private String order(int num) throws Exception {
		OrderVO o = new OrderVO();
		o.setCustomerPK(me.getPK());
		o.setPayType("1");
		List<OrderProductVO> l = new ArrayList<OrderProductVO>();
		OrderProductVO p = new OrderProductVO();
		p.setProductPK(TEA);
		p.setBuyNum(num);
		l.add(p);
		o.setLstOrderProductVO(l);
		// Saves through the app's own saveOrder, so the order has the shape the UI would create,
		// and the pk of the reply names it for the status change.
		String pk = JsonParseUtil.getInstance().saveOrder(app(), o).getPk();
		// The backend marks the order shipped, so it shows in the shipped tab as well as in the
		// all and awaiting-payment tabs.
		backend.setOrderStatus(pk, "已发货");
		return pk;
	}

	/**
	 * Two addresses are saved so the picker has a second row. The first one is shown by default,
	 * and choosing row 1 must replace it. The expected total is 168 × 1 + 39 × 2 = 246.
	 */
	@Test
	public void paymentSavesAnUnpaidOrderToThePickedAddress() throws Exception {
		me = signIn("13700073001", "pw", "付款一");
		JsonParseUtil.getInstance().saveReceiverInfo(app(), "", me.getPK(), "张三", "13700073001", "北京市", "海淀区", "一号路", "");
		JsonParseUtil.getInstance().saveReceiverInfo(app(), "", me.getPK(), "李四", "13700073002", "上海市", "黄浦区", "二号路", "");
		ArrayList<ShopCartVO> lines = new ArrayList<ShopCartVO>();
		lines.add(line(SET, "肠道调理七日套餐", 168, 1));
		lines.add(line(TEA, "蜂蜜柚子茶", 39, 2));
		final PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class,
				new Intent(app(), PaymentActivity.class).putParcelableArrayListExtra("SCVO", lines)).setup().get();
		final RadioGroup payTypes = (RadioGroup) pay.findViewById(R.id.rg_paytype);
		// Both the pay-type buttons and the default receiver arrive asynchronously, so the test
		// waits for both before asserting.
		frames(() -> payTypes.getChildCount() == 2 && text(pay.getWindow().getDecorView(), R.id.receiver_name).equals("张三"));
		assertEquals("合计：￥246.0", text(pay.getWindow().getDecorView(), R.id.tv_payment_total));
		assertEquals(2, ((android.view.ViewGroup) pay.findViewById(R.id.ll_payment_products)).getChildCount());
		// The pay-type radio buttons carry the plain ids 1 and 2. Id 1 is checked by default, and
		// check(2) below picks the one that the saved order reports as 微信.
		assertEquals(1, payTypes.getCheckedRadioButtonId());

		pay.findViewById(R.id.payment_receiver_layout).performClick();
		// The address row starts the picker for a result. That request's intent is used both to
		// build the picker and to match the result delivered back.
		ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
		final ReceiverInfoListActivity picker = Robolectric.buildActivity(ReceiverInfoListActivity.class, pick.intent).setup().get();
		final ListView addresses = (ListView) picker.findViewById(R.id.receiver_info);
		frames(() -> addresses.getChildCount() == 2);
		// Clicking the second row, 李四, must finish the picker with that address as its result.
		addresses.performItemClick(addresses.getChildAt(1), 1, 0);
		assertTrue(picker.isFinishing());
		// Hands the finished picker's result code and data to the payment screen, as Android would
		// when the picker closes.
		shadowOf(pay).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("李四", text(pay.getWindow().getDecorView(), R.id.receiver_name));

		payTypes.check(2);
		pay.findViewById(R.id.btn_payment_submit).performClick();
		waitFor(() -> pay.isFinishing());
		assertEquals("订单已提交，尚未付款，可在“待付款”中查看", ShadowToast.getTextOfLatestToast());
		// Reads page 0, five rows, of this customer's orders filtered to awaiting payment. The one
		// order just submitted must be there with the picked address and pay type.
		List<OrderInfoVO> unpaid = JsonParseUtil.getInstance().getOrderList(app(), me.getPK(), 0, 5, "待付款", "");
		assertEquals(1, unpaid.size());
		assertEquals("李四", unpaid.get(0).getReceiverName());
		assertEquals("微信", unpaid.get(0).getPayTypeName());
		assertEquals(246.0, unpaid.get(0).getTotalPrice(), 0.001);

		MeOrderMainActivity orders = Robolectric.buildActivity(MeOrderMainActivity.class).setup().get();
		orders.findViewById(R.id.me_order_not_pay).performClick();
		// Tab 1 is the awaiting-payment list.
		final ListView notPay = list(orders, 1);
		// The list shows orders by product count, and the new order holds 1 set and 2 teas, so it
		// shows as 3.
		frames(() -> shown(notPay).equals("[3]"));
	}

	/**
	 * The screen starts with no cart lines. The first submit has no address and is refused before
	 * any call. Once an address is supplied, the submit reaches the server, and the server's
	 * refusal leaves the screen open with a toast.
	 */
	@Test
	public void paymentIsRefusedWithoutAddressOrWhenTheServerRefuses() throws Exception {
		me = signIn("13700073002", "pw", "付款二");
		final PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		final RadioGroup payTypes = (RadioGroup) pay.findViewById(R.id.rg_paytype);
		frames(() -> payTypes.getChildCount() == 2);
		pay.findViewById(R.id.btn_payment_submit).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		JsonParseUtil.getInstance().saveReceiverInfo(app(), "", me.getPK(), "张三", "13700073001", "北京市", "海淀区", "一号路", "");
		// The address travels under the "receiver" key, the same shape the picker returns.
		Intent data = new Intent().putExtra("receiver", JsonParseUtil.getInstance().getReceiverInfo(app(), me.getPK()));
		pay.findViewById(R.id.payment_receiver_layout).performClick();
		// The click comes first so the activity has a pending request that the delivered result
		// can match.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, PaymentActivity.RESULT_OK, data);
		pay.findViewById(R.id.btn_payment_submit).performClick();
		waitFor(() -> "订单提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
	}

	/** The order list of one tab (0 all, 1 awaiting payment, 2 shipped). */
	private static ListView list(MeOrderMainActivity a, int tab) throws Exception {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The page
		// is created only after its tab button switches the pager, which is why the test waits for
		// the tag.
		frames(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab) != null);
		return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
				.getView().findViewById(R.id.lv_myorder);
	}

	/** The quantities of the orders the list holds, which name them here. */
	private static String shown(ListView l) {
		// Only OrderInfoVO items are counted, so any other rows the adapter yields are skipped. A
		// list with no adapter gives "[]".
		List<Integer> n = new ArrayList<Integer>();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getItem(i) instanceof OrderInfoVO) {
				n.add(((OrderInfoVO) l.getAdapter().getItem(i)).getProductNum());
			}
		}
		return n.toString();
	}

	/** Checks one tab: five shown, load-more brings the rest, then a pull-down shows the order placed meanwhile. */
	private void tab(MeOrderMainActivity a, int tab, int button, String five, String all, int next, String refreshed)
			throws Exception {
		// The button switches the pager to the tab, and the first page holds five orders. A click
		// on the footer hint loads the next page.
		a.findViewById(button).performClick();
		final ListView l = list(a, tab);
		frames(() -> shown(l).equals(five));
		l.findViewById(R.id.xlistview_footer_hint).performClick();
		frames(() -> shown(l).equals(all));
		// With every order already loaded, a further load-more must leave the footer hidden.
		l.findViewById(R.id.xlistview_footer_hint).performClick();
		assertEquals(View.GONE, l.findViewById(R.id.xlistview_footer_hint).getVisibility());
		// The new order exists only on the backend until the pull-down refresh fetches it to the
		// top of the list.
		order(next);
		// Drags from y 60 to y 450 at x 100, a pull of 390 px, long enough to trigger the list's
		// refresh.
		drag(l, 100, 60, 100, 450);
		frames(() -> shown(l).equals(refreshed));
	}

	@Test
	public void ordersComeFiveAtATimeInEachTabAndOpenTheirDetail() throws Exception {
		me = signIn("13700073003", "pw", "订单一");
		// Places six shipped orders with quantities 1 to 6.
		for (int i = 1; i <= 6; i++) {
			order(i);
		}
		MeOrderMainActivity a = Robolectric.buildActivity(MeOrderMainActivity.class).setup().get();
		tab(a, 0, R.id.me_order_all, "[1, 2, 3, 4, 5]", "[1, 2, 3, 4, 5, 6]", 7, "[7, 1, 2, 3, 4, 5, 6]");
		// The awaiting-payment tab already holds order 7 from the first tab's refresh, so its full
		// list is 1 to 7 and order 8 arrives on refresh.
		tab(a, 1, R.id.me_order_not_pay, "[1, 2, 3, 4, 5]", "[1, 2, 3, 4, 5, 6, 7]", 8, "[8, 1, 2, 3, 4, 5, 6, 7]");
		// The shipped tab also holds 1 to 7 after load-more. After order 9 is placed, the refresh
		// is expected to show 8 and 9 ahead of the rest.
		tab(a, 2, R.id.me_order_yifahuo, "[1, 2, 3, 4, 5]", "[1, 2, 3, 4, 5, 6, 7]", 9, "[8, 9, 1, 2, 3, 4, 5, 6, 7]");
		ListView shipped = list(a, 2);
		// Clicking position 1 is expected to open the order of quantity 8, the first order shown.
		shipped.performItemClick(shipped.getChildAt(1), 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MyOrderInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the order through its "pk" extra, and reading that pk back must
		// give the quantity-8 order.
		assertEquals(8, (int) JsonParseUtil.getInstance().getOrderInfoVOByPk(app(), detail.getStringExtra("pk")).getProductNum());
	}

	@Test
	public void aPullDownAfterAnOfflineStartShowsTheOrdersInEachTab() throws Exception {
		me = signIn("13700073005", "pw", "订单三");
		order(1);
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info was kept on the line above so it can be restored inside the loop.
		shadowOf(cm).setActiveNetworkInfo(null);
		MeOrderMainActivity a = Robolectric.buildActivity(MeOrderMainActivity.class).setup().get();
		for (int tab = 0; tab < 3; tab++) {
			// Offline is set again before each tab switch, because the previous pass restored the
			// network. Otherwise the new tab's first load would already fetch the order.
			shadowOf(cm).setActiveNetworkInfo(null);
			a.findViewById(new int[] { R.id.me_order_all, R.id.me_order_not_pay, R.id.me_order_yifahuo }[tab]).performClick();
			final ListView l = list(a, tab);
			assertEquals("[]", shown(l));
			shadowOf(cm).setActiveNetworkInfo(network);
			drag(l, 100, 60, 100, 450);
			// With the network back, only a pull-down makes the tab fetch, and it shows the one
			// order, of quantity 1.
			frames(() -> shown(l).equals("[1]"));
		}
	}

	@Test
	public void detailShowsTheOrderAndCancelsTheChosenProducts() throws Exception {
		me = signIn("13700073004", "pw", "订单二");
		JsonParseUtil.getInstance().saveReceiverInfo(app(), "", me.getPK(), "张三", "13700073004", "北京市", "海淀区", "一号路", "");
		String pk = order(2);
		final MyOrderInfoDetailActivity a = Robolectric.buildActivity(MyOrderInfoDetailActivity.class,
				new Intent(app(), MyOrderInfoDetailActivity.class).putExtra("pk", pk)).setup().get();
		final android.view.ViewGroup products = (android.view.ViewGroup) a.findViewById(R.id.ll_order_products);
		// The product rows fill in asynchronously, and a single tea line gives exactly one child.
		frames(() -> products.getChildCount() == 1);
		View decor = a.getWindow().getDecorView();
		// The status line joins the shipped status and the payment status.
		assertEquals("已发货 待付款", text(decor, R.id.tv_order_status));
		assertEquals("张三", text(decor, R.id.receiver_name));
		assertEquals("蜂蜜柚子茶", text(products, R.id.tv_order_prd_name));
		assertEquals("￥39.0 ×2", text(products, R.id.tv_order_prd_price));

		// Cancel checks its inputs in order, product selection first and reason second, and
		// refuses each with a toast before any call is made.
		a.findViewById(R.id.btn_order_cancel).performClick();
		assertEquals("请选择要取消的商品", ShadowToast.getTextOfLatestToast());
		products.findViewById(R.id.ckb_order_prd).performClick();
		a.findViewById(R.id.btn_order_cancel).performClick();
		assertEquals("请填写取消原因", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_cancel_reason)).setText("买多了");
		a.findViewById(R.id.btn_order_cancel).performClick();
		// Cancelling takes the whole quantity of 2. The row then shows the cancelled count, its
		// checkbox is disabled, and the backend records cancelNum 2.
		frames(() -> text(products, R.id.tv_order_prd_cancel).equals("已取消2件"));
		assertFalse(((CheckBox) products.findViewById(R.id.ckb_order_prd)).isEnabled());
		assertEquals(2, (int) JsonParseUtil.getInstance().getOrderInfoVOByPk(app(), pk).getLstOrderProductInfoVO().get(0)
				.getCancelNum());
	}
}

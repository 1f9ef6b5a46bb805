/*
 * Drives the cart screen against the backend's cart. openCart fills a user's cart with three lines
 * and waits for their rows, and lines keeps the backend's order from that moment, so later
 * deletions don't change what an index means. Row widgets are found by a tag prefix plus the
 * line's pk. Each test checks the ticked total on screen, the quantities in the backend or the
 * lines handed to checkout.
 */
package com.jalvano.eat;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.eat.MyShopCartActivity;
import com.jalvano.activity.eat.PaymentActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.model.ShopCartVO;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Eat job 5: the cart (MyShopCartActivity) against the backend's cart. */
public class EatCartTest extends AppTestBase {
	/**
	 * Each product is saved at the price with the same index; openCart gives the second a quantity
	 * of 2, so the whole cart comes to 168 + 2 × 79 + 39 = 365.
	 */
	private static final String[] PRODUCTS = { "5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a01", "5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a03",
			"5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a06" };
	private static final double[] PRICES = { 168, 79, 39 };

	private ReturnMe me;
	private List<ShopCartVO> lines;
	private MyShopCartActivity cart;
	private ListView list;

	/** A user whose cart holds 1 set meal, 2 fibre powders and 1 tea, and the cart screen showing them. */
	private void openCart(String mobile) throws Exception {
		me = signIn(mobile, "pw", "购物" + mobile.substring(7));
		for (int i = 0; i < PRODUCTS.length; i++) {
			JsonParseUtil.getInstance().saveToShopCart(app(), me.getPK(), PRODUCTS[i], PRICES[i], i == 1 ? 2 : 1);
		}
		// Read once, before any change, so an index into lines names the same product line for the
		// whole test.
		lines = backendCart();
		cart = Robolectric.buildActivity(MyShopCartActivity.class).setup().get();
		list = (ListView) cart.findViewById(R.id.ll_shopcart_list_info);
		frames(() -> list.getChildCount() == 3);
	}

	private List<ShopCartVO> backendCart() throws Exception {
		return JsonParseUtil.getInstance().getShopCartByCustomerPK(app(), me.getPK());
	}

	/** Runs the main looper with its clock moving (layout frames), until the condition holds. */
	private static void frames(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	private View tagged(String tag, int line) {
		// As the tests use them, ck_ is the tick box, mp_n_ raises the quantity, m_n_ lowers it
		// and n_ shows it; the lookup gives null once the row is off screen.
		return list.findViewWithTag(tag + lines.get(line).getPk());
	}

	private void tick(int line) {
		tagged("ck_", line).performClick();
	}

	/** Swipes the row open and taps its delete button. */
	private void swipeDelete(ViewGroup row) {
		int y = row.getTop() + row.getHeight() / 2;
		drag(list, 250, y, 100, y);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	private String total() {
		return ((TextView) cart.findViewById(R.id.tv_prd_total_price)).getText().toString();
	}

	/** Checks out and gives the sum of the lines handed to the payment. */
	private double paid() {
		// Consumes the next started activity and adds up getTotalPrice over every line in its SCVO
		// extra.
		cart.findViewById(R.id.iv_goto_pay).performClick();
		double paid = 0;
		for (ShopCartVO line : shadowOf(cart).getNextStartedActivity().<ShopCartVO>getParcelableArrayListExtra("SCVO")) {
			paid += line.getTotalPrice();
		}
		return paid;
	}

	@Test
	public void quantitiesChangeInTheBackendAndCheckoutTakesTheTickedLines() throws Exception {
		openCart("13700071001");
		assertEquals("益生菌冲剂", ((TextView) list.getChildAt(1).findViewById(R.id.tv_shopcart_prd_name)).getText());
		tagged("mp_n_", 0).performClick();
		frames(() -> backendCart().get(0).getBuyNum() == 2);
		tagged("m_n_", 1).performClick();
		frames(() -> backendCart().get(1).getBuyNum() == 1);
		// Lowering again at 1 leaves the count at 1.
		tagged("m_n_", 1).performClick();
		assertEquals("1", ((TextView) tagged("n_", 1)).getText().toString());
		waitForWorkers();

		tick(0);
		tick(1);
		assertEquals("￥415.0", total());
		cart.findViewById(R.id.iv_goto_pay).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<ShopCartVO> ticked = next.getParcelableArrayListExtra("SCVO");
		assertEquals(2, ticked.size());
	}

	@Test
	public void swipeDeletesALineAndTheTickedTotalStays() throws Exception {
		openCart("13700071002");
		tick(0);
		assertEquals("￥168.0", total());
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		int y = row.getTop() + row.getHeight() / 2;
		// Deleting the unticked third line leaves the 168 of the ticked first line.
		drag(list, 250, y, 100, y);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		frames(() -> list.getChildCount() == 2);
		assertEquals(2, backendCart().size());
		assertEquals("￥168.0", total());
	}

	@Test
	public void afterASwipeDeleteEachLineKeepsItsOwnTick() throws Exception {
		openCart("13700071006");
		tick(0);
		tick(2);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		int y = row.getTop() + row.getHeight() / 2;
		drag(list, 250, y, 100, y);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		frames(() -> list.getChildCount() == 2);
		assertFalse(((CheckBox) tagged("ck_", 1)).isChecked());
		assertTrue(((CheckBox) tagged("ck_", 2)).isChecked());
		assertEquals("￥39.0", total());
		cart.findViewById(R.id.iv_goto_pay).performClick();
		ArrayList<ShopCartVO> ticked = shadowOf(cart).getNextStartedActivity().getParcelableArrayListExtra("SCVO");
		assertEquals(1, ticked.size());
		assertEquals(lines.get(2).getPk(), ticked.get(0).getPk());
	}

	@Test
	public void uncheckingOneLineUnderSelectAllKeepsTheOthers() throws Exception {
		openCart("13700071003");
		cart.findViewById(R.id.ckb_all).performClick();
		// Select all ticks every line: 168 + 158 + 39 = 365. Unticking the 39 line gives 326 and
		// clears select all.
		assertEquals("￥365.0", total());
		tick(2);
		assertTrue(((CheckBox) tagged("ck_", 0)).isChecked());
		assertEquals("￥326.0", total());
		assertTrue(!((CheckBox) cart.findViewById(R.id.ckb_all)).isChecked());
	}

	@Test
	public void deleteAllEmptiesTheCart() throws Exception {
		openCart("13700071004");
		tick(1);
		// Delete all removes every line, ticked or not, both in the backend and on screen.
		cart.findViewById(R.id.iv_delete_all).performClick();
		frames(() -> list.getChildCount() == 0);
		assertEquals(0, backendCart().size());
		assertEquals("￥0.0", total());
	}

	@Test
	public void checkoutIsRefusedWithNothingTickedOrWithoutPhone() throws Exception {
		openCart("13700071005");
		cart.findViewById(R.id.iv_goto_pay).performClick();
		assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());

		// With an empty mobile, checkout goes to NaviActivity and finishes the cart instead of
		// opening payment.
		BaBaApplication.getInstance().getReturnMe().setMobile("");
		tick(2);
		cart.findViewById(R.id.iv_goto_pay).performClick();
		assertEquals(NaviActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void aLongCartKeepsTicksAndQuantitiesOfLinesScrolledAway() throws Exception {
		me = signIn("13700071007", "pw", "购物1007");
		for (int i = 1; i <= 6; i++) {
			// Six product ids are made by replacing the first id's last character with 1 to 6, all
			// saved at price 0; the totals asserted below don't come from that price.
			JsonParseUtil.getInstance().saveToShopCart(app(), me.getPK(), PRODUCTS[0].substring(0, 31) + i, 0d, 1);
		}
		lines = backendCart();
		cart = Robolectric.buildActivity(MyShopCartActivity.class).setup().get();
		list = (ListView) cart.findViewById(R.id.ll_shopcart_list_info);
		frames(() -> list.getCount() == 6 && list.getChildCount() > 0);
		// The cart must be longer than the screen, so the last line starts off screen.
		assertTrue(list.getLastVisiblePosition() < 5);
		cart.findViewById(R.id.ckb_all).performClick();
		assertEquals("￥943.0", total());

		tagged("mp_n_", 0).performClick();
		drag(list, list.getWidth() - 10, list.getHeight() - 10, list.getWidth() - 10, 10);
		frames(() -> list.getLastVisiblePosition() == 5 && backendCart().get(0).getBuyNum() == 2);
		waitForWorkers();
		assertNull(tagged("ck_", 0));
		tick(5);
		assertEquals("￥1072.0", total());
		// The total on screen and the sum handed to payment must agree.
		assertEquals(1072, paid(), 0);
	}

	@Test
	public void quickChangesAndDeletesOfTwoLinesEachKeepTheirOwnLine() throws Exception {
		openCart("13700071008");
		tick(0);
		tick(1);
		tagged("mp_n_", 0).performClick();
		tagged("mp_n_", 1).performClick();
		frames(() -> backendCart().get(0).getBuyNum() == 2 && backendCart().get(1).getBuyNum() == 3);
		waitForWorkers();
		// 2 × 168 + 3 × 79 = 573.
		assertEquals("￥573.0", total());
		assertEquals(573, paid(), 0);

		swipeDelete((ViewGroup) list.getChildAt(0));
		swipeDelete((ViewGroup) list.getChildAt(1));
		frames(() -> list.getChildCount() == 1);
		assertEquals(lines.get(2).getProductName(), text(list.getChildAt(0), R.id.tv_shopcart_prd_name));
		assertEquals(lines.get(2).getPk(), backendCart().get(0).getPk());
		assertEquals("￥0.0", total());
	}
}

/*
 * Exercises the Eat home grids, the product detail screen, add-to-cart and buy-now. It also covers
 * the refusals for a phone that isn't verified, a rejected quantity and a missing network. The
 * home grids first show what LababaDBHelper has cached, and a pull-down reload replaces both the
 * grids and the cache. The detail screen loads the product named by its "pk" extra. Its buttons
 * either call the cart service or start PaymentActivity with a single line. Asynchronous loads are
 * awaited with waitFor or by idling the main looper.
 */
package com.jalvano.eat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvano.AppTestBase;
import com.jalvano.activity.R;
import com.jalvano.activity.eat.EatHomeActivity;
import com.jalvano.activity.eat.MyShopCartActivity;
import com.jalvano.activity.eat.PaymentActivity;
import com.jalvano.activity.eat.ProductDetailActivity;
import com.jalvano.activity.eat.ReceiverInfoListActivity;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.ProductVO;
import com.jalvano.model.ReturnMe;
import com.jalvano.model.ShopCartVO;
import com.jalvano.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Eat tab jobs 1-4: the product grids, the product detail, add to cart and buy now. */
public class EatShopTest extends AppTestBase {
	/**
	 * The product key of the seven-day set, whose name and 168.0 price the detail screen must
	 * show.
	 */
	private static final String SET = "5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a01";

	/**
	 * Reads the name label of the i-th visible cell. It only works after the grid has laid out its
	 * children.
	 */
	private static String cell(GridView grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_eh_taocanname)).getText().toString();
	}

	/**
	 * Waits until the product name is filled in, the sign that the asynchronous load has finished.
	 * The buttons the tests press act on the loaded product.
	 */
	private static ProductDetailActivity detail(String pk) throws Exception {
		final ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(app(), ProductDetailActivity.class).putExtra("pk", pk)).setup().get();
		waitFor(() -> text(a, R.id.tv_productname).length() > 0);
		return a;
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void gridsShowTheCacheAndPullDownReloads() throws Exception {
		// A cached drink that the backend doesn't have. Seeing it proves the drinks grid is first
		// filled from the "lstDrugs" cache list.
		ProductVO stale = new ProductVO();
		stale.setPk("stale");
		stale.setProductName("旧饮品");
		stale.setLstDetailPic(new ArrayList<String>());
		LababaDBHelper.getInstance(app()).insertEat(Collections.singletonList(stale), "lstDrugs");
		EatHomeActivity home = Robolectric.buildActivity(EatHomeActivity.class).setup().get();
		final GridView sets = (GridView) home.findViewById(R.id.gv_eathome_taocan);
		final GridView drinks = (GridView) home.findViewById(R.id.gv_eathome_qxxy);
		// 700 ms of looper time lets the cached content be shown. With no reload yet, the drinks
		// grid holds only the stale item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(1, drinks.getChildCount());
		assertEquals("旧饮品", cell(drinks, 0));

		View scroll = home.findViewById(R.id.overScrollView);
		long t = SystemClock.uptimeMillis();
		// A down-move-up sequence dragging from y 100 to y 400 pulls the scroll view down far
		// enough to start a reload.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		// Each poll idles 100 ms, so the reload's results reach the grids. The test stops when
		// both grids hold the backend's two products.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return drinks.getChildCount() == 2 && sets.getChildCount() == 2;
		});
		assertEquals("果蔬酵素饮", cell(drinks, 0));
		assertEquals("肠道调理七日套餐", cell(sets, 0));
		assertEquals(2, ((GridView) home.findViewById(R.id.gv_eathome_jiakang)).getChildCount());
		// The reload also rewrote the cached drinks, so the stale entry is gone and only the
		// backend's two remain.
		List<ProductVO> cached = LababaDBHelper.getInstance(app()).getEatAll().getLstDrugs();
		assertEquals("[果蔬酵素饮, 蜂蜜柚子茶]", names(cached));

		// Clicking the second drink must open its detail screen with its key as the "pk" extra.
		drinks.performItemClick(drinks.getChildAt(1), 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5f1c0e2a8b7d4c6e9a3b1d2c4e6f0a06", next.getStringExtra("pk"));
	}

	private static String names(List<ProductVO> l) {
		List<String> n = new ArrayList<String>();
		for (ProductVO p : l) {
			n.add(p.getProductName());
		}
		return n.toString();
	}

	@Test
	public void detailShowsTheProductAndCountsTheQuantity() throws Exception {
		ProductDetailActivity a = detail(SET);
		assertEquals("肠道调理七日套餐", text(a, R.id.tv_productname));
		assertEquals("168.0", text(a, R.id.tv_saleprice_val));
		assertEquals("益生菌、膳食纤维与酵素饮品搭配的七日调理组合。", text(a, R.id.tv_prd_intro_content));
		// Minus at the starting quantity of 1 leaves it at 1. Two pluses then give 3, and one
		// minus gives 2.
		a.findViewById(R.id.igb_minus).performClick();
		assertEquals("1", text(a, R.id.et_prd_num));
		a.findViewById(R.id.igb_multiple).performClick();
		a.findViewById(R.id.igb_multiple).performClick();
		assertEquals("3", text(a, R.id.et_prd_num));
		a.findViewById(R.id.igb_minus).performClick();
		assertEquals("2", text(a, R.id.et_prd_num));
	}

	@Test
	public void addToCartStoresTheLine() throws Exception {
		ReturnMe me = signIn("13700070001", "pw", "吃货一");
		ProductDetailActivity a = detail(SET);
		// One plus raises the quantity from 1 to 2, and the cart line must keep that 2.
		a.findViewById(R.id.igb_multiple).performClick();
		a.findViewById(R.id.tv_add_to_cart).performClick();
		waitToast("已加入购物车");
		List<ShopCartVO> cart = JsonParseUtil.getInstance().getShopCartByCustomerPK(app(), me.getPK());
		assertEquals(1, cart.size());
		assertEquals(SET, cart.get(0).getProductPK());
		assertEquals(2, (int) cart.get(0).getBuyNum());
	}

	@Test
	public void buyNowOpensPaymentWithThatLine() throws Exception {
		signIn("13700070002", "pw", "吃货二");
		ProductDetailActivity a = detail(SET);
		a.findViewById(R.id.igb_multiple).performClick();
		a.findViewById(R.id.tv_buy).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
		// Collects the texts of the payment product rows in order: name, quantity, then the line
		// total, 168 × 2 = 336.0.
		ViewGroupText lines = new ViewGroupText(pay.findViewById(R.id.ll_payment_products));
		assertEquals("[肠道调理七日套餐, ×2, ￥336.0]", lines.toString());
		assertEquals("合计：￥336.0", text(pay, R.id.tv_payment_total));
	}

	@Test
	public void userWithoutPhoneIsToldOrSentToLogin() throws Exception {
		// Registers a customer by device only, with no phone, and makes it the current user.
		ReturnMe device = JsonParseUtil.getInstance().registerLBBCustomer(app(), "", "emei-eat-1");
		BaBaApplication.getInstance().setReturnMe(device);
		ProductDetailActivity a = detail(SET);
		a.findViewById(R.id.tv_add_to_cart).performClick();
		// Gives pending work time to finish, so the empty cart below shows that nothing was
		// stored, not just that nothing was stored yet.
		settle(300);
		assertEquals("亲爱的用户，您还未认证手机！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, JsonParseUtil.getInstance().getShopCartByCustomerPK(app(), device.getPK()).size());

		// For a user without a phone, buying sends them to NaviActivity and closes the detail
		// screen.
		a.findViewById(R.id.tv_buy).performClick();
		assertEquals(NaviActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cartRefusalIsShown() throws Exception {
		signIn("13700070003", "pw", "吃货三");
		ProductDetailActivity a = detail(SET);
		((EditText) a.findViewById(R.id.et_prd_num)).setText("0");
		a.findViewById(R.id.tv_add_to_cart).performClick();
		waitToast("加入购物车失败");
	}

	@Test
	public void noNetworkIsReported() throws Exception {
		signIn("13700070004", "pw", "吃货四");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Class<? extends Activity> c : new Class[] { EatHomeActivity.class, ProductDetailActivity.class,
				MyShopCartActivity.class, ReceiverInfoListActivity.class }) {
			// Clears earlier toasts, so the check sees only the toast from the activity just
			// created.
			ShadowToast.reset();
			Robolectric.buildActivity(c).setup();
			// The class name is the failure message, so a failing run names the screen that didn't
			// report the lost network.
			assertEquals(c.getSimpleName(), "网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void buyingAProductThatDidNotLoadDoesNothing() throws Exception {
		signIn("13700070005", "pw", "吃货五");
		// With the network off the product never loads, so buy must start nothing and leave the
		// screen open.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(app(), ProductDetailActivity.class).putExtra("pk", SET)).setup().get();
		a.findViewById(R.id.tv_buy).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	/** The texts of a view group's text views, depth first. */
	static class ViewGroupText {
		/**
		 * The texts in the order they were visited.
		 */
		private final List<String> texts = new ArrayList<String>();

		ViewGroupText(View v) {
			collect(v);
		}

		/**
		 * A TextView, including its subclasses, is recorded as a leaf. A view group is walked in
		 * child order, and any other view is skipped.
		 */
		private void collect(View v) {
			if (v instanceof TextView) {
				texts.add(((TextView) v).getText().toString());
			} else if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					collect(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}

		@Override
		public String toString() {
			return texts.toString();
		}
	}
}

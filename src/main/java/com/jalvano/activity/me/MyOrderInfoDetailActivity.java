/*
 * Loads one order by the "pk" extra, shows its details and products, and cancels the remaining
 * pieces of the ticked products, which needs a reason. getOrderInfo fetches on a worker thread and
 * its handler calls fillingView, which rebuilds the product rows. Each row's checkbox carries its
 * OrderProductInfoVO as tag, which cancelOrderProduct reads back. After a successful cancel the
 * reason box is cleared and the order reloaded, so the rows show the new cancel counts.
 */
package com.jalvano.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.OrderInfoVO;
import com.jalvano.model.OrderProductCancelVO;
import com.jalvano.model.OrderProductInfoVO;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情，可取消所选商品
 */
public class MyOrderInfoDetailActivity extends BaseActivity {

	private String TAG = "MyOrderInfoDetailActivity";
	// 订单主键
	private String pk;
	private OrderInfoVO orderInfoVo;
	private LinearLayout img_back_layout, ll_order_products;
	private TextView tv_order_code, tv_order_status, tv_order_paytype, tv_order_time, tv_order_total;
	private TextView receiver_name, receiver_phone, receiver_address;
	private EditText et_cancel_reason;
	// 取消原因
	private String reason;
	/**
	 * Rebuilt on every cancel attempt and read by the worker thread.
	 */
	private List<OrderProductCancelVO> lstOrderProductCancelVO;
	private Handler orderHandler;
	private Handler cancelHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		BaBaApplication.getInstance().addActivity(this);
		pk = getIntent().getStringExtra("pk");
		initView();
		getOrderInfo();
	}

	private void initView() {
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_order_products = (LinearLayout) findViewById(R.id.ll_order_products);
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_paytype = (TextView) findViewById(R.id.tv_order_paytype);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_total = (TextView) findViewById(R.id.tv_order_total);
		receiver_name = (TextView) findViewById(R.id.receiver_name);
		receiver_phone = (TextView) findViewById(R.id.receiver_phone);
		receiver_address = (TextView) findViewById(R.id.receiver_address);
		et_cancel_reason = (EditText) findViewById(R.id.et_cancel_reason);
		findViewById(R.id.btn_order_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrderProduct();
			}
		});
		// The options built here are used for the product images in fillingView.
		constructOptions(R.drawable.sn_head_default);
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderInfo() {
		if (isConnected()) {
			showProgressDialog();
			orderHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						fillingView();
					}
					// The dialog is closed whether the load failed or not.
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// On an exception orderInfoVo keeps its previous value and the handler
						// shows the server error instead of refilling the view.
						orderInfoVo = new OrderInfoVO().removeNull(JsonParseUtil.getInstance()
								.getOrderInfoVOByPk(MyOrderInfoDetailActivity.this, pk));
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.getMessage(), e);
					}
					orderHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	private void fillingView() {
		String dollar = getString(R.string.dollar_fh);
		tv_order_code.setText(getString(R.string.order_code) + orderInfoVo.getOrderCode());
		tv_order_status.setText(orderInfoVo.getOrderStatusName() + " " + orderInfoVo.getPayStatusName());
		tv_order_paytype.setText(orderInfoVo.getPayTypeName());
		// The pattern leaves month and day unpadded and uses 24-hour time.
		tv_order_time.setText(DateUtils.FormatDateTime(orderInfoVo.getCreateTime(), "yyyy-M-d HH:mm"));
		tv_order_total.setText(getString(R.string.payment_total) + dollar + orderInfoVo.getTotalPrice());
		receiver_name.setText(orderInfoVo.getReceiverName());
		receiver_phone.setText(orderInfoVo.getReceiverPhone());
		receiver_address.setText(orderInfoVo.getRecieverProvince() + " " + orderInfoVo.getReceiverCity() + " "
				+ orderInfoVo.getReceiverAddress());
		// Cleared first, so a reload after a cancel does not add a second set of rows.
		ll_order_products.removeAllViews();
		for (OrderProductInfoVO product : orderInfoVo.getLstOrderProductInfoVO()) {
			product = product.removeNull(product);
			View v = getLayoutInflater().inflate(R.layout.order_product_item, null);
			((TextView) v.findViewById(R.id.tv_order_prd_name)).setText(product.getProductName());
			((TextView) v.findViewById(R.id.tv_order_prd_price)).setText(dollar + product.getPrice() + " ×"
					+ product.getBuyNum());
			if (product.getCancelNum() > 0) {
				((TextView) v.findViewById(R.id.tv_order_prd_cancel)).setText(getString(
						R.string.order_cancelled, product.getCancelNum()));
			}
			// Only a line with pieces left to cancel can be ticked.
			CheckBox ckb_order_prd = (CheckBox) v.findViewById(R.id.ckb_order_prd);
			ckb_order_prd.setTag(product);
			// Bought 3 with 1 cancelled stays enabled; bought 3 with 3 cancelled is disabled.
			ckb_order_prd.setEnabled(product.getBuyNum() > product.getCancelNum());
			imageLoader.displayImage(product.getCoverFilePath(), (ImageView) v.findViewById(R.id.iv_order_prd_image),
					options, animateFirstListener);
			ll_order_products.addView(v);
		}
	}

	/**
	 * 取消所选商品（取消其余下的全部件数）
	 */
	private void cancelOrderProduct() {
		// Trimmed, so a reason made only of spaces counts as empty.
		reason = StringUtil.object2StringNotNull(et_cancel_reason.getText()).trim();
		lstOrderProductCancelVO = new ArrayList<OrderProductCancelVO>();
		for (int i = 0; i < ll_order_products.getChildCount(); i++) {
			// Every child of ll_order_products is expected to be a row built in fillingView, with
			// its checkbox and tag.
			CheckBox ckb_order_prd = (CheckBox) ll_order_products.getChildAt(i).findViewById(R.id.ckb_order_prd);
			if (ckb_order_prd.isEnabled() && ckb_order_prd.isChecked()) {
				OrderProductInfoVO product = (OrderProductInfoVO) ckb_order_prd.getTag();
				OrderProductCancelVO cancelVo = new OrderProductCancelVO();
				cancelVo.setOrderProductPK(product.getPk());
				cancelVo.setProductPK(product.getProductPK());
				// Cancels all the pieces left: bought 3 with 1 already cancelled gives 2, and the
				// total is price times that, e.g. 2 × 15.0 = 30.0.
				cancelVo.setCancelNum(product.getBuyNum() - product.getCancelNum());
				cancelVo.setTotalPrice(NumberUtils.toDouble(product.getPrice()) * cancelVo.getCancelNum());
				lstOrderProductCancelVO.add(cancelVo);
			}
		}
		// The selection is checked before the reason, so without a tick the reason tip never
		// appears.
		if (StringUtil.isListEmpty(lstOrderProductCancelVO)) {
			showTipInfo(R.string.error_order_cancel_choose);
			return;
		}
		if (StringUtil.isEmpty(reason)) {
			showTipInfo(R.string.error_order_cancel_reason);
			return;
		}
		if (isConnected()) {
			showProgressDialog();
			cancelHandler = new Handler() {
				public void handleMessage(Message msg) {
					dismissProgressDialog();
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showTipInfo(R.string.error_order_cancel);
					} else {
						showTipInfo(R.string.order_cancel_success);
						et_cancel_reason.setText("");
						// The reload opens its own loading dialog and refreshes the cancel counts
						// and checkbox states.
						getOrderInfo();
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						boolean isSuccess = JsonParseUtil.getInstance().saveOrderProductCancel(
								MyOrderInfoDetailActivity.this, pk, reason, lstOrderProductCancelVO);
						// The result is set on every path, so the handler always receives "",
						// NOTSUCCESS or ERROR.
						msg.obj = isSuccess ? "" : NOTSUCCESS;
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.getMessage(), e);
					}
					cancelHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}

/*
 * Turns the cart items from the "SCVO" extra into an order, shows the receiver and the payment
 * types, and on submit saves the order, pays through PayClient and reports the pay status to the
 * server. onCreate calls initView first so that payTypeHandler exists before PayTypeAsyncTask
 * posts its list, then loads the default receiver on a worker thread. Every network step runs on a
 * new thread and reports back with a Message whose obj is "", ERROR or NOTSUCCESS; the handlers
 * run on the main thread and choose the message shown. The receiver can also be replaced through
 * ReceiverInfoListActivity via onActivityResult.
 */
package com.jalvano.activity.eat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.model.OrderProductVO;
import com.jalvano.model.OrderVO;
import com.jalvano.model.ParamVO;
import com.jalvano.model.ReceiverVO;
import com.jalvano.model.ShopCartVO;
import com.jalvano.thread.eat.PayTypeAsyncTask;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import billing.PayClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单并付款
 */
public class PaymentActivity extends BaseActivity {

	private String TAG = "PaymentActivity";
	/** 已付款 */
	private static final String PAYSTATUS_PAID = "已付款";
	private LinearLayout img_back_layout, payment_receiver_layout, ll_payment_products;
	private TextView receiver_name, receiver_phone, receiver_address, tv_payment_total;
	private RadioGroup rg_express, rg_paytype;
	// 要购买的商品
	private ArrayList<ShopCartVO> lstShopCartVo;
	// 收货人
	private ReceiverVO receiverVo;
	// 支付方式列表
	private List<ParamVO> lstPayType;
	private OrderVO orderVo;
	private String customerPK;
	/**
	 * Sums over the cart, computed once in initView and copied into the order on submit.
	 */
	private Double totalPrice;
	private Integer productNum;
	/**
	 * Written on the order thread and read by orderHandler after its message arrives.
	 */
	private boolean isPaid;
	private Handler receiverHandler;
	private Handler payTypeHandler;
	private Handler orderHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		BaBaApplication.getInstance().addActivity(this);
		customerPK = getCustomerPK();
		lstShopCartVo = getIntent().getParcelableArrayListExtra("SCVO");
		initView();
		if (isConnected()) {
			// receiverHandler dismisses this dialog; the pay-type task does not touch it.
			showProgressDialog();
			getReceiverInfo();
			new PayTypeAsyncTask(payTypeHandler, this).execute();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 初始化元素，列出商品并计算合计
	 */
	private void initView() {
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		payment_receiver_layout = (LinearLayout) findViewById(R.id.payment_receiver_layout);
		ll_payment_products = (LinearLayout) findViewById(R.id.ll_payment_products);
		receiver_name = (TextView) findViewById(R.id.receiver_name);
		receiver_phone = (TextView) findViewById(R.id.receiver_phone);
		receiver_address = (TextView) findViewById(R.id.receiver_address);
		tv_payment_total = (TextView) findViewById(R.id.tv_payment_total);
		rg_express = (RadioGroup) findViewById(R.id.rg_express);
		rg_paytype = (RadioGroup) findViewById(R.id.rg_paytype);
		// 选择收货地址
		payment_receiver_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentActivity.this, ReceiverInfoListActivity.class);
				intent.putExtra("pay", true);
				startActivityForResult(intent, constants.RECEIVER_REQUEST);
			}
		});
		findViewById(R.id.btn_payment_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
		totalPrice = 0d;
		productNum = 0;
		LayoutInflater inflater = getLayoutInflater();
		// A missing extra becomes an empty list, so the loops here and in submitOrder never meet
		// null; an empty cart gives a total of 0.0.
		if (lstShopCartVo == null) {
			lstShopCartVo = new ArrayList<ShopCartVO>();
		}
		for (ShopCartVO shopCartVo : lstShopCartVo) {
			View v = inflater.inflate(R.layout.payment_product_item, null);
			((TextView) v.findViewById(R.id.tv_payment_prd_name)).setText(StringUtil
					.object2StringNotNull(shopCartVo.getProductName()));
			((TextView) v.findViewById(R.id.tv_payment_prd_num)).setText("×" + shopCartVo.getBuyNum());
			((TextView) v.findViewById(R.id.tv_payment_prd_price)).setText(getString(R.string.dollar_fh)
					+ NumberUtils.toDouble(shopCartVo.getTotalPrice()));
			ll_payment_products.addView(v);
			productNum += NumberUtils.toInteger(shopCartVo.getBuyNum());
			// Two lines priced 12.5 and 7.5 give totalPrice 20.0, and the label shows the currency
			// string followed by 20.0.
			totalPrice += NumberUtils.toDouble(shopCartVo.getTotalPrice());
		}
		tv_payment_total.setText(getString(R.string.payment_total) + getString(R.string.dollar_fh) + totalPrice);
		// receiverVo is still null at this point, so this shows the choose-receiver prompt until
		// the load finishes.
		showReceiver();
		// 支付方式，第一项默认选中
		payTypeHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Each post replaces the previous buttons with one per type in the list; a null
				// list leaves the group empty.
				lstPayType = (List<ParamVO>) msg.obj;
				rg_paytype.removeAllViews();
				for (int i = 0; lstPayType != null && i < lstPayType.size(); i++) {
					RadioButton rb_paytype = new RadioButton(PaymentActivity.this);
					// The button id is the list index plus one, so no id is 0.
					rb_paytype.setId(i + 1);
					rb_paytype.setText(lstPayType.get(i).getName());
					rg_paytype.addView(rb_paytype);
				}
				if (!StringUtil.isListEmpty(lstPayType)) {
					// Checking id 1 selects the first type, which submitOrder maps back to list
					// index 0.
					rg_paytype.check(1);
				}
			}
		};
	}

	/**
	 * 获取默认收货地址
	 */
	private void getReceiverInfo() {
		receiverHandler = new Handler() {
			public void handleMessage(Message msg) {
				// ERROR is reported only when the thread caught an exception; a null receiver
				// without an exception just shows the prompt.
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					showNetServerError();
				} else {
					showReceiver();
				}
				dismissProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = "";
				try {
					// Assigns the field directly off the main thread; showReceiver reads it on the
					// main thread once the message arrives.
					receiverVo = JsonParseUtil.getInstance().getReceiverInfo(PaymentActivity.this, customerPK);
				} catch (Exception e) {
					msg.obj = ERROR;
					Log.e(TAG, e.getMessage(), e);
				}
				receiverHandler.sendMessage(msg);
			}
		}.start();
	}

	private void showReceiver() {
		if (receiverVo != null) {
			receiver_name.setText(receiverVo.getRealName());
			receiver_phone.setText(receiverVo.getPhone());
			receiver_address.setText(receiverVo.getProvince() + " " + receiverVo.getCity() + " "
					+ receiverVo.getAddress());
		} else {
			receiver_name.setText(R.string.payment_receiver_choose);
			receiver_phone.setText("");
			receiver_address.setText("");
		}
	}

	/**
	 * 提交订单，交给支付方付款，再把付款结果告诉服务器
	 */
	private void submitOrder() {
		// With nothing checked the group returns -1, so payIndex is -2 and the check below rejects
		// it; button id 3 maps to index 2.
		int payIndex = rg_paytype.getCheckedRadioButtonId() - 1;
		// The receiver is checked first, so its tip wins when both the receiver and the pay type
		// are missing.
		if (receiverVo == null) {
			showTipInfo(R.string.payment_receiver_choose);
			return;
		}
		if (lstPayType == null || payIndex < 0 || payIndex >= lstPayType.size()) {
			showTipInfo(R.string.error_payment_paytype);
			return;
		}
		orderVo = new OrderVO();
		orderVo.setCustomerPK(customerPK);
		orderVo.setTotalPrice(totalPrice);
		// The order is created unpaid; the status changes only after the payment attempt below.
		orderVo.setPayStatus(constants.PAYSTATUS_NOPAY);
		orderVo.setPayType(lstPayType.get(payIndex).getValue());
		orderVo.setProductNum(productNum);
		// 汇通:1，EMS:2；包邮
		orderVo.setExpress_type(rg_express.getCheckedRadioButtonId() == R.id.rb_express_ems ? "2" : "1");
		orderVo.setExpress_price(0d);
		List<OrderProductVO> lstOrderProductVO = new ArrayList<OrderProductVO>();
		for (ShopCartVO shopCartVo : lstShopCartVo) {
			OrderProductVO orderProductVo = new OrderProductVO();
			orderProductVo.setProductPK(shopCartVo.getProductPK());
			orderProductVo.setProductName(shopCartVo.getProductName());
			orderProductVo.setPrice(shopCartVo.getPrice());
			orderProductVo.setBuyNum(shopCartVo.getBuyNum());
			orderProductVo.setTotalPrice(shopCartVo.getTotalPrice());
			lstOrderProductVO.add(orderProductVo);
		}
		orderVo.setLstOrderProductVO(lstOrderProductVO);
		if (isConnected()) {
			showProgressDialog();
			// A new handler is created for each submit.
			orderHandler = new Handler() {
				public void handleMessage(Message msg) {
					dismissProgressDialog();
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showTipInfo(R.string.error_payment_order);
					} else {
						showTipInfo(isPaid ? R.string.payment_success : R.string.payment_nopay);
						finish();
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// OrderVO carries no address, so the order is sent to the customer's
						// default one: the chosen address becomes the default first.
						if (receiverVo.getIsDefault() != 1) {
							JsonParseUtil.getInstance().setDefaultReceiverByPK(PaymentActivity.this,
									customerPK, receiverVo.getPk());
						}
						OrderVO savedOrderVo = JsonParseUtil.getInstance().saveOrder(PaymentActivity.this, orderVo);
						// A null order or one without pk means the server did not accept it;
						// PayClient is then never called.
						if (savedOrderVo == null || StringUtil.isEmpty(savedOrderVo.getPk())) {
							msg.obj = NOTSUCCESS;
						} else {
							// Replaced by the server's copy, so the pk, pay type and total given
							// to PayClient come from the saved order.
							orderVo = savedOrderVo;
							boolean paid = PayClient.pay(orderVo.getPk(), orderVo.getPayType(), orderVo.getTotalPrice());
							// The server call sits on the left of &&, so the status is reported
							// even when paying failed. isPaid is true only when both succeed; paid
							// but not updated gives false and the not-paid message.
							isPaid = JsonParseUtil.getInstance().updatePayStatus(PaymentActivity.this,
									orderVo.getPk(), paid ? PAYSTATUS_PAID : constants.PAYSTATUS_NOPAY) && paid;
						}
					} catch (Exception e) {
						// An exception at any step, including after PayClient returned, reports
						// ERROR and leaves isPaid as it was.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs RESULT_OK and a non-null "receiver" extra; a cancelled pick keeps the current
		// receiver.
		if (requestCode == constants.RECEIVER_REQUEST && resultCode == RESULT_OK && data != null) {
			ReceiverVO reVo = data.getParcelableExtra("receiver");
			if (reVo != null) {
				receiverVo = reVo;
				showReceiver();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open loading dialog instead of leaving; the worker thread keeps running
		// and its handler still fires. Returning true for back consumes the key, so the default
		// back handling does not run as well.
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

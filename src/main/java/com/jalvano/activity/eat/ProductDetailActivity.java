/*
 * Shows one product's detail screen: onCreate reads the product key and an optional image address
 * from the intent extras, builds the views, and, when connected, init loads the product on a
 * worker thread and posts back to a Handler that fills the views through initProductDetail. The
 * quantity field is shared by the minus and plus buttons, the add-to-cart request and the buy
 * flow. The loaded productVo is what buying copies into a one-item cart list handed to
 * PaymentActivity. Adding to the cart also runs on a worker thread and reports through its own
 * Handler.
 */
package com.jalvano.activity.eat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ProductVO;
import com.jalvano.model.ShopCartVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;

public class ProductDetailActivity extends BaseActivity {
	
	private LinearLayout img_back;// 返回按钮
	private TextView tv_rice, tv_kuaidiprice;// 商品价格左上角
	private ImageView glly_productdetail, iv_action;// 商品头部列表
	private ImageButton igb_minus, igb_multiple;// 商品订购+，-
	private TextView tv_saleprice_val, tv_add_to_cart, tv_buy;// 销售价格
	private TextView tv_productname, tv_prd_intro_content;// 商品图片下说明
	private EditText et_prd_num; // 商品数量
	/**
	 * Each handler is created on the UI thread just before its worker thread starts, so its
	 * handleMessage runs on the main thread, where views may be touched.
	 */
	private Handler detailHandler, saveToCartHandler;
	private ProductVO productVo;
	/**
	 * pk identifies the product for both loading and saving to the cart; url, when not empty,
	 * replaces the product's own cover image.
	 */
	private String pk, url;
	private String TAG = "ProductDetailActivity";
	/**
	 * Refreshed from getCustomerPK in every onResume, so it follows the current customer after
	 * returning from another screen.
	 */
	private String customerPK = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);
		BaBaApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pk = bundle.getString("pk");// 商品参数
			url = bundle.getString("pic_id");
		}
		initView();
		
		// The progress dialog opened here is dismissed by detailHandler once the load finishes or
		// fails.
		if (isConnected()) {
			showProgressDialog();
			init();
		} else {
			showNetWorkError();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		customerPK = getCustomerPK();
	}
	
	private void initView() {
		constructOptions(R.drawable.product_detail_default);
		iv_action = (ImageView) findViewById(R.id.iv_action);
		iv_action.setImageResource(R.drawable.shopcart);
		img_back = (LinearLayout) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		glly_productdetail = (ImageView) findViewById(R.id.glly_productdetail);
		tv_productname = (TextView) findViewById(R.id.tv_productname);
		tv_rice = (TextView) findViewById(R.id.tv_rice);
		tv_kuaidiprice = (TextView) findViewById(R.id.tv_kuaidiprice);
		tv_saleprice_val = (TextView) findViewById(R.id.tv_saleprice_val);
		
		igb_minus = (ImageButton) findViewById(R.id.igb_minus);
		igb_multiple = (ImageButton) findViewById(R.id.igb_multiple);
		et_prd_num = (EditText) findViewById(R.id.et_prd_num);
		tv_add_to_cart = (TextView) findViewById(R.id.tv_add_to_cart);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_prd_intro_content = (TextView) findViewById(R.id.tv_prd_intro_content);
		
		bindClick();
	}
	
	private void bindClick() {
		igb_minus.setOnClickListener(clickListener);
		igb_multiple.setOnClickListener(clickListener);
		tv_add_to_cart.setOnClickListener(clickListener);
		tv_buy.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.igb_minus) {
				// The decrement stops at 1: 3 becomes 2, while any value of 1 or less becomes 1.
				int numData = NumberUtils.toInteger(et_prd_num.getText().toString());
				if (numData > 1) {
					et_prd_num.setText(StringUtils.object2StringNotNull(--numData));
				} else {
					et_prd_num.setText(StringUtils.object2StringNotNull(1));
				}
			} else if (v.getId() == R.id.igb_multiple) {
				// There is no upper bound here: 5 becomes 6.
				int numData = NumberUtils.toInteger(et_prd_num.getText().toString());
				et_prd_num.setText(StringUtils.object2StringNotNull(++numData));
			} else if (v.getId() == R.id.tv_add_to_cart) {
				// A missing or empty mobile number blocks adding to the cart with a toast;
				// otherwise the save request starts.
				if (BaBaApplication.getInstance().getReturnMe().getMobile() == null
						|| BaBaApplication.getInstance().getReturnMe().getMobile().equals("")) {
					AndroidUtils.showToaster(ProductDetailActivity.this, "亲爱的用户，您还未认证手机！");
				} else {
					saveToShopCart();
				}
			} else if (v.getId() == R.id.tv_buy && productVo != null) {
				// Nothing is bought before the product has loaded.
				if (BaBaApplication.getInstance().getReturnMe().getMobile() != null
						&& !BaBaApplication.getInstance().getReturnMe().getMobile().equals("")) {
					// Builds a one-item list of cart entries, passed to PaymentActivity under the
					// "SCVO" key.
					ArrayList<ShopCartVO> lstShopCart = new ArrayList<ShopCartVO>();
					ShopCartVO shopCartVo = new ShopCartVO();
					shopCartVo.setBuyNum(NumberUtils.toInteger(et_prd_num.getText().toString()));
					shopCartVo.setCoverFilePath(productVo.getCoverFilePath());
					shopCartVo.setCustomerPK(customerPK);
					shopCartVo.setPrice(NumberUtils.toDouble(productVo.getSalePrice()));
					shopCartVo.setProductName(productVo.getProductName());
					shopCartVo.setProductPK(productVo.getPk());
					// The total is unit price times quantity; a sale price of 12.5 with quantity 3
					// gives 37.5.
					shopCartVo.setTotalPrice(NumberUtils.toDouble(productVo.getSalePrice()) * shopCartVo.getBuyNum());
					// The entry gets an empty pk and path type and is stamped with the current
					// time in milliseconds.
					shopCartVo.setPk("");
					shopCartVo.setCreateTime(DateUtils.getNow().getTimeInMillis());
					shopCartVo.setPathType("");
					lstShopCart.add(shopCartVo);
					Intent intent = new Intent(ProductDetailActivity.this, PaymentActivity.class);
					intent.putParcelableArrayListExtra("SCVO", lstShopCart);
					startActivity(intent);
				} else {
					// Without a mobile number, buying sends the user to NaviActivity and closes
					// this screen.
					startActivity(new Intent(ProductDetailActivity.this, NaviActivity.class));
					finish();
				}
			}
		}
	};
	
	private void init() {
		// The connection is checked again here; when offline, the else branch dismisses the dialog
		// that onCreate opened.
		if (isConnected()) {
			detailHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						initProductDetail();
					}
					// Runs for both outcomes, so the dialog does not stay open after the load.
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// The worker sets productVo directly; msg.obj is "" on success and ERROR
						// on any exception, and the handler branches on that value.
						productVo = JsonParseUtil.getInstance().getProductVOByPK(ProductDetailActivity.this, pk);
						msg.obj = "";
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					detailHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();// 报网络错误
			dismissProgressDialog();
		}
	}
	
	private void initProductDetail() {
		// When the load returned null, the views keep their layout defaults.
		if (productVo != null) {
			// 显示和替换商品图片
			if (!StringUtils.isEmpty(url)) {
				imageLoader.displayImage(url, glly_productdetail, options, animateFirstListener);
			} else {
				imageLoader.displayImage(productVo.getCoverFilePath(), glly_productdetail, options,
						animateFirstListener);
			}
			tv_productname.setText(productVo.getProductName());
			// The price label and the delivery fee are written as fixed zero values, not taken
			// from the product.
			tv_rice.setText(getResources().getString(R.string.dollar_fh) + 0);
			tv_saleprice_val.setText(StringUtils.object2StringNotNull(productVo.getSalePrice()));// 商品单价(销售价格)
			tv_kuaidiprice.setText(getResources().getString(R.string.kuaidi_price) + "0.0");// 商品快递费用
			tv_prd_intro_content.setText(productVo.getProductDesc());// 商品说明
		}
	}
	
	/**
	 * Sends the current quantity and the displayed sale price for pk on a worker thread, reporting
	 * one of three outcomes: ERROR on an exception, NOTSUCCESS when the call returns false, and ""
	 * otherwise.
	 */
	private void saveToShopCart() {
		if (isConnected()) {
			showProgressDialog();
			saveToCartHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						AndroidUtils.showLongToaster(ProductDetailActivity.this, R.string.error_save_to_cart);
					} else {
						AndroidUtils.showLongToaster(ProductDetailActivity.this, R.string.success_save_to_cart);
					}
					// Runs for all three outcomes, so the dialog opened at the start of the save
					// is always closed.
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						int prd_num = NumberUtils.toInteger(et_prd_num.getText().toString());
						boolean isSuccess = JsonParseUtil.getInstance().saveToShopCart(ProductDetailActivity.this,
								customerPK, pk, NumberUtils.toDouble(tv_saleprice_val.getText().toString()), prd_num);
						if (isSuccess) {
							msg.obj = "";
						} else {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					saveToCartHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();// 报网络错误
		}
	}
	
	@Override
	// 点击返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open progress dialog; a later press, with no dialog
		// showing, finishes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		return false;
	}
}

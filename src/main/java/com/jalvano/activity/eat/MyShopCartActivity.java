/*
 * Shows the customer's shopping cart as a swipe-to-delete list where the user can tick items,
 * change quantities, delete one item or all items, and go to payment with the ticked ones.
 * Loading, deleting and quantity changes each run a JsonParseUtil call on a new worker thread. The
 * thread posts a Message whose obj is "", NOTSUCCESS or ERROR to a Handler created on the UI
 * thread, which updates the shared state and dismisses the progress dialog. lstShopCartVo backs
 * the adapter in row order, mapShopCart holds the same items by pk, and mapChecked holds each pk's
 * tick, so ticks survive row recycling. Each tick change and each successful quantity change or
 * delete ends in calculateTotalPrice, which sums the stored totals of the ticked items.
 */
package com.jalvano.activity.eat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.navi.NaviActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ShopCartVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的购物车
 * 
 */
public class MyShopCartActivity extends BaseActivity {

	/**
	 * Log tag for the error messages written by the worker threads.
	 */
	private String TAG = "MyShopCartActivity";
	private SwipeMenuListView ll_shopcart_list_info;
	// 购物车明细对应map
	private Map<String, ShopCartVO> mapShopCart;
	// 购物车明细打√状态对应map
	private Map<String, Boolean> mapChecked;
	// 购物车明细对应集合
	private List<ShopCartVO> lstShopCartVo;
	/**
	 * Reads lstShopCartVo through the field on every call, so replacing the list after loading is
	 * picked up by notifyDataSetChanged.
	 */
	private ShopCartAdapter myShopCartAdapter;
	private TextView iv_action;
	private LinearLayout iv_action_layout, img_back_layout, price_layout;
	private ImageView iv_goto_pay, iv_delete_all;
	private CheckBox ckb_all;
	private LayoutInflater layoutInflater;
	// 客户主键
	private String customerPK;
	// 商品总价格
	private Double total_prd_price;
	/**
	 * Shows the dollar_fh string followed by total_prd_price; written only by calculateTotalPrice.
	 */
	private TextView tv_prd_total_price;
	/**
	 * Holds the quantity string last computed by the minus or plus listener, which passes it on to
	 * doMinusOrMultipleShopCart.
	 */
	private String prd_num;
	/**
	 * Created on the UI thread in getShopCartList, so the loaded list is merged into mapShopCart
	 * on that thread.
	 */
	private Handler listHandler;
	/**
	 * Replaced on each delete-all request; the worker thread reads this field when it finishes.
	 */
	private Handler removeHandler;

	/**
	 * 去支付事件
	 */
	private OnClickListener gotoPayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Built from mapShopCart rather than the list, so the order of items sent to payment
			// follows the HashMap's iteration order, not the row order.
			ArrayList<ShopCartVO> lstShopCart = new ArrayList<ShopCartVO>();
			if (mapShopCart != null) {
				Iterator<String> iter = mapShopCart.keySet().iterator();
				ShopCartVO vo;
				while (iter.hasNext()) {
					Object key = iter.next();
					vo = mapShopCart.get(key);
					// 购物车可能为空
					if (vo != null) {
						// Each item's tick is kept in mapChecked by pk, as its row's view may
						// already show another item.
						// 只有打√的才参加购买
						if (Boolean.TRUE.equals(mapChecked.get(vo.getPk()))) {
							lstShopCart.add(vo);
						}
					}
				}
			}
			// With nothing ticked, or an empty cart, only the error_to_payment tip is shown.
			if (!StringUtil.isListEmpty(lstShopCart)) {
				// A null or empty mobile number sends the user to NaviActivity and closes the
				// cart, and no payment screen is opened.
				if (BaBaApplication.getInstance().getReturnMe().getMobile() == null
						|| BaBaApplication.getInstance().getReturnMe()
								.getMobile().equals("")) {
					Intent intent = new Intent(MyShopCartActivity.this,
							NaviActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(MyShopCartActivity.this,
							PaymentActivity.class);
					// The ticked items go to PaymentActivity as a parcelable list under the extra
					// key "SCVO".
					intent.putParcelableArrayListExtra("SCVO", lstShopCart);
					startActivity(intent);
				}
			} else {
				showTipInfo(R.string.error_to_payment);
			}
		}
	};

	/**
	 * 单选复选框改变事件
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The pk comes from the check box tag with "ck_" removed; for example, "ck_42" stores
			// the tick under "42".
			mapChecked.put(StringUtil.object2StringNotNull(buttonView.getTag())
					.replace("ck_", ""), isChecked);
			// Unticking any single item also unticks the select-all box, without unticking the
			// others. The total is then recalculated from the ticked rows.
			if (!isChecked && ckb_all.isChecked()) {
				// The listener is detached around setChecked so that unticking the select-all box
				// does not also untick every other item.
				ckb_all.setOnCheckedChangeListener(null);
				ckb_all.setChecked(false);
				ckb_all.setOnCheckedChangeListener(checkAllCheckedChangeListener);
			}
			calculateTotalPrice();
		}
	};

	/**
	 * 全选事件
	 */
	private OnCheckedChangeListener checkAllCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Applies the select-all state to every item in the map and to the check boxes of the
			// rows on screen, then recomputes the total. A row scrolled away has no check box; getView
			// ticks it from mapChecked.
			if (mapShopCart != null) {
				Iterator<String> iter = mapShopCart.keySet().iterator();
				ShopCartVO shopCartVo;
				CheckBox ckb_prd;
				while (iter.hasNext()) {
					Object key = iter.next();
					shopCartVo = mapShopCart.get(key);
					// This runs for every item in the map, including rows that have no view on
					// screen.
					mapChecked.put(shopCartVo.getPk(), isChecked);
					ckb_prd = (CheckBox) ll_shopcart_list_info
							.findViewWithTag("ck_" + shopCartVo.getPk());
					if (ckb_prd != null) {
						ckb_prd.setChecked(isChecked);
					}
				}
			}
			calculateTotalPrice();
		}
	};

	/**
	 * 减号按钮单击事件
	 */
	OnClickListener minusClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sibling quantity field is found by turning the button tag into the field tag:
			// "m_n_42" becomes "n_42".
			EditText et_prd_num = (EditText) ll_shopcart_list_info
					.findViewWithTag(StringUtil.object2StringNotNull(
							v.getTag()).replace("m_", ""));
			// The quantity cannot go below 1. At 1 the click does nothing and no request is sent.
			if (NumberUtils.toInteger(et_prd_num.getText().toString()) > 1) {
				prd_num = StringUtil
						.object2StringNotNull(NumberUtils.toInteger(
								et_prd_num.getText().toString()) - 1);
				// The field shows the new quantity before the server replies, and
				// doMinusOrMultipleShopCart sends the same value.
				et_prd_num.setText(prd_num);
				doMinusOrMultipleShopCart(v, prd_num, false);
			}
		}
	};

	/**
	 * 加号按钮单击事件
	 */
	OnClickListener multipleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// "mp_n_42" with "mp_" removed gives "n_42", the tag of the row's quantity field.
			EditText et_prd_num = (EditText) ll_shopcart_list_info
					.findViewWithTag(StringUtil.object2StringNotNull(
							v.getTag()).replace("mp_", ""));
			// No upper limit is checked; for example, a field showing 3 becomes 4 and 4 is sent.
			prd_num = StringUtil
					.object2StringNotNull(NumberUtils.toInteger(
							et_prd_num.getText().toString()) + 1);
			et_prd_num.setText(prd_num);
			doMinusOrMultipleShopCart(v, prd_num, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshopcart);
		BaBaApplication.getInstance().addActivity(this);
		// initView must run before loading, because the load handler fills mapShopCart and
		// refreshes the adapter that initView creates.
		customerPK = getCustomerPK();
		initView();
		if (isConnected()) {
			showProgressDialog();
			getShopCartList();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 初始化元素
	 */
	private void initView() {
		// The map starts empty and is filled with the loaded items, keyed by item pk.
		mapShopCart = new HashMap<String, ShopCartVO>();
		// Pks missing from this map count as unticked in getView, in the totals and in payment.
		mapChecked = new HashMap<String, Boolean>();
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iv_action_layout = (LinearLayout) findViewById(R.id.iv_action_layout);
		ckb_all = (CheckBox) findViewById(R.id.ckb_all);
		tv_prd_total_price = (TextView) findViewById(R.id.tv_prd_total_price);
		ll_shopcart_list_info = (SwipeMenuListView) findViewById(R.id.ll_shopcart_list_info);
		iv_goto_pay = (ImageView) findViewById(R.id.iv_goto_pay);
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_action = (TextView) findViewById(R.id.iv_action);
		price_layout = (LinearLayout) findViewById(R.id.price_layout);
		iv_delete_all = (ImageView) findViewById(R.id.iv_delete_all);
		iv_goto_pay.setOnClickListener(gotoPayClickListener);
		ckb_all.setOnCheckedChangeListener(checkAllCheckedChangeListener);
		iv_delete_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteAllShopCart();
			}
		});
		// Sets the image-loading options from BaseActivity, used by getView with sn_head_default
		// as its drawable.
		constructOptions(R.drawable.sn_head_default);
		lstShopCartVo = new ArrayList<ShopCartVO>();
		myShopCartAdapter = new ShopCartAdapter();
		// The adapter starts with an empty list until getShopCartList replaces lstShopCartVo.
		ll_shopcart_list_info.setAdapter(myShopCartAdapter);
		// 创建左滑出现删除按钮
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MyShopCartActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFC, 0x08,
						0x08)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.pengba_message_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		ll_shopcart_list_info.setMenuCreator(creator);
		// Each row's menu has one item, so index 0 is always the delete button, and position is
		// the row that was swiped.
		ll_shopcart_list_info
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// 删除按钮
							doRemoveShopCart(position);
							break;
						}
					}
				});
		// set SwipeListener
		ll_shopcart_list_info
				.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
					@Override
					public void onSwipeStart(int position) {
						// swipe start
					}

					@Override
					public void onSwipeEnd(int position) {
						// swipe end
					}
				});
		ll_shopcart_list_info
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves long clicks unconsumed, so they have no effect of
						// their own here.
						return false;
					}
				});
	}

	/**
	 * Sends one remove request per item in sequence on a single worker thread. Local state is
	 * cleared only if every request returned true and none threw.
	 */
	private void deleteAllShopCart() {
		if (isConnected()) {
			showProgressDialog();
			// The no-argument Handler binds to the looper of the calling UI thread, so
			// handleMessage can touch the views.
			removeHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showNetServerError();
					} else {
						// Both the map and the list are emptied, so the adapter shows no rows and
						// calculateTotalPrice shows zero.
						mapShopCart.clear();
						lstShopCartVo.clear();
						myShopCartAdapter.notifyDataSetChanged();
						calculateTotalPrice();
						AndroidUtils.showToaster(MyShopCartActivity.this,
								R.string.delete_succcess);
					}
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					// The obj starts as "", which means success. Any false result sets NOTSUCCESS,
					// and an exception sets ERROR and stops the loop.
					msg.obj = "";
					try {
						for (ShopCartVO shopCartVo : lstShopCartVo) {
							if (!JsonParseUtil.getInstance().removeProductFromShopCart(
									MyShopCartActivity.this, shopCartVo.getPk())) {
								msg.obj = NOTSUCCESS;
							}
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					removeHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 获取购物车商品数量及商品明细
	 */
	private void getShopCartList() {
		// When offline, the network error is shown and the dialog opened in onCreate is closed.
		if (isConnected()) {
			listHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						// Indexes each loaded item by pk, so later lookups by tag-derived pk find
						// the same objects that the rows display.
						for (ShopCartVO shopCartVo : lstShopCartVo) {
							mapShopCart.put(shopCartVo.getPk(), shopCartVo);
						}
						myShopCartAdapter.notifyDataSetChanged();
					}
					dismissProgressDialog();
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// The worker thread replaces the field with the loaded list, and the
						// handler then reads it on the UI thread after receiving the message.
						lstShopCartVo = JsonParseUtil.getInstance()
								.getShopCartByCustomerPK(MyShopCartActivity.this,
										customerPK);
						msg.obj = "";
					} catch (Exception e) {
						msg.obj = ERROR;
					}
					listHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
			dismissProgressDialog();
		}
	}

	/**
	 * 计算购物车所要购买的总价
	 */
	private void calculateTotalPrice() {
		// The total is rebuilt from zero on each call, so it never drifts from the stored item
		// totals.
		total_prd_price = 0d;
		ShopCartVO vo;
		Iterator<String> iter;
		if (mapShopCart != null) {
			iter = mapShopCart.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				vo = mapShopCart.get(key);
				// 只有打√的才参加购买
				if (Boolean.TRUE.equals(mapChecked.get(vo.getPk()))) {
					// Only ticked items are added. For example, ticked totals of 12.5 and 3 give
					// 15.5, shown after the dollar_fh string.
					total_prd_price += NumberUtils.toDouble(vo.getTotalPrice());
				}
			}
		}
		tv_prd_total_price.setText(new StringBuilder(getResources().getString(
				R.string.dollar_fh)).append(total_prd_price).toString());
		tv_prd_total_price.invalidate();
	}

	/**
	 * 删除购物车中商品
	 */
	private void doRemoveShopCart(final int position) {
		// The item, its pk and the handler belong to this request alone, as another delete or
		// change may start before its worker thread finishes.
		// Message obj is "" on success, NOTSUCCESS when the server returns false, and ERROR on an
		// exception.
		final ShopCartVO shopCart = myShopCartAdapter.getItem(position);
		// The pk and the item are read when the swipe happens, before the request, so the handler
		// removes this exact item even if rows shift meanwhile.
		final String shopCartPK = shopCart.getPk();
		// Callers open no dialog before this call; the handler and the offline branch still
		// dismiss it.
		if (isConnected()) {
			final Handler removeHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showNetServerError();
					} else {
						// 删除购物车对象
						mapShopCart.remove(shopCartPK);
						// The total is recomputed from the rows still ticked, before
						// notifyDataSetChanged rebinds them.
						calculateTotalPrice();

						// 删除购物车集合中的一项并刷新显示
						lstShopCartVo.remove(shopCart);
						// The list removal uses the object taken at swipe time, so the rows shift
						// up and the adapter redraws them.
						myShopCartAdapter.notifyDataSetChanged();
						AndroidUtils.showToaster(MyShopCartActivity.this,
								R.string.delete_succcess);
					}
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						boolean isSuccess = JsonParseUtil.getInstance()
								.removeProductFromShopCart(
										MyShopCartActivity.this, shopCartPK);
						if (isSuccess) {
							msg.obj = "";
						} else {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					removeHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
			dismissProgressDialog();
		}
	}

	/**
	 * 购物车中商品增加减少数量
	 */
	private void doMinusOrMultipleShopCart(final View v, final String prd_num,
			final boolean isAdd) {
		// The pk is taken from the button tag by removing the "m_n_" and "mp_n_" prefixes.
		// Example: "mp_n_42" gives "42". The pk and the handler belong to this request alone.
		final String shopCartPK = StringUtil.object2StringNotNull(v.getTag())
				.replace("m_n_", "").replace("mp_n_", "");
		// The EditText already shows the new quantity; only the stored item is changed once the
		// server agrees.
		if (isConnected()) {
			// A handler local to this request, so two quick clicks each update their own pk with
			// their own quantity.
			final Handler minusOrMultipleHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							|| StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showNetServerError();
					} else {
						ShopCartVO shopCartVo;
						// The stored total moves by one unit price per click. For example, price 4
						// and total 8 at quantity 2 become total 12 after plus, or total 4 after
						// minus.
						if (isAdd) {
							shopCartVo = mapShopCart.get(shopCartPK);
							if (shopCartVo != null) {
								shopCartVo.setBuyNum(NumberUtils
										.toInteger(prd_num));
								shopCartVo
										.setTotalPrice(shopCartVo
												.getTotalPrice() + shopCartVo.getPrice());
								mapShopCart.put(shopCartPK, shopCartVo);
							}
						} else {
							shopCartVo = mapShopCart.get(shopCartPK);
							if (shopCartVo != null) {
								shopCartVo.setBuyNum(NumberUtils
										.toInteger(prd_num));
								shopCartVo
										.setTotalPrice(shopCartVo
												.getTotalPrice() - shopCartVo.getPrice());
								mapShopCart.put(shopCartPK, shopCartVo);
							}
						}
						// The displayed total is recomputed from the ticked items' stored totals.
						calculateTotalPrice();
						// Only the list view is redrawn and the adapter is not notified, because
						// the row's quantity field was already set by the listener.
						ll_shopcart_list_info.invalidate();
						AndroidUtils.showToaster(MyShopCartActivity.this,
								R.string.action_succcess);
					}
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// The server receives the absolute new quantity, not a change of plus or
						// minus one.
						boolean isSuccess = JsonParseUtil.getInstance()
								.changeProductNumFromShopCart(
										MyShopCartActivity.this, shopCartPK,
										NumberUtils.toInteger(prd_num));
						if (isSuccess) {
							msg.obj = "";
						} else {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					minusOrMultipleHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
			dismissProgressDialog();
		}
	}

	/**
	 * dp转换成px
	 */
	private int dp2px(int dp) {
		// Converts using the screen density and truncates the result; for example, 90 dp at
		// density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open progress dialog first. Otherwise it finishes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else
				finish();
		}
		// Returning false for every key, including back, leaves the event unconsumed.
		return false;
	}

	/**
	 * 购物车明细适配器
	 * 
	 */
	class ShopCartAdapter extends BaseAdapter {

		/**
		 * The row count follows lstShopCartVo, so the list must change on the UI thread before
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return lstShopCartVo.size();
		}

		/**
		 * Positions index straight into lstShopCartVo, which is also how doRemoveShopCart finds
		 * the swiped item.
		 */
		public ShopCartVO getItem(int position) {
			return lstShopCartVo.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// Inflation happens only for a new row. Recycled rows reuse the ViewHolder kept in the
			// row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.shopcart_item, null);
				convertView.setTag("view_"
						+ String.valueOf(lstShopCartVo.get(position)));
				holder.ckb_prd = (CheckBox) convertView
						.findViewById(R.id.ckb_prd);
				holder.iv_shopcart_prd_image = (ImageView) convertView
						.findViewById(R.id.iv_shopcart_prd_image);
				holder.tv_shopcart_prd_name = (TextView) convertView
						.findViewById(R.id.tv_shopcart_prd_name);
				holder.igb_minus = (ImageButton) convertView
						.findViewById(R.id.igb_minus);
				holder.et_prd_num = (EditText) convertView
						.findViewById(R.id.et_prd_num);
				holder.igb_multiple = (ImageButton) convertView
						.findViewById(R.id.igb_multiple);
				holder.tv_shopcart_prd_price = (TextView) convertView
						.findViewById(R.id.tv_shopcart_prd_price);
				// The holder replaces the row tag set just above, so getTag on a recycled row
				// returns the holder.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All binding below is skipped when the list is empty, and the row view is returned
			// unfilled.
			if (!StringUtil.isListEmpty(lstShopCartVo)) {
				final ShopCartVO shopCartVo = lstShopCartVo.get(position);
				// Binding also indexes the item in mapShopCart by pk, keeping the map in step with
				// what the rows show.
				mapShopCart.put(shopCartVo.getPk(), shopCartVo);
				holder.ckb_prd.setTag("ck_" + shopCartVo.getPk());
				// The listener is removed before the tick is restored from mapChecked, so binding
				// a recycled row does not write another item's old state into the map.
				holder.ckb_prd.setOnCheckedChangeListener(null);
				holder.ckb_prd.setChecked(Boolean.TRUE.equals(mapChecked
						.get(shopCartVo.getPk())));
				holder.tv_shopcart_prd_name.setText(StringUtil
						.object2StringNotNull(shopCartVo.getProductName()));
				// The tag prefixes "ck_", "p_", "n_", "m_n_" and "mp_n_" plus the pk let listeners
				// find a row's views with findViewWithTag on the list.
				holder.tv_shopcart_prd_price.setTag("p_"
						+ shopCartVo.getPk());
				holder.tv_shopcart_prd_price
						.setText(new StringBuilder(getResources().getString(
								R.string.dollar_fh)).append(
								shopCartVo.getPrice()).toString());
				holder.et_prd_num.setTag("n_" + shopCartVo.getPk());
				holder.et_prd_num.setText(shopCartVo.getBuyNum() + "");
				holder.igb_minus.setTag("m_n_" + shopCartVo.getPk());
				holder.igb_minus.setOnClickListener(minusClickListener);
				holder.igb_multiple.setTag("mp_n_" + shopCartVo.getPk());
				holder.igb_multiple.setOnClickListener(multipleClickListener);
				holder.ckb_prd.setOnCheckedChangeListener(checkedChangeListener);
				String url = shopCartVo.getCoverFilePath();
				// Loads the cover image with the options and listener from BaseActivity.
				imageLoader.displayImage(url, holder.iv_shopcart_prd_image,
						options, animateFirstListener);
				holder.iv_shopcart_prd_image
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Opens ProductDetailActivity with the product pk and the cover
								// path in the extras "pk" and "pic_id".
								Intent intent = new Intent(MyShopCartActivity.this,
										ProductDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("pk",
										shopCartVo.getProductPK());
								bundle.putString("pic_id",shopCartVo.getCoverFilePath());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row skips the findViewById lookups.
		 */
		public final class ViewHolder {
			public ImageView iv_shopcart_prd_image;
			public TextView tv_shopcart_prd_name;
			public TextView tv_shopcart_prd_price;
			public EditText et_prd_num;
			public CheckBox ckb_prd;
			public ImageButton igb_minus;
			public ImageButton igb_multiple;
		}
	}
}

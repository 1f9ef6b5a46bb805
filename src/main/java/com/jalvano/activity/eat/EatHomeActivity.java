/*
 * Shows a home screen of three product grids, filled from the lstTaoCan, lstGoods and lstDrugs
 * lists of one ProductGroupVO. onCreate reads that object from the local database and only goes to
 * the server when it is missing or its drugs list is empty. init fetches on a worker thread, and
 * eatHomeHandler then rewrites the three cached tables and redraws. initView must run before
 * fillingView, because it creates the grids and handlers that fillingView uses. Tapping any grid
 * item opens ProductDetailActivity for that product.
 */
package com.jalvano.activity.eat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.EatHomeDrugsAdapter;
import com.jalvano.adapter.EatHomeHealthyAdapter;
import com.jalvano.adapter.EatHomeTaoCanAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.ProductGroupVO;
import com.jalvano.model.ProductVO;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.NoScrollGridView;
import com.jalvano.utils.widget.OverScrollView;
import com.zalvador.utils.StringUtil;

import java.util.List;

public class EatHomeActivity extends BaseActivity {
	private String TAG = "EatHomeActivity";
	private NoScrollGridView gv_eathome_taocan;
	private NoScrollGridView gv_eathome_jiakang;
	private NoScrollGridView gv_eathome_qxxy;
	private OverScrollView overScrollView;

	/**
	 * Static, so it outlives this activity instance. The fetch thread assigns it, and the handler
	 * and grid runnables read it later on the main thread.
	 */
	private static ProductGroupVO productGroupVo;

	private Handler eatHomeHandler;
	private Handler taoCanHandler;
	private Handler jianKangHandler;
	private Handler drugsHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eathome);
		BaBaApplication.getInstance().addActivity(this);
		initTitleAndBottomImg(BaseActivity.NAVI_TAG_EAT);
		initView();
		
		productGroupVo = LababaDBHelper.getInstance(this).getEatAll();
		// The cache counts as usable only if lstDrugs has entries. A cache with taocan and goods
		// data but an empty drugs list still triggers a network fetch.
		if (productGroupVo != null && !StringUtil.isListEmpty(productGroupVo.getLstDrugs())) {
			fillingView();
		}else {
			if (isConnected()) {
				init();
				fillingView();
			} else {
				showNetWorkError();
			}
		}
	}

	/**
	 * Pairs a background fetch with eatHomeHandler. The progress dialog shown here stays up until
	 * the handler dismisses it, whether the fetch succeeds or fails.
	 */
	private void init() {
		if (isConnected()) {
			showProgressDialog();
			// The Handler binds to the looper of the calling thread. Both callers, onCreate and
			// the header scroll callback, run on the main thread, so the database writes and
			// redraw happen there.
			eatHomeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {		
						// Each table is emptied before it is refilled, so the cache holds only the
						// latest fetch. On ERROR this branch is skipped and the old cache stays as
						// it was.
						LababaDBHelper.getInstance(EatHomeActivity.this).deleteTable("lstTaoCan");
						LababaDBHelper.getInstance(EatHomeActivity.this).deleteTable("lstGoods");
						LababaDBHelper.getInstance(EatHomeActivity.this).deleteTable("lstDrugs");
						LababaDBHelper.getInstance(EatHomeActivity.this).insertEat(productGroupVo.getLstTaoCan(), "lstTaoCan");
						LababaDBHelper.getInstance(EatHomeActivity.this).insertEat(productGroupVo.getLstGoods(), "lstGoods");
						LababaDBHelper.getInstance(EatHomeActivity.this).insertEat(productGroupVo.getLstDrugs(), "lstDrugs");
						fillingView();
					}
					dismissProgressDialog();
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						productGroupVo = JsonParseUtil.getInstance()
								.getProductGroupVO(EatHomeActivity.this);
						// An empty string marks success, because the handler tests msg.obj only
						// against ERROR.
						msg.obj = "";
					} catch (Exception e) {
						msg.obj = ERROR;
						// String.valueOf turns a null exception message into the text "null"
						// instead of passing null to Log.e.
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					eatHomeHandler.sendMessage(msg);
				}

			}.start();

		} else {
			showNetWorkError();
		}
	}

	private void initView() {
		gv_eathome_taocan = (NoScrollGridView) findViewById(R.id.gv_eathome_taocan);
		gv_eathome_jiakang = (NoScrollGridView) findViewById(R.id.gv_eathome_jiakang);
		gv_eathome_qxxy = (NoScrollGridView) findViewById(R.id.gv_eathome_qxxy);
		constructOptions(R.drawable.sn_head_default);
		
		overScrollView = (OverScrollView) findViewById(R.id.overScrollView);
		overScrollView
				.setOverScrollListener(new OverScrollView.OverScrollListener() {

					@Override
					public void headerScroll() {
						// Pulling past the top refetches from the server, even when cached data is
						// already shown.
						init();
					}

					@Override
					public void footerScroll() {

					}
				});
		// These handlers are created on the main thread, so the runnables that fillingView posts
		// to them set the adapters on the UI thread.
		taoCanHandler = new Handler();
		jianKangHandler = new Handler();
		drugsHandler = new Handler();
	}

	/**
	 * Does nothing while productGroupVo is null. Otherwise it builds the three grids at 0, 300 and
	 * 600 ms. Each runnable reads productGroupVo when it runs, not when it is posted, and a grid
	 * whose list is empty keeps its previous adapter.
	 */
	private void fillingView() {
		if (productGroupVo != null) {
			taoCanHandler.post(new Runnable() {
				@Override
				public void run() {
					List<ProductVO> lstTaoCan = productGroupVo.getLstTaoCan();
					if (!StringUtil.isListEmpty(lstTaoCan)
							&& lstTaoCan.size() != 0) {
						EatHomeTaoCanAdapter eatHomeTaoCanAdapter = new EatHomeTaoCanAdapter(
								EatHomeActivity.this, lstTaoCan,options);
						gv_eathome_taocan.setAdapter(eatHomeTaoCanAdapter);
						// A colour of 0 is fully transparent, which hides the default press
						// highlight on the grid.
						gv_eathome_taocan.setSelector(new ColorDrawable(0));
						gv_eathome_taocan
								.setOnItemClickListener(taoCanOnItemClickListener);
					}
				}
			});
			jianKangHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					List<ProductVO> lstGoods = productGroupVo.getLstGoods();
					if (!StringUtil.isListEmpty(lstGoods)
							&& lstGoods.size() != 0) {
						EatHomeHealthyAdapter eatHomeHealthyAdapter = new EatHomeHealthyAdapter(
								EatHomeActivity.this,gv_eathome_jiakang, lstGoods,options);
						gv_eathome_jiakang.setAdapter(eatHomeHealthyAdapter);
						gv_eathome_jiakang.setSelector(new ColorDrawable(0));
						gv_eathome_jiakang
								.setOnItemClickListener(jianKangOnItemClickListener);
					}
				}
			}, 300);
			drugsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					List<ProductVO> lstDrugs = productGroupVo.getLstDrugs();
					if (!StringUtil.isListEmpty(lstDrugs)
							&& lstDrugs.size() != 0) {
						EatHomeDrugsAdapter eatHomeDrugsAdapter = new EatHomeDrugsAdapter(
								EatHomeActivity.this, gv_eathome_qxxy, lstDrugs,options);
						gv_eathome_qxxy.setAdapter(eatHomeDrugsAdapter);
						gv_eathome_qxxy.setSelector(new ColorDrawable(0));
						gv_eathome_qxxy
								.setOnItemClickListener(qxxyOnItemClickListener);
					}
				}
			}, 600);
		}
	}

	/**
	 * Looks up the tapped ProductVO through the grid's own adapter by position. The pk and cover
	 * path go in under the keys "pk" and "pic_id". The two listeners below differ only in which
	 * grid they read from.
	 */
	AdapterView.OnItemClickListener taoCanOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			ProductVO productVo = (ProductVO) gv_eathome_taocan
					.getAdapter().getItem(position);
			Intent intent = new Intent(EatHomeActivity.this,
					ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pk", productVo.getPk());
			bundle.putString("pic_id", productVo.getCoverFilePath());
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};

	AdapterView.OnItemClickListener jianKangOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			ProductVO productVo = (ProductVO) gv_eathome_jiakang
					.getAdapter().getItem(position);
			Intent intent = new Intent(EatHomeActivity.this,
					ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pk", productVo.getPk());
			bundle.putString("pic_id", productVo.getCoverFilePath());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	AdapterView.OnItemClickListener qxxyOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			ProductVO productVo = (ProductVO) gv_eathome_qxxy.getAdapter()
					.getItem(position);
			Intent intent = new Intent(EatHomeActivity.this,
					ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pk", productVo.getPk());
			bundle.putString("pic_id", productVo.getCoverFilePath());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Converts dp to pixels using the display density and adds 0.5 before the int cast to round.
	 * For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5. Negative values truncate toward zero,
	 * so this rounding holds only for non-negative input.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

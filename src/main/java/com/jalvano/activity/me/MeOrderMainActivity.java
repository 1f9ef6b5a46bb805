/*
 * Shows the user's orders on three pages: all orders, unpaid orders and delivery orders, held by a
 * MyViewPager fed by a LabaPageAdapter. onCreate builds the fragment list once and hands it to the
 * adapter, and the order in which the fragments are added fixes each page's position. The three
 * tab images switch pages through onClick. onClick also marks the chosen tab by giving its dot the
 * me_order_diot drawable and the other two dots laba_doit. The back area and the back key close
 * the screen.
 */
package com.jalvano.activity.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.laba.LabaPageAdapter;
import com.jalvano.activity.laba.MyViewPager;
import com.jalvano.application.BaBaApplication;
import com.jalvano.fragment.MeOrderAllFragment;
import com.jalvano.fragment.MeOrderDeliveryFragment;
import com.jalvano.fragment.MeOrderNotPayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单功能列表
 */
public class MeOrderMainActivity extends BaseActivity implements View.OnClickListener{
    //订单导航图片
    private ImageView me_order_all_diot,me_order_not_pay_diot,me_order_yifahuo_diot;
	
	//全部订单，未付款订单，已发货/待收货订单
	private ImageView me_order_all,me_order_not_pay,me_order_yifahuo;
	
	/**
	 * The tappable back area in the header, handled by the same onClick as the tabs.
	 */
	private LinearLayout img_back_layout;

	/**
	 * Pages are only available once setAdapter has run at the end of onCreate.
	 */
	private MyViewPager pager;
	private LabaPageAdapter adapter;
	/**
	 * A fragment's position in this list is the page index that pager.setCurrentItem selects.
	 */
	private List<Fragment> fragments;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_order_main);
		// 把当前Actvity加入程序的Activity容器里
		BaBaApplication.getInstance().addActivity(this);
		me_order_all_diot = (ImageView) findViewById(R.id.me_order_all_diot);
		me_order_not_pay_diot = (ImageView) findViewById(R.id.me_order_not_pay_diot);
		me_order_yifahuo_diot = (ImageView) findViewById(R.id.me_order_yifahuo_diot);


		me_order_all = (ImageView) findViewById(R.id.me_order_all);
		me_order_not_pay = (ImageView) findViewById(R.id.me_order_not_pay);
		me_order_yifahuo = (ImageView) findViewById(R.id.me_order_yifahuo);

		
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		// All four views share this activity as their listener, and onClick tells them apart by
		// view id.
		me_order_all.setOnClickListener(this);
		me_order_not_pay.setOnClickListener(this);
		me_order_yifahuo.setOnClickListener(this);
		img_back_layout.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		// The fragments are created once per activity instance and are then owned by the adapter
		// through the support FragmentManager.
		fragments.add(new MeOrderAllFragment());
		fragments.add(new MeOrderNotPayFragment());
		fragments.add(new MeOrderDeliveryFragment());
		pager = (MyViewPager)findViewById(R.id.pager);
		adapter = new LabaPageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_order_all:
			// Each tab case moves the pager and then repaints all three dots, so only the tapped
			// tab's dot shows the selected drawable, whatever was selected before.
			pager.setCurrentItem(0);
			me_order_all_diot.setImageResource(R.drawable.me_order_diot);
			me_order_not_pay_diot.setImageResource(R.drawable.laba_doit);
			me_order_yifahuo_diot.setImageResource(R.drawable.laba_doit);


			break;
		case R.id.me_order_not_pay:
			pager.setCurrentItem(1);
			me_order_all_diot.setImageResource(R.drawable.laba_doit);
			me_order_not_pay_diot.setImageResource(R.drawable.me_order_diot);
			me_order_yifahuo_diot.setImageResource(R.drawable.laba_doit);
			break;
		
		case R.id.me_order_yifahuo:
			pager.setCurrentItem(3);
			me_order_all_diot.setImageResource(R.drawable.laba_doit);
			me_order_not_pay_diot.setImageResource(R.drawable.laba_doit);
			me_order_yifahuo_diot.setImageResource(R.drawable.me_order_diot);
			break;
		case R.id.img_back_layout:

			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * If the progress dialog is showing, back only dismisses it and a second press finishes the
	 * screen. Back is consumed; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(progressDialog!=null&&progressDialog.isShowing()){
				dismissProgressDialog();
			}else{
				finish();
			}
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}

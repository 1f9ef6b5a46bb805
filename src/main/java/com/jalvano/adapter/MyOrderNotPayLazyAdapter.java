/*
 * Adapter for the unpaid-orders list. Every argument goes straight to MyOrderInfoLazyAdapter, so
 * its rows look and bind exactly like the all-orders list.
 */
package com.jalvano.adapter;

import android.content.Context;

import com.jalvano.model.OrderInfoVO;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 待付款订单列表的适配器，行与全部订单相同
 */
public class MyOrderNotPayLazyAdapter extends MyOrderInfoLazyAdapter {

	public MyOrderNotPayLazyAdapter(Context context, XListView listView, List<OrderInfoVO> lstOrderInfoVo, DisplayImageOptions options) {
		super(context, listView, lstOrderInfoVo, options);
	}
}

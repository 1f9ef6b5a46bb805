/*
 * Binds each order in the list to a row showing its code, creation time, order and payment status,
 * product count, total price and the first product's cover image. Text comes from string resources
 * in the stored context, combined with the order's fields. Rows are recycled through a view holder
 * kept in the view tag, and the image loads asynchronously through the shared ImageLoader.
 */
package com.jalvano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.model.OrderInfoVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.StringUtils;

import java.util.List;

/**
 * 我的订单列表的适配器，每行显示订单号、下单时间、状态、商品数、合计和第一件商品的图片
 */
public class MyOrderInfoLazyAdapter extends BaseAdapter {
	/**
	 * Kept for the string resources that getView reads.
	 */
	private Context context;
	private List<OrderInfoVO> lstOrderInfoVo;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	public MyOrderInfoLazyAdapter(Context context, XListView listView, List<OrderInfoVO> lstOrderInfoVo, DisplayImageOptions options) {
		this.context = context;
		this.lstOrderInfoVo = lstOrderInfoVo;
		this.options = options;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, and getItem returns null in the same case.
		return StringUtils.isListEmpty(lstOrderInfoVo) ? 0 : lstOrderInfoVo.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isListEmpty(lstOrderInfoVo) ? null : lstOrderInfoVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		// The first use of a row view looks up its children and stores them in the tag. Reuse
		// takes them back, so each field is set again below.
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = inflater.inflate(R.layout.order_list_item, null);
			holder.tv_order_code = (TextView) convertView.findViewById(R.id.tv_order_code);
			holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
			holder.tv_order_prd_num = (TextView) convertView.findViewById(R.id.tv_order_prd_num);
			holder.tv_order_total = (TextView) convertView.findViewById(R.id.tv_order_total);
			holder.iv_order_prd_image = (ImageView) convertView.findViewById(R.id.iv_order_prd_image);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		// Every field below is read from the object that removeNull returns for this order, not
		// from the list element directly.
		OrderInfoVO orderInfoVo = new OrderInfoVO().removeNull(lstOrderInfoVo.get(position));
		holder.tv_order_code.setText(context.getString(R.string.order_code) + orderInfoVo.getOrderCode());
		// The pattern leaves month and day unpadded, so March 5 at 09:07 shows as year-3-5 09:07.
		holder.tv_order_time.setText(DateUtils.FormatDateTime(orderInfoVo.getCreateTime(), "yyyy-M-d HH:mm"));
		holder.tv_order_status.setText(orderInfoVo.getOrderStatusName() + " " + orderInfoVo.getPayStatusName());
		// order_prd_num is a format string that receives the product count as its argument.
		holder.tv_order_prd_num.setText(context.getString(R.string.order_prd_num, orderInfoVo.getProductNum()));
		holder.tv_order_total.setText(context.getString(R.string.dollar_fh) + orderInfoVo.getTotalPrice());
		// When the order has no products, an empty URL makes the loader show its empty-URI image.
		// This clears whatever a recycled row showed before.
		String url = "";
		if (orderInfoVo.getLstOrderProductInfoVO().size() > 0) {
			url = orderInfoVo.getLstOrderProductInfoVO().get(0).getCoverFilePath();
		}
		imageLoader.displayImage(url, holder.iv_order_prd_image, options, animateFirstListener);
		return convertView;
	}

	public final class OrderViewHolder {
		public TextView tv_order_code;
		public TextView tv_order_time;
		public TextView tv_order_status;
		public TextView tv_order_prd_num;
		public TextView tv_order_total;
		public ImageView iv_order_prd_image;
	}
}

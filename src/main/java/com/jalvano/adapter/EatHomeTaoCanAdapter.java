/*
 * Binds a list of ProductVO items to grid cells built from the eathome_gridview_taocan_item
 * layout. getView inflates a cell only when no recycled view is passed in. It keeps the cell's two
 * text views and image in a holder stored as the view's tag, then fills the name, the getProductJJ
 * text and a picture loaded through the shared ImageLoader with the caller's options.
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
import com.jalvano.model.ProductVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.StringUtils;

import java.util.List;

public class EatHomeTaoCanAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; a null or empty list gives a count of zero.
	 */
	private List<ProductVO> lstProductVOs;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so every instance uses the inflater set by the most recent constructor call.
	 */
	private static LayoutInflater inflater = null;

	public EatHomeTaoCanAdapter(Context context, List<ProductVO> lstProductVOs, DisplayImageOptions options) {
		this.lstProductVOs = lstProductVOs;
		this.options = options;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return StringUtils.isListEmpty(lstProductVOs) ? 0 : lstProductVOs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of indexing when the list is null or empty.
		return StringUtils.isListEmpty(lstProductVOs) ? null : lstProductVOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EatHomeTaoCanViewHolder eatHomeTaoCanViewHolder;
		if (convertView == null) {
			eatHomeTaoCanViewHolder = new EatHomeTaoCanViewHolder();
			convertView = inflater.inflate(R.layout.eathome_gridview_taocan_item, null);
			eatHomeTaoCanViewHolder.tv_eh_taocanname = (TextView) convertView.findViewById(R.id.tv_eh_taocanname);
			eatHomeTaoCanViewHolder.tv_eh_taocandetail = (TextView) convertView
					.findViewById(R.id.tv_eh_taocandetail);
			eatHomeTaoCanViewHolder.iv_eat_healthy_product = (ImageView) convertView
					.findViewById(R.id.iv_eat_healthy_product);

			// The tag lets the else branch get the holder back on a recycled view without
			// repeating findViewById.
			convertView.setTag(eatHomeTaoCanViewHolder);
		} else {
			eatHomeTaoCanViewHolder = (EatHomeTaoCanViewHolder) convertView.getTag();
		}

		eatHomeTaoCanViewHolder.tv_eh_taocanname.setText(lstProductVOs.get(position)
				.getProductName());
		eatHomeTaoCanViewHolder.tv_eh_taocandetail.setText(lstProductVOs.get(position)
				.getProductJJ());

		// The picture is the first detail picture when there is one, else the cover path; detail
		// pictures [a, b] give a, and an empty list gives getCoverFilePath().
		String filePath = "";
		if (lstProductVOs.get(position).getLstDetailPic().size() > 0) {
			filePath = lstProductVOs.get(position).getLstDetailPic().get(0);
		} else {
			filePath = lstProductVOs.get(position).getCoverFilePath();
		}
		imageLoader.displayImage(filePath, eatHomeTaoCanViewHolder.iv_eat_healthy_product, options,
				animateFirstListener);

		return convertView;
	}

	public final class EatHomeTaoCanViewHolder {
		public TextView tv_eh_taocanname;
		public TextView tv_eh_taocandetail;
		public ImageView iv_eat_healthy_product;
	}

}

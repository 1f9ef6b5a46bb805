/*
 * Binds each CustomerVO in the list to a search-result row: the nickname or the bbCode, the fans
 * count, a sex icon and the first cover picture as the avatar. Row views are recycled through a
 * view holder stored in the view's tag. Avatars load asynchronously through the shared
 * ImageLoader, using the caller's display options and one listener for all rows.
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
import com.jalvano.model.CustomerVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.List;

/**
 * List adapter for the user search results: avatar, nickname (else the bbCode), fans count and
 * sex.
 */
public class CustomerLazyAdapter extends BaseAdapter {
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private List<CustomerVO> lstCustomerVo;

	public CustomerLazyAdapter(Context context, List<CustomerVO> lstCustomerVo, DisplayImageOptions options) {
		this.options = options;
		this.lstCustomerVo = lstCustomerVo;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, and getItem returns null in the same case.
		return StringUtils.isListEmpty(lstCustomerVo) ? 0 : lstCustomerVo.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isListEmpty(lstCustomerVo) ? null : lstCustomerVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerViewHolder holder;
		// A new row looks up its child views once and keeps them in the tag. A recycled row reads
		// them back, so every field below must be set again for each position.
		if (convertView == null) {
			holder = new CustomerViewHolder();
			convertView = inflater.inflate(R.layout.search_friend_listview_item, null);
			holder.iv_search_friends_image = (CircularImage) convertView.findViewById(R.id.iv_search_friends_image);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			convertView.setTag(holder);
		} else {
			holder = (CustomerViewHolder) convertView.getTag();
		}
		CustomerVO customerVo = lstCustomerVo.get(position);
		String nickName = customerVo.getNickName();
		// Falls back to the bbCode, turned into a non-null string, when the nickname is empty.
		holder.tv_nick.setText(StringUtil.isEmpty(nickName) ? StringUtil.object2StringNotNull(customerVo.getBbCode()) : nickName);
		// The fans count goes through NumberUtils.toInteger and is joined with an empty string to
		// make the text for tv_juli.
		holder.tv_juli.setText(NumberUtils.toInteger(customerVo.getFans()) + "");
		// 0 is a man, as in the other user rows.
		holder.iv_sex.setImageResource(NumberUtils.toInteger(customerVo.getSex()) == 0 ? R.drawable.img_man : R.drawable.img_woman);
		// Without a cover picture the empty-URI image shows, so a recycled row keeps no earlier avatar.
		String url = StringUtil.isListEmpty(customerVo.getLstCoverPic()) ? null : customerVo.getLstCoverPic().get(0);
		imageLoader.displayImage(url, holder.iv_search_friends_image, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Holds a row's child views so that getView skips findViewById on recycled rows.
	 */
	public final class CustomerViewHolder {
		public CircularImage iv_search_friends_image;
		public TextView tv_nick;
		public TextView tv_juli;
		public ImageView iv_sex;
	}
}

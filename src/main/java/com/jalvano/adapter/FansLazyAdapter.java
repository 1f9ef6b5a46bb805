/*
 * Shows CustomerVO entries as friends_list_item rows, each with a name and a head picture. Rows
 * are recycled through a holder kept in the view's tag. Each bind writes the nickname, or
 * getBbCode() when the nickname is null or empty. It then resets the head image and loads the
 * first cover picture through the shared ImageLoader when one exists.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FansLazyAdapter extends BaseAdapter {
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static and shared by all instances; each constructor replaces it with one taken from its own
	 * context.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Held by reference as given, so the count and the rows follow the caller's list.
	 */
	private List<CustomerVO> lstCustomerVo;

	public FansLazyAdapter(Context activity, List<CustomerVO> lstCustomerVo, DisplayImageOptions options) {
		this.options = options;
		this.lstCustomerVo = lstCustomerVo;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Uses the list size as it is, so the list held must not be null.
		return lstCustomerVo.size();
	}

	public Object getItem(int position) {
		return lstCustomerVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FriendsViewHolder friendsViewHolder;
		if (convertView == null) {
			friendsViewHolder = new FriendsViewHolder();
			convertView = inflater.inflate(R.layout.friends_list_item, null);
			friendsViewHolder.iv_pengba_friends_image = (ImageView) convertView
					.findViewById(R.id.iv_pengba_friends_image);
			friendsViewHolder.tv_pengba_friends_nickname = (TextView) convertView
					.findViewById(R.id.tv_pengba_friends_nickname);

			convertView.setTag(friendsViewHolder);
		} else {
			// A recycled row carries the holder set in the branch above, so this cast gets back
			// the same two child views.
			friendsViewHolder = (FriendsViewHolder) convertView.getTag();
		}

		String nickName = lstCustomerVo.get(position).getNickName();
		// A null or empty nickname falls back to the bbCode; nickname "" with bbCode B7 shows B7.
		if (nickName != null && !nickName.equals("")) {
			friendsViewHolder.tv_pengba_friends_nickname.setText(nickName);
		} else {
			friendsViewHolder.tv_pengba_friends_nickname.setText(lstCustomerVo.get(position).getBbCode());
		}
		// A recycled row first gets back the layout's default head, and a load still pending for it
		// is dropped. Only the first cover picture is shown, and only when the list is non-null and
		// non-empty. Otherwise no image request is made for this bind.
		imageLoader.cancelDisplayTask(friendsViewHolder.iv_pengba_friends_image);
		friendsViewHolder.iv_pengba_friends_image.setImageResource(R.drawable.sn_head_default);
		if (lstCustomerVo.get(position).getLstCoverPic() != null
				&& lstCustomerVo.get(position).getLstCoverPic().size() > 0) {
			String friendPic = lstCustomerVo.get(position).getLstCoverPic().get(0);
			imageLoader.displayImage(friendPic, friendsViewHolder.iv_pengba_friends_image,
					options, animateFirstListener);
		}

		return convertView;
	}

	/**
	 * Caches the row's two child views so that a rebind skips findViewById.
	 */
	public final class FriendsViewHolder {
		public ImageView iv_pengba_friends_image;
		public TextView tv_pengba_friends_nickname;

	}
}

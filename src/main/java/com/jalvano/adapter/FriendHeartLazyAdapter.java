/*
 * Lists ForumVO posts, one pengba_friend_dynamic_listitem row per post, with the post text, its
 * creation time and the first of its pictures. Unlike the other adapters, getView ignores
 * convertView and inflates a new row on every call, so the holder is filled but never stored or
 * reused. The time shows as clock time only when it gives the same string as the current time
 * under DateUtils.DefaultFormat. Otherwise it shows as date and time.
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
import com.jalvano.model.ForumVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.DateUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.List;

public class FriendHeartLazyAdapter extends BaseAdapter {
	private Context context;
	private List<ForumVO> lstForumVo;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so the inflater set by the latest constructor serves every instance.
	 */
	private static LayoutInflater inflater = null;

	public FriendHeartLazyAdapter(Context context, XListView lv_pengbar_heart,
			List<ForumVO> lstForumVo, DisplayImageOptions headOptions, DisplayImageOptions options) {
		this.context = context;
		this.lstForumVo = lstForumVo;
		this.options = options;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return StringUtils.isListEmpty(lstForumVo) ? 0 : lstForumVo.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for a null or empty list; otherwise the post at that position.
		return StringUtils.isListEmpty(lstForumVo) ? null : lstForumVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每次都新建视图，不复用 convertView
		final FriendHeartViewHolder friendHeartViewHolder;
		// A new holder and row on each call; the holder only groups the three child views for this
		// bind.
		friendHeartViewHolder = new FriendHeartViewHolder();
		convertView = inflater.inflate(R.layout.pengba_friend_dynamic_listitem, null);

		friendHeartViewHolder.iv_dynamic_image = (ImageView) convertView
				.findViewById(R.id.iv_dynamic_image);
		friendHeartViewHolder.tv_pengba_friend_forum_content = (TextView) convertView
				.findViewById(R.id.tv_pengba_friend_forum_content);
		friendHeartViewHolder.tv_pengba_friend_forum_time = (TextView) convertView
				.findViewById(R.id.tv_pengba_friend_forum_time);

		// Both strings use DefaultFormat and are compared ignoring case. When they match, only
		// HH:mm:ss is shown, such as 09:05:30. Otherwise the pattern with year, unpadded month and
		// day, hours and minutes is used.
		Long lTime = lstForumVo.get(position).getCreateTime();
		String timeStr;
		if (StringUtil.equalsIgnoreCase(DateUtils.FormatDateTime(lTime, DateUtils.DefaultFormat),
				DateUtils.getCurrentTime(DateUtils.DefaultFormat))) {
			timeStr = DateUtils.FormatDateTime(lTime, "HH:mm:ss");
		} else {
			timeStr = DateUtils.FormatDateTime(lTime, "yyyy-M-d HH:mm");
		}
		friendHeartViewHolder.tv_pengba_friend_forum_time.setText(timeStr);

		final List<String> lstPic = lstForumVo.get(position).getLstFilePath();
		// Only the first picture is loaded, and none for a null or empty list; because the row is
		// freshly inflated, the image view then keeps what the layout gives it.
		if (!StringUtils.isListEmpty(lstPic)) {
			imageLoader.displayImage(lstPic.get(0), friendHeartViewHolder.iv_dynamic_image,
					options, animateFirstListener);
		}

		friendHeartViewHolder.tv_pengba_friend_forum_content.setText(lstForumVo.get(position)
				.getContents());

		return convertView;
	}

	public final class FriendHeartViewHolder {
		public ImageView iv_dynamic_image;
		public TextView tv_pengba_friend_forum_content;
		public TextView tv_pengba_friend_forum_time;

	}
}

/*
 * Lists conversation summaries, one MessageVO per row, and reuses recycled rows through a holder
 * stored as the view's tag. Each row shows the other party: when the current user, customerPK,
 * sent the message, the recipient's nickname and picture are used, otherwise the sender's. A
 * marker appears for messages flagged newest. The time is shown as a clock time alone when the day
 * matches today, otherwise as a date with minutes.
 */
package com.jalvano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.model.MessageVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.DateUtils;
import com.zalvador.utils.StringUtil;

import java.util.List;

public class MessageLazyAdapter extends BaseAdapter {

	private List<MessageVO> lstMessageVo;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private static LayoutInflater inflater = null;
	private String customerPK;
	private DisplayImageOptions options;

	public MessageLazyAdapter(Context context, List<MessageVO> lstMessageVo, String customerPK, boolean isDetail, DisplayImageOptions options) {
		this.lstMessageVo = lstMessageVo;
		this.customerPK = customerPK;
		this.options = options;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Requires a non-null list; there is no empty check here, unlike the other adapters.
		return lstMessageVo.size();
	}

	@Override
	public Object getItem(int position) {
		return lstMessageVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageViewHolder messageViewHolder;
		// Views are reused, so every field below must be set on each call; otherwise a recycled
		// row would show another message's data.
		if (convertView == null) {
			messageViewHolder = new MessageViewHolder();
			convertView = inflater.inflate(R.layout.message_list_item, null);
			messageViewHolder.iv_pengba_ps_image = (ImageView) convertView.findViewById(R.id.iv_pengba_ps_image);
			messageViewHolder.new_message = (ImageView) convertView.findViewById(R.id.new_message);
			messageViewHolder.tv_pengba_nickname = (TextView) convertView.findViewById(R.id.tv_pengba_nickname);
			messageViewHolder.tv_pengba_time = (TextView) convertView.findViewById(R.id.tv_pengba_time);
			messageViewHolder.tv_pengba_message = (TextView) convertView.findViewById(R.id.tv_pengba_message);
			messageViewHolder.pengba_message_layout = (LinearLayout) convertView.findViewById(R.id.pengba_message_layout);
			convertView.setTag(messageViewHolder);
		} else {
			messageViewHolder = (MessageViewHolder) convertView.getTag();
		}

		String url = "";
		// A case-insensitive match of the current user with fromUser means the user sent it, so
		// the T fields (recipient) are shown; otherwise the F fields (sender) are shown.
		if (StringUtil.equalsIgnoreCase(StringUtil.object2StringNotNull(customerPK), lstMessageVo.get(position).getFromUser())) {
			messageViewHolder.tv_pengba_nickname.setText(lstMessageVo.get(position).getTnickName());
			url = lstMessageVo.get(position).getTpic();
		} else {
			messageViewHolder.tv_pengba_nickname.setText(lstMessageVo.get(position).getFnickName());
			url = lstMessageVo.get(position).getFpic();
		}

		// Both branches set the visibility so a recycled row drops a previous marker. INVISIBLE
		// keeps the marker's space, so the layout does not shift.
		if (lstMessageVo.get(position).isNewest()) {
			messageViewHolder.new_message.setVisibility(View.VISIBLE);
		} else {
			messageViewHolder.new_message.setVisibility(View.INVISIBLE);
		}

		messageViewHolder.tv_pengba_message.setText(lstMessageVo.get(position).getMsgContent());
		String timeStr;
		Long lTime = lstMessageVo.get(position).getCreateTime();
		// Same rule as the praise list: a day match under DefaultFormat shows HH:mm:ss, for
		// example 09:30:00, otherwise yyyy-M-d HH:mm.
		if (StringUtil.equalsIgnoreCase(DateUtils.FormatDateTime(lTime, DateUtils.DefaultFormat), DateUtils.getCurrentTime(DateUtils.DefaultFormat))) {
			timeStr = DateUtils.FormatDateTime(lTime, "HH:mm:ss");
		} else {
			timeStr = DateUtils.FormatDateTime(lTime, "yyyy-M-d HH:mm");
		}
		messageViewHolder.tv_pengba_time.setText(timeStr);

		// Loaded into a possibly recycled ImageView; the image loader replaces whatever picture
		// the row showed before.
		imageLoader.displayImage(url, messageViewHolder.iv_pengba_ps_image, options, animateFirstListener);
		return convertView;
	}

	public final class MessageViewHolder {
		public ImageView iv_pengba_ps_image;
		public ImageView new_message;
		public TextView tv_pengba_nickname;
		public TextView tv_pengba_time;
		public TextView tv_pengba_message;
		public LinearLayout pengba_message_layout;
	}
}

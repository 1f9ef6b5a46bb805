/*
 * Renders one conversation as chat rows. Each row's layout holds two sender blocks, and getView
 * removes one of them: a message whose fromUser matches customerPK, ignoring case, keeps the
 * second block, and any other message keeps the first. In the first block the avatar is clickable.
 * It opens PengBarFriendsStepTwoActivity with a sender pk, nickname and picture taken from fields
 * that getView writes for each incoming message, so one shared listener serves every row.
 */
package com.jalvano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.activity.peng.PengBarFriendsStepTwoActivity;
import com.jalvano.activity.peng.face.EmotionStringUtils;
import com.jalvano.model.MessageVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.widget.CircularImage;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.List;

public class MessageDetailLazyAdapter extends BaseAdapter {

	private Context context;
	private List<MessageVO> lstMessageVo;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private static LayoutInflater inflater = null;
	/**
	 * The current user's pk; rows whose fromUser matches it are drawn as the user's own messages.
	 */
	private String customerPK;
	private DisplayImageOptions options;
	/**
	 * Together with fUsername and fPicUrl, set by the latest getView for an incoming message and
	 * read only when the avatar is clicked, so a click sends the values of the most recently bound
	 * incoming row.
	 */
	private String fromPK;
	private String fUsername;
	private String fPicUrl;

	/**
	 * One listener instance for all rows; it takes its data from the fields above at click time,
	 * not from the clicked view.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PengBarFriendsStepTwoActivity.class);
			Bundle bundle = new Bundle();
			// pk and nickName go through object2StringNotNull, while picurl is passed exactly as
			// stored.
			bundle.putString("pk", StringUtil.object2StringNotNull(fromPK));
			bundle.putString("nickName", StringUtil.object2StringNotNull(fUsername));
			bundle.putString("picurl", fPicUrl);

			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	public MessageDetailLazyAdapter(Context context, XListView lv_msg_detail, List<MessageVO> lstMessageVo, String customerPK, DisplayImageOptions options) {
		this.context = context;
		this.lstMessageVo = lstMessageVo;
		this.customerPK = customerPK;
		this.options = options;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reports 0 rows when StringUtils.isListEmpty says the list is empty.
		return StringUtils.isListEmpty(lstMessageVo) ? 0 : lstMessageVo.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isListEmpty(lstMessageVo) ? null : lstMessageVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageDetailViewHolder messageDetailViewHolder = new MessageDetailViewHolder();

		// A fresh row is inflated on every call, so removing a block below affects only this row.
		convertView = inflater.inflate(R.layout.message_detail_list_item, null);
		messageDetailViewHolder.ll_msgdetail_contain = (LinearLayout) convertView.findViewById(R.id.ll_msgdetail_contain);
		messageDetailViewHolder.ll_msg_snd_1 = (LinearLayout) convertView.findViewById(R.id.ll_msg_snd_1);
		messageDetailViewHolder.iv_msg_snd_ps_image_1 = (CircularImage) convertView.findViewById(R.id.iv_msg_snd_ps_image_1);
		messageDetailViewHolder.tv_msg_snd_1 = (TextView) convertView.findViewById(R.id.tv_msg_snd_1);
		messageDetailViewHolder.tv_msg_snd_time1 = (TextView) convertView.findViewById(R.id.tv_msg_snd_time1);
		messageDetailViewHolder.ll_msg_snd_2 = (LinearLayout) convertView.findViewById(R.id.ll_msg_snd_2);
		messageDetailViewHolder.iv_msg_snd_ps_image_2 = (CircularImage) convertView.findViewById(R.id.iv_msg_snd_ps_image_2);
		messageDetailViewHolder.tv_msg_snd_2 = (TextView) convertView.findViewById(R.id.tv_msg_snd_2);
		messageDetailViewHolder.tv_msg_snd_time2 = (TextView) convertView.findViewById(R.id.tv_msg_snd_time2);

		// customerPK passes through object2StringNotNull before a case-insensitive comparison with
		// the message's fromUser.
		if (StringUtil.equalsIgnoreCase(StringUtil.object2StringNotNull(customerPK), lstMessageVo.get(position).getFromUser())) {
			messageDetailViewHolder.ll_msgdetail_contain.removeView(messageDetailViewHolder.ll_msg_snd_1);
			messageDetailViewHolder.tv_msg_snd_2.setText(EmotionStringUtils.getEmotionContent(this.context, messageDetailViewHolder.tv_msg_snd_2, lstMessageVo.get(position).getMsgContent()));
			// Conversation rows always show the full date and minutes, without the same-day
			// clock-only form used in the list adapters.
			messageDetailViewHolder.tv_msg_snd_time2.setText(DateUtils.FormatDateTime(lstMessageVo.get(position).getCreateTime(), "yyyy-M-d HH:mm"));
			imageLoader.displayImage(lstMessageVo.get(position).getFpic(), messageDetailViewHolder.iv_msg_snd_ps_image_2, options, animateFirstListener);
		} else {
			fromPK = lstMessageVo.get(position).getFromUser();
			fUsername = lstMessageVo.get(position).getFnickName();
			fPicUrl = lstMessageVo.get(position).getFpic();
			// Incoming messages keep the first block; the sender's fields are stored before it is
			// filled.
			messageDetailViewHolder.ll_msgdetail_contain.removeView(messageDetailViewHolder.ll_msg_snd_2);
			messageDetailViewHolder.tv_msg_snd_1.setText(EmotionStringUtils.getEmotionContent(this.context, messageDetailViewHolder.tv_msg_snd_1, lstMessageVo.get(position).getMsgContent()));
			messageDetailViewHolder.tv_msg_snd_time1.setText(DateUtils.FormatDateTime(lstMessageVo.get(position).getCreateTime(), "yyyy-M-d HH:mm"));
			// Only the other party's avatar is clickable; the user's own avatar in the second
			// block gets no listener.
			messageDetailViewHolder.iv_msg_snd_ps_image_1.setOnClickListener(onClickListener);
			imageLoader.displayImage(lstMessageVo.get(position).getFpic(), messageDetailViewHolder.iv_msg_snd_ps_image_1, options, animateFirstListener);
		}

		return convertView;
	}

	public final class MessageDetailViewHolder {
		public LinearLayout ll_msgdetail_contain;
		public LinearLayout ll_msg_snd_1;
		public CircularImage iv_msg_snd_ps_image_1;
		public TextView tv_msg_snd_1;
		public TextView tv_msg_snd_time1;
		public LinearLayout ll_msg_snd_2;
		public CircularImage iv_msg_snd_ps_image_2;
		public TextView tv_msg_snd_2;
		public TextView tv_msg_snd_time2;
	}
}

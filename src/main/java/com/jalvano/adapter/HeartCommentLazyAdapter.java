/*
 * Lists ForumReplyVO replies in pengba_heart_comment_listitem rows and links each row to the
 * caller's reply form. Each bind fills the replier's head, nickname, time and emoticon-rendered
 * text, shows or hides a block for the reply being answered, and sets two click listeners. Tapping
 * the head opens PengBarFriendsStepTwoActivity about that replier. Tapping the reply area writes
 * the reply's pk into tv_reply_to_pk and an @nickname: prefix into tv_reply_name, both owned by
 * the caller. Rows are recycled through a holder in the view tag, so each bind resets whatever
 * state it may change.
 */
package com.jalvano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.activity.peng.PengBarFriendsStepTwoActivity;
import com.jalvano.activity.peng.face.EmotionStringUtils;
import com.jalvano.model.ForumReplyVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.widget.CircularImage;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.DateUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.List;

public class HeartCommentLazyAdapter extends BaseAdapter {
	private Context context;
	private List<ForumReplyVO> lstForumReplyVo;
	/**
	 * Used for both head pictures, the replier's and the replied-to person's.
	 */
	private DisplayImageOptions headOptions;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so the inflater set by the latest constructor call serves every instance.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * Views of the caller's reply form; the adapter writes into them only from the reply-area
	 * click.
	 */
	private EditText tv_reply_name;
	private TextView tv_reply_to_pk;

	public HeartCommentLazyAdapter(Context context, XListView lv_pengbar_heart,
			List<ForumReplyVO> lstForumReplyVo, TextView tv_reply_to_pk, EditText tv_reply_name,
			DisplayImageOptions headOptions, DisplayImageOptions options) {
		this.context = context;
		this.lstForumReplyVo = lstForumReplyVo;
		this.tv_reply_to_pk = tv_reply_to_pk;
		this.tv_reply_name = tv_reply_name;
		this.headOptions = headOptions;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return StringUtils.isListEmpty(lstForumReplyVo) ? 0 : lstForumReplyVo.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for a null or empty list, otherwise the reply at that position.
		return StringUtils.isListEmpty(lstForumReplyVo) ? null : lstForumReplyVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HeartCommentViewHolder heartCommentViewHolder;
		if (convertView == null) {
			heartCommentViewHolder = new HeartCommentViewHolder();
			convertView = inflater.inflate(R.layout.pengba_heart_comment_listitem, null);
			heartCommentViewHolder.rl_ll_heart_comment_middle_contents = (LinearLayout) convertView
					.findViewById(R.id.rl_ll_heart_comment_middle_contents);
			heartCommentViewHolder.iv_pengba_heart_comment_ps_image = (CircularImage) convertView
					.findViewById(R.id.iv_pengba_heart_comment_ps_image);
			heartCommentViewHolder.tv_pengba_heart_comment_nickname = (TextView) convertView
					.findViewById(R.id.tv_pengba_heart_comment_nickname);
			heartCommentViewHolder.tv_pengba_heart_comment_time = (TextView) convertView
					.findViewById(R.id.tv_pengba_heart_comment_time);

			heartCommentViewHolder.ll_heart_comment_cnt = (LinearLayout) convertView
					.findViewById(R.id.ll_heart_comment_cnt);

			heartCommentViewHolder.tv_pengba_heart_comment_content = (TextView) convertView
					.findViewById(R.id.tv_pengba_heart_comment_content);
			heartCommentViewHolder.iv_pengba_heart_comment_pic = (ImageView) convertView
					.findViewById(R.id.iv_pengba_heart_comment_pic);
			heartCommentViewHolder.iv_pengba_heart_comment_reply = (ImageView) convertView
					.findViewById(R.id.iv_pengba_heart_comment_reply);
			heartCommentViewHolder.tv_pengba_heart_comment_reply = (TextView) convertView
					.findViewById(R.id.tv_pengba_heart_comment_reply);

			heartCommentViewHolder.ll_pengbar_comment_rep = (LinearLayout) convertView
					.findViewById(R.id.ll_pengbar_comment_rep);
			heartCommentViewHolder.ll_pengbar_comment_rep_to = (LinearLayout) convertView
					.findViewById(R.id.ll_pengbar_comment_rep_to);
			heartCommentViewHolder.iv_pengba_heart_comment_to_ps_image = (CircularImage) convertView
					.findViewById(R.id.iv_pengba_heart_comment_to_ps_image);
			heartCommentViewHolder.tv_reply_T_NickName = (TextView) convertView
					.findViewById(R.id.tv_reply_T_NickName);
			heartCommentViewHolder.tv_reply_T_time = (TextView) convertView
					.findViewById(R.id.tv_reply_T_time);
			heartCommentViewHolder.tv_pengba_heart_t_comment_content = (TextView) convertView
					.findViewById(R.id.tv_pengba_heart_t_comment_content);

			// The tag lets a recycled row skip the many findViewById lookups above through the
			// else branch.
			convertView.setTag(heartCommentViewHolder);
		} else {
			heartCommentViewHolder = (HeartCommentViewHolder) convertView.getTag();
		}

		// 评论人
		imageLoader.displayImage(lstForumReplyVo.get(position).getCustomerHeadPic(),
				heartCommentViewHolder.iv_pengba_heart_comment_ps_image, headOptions,
				animateFirstListener);
		// 点击评论人头像
		heartCommentViewHolder.iv_pengba_heart_comment_ps_image
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Built at click time from the position captured at bind. The listener is
						// replaced on each bind, so a recycled row opens the replier it now shows.
						Intent intentFriend = new Intent(context,
								PengBarFriendsStepTwoActivity.class);
						Bundle bundleFriend = new Bundle();
						// The pk, nickName and picurl extras are always put. isFriend is put as
						// true only when getRelationToMe() is 1 or 3; otherwise the key is left
						// out.
						bundleFriend.putString("pk", lstForumReplyVo.get(position).getCustomerPK());
						bundleFriend.putString("nickName", StringUtil
								.object2StringNotNull(lstForumReplyVo.get(position).getNickName()));
						bundleFriend.putString("picurl", lstForumReplyVo.get(position)
								.getCustomerHeadPic());
						Log.d("asd",
								"sss = " + lstForumReplyVo.get(position).getRelationToMe() + "");
						if (lstForumReplyVo.get(position).getRelationToMe() == 1
								|| lstForumReplyVo.get(position).getRelationToMe() == 3) {
							bundleFriend.putBoolean("isFriend", true);
						}
						intentFriend.putExtras(bundleFriend);
						context.startActivity(intentFriend);
					}
				});

		heartCommentViewHolder.tv_pengba_heart_comment_nickname.setText(StringUtil
				.object2StringNotNull(lstForumReplyVo.get(position).getNickName()));
		// Today's time shows as HH:mm:ss. Any other value shows with year, unpadded month and day,
		// hours and minutes, decided by comparing DefaultFormat strings ignoring case.
		Long lTime = lstForumReplyVo.get(position).getCreateTime();
		String timeStr;
		if (StringUtil.equalsIgnoreCase(DateUtils.FormatDateTime(lTime, DateUtils.DefaultFormat),
				DateUtils.getCurrentTime(DateUtils.DefaultFormat))) {
			timeStr = DateUtils.FormatDateTime(lTime, "HH:mm:ss");
		} else {
			timeStr = DateUtils.FormatDateTime(lTime, "yyyy-M-d HH:mm");
		}
		heartCommentViewHolder.tv_pengba_heart_comment_time.setText(timeStr);

		// 回复内容
		heartCommentViewHolder.tv_pengba_heart_comment_content.setText(EmotionStringUtils
				.getEmotionContent(context, heartCommentViewHolder.tv_pengba_heart_comment_content,
						StringUtil.object2StringNotNull(lstForumReplyVo.get(position).getContents())));

		// Takes the picture view out of the content row on every bind, so comment pictures are not
		// shown here. On a recycled row it is already detached and the call changes nothing.
		heartCommentViewHolder.ll_heart_comment_cnt
				.removeView(heartCommentViewHolder.iv_pengba_heart_comment_pic);

		// 没有被回复人时隐藏被回复区域
		if (StringUtil.isEmpty(lstForumReplyVo.get(position).getReplyToCustomerPK())) {
			// GONE hides a recycled row's old reply-to texts without clearing them.
			heartCommentViewHolder.ll_pengbar_comment_rep_to.setVisibility(View.GONE);
		}
		else {
			// Set explicitly because a recycled row may still be GONE from an earlier bind that
			// had no reply target.
			heartCommentViewHolder.ll_pengbar_comment_rep_to.setVisibility(View.VISIBLE);
			// The replied-to time uses the same rule as the comment time above.
			Long replyTime = lstForumReplyVo.get(position).getReplyTCreateTime();
			String replyTimeStr;
			if (StringUtil.equalsIgnoreCase(
					DateUtils.FormatDateTime(replyTime, DateUtils.DefaultFormat),
					DateUtils.getCurrentTime(DateUtils.DefaultFormat))) {
				replyTimeStr = DateUtils.FormatDateTime(replyTime, "HH:mm:ss");
			} else {
				replyTimeStr = DateUtils.FormatDateTime(replyTime, "yyyy-M-d HH:mm");
			}
			heartCommentViewHolder.tv_reply_T_time.setText(replyTimeStr);

			imageLoader.displayImage(lstForumReplyVo.get(position).getReplyTCustomerHeadPic(),
					heartCommentViewHolder.iv_pengba_heart_comment_to_ps_image, headOptions,
					animateFirstListener);
			heartCommentViewHolder.tv_reply_T_NickName.setText(StringUtil
					.object2StringNotNull(lstForumReplyVo.get(position).getReplyTNickName()));
			heartCommentViewHolder.tv_pengba_heart_t_comment_content
					.setText(StringUtil.object2StringNotNull(lstForumReplyVo.get(position)
							.getReplyTContents()));
		}

		// Replaced on each bind so the click uses the row's current position; a reply by nickname
		// Lin puts @Lin: into tv_reply_name and that reply's pk into tv_reply_to_pk.
		heartCommentViewHolder.ll_pengbar_comment_rep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_reply_to_pk
						.setText(lstForumReplyVo.get(position).getPk());
				tv_reply_name.setText("@" + lstForumReplyVo.get(position).getNickName() + ":");
			}
		});

		return convertView;
	}

	/**
	 * Caches every child view of a row, including the reply-to block, for reuse when the row is
	 * recycled.
	 */
	public final class HeartCommentViewHolder {

		public LinearLayout rl_ll_heart_comment_middle_contents;
		public CircularImage iv_pengba_heart_comment_ps_image;// 留言评论个人图片
		public TextView tv_pengba_heart_comment_nickname;// 留言评论用户名
		public TextView tv_pengba_heart_comment_time;// 留言时间

		public LinearLayout ll_heart_comment_cnt;
		public TextView tv_pengba_heart_comment_content;// 留言评论内容中的评论内容
		public ImageView iv_pengba_heart_comment_pic;// 留言评论内容中的图片
		public ImageView iv_pengba_heart_comment_reply;// 回复图片
		public TextView tv_pengba_heart_comment_reply;// 回复

		public LinearLayout ll_pengbar_comment_rep;
		public LinearLayout ll_pengbar_comment_rep_to;
		public CircularImage iv_pengba_heart_comment_to_ps_image;// 被回复人头像
		public TextView tv_reply_T_NickName;// 被回复人用户名
		public TextView tv_reply_T_time;// 被回复时间
		public TextView tv_pengba_heart_t_comment_content;// 被回复的内容

	}

}

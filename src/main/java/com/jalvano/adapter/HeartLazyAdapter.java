/*
 * Binds a list of ForumVO posts to list rows that show the avatar, nickname, time, reply and
 * praise counts, text with emotion content and a first picture. Each getView call inflates a fresh
 * row, fills it and attaches two listeners. Tapping the body opens PengBarHeartCommentActivity
 * with the post's fields as extras. Tapping the praise area either shows a toast for a post
 * already praised, or raises the count on screen and calls doZan. doZan sends the praise on a
 * background thread and reports the result through a Handler. The static pkList marks praised
 * posts as selected in every instance.
 */
package com.jalvano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.activity.peng.PengBarHeartCommentActivity;
import com.jalvano.activity.peng.face.EmotionStringUtils;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ForumVO;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.DateUtils;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class HeartLazyAdapter extends BaseAdapter {

	protected static final String TAG = "HeartLazyAdapter";
	private Context context;
	private List<ForumVO> lstForumVo;
	/**
	 * Written by the doZan worker thread and read afterwards by doZanHandler on the thread that
	 * created it; it holds the latest server reply.
	 */
	private ReturnBoolean returnBoolean;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions options;
	/**
	 * Overwritten on every body click from the clicked post's bookmarkedByMe value; it is
	 * meaningful only while that click's intent is being built.
	 */
	private boolean fromeCollection;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so each constructor call replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Pks of posts praised through this adapter. It is static, so it is shared by all instances
	 * for the life of the process and marks a post as praised even before its server-side
	 * praisedByMe flag is set. It only grows, and contains() scans it linearly.
	 */
	private static List<String> pkList = new LinkedList<String>();
	/**
	 * Replaced on each doZan call; the worker thread sends its result to whatever handler this
	 * field holds when the request finishes.
	 */
	private Handler doZanHandler;
	/**
	 * Marker put in msg.obj when the request throws or returns null; the handler compares against
	 * it to pick the server-error branch.
	 */
	private final String ERROR = "error";

	public HeartLazyAdapter(Context context, List<ForumVO> lstForumVo, DisplayImageOptions headOptions, DisplayImageOptions options) {
		this.context = context;
		this.lstForumVo = lstForumVo;
		this.headOptions = headOptions;
		this.options = options;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reports 0 rows when StringUtils.isListEmpty says the list is empty.
		return StringUtils.isListEmpty(lstForumVo) ? 0 : lstForumVo.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isListEmpty(lstForumVo) ? null : lstForumVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HeartViewHolder heartViewHolder = new HeartViewHolder();
		convertView = inflater.inflate(R.layout.pengba_heart_listitem, null);
		heartViewHolder.ll_pengba_heart_cnt = (LinearLayout) convertView.findViewById(R.id.ll_pengba_heart_cnt);
		heartViewHolder.iv_pengba_heart_ps_image = (CircularImage) convertView.findViewById(R.id.iv_pengba_heart_ps_image);
		heartViewHolder.tv_pengba_heart_nickname = (TextView) convertView.findViewById(R.id.tv_pengba_heart_nickname);
		heartViewHolder.tv_pengba_heart_time = (TextView) convertView.findViewById(R.id.tv_pengba_heart_time);
		heartViewHolder.tv_pengba_heart_content = (TextView) convertView.findViewById(R.id.tv_pengba_heart_content);
		heartViewHolder.iv_pengba_heart_pic = (ImageView) convertView.findViewById(R.id.iv_pengba_heart_pic);
		heartViewHolder.tv_pengba_heart_reply = (TextView) convertView.findViewById(R.id.tv_pengba_heart_reply);
		heartViewHolder.tv_pengba_heart_dozan = (TextView) convertView.findViewById(R.id.tv_pengba_heart_dozan);
		heartViewHolder.iv_peng_bar_dianzan = (ImageView) convertView.findViewById(R.id.iv_peng_bar_dianzan);
		heartViewHolder.ll_praise_number = (LinearLayout) convertView.findViewById(R.id.ll_praise_number);
		// The same object as the list element, so setPraiseNumber on lstForumVo.get(position)
		// later also updates this reference.
		final ForumVO forumVo = lstForumVo.get(position);
		heartViewHolder.ll_pengba_heart_cnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != forumVo) {
					Intent intent = new Intent(context, PengBarHeartCommentActivity.class);
					intent.putExtra("ForumPK", forumVo.getPk());
					intent.putExtra("Customer", forumVo.getCustomerPK());
					intent.putExtra("nickName", forumVo.getNickName());
					intent.putExtra("customerHeadPic", forumVo.getCustomerHeadPic());
					intent.putExtra("contents", forumVo.getContents());
					intent.putExtra("createTime", forumVo.getCreateTime() + "");
					intent.putExtra("bookmarkedByMe", forumVo.getBookmarkedByMe());
					intent.putExtra("relationToMe", forumVo.getRelationToMe());
					if (!StringUtil.isListEmpty(forumVo.getLstFilePath())) {
						intent.putExtra("filePath", forumVo.getLstFilePath().get(0));
					}
					// A bookmarkedByMe value above zero counts as bookmarked, and the extra is
					// added only in that case, so the receiver sees the extra as absent, not
					// false, otherwise.
					fromeCollection = NumberUtils.toInteger(forumVo.getBookmarkedByMe()) > 0;
					if(fromeCollection){
						intent.putExtra("fromeCollection", fromeCollection);
					}
					context.startActivity(intent);
				}
			}
		});

		if (null != forumVo) {
			imageLoader.displayImage(forumVo.getCustomerHeadPic(), heartViewHolder.iv_pengba_heart_ps_image, headOptions, animateFirstListener);
			heartViewHolder.tv_pengba_heart_nickname.setText(forumVo.getNickName());
			Long lTime = forumVo.getCreateTime();
			String timeStr;
			// When the post time and the current time give the same string under
			// DateUtils.DefaultFormat, only the clock time is shown, for example 14:05:09.
			// Otherwise a date plus hours and minutes, without seconds, is shown.
			if (StringUtil.equalsIgnoreCase(DateUtils.FormatDateTime(lTime, DateUtils.DefaultFormat),
					DateUtils.getCurrentTime(DateUtils.DefaultFormat))) {
				timeStr = DateUtils.FormatDateTime(lTime, "HH:mm:ss");
			} else {
				timeStr = DateUtils.FormatDateTime(lTime, "yyyy-M-d HH:mm");
			}

			heartViewHolder.tv_pengba_heart_time.setText(timeStr);
			heartViewHolder.tv_pengba_heart_reply.setText(forumVo.getReplyCount() + "");

			// The row is freshly inflated, so the icon keeps the layout's default unless one of
			// these two checks selects it. The local pkList check covers praises the server has
			// not yet reflected.
			if (!pkList.isEmpty()) {
				if (pkList.contains(forumVo.getPk())) {
					heartViewHolder.iv_peng_bar_dianzan.setImageResource(R.drawable.dianzanselected);
				}
			}
			// Auto-unboxes getPraisedByMe, unlike the null-checked test in the click handler
			// below.
			if (forumVo.getPraisedByMe() > 0) {
				heartViewHolder.iv_peng_bar_dianzan.setImageResource(R.drawable.dianzanselected);
			}
			heartViewHolder.tv_pengba_heart_dozan.setText(forumVo.getPraiseNumber() + "");
			heartViewHolder.ll_praise_number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A post counts as already praised if the server flag is non-zero or its pk
					// was recorded locally. In that case only the selected icon and a fixed toast
					// are shown.
					if (null != forumVo.getPraisedByMe() && (forumVo.getPraisedByMe() != 0 || pkList.contains(forumVo.getPk()))) {
						heartViewHolder.iv_peng_bar_dianzan.setImageResource(R.drawable.dianzanselected);
						AndroidUtils.showToaster(context, "已点赞");
					} else {
						// Optimistic update, for example a count of 4: the text becomes 5, the
						// stored ForumVO is set to 5 so a rebuilt row shows 5, and the pk is added
						// to pkList so a second tap takes the branch above before doZan runs.
						int i = forumVo.getPraiseNumber();
						heartViewHolder.iv_peng_bar_dianzan.setImageResource(R.drawable.dianzanselected);
						heartViewHolder.tv_pengba_heart_dozan.setText((forumVo.getPraiseNumber() + 1) + "");
						lstForumVo.get(position).setPraiseNumber(i + 1);
						pkList.add(forumVo.getPk());
						doZan(position, forumVo);
					}
				}
			});

			List<String> lstPic = forumVo.getLstFilePath();
			// Posts with pictures get their text cut to two lines with a trailing ellipsis, and
			// only the first picture path is loaded. Without pictures the text lines are left as
			// the layout defines them.
			if (!StringUtils.isListEmpty(lstPic)) {
				heartViewHolder.tv_pengba_heart_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				heartViewHolder.tv_pengba_heart_content.setLines(2);
				imageLoader.displayImage(lstPic.get(0), heartViewHolder.iv_pengba_heart_pic, options, animateFirstListener);
			}
			heartViewHolder.tv_pengba_heart_content.setText(EmotionStringUtils.getEmotionContent(this.context, heartViewHolder.tv_pengba_heart_content, forumVo.getContents()));
		}

		return convertView;
	}

	/**
	 * Does nothing unless the application holds a ReturnMe. When there is no network connection it
	 * shows only the network toast. The count already raised on screen is not touched here.
	 */
	private void doZan(final int position, final ForumVO forumVo) {
		final ReturnMe returnMe = BaBaApplication.getInstance().getReturnMe();
		if (null != returnMe) {
			if (isConnected()) {
				// The no-argument Handler binds to the current thread's Looper, which is the
				// thread that ran the click listener, so handleMessage can show toasts.
				doZanHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
							showNetServerError();
							return;
						} else if (!returnBoolean.getIsOK()) {
							AndroidUtils.showToaster(context, returnBoolean.getErrorMessage());
							showTipInfo(R.string.dozan_sb);
						} else {
							showTipInfo(R.string.dozan_cg);
						}
					}
				};

				new Thread() {
					public void run() {

						Message msg = new Message();
						// The empty string means success. It is replaced by ERROR on a null reply
						// or any exception, so the handler always gets exactly one message.
						msg.obj = "";

						try {
							// Posts the praise using the user's BBCODE and token, the post pk and
							// the fixed labels and value shown.
							returnBoolean = JsonParseUtil.getInstance().forumUserOpinion(context, returnMe.getBBCODE(), returnMe.getTokenID(), "用户心得", forumVo.getPk(), "赞", "1");

							if (null == returnBoolean) {
								msg.obj = ERROR;
							}

						} catch (Exception e) {
							msg.obj = ERROR;
							Log.e(TAG, String.valueOf(e.getMessage()));
						}

						doZanHandler.sendMessage(msg);
					}
				}.start();
			} else {
				showNetWorkError();
			}
		}
	}

	protected boolean isConnected() {
		return NetWorkUtil.isNetworkConnected(context);
	}

	public void showNetServerError() {
		AndroidUtils.showLongToaster(context, R.string.error_server_connect);
	}

	/**
	 * Toast prompt for a missing network connection
	 */
	public void showNetWorkError() {
		AndroidUtils.showLongToaster(context, R.string.error_network);
	}

	public void showTipInfo(int infoId) {
		AndroidUtils.showToaster(context, infoId);
	}

	/**
	 * Built anew for each row and never stored as a view tag; it only groups the looked-up views
	 * so the listeners can reach them.
	 */
	public final class HeartViewHolder {
		public LinearLayout ll_pengba_heart_cnt;
		public CircularImage iv_pengba_heart_ps_image;
		public TextView tv_pengba_heart_nickname;
		public TextView tv_pengba_heart_time;
		public TextView tv_pengba_heart_content;
		public ImageView iv_pengba_heart_pic;
		public TextView tv_pengba_heart_reply;
		public TextView tv_pengba_heart_dozan;
		public ImageView iv_peng_bar_dianzan;
		public LinearLayout ll_praise_number;
	}
}

/*
 * Shows one forum post as a fixed header above a paged XListView of its replies, and lets the user
 * reply, praise, collect or un-collect, and delete the post if they wrote it. Every field of the
 * post arrives in the launching Intent. Only the reply total, the reply pages and the actions
 * reach the server, each on a worker thread that reports back to its own main-thread Handler
 * through msg.obj as ERROR, NOTSUCCESS, "" or a ReturnBoolean. loadCount fills count and loadList
 * fills lstReturnedForumReplyVo, which the list Handler merges into lstForumReplyVo; onLoadMore
 * compares the two sizes to decide whether to page on.
 */
package com.jalvano.activity.peng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.face.EmotionStringUtils;
import com.jalvano.adapter.HeartCommentLazyAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.model.ForumReplyVO;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.CircularImage;
import com.jalvano.utils.widget.MyConfirmDeleteDialog;
import com.jalvano.utils.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 心得详情: one forum post with its replies, paged through XListView, a reply input, praise,
 * collect / un-collect, and delete for the author.
 */
public class PengBarHeartCommentActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "PengBarHeartCommentActivity";
	/**
	 * Static like the feed adapter's list, so a post praised here is refused a second praise while
	 * the app runs.
	 */
	private static List<String> pkList = new LinkedList<String>();
	/**
	 * Kept apart from options so avatars and post pictures fall back to different default
	 * drawables.
	 */
	protected DisplayImageOptions headOptions;
	private XListView lv_pengbar_heart_comment;
	private HeartCommentLazyAdapter heartCommentLazyAdapter;
	private List<ForumReplyVO> lstForumReplyVo;
	private List<ForumReplyVO> lstReturnedForumReplyVo;
	/**
	 * The adapter writes the pk of the reply being answered here; sendReply reads it as ReplyTo
	 * and clears it after a successful send.
	 */
	private TextView tv_reply_to_pk;
	private EditText et_heart_comment_reply;
	private ImageView iv_heart_comment_dianzan;
	private TextView tv_heart_comment_collect;
	private String customerPK, forumPK, poster, nickName, customerHeadPic, filePath;
	/**
	 * Null when the Intent had no such extra; the avatar click tests it for null before comparing.
	 */
	private Integer relationToMe;
	/**
	 * Drives both the collect button's label and whether collect() adds or deletes the bookmark.
	 */
	private boolean collected = false;
	/**
	 * Total replies from loadCount; it starts at 0, so onLoadMore refuses to page until a count
	 * arrives.
	 */
	private int count = 0;
	private Handler countHandler, listHandler, replyHandler, zanHandler, collectHandler, deleteHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengba_heart_comment);
		BaBaApplication.getInstance().addActivity(this);
		customerPK = getCustomerPK();
		// Both option sets must exist before initHeader and the adapter constructor, which receive
		// them.
		constructOptionsHead(R.drawable.sn_head_default);
		constructOptions(R.drawable.product_detail_default);
		Intent intent = getIntent();
		forumPK = StringUtil.object2StringNotNull(intent.getStringExtra("ForumPK"));
		poster = StringUtil.object2StringNotNull(intent.getStringExtra("Customer"));
		nickName = StringUtil.object2StringNotNull(intent.getStringExtra("nickName"));
		customerHeadPic = intent.getStringExtra("customerHeadPic");
		filePath = intent.getStringExtra("filePath");
		// getSerializableExtra is cast directly, so an extra of another type throws
		// ClassCastException here.
		relationToMe = (Integer) intent.getSerializableExtra("relationToMe");
		Integer bookmarkedByMe = (Integer) intent.getSerializableExtra("bookmarkedByMe");
		// For example, opening from the collection list gives true whatever bookmarkedByMe is;
		// bookmarkedByMe 2 gives true; null or 0 gives false.
		collected = intent.getBooleanExtra("fromeCollection", false) || (bookmarkedByMe != null && bookmarkedByMe > 0);
		findViewById(R.id.img_back_layout).setOnClickListener(onClickListener);
		// Runs after collected, poster and customerPK are set, because the header reads them for
		// the collect label and the delete button.
		initHeader(intent);
		tv_reply_to_pk = (TextView) findViewById(R.id.tv_reply_to_pk);
		et_heart_comment_reply = (EditText) findViewById(R.id.et_heart_comment_reply);
		findViewById(R.id.btn_heart_comment_send).setOnClickListener(onClickListener);
		lstForumReplyVo = new ArrayList<ForumReplyVO>();
		lv_pengbar_heart_comment = (XListView) findViewById(R.id.lv_pengbar_heart_comment);
		lv_pengbar_heart_comment.setPullLoadEnable(false);
		lv_pengbar_heart_comment.setXListViewListener(this);
		lv_pengbar_heart_comment.setDividerHeight(0);
		heartCommentLazyAdapter = new HeartCommentLazyAdapter(this, lv_pengbar_heart_comment, lstForumReplyVo, tv_reply_to_pk,
				et_heart_comment_reply, headOptions, options);
		lv_pengbar_heart_comment.setAdapter(heartCommentLazyAdapter);
		if (isConnected()) {
			showProgressDialog();
			// Count and first page are fetched in parallel; the first page sets load-more from its
			// own size, so it does not wait for the count.
			loadCount();
			loadList(0);
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 帖子: avatar, nick, time, text with emotions, picture and the post's own buttons.
	 */
	private void initHeader(Intent intent) {
		CircularImage iv_heart_comment_ps_image = (CircularImage) findViewById(R.id.iv_heart_comment_ps_image);
		imageLoader.displayImage(customerHeadPic, iv_heart_comment_ps_image, headOptions, animateFirstListener);
		iv_heart_comment_ps_image.setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.tv_heart_comment_nickname)).setText(nickName);
		((TextView) findViewById(R.id.tv_heart_comment_time)).setText(DateUtils.FormatDateTime(
				NumberUtils.toLong(intent.getStringExtra("createTime")), "yyyy-M-d HH:mm"));
		TextView tv_heart_comment_content = (TextView) findViewById(R.id.tv_heart_comment_content);
		tv_heart_comment_content.setText(EmotionStringUtils.getEmotionContent(this, tv_heart_comment_content,
				StringUtil.object2StringNotNull(intent.getStringExtra("contents"))));
		ImageView iv_heart_comment_pic = (ImageView) findViewById(R.id.iv_heart_comment_pic);
		// With no picture the view is hidden and gets no click listener, so ImageShower is never
		// opened with an empty url.
		if (StringUtil.isEmpty(filePath)) {
			iv_heart_comment_pic.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(filePath, iv_heart_comment_pic, options, animateFirstListener);
			iv_heart_comment_pic.setOnClickListener(onClickListener);
		}
		iv_heart_comment_dianzan = (ImageView) findViewById(R.id.iv_heart_comment_dianzan);
		// Shows the praised icon for a post praised earlier while the app has been running.
		if (pkList.contains(forumPK)) {
			iv_heart_comment_dianzan.setImageResource(R.drawable.dianzanselected);
		}
		findViewById(R.id.ll_heart_comment_praise).setOnClickListener(onClickListener);
		tv_heart_comment_collect = (TextView) findViewById(R.id.tv_heart_comment_collect);
		tv_heart_comment_collect.setText(collected ? R.string.heart_comment_uncollect : R.string.heart_comment_collect);
		tv_heart_comment_collect.setOnClickListener(onClickListener);
		TextView tv_heart_comment_delete = (TextView) findViewById(R.id.tv_heart_comment_delete);
		// Only the author may delete the post.
		if (StringUtil.isNotEmpty(customerPK) && StringUtil.equalsIgnoreCase(poster, customerPK)) {
			tv_heart_comment_delete.setOnClickListener(onClickListener);
		} else {
			tv_heart_comment_delete.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Branch order matters: back, picture, avatar and praise are checked before the
			// identification test and so work for anyone; only the branches after it are gated.
			int id = v.getId();
			if (id == R.id.img_back_layout) {
				finish();
			} else if (id == R.id.iv_heart_comment_pic) {
				Intent intent = new Intent(PengBarHeartCommentActivity.this, ImageShower.class);
				intent.putExtra("url", filePath);
				startActivity(intent);
			} else if (id == R.id.iv_heart_comment_ps_image) {
				if (StringUtil.isNotEmpty(poster)) {
					Intent intent = new Intent(PengBarHeartCommentActivity.this, PengBarFriendsStepTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("pk", poster);
					bundle.putString("nickName", nickName);
					bundle.putString("picurl", customerHeadPic);
					// 1 or 3 marks a friend, as in the reply rows.
					if (relationToMe != null && (relationToMe == 1 || relationToMe == 3)) {
						bundle.putBoolean("isFriend", true);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (id == R.id.ll_heart_comment_praise) {
				// A post already in pkList is refused without a server call.
				if (pkList.contains(forumPK)) {
					AndroidUtils.showToaster(PengBarHeartCommentActivity.this, "已点赞");
				} else {
					doZan();
				}
			} else if (!BaBaApplication.getInstance().getIsIdentified()) {
				// Replying, collecting and deleting need an identified phone.
				AndroidUtils.showToaster(PengBarHeartCommentActivity.this, R.string.identify_moblie_number);
			} else if (id == R.id.btn_heart_comment_send) {
				sendReply();
			} else if (id == R.id.tv_heart_comment_collect) {
				collect();
			} else if (id == R.id.tv_heart_comment_delete) {
				final MyConfirmDeleteDialog dialog = new MyConfirmDeleteDialog(PengBarHeartCommentActivity.this);
				dialog.setClicklistener(new MyConfirmDeleteDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// deleteForum shows its own progress dialog and closes the screen on
						// success, so the confirm dialog is dismissed right after it starts.
						deleteForum();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	};

	/**
	 * 后台获取评论总数.
	 */
	private void loadCount() {
		// Reports only errors; a failed count leaves count unchanged, which is 0 on first load, so
		// load-more is then refused.
		countHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					showNetServerError();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = "";
				try {
					// Written on the worker thread and read later on the main thread by
					// onLoadMore.
					count = JsonParseUtil.getInstance().countForumsReply(PengBarHeartCommentActivity.this, forumPK);
				} catch (Exception e) {
					msg.obj = ERROR;
					Log.e(TAG, e.toString());
				}
				countHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 后台获取评论列表, oldest first. firstResult 0 replaces the held replies; a larger one appends a
	 * page.
	 */
	private void loadList(final int firstResult) {
		listHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					showNetServerError();
				} else {
					if (firstResult == 0) {
						lstForumReplyVo.clear();
					}
					if (!StringUtils.isListEmpty(lstReturnedForumReplyVo)) {
						lstForumReplyVo.addAll(lstReturnedForumReplyVo);
					}
					heartCommentLazyAdapter.notifyDataSetChanged();
					// A page shorter than PAGESIZE is the last one.
					lv_pengbar_heart_comment.setPullLoadEnable(!StringUtils.isListEmpty(lstReturnedForumReplyVo)
							&& lstReturnedForumReplyVo.size() >= constants.PAGESIZE.intValue());
				}
				onLoad();
				dismissProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = "";
				try {
					// Offset and page size go to the server as strings.
					lstReturnedForumReplyVo = JsonParseUtil.getInstance().getForumReplysListAsc(PengBarHeartCommentActivity.this, customerPK,
							forumPK, "" + firstResult, "" + constants.PAGESIZE);
				} catch (Exception e) {
					msg.obj = ERROR;
					Log.e(TAG, e.toString());
				}
				listHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 发表评论. ReplyTo is the pk of the reply tapped in the list, "" for the post itself.
	 */
	private void sendReply() {
		final String text = et_heart_comment_reply.getText().toString().trim();
		// Read on the main thread before the worker starts, and captured as final for it.
		final String replyTo = tv_reply_to_pk.getText().toString();
		final ReturnMe returnMe = BaBaApplication.getInstance().getReturnMe();
		if (StringUtil.isEmpty(text)) {
			showTipInfo(R.string.heart_comment_empty);
		} else if (isConnected()) {
			showProgressDialog();
			replyHandler = new Handler() {
				public void handleMessage(Message msg) {
					dismissProgressDialog();
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (!Boolean.TRUE.equals(((ReturnBoolean) msg.obj).getIsOK())) {
						AndroidUtils.showToaster(PengBarHeartCommentActivity.this, ((ReturnBoolean) msg.obj).getErrorMessage());
					} else {
						showTipInfo(R.string.heart_comment_reply_success);
						et_heart_comment_reply.setText("");
						// Clearing the target means the next reply goes to the post itself.
						tv_reply_to_pk.setText("");
						// Count and list are both refreshed, so onLoadMore sees the new total.
						loadCount();
						loadList(0);
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// The answer travels in obj; a null answer counts as ERROR.
						ReturnBoolean returnBoolean = JsonParseUtil.getInstance().forumReplySubmit(PengBarHeartCommentActivity.this,
								returnMe.getBBCODE(), returnMe.getTokenID(), forumPK, text, replyTo);
						msg.obj = null == returnBoolean ? ERROR : returnBoolean;
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.toString());
					}
					replyHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 点赞, as the feed rows do: the icon and the key change at once, so a second tap is refused.
	 */
	private void doZan() {
		final ReturnMe returnMe = BaBaApplication.getInstance().getReturnMe();
		// Without a ReturnMe the tap does nothing and shows no message.
		if (null != returnMe) {
			if (isConnected()) {
				// The icon and pkList change before the server answers and stay as they are on
				// failure: if the server refuses, the toasts appear but later taps still get 已点赞.
				iv_heart_comment_dianzan.setImageResource(R.drawable.dianzanselected);
				pkList.add(forumPK);
				zanHandler = new Handler() {
					public void handleMessage(Message msg) {
						if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
							showNetServerError();
						} else if (!Boolean.TRUE.equals(((ReturnBoolean) msg.obj).getIsOK())) {
							AndroidUtils.showToaster(PengBarHeartCommentActivity.this, ((ReturnBoolean) msg.obj).getErrorMessage());
							// On refusal, both the server's own message and the generic failure
							// tip are shown.
							showTipInfo(R.string.dozan_sb);
						} else {
							showTipInfo(R.string.dozan_cg);
						}
					}
				};
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							ReturnBoolean returnBoolean = JsonParseUtil.getInstance().forumUserOpinion(PengBarHeartCommentActivity.this,
									returnMe.getBBCODE(), returnMe.getTokenID(), "用户心得", forumPK, "赞", "1");
							msg.obj = null == returnBoolean ? ERROR : returnBoolean;
						} catch (Exception e) {
							msg.obj = ERROR;
							Log.e(TAG, e.toString());
						}
						zanHandler.sendMessage(msg);
					}
				}.start();
			} else {
				showNetWorkError();
			}
		}
	}

	/**
	 * 收藏 / 取消收藏, depending on the current state.
	 */
	private void collect() {
		if (isConnected()) {
			showProgressDialog();
			collectHandler = new Handler() {
				public void handleMessage(Message msg) {
					dismissProgressDialog();
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showTipInfo(R.string.heart_comment_collect_fail);
					} else {
						// The tip is chosen from the state before the flip: a successful
						// un-collect shows the un-collect success text, and only then does
						// collected become false.
						showTipInfo(collected ? R.string.heart_comment_uncollect_success : R.string.heart_comment_collect_success);
						collected = !collected;
						tv_heart_comment_collect.setText(collected ? R.string.heart_comment_uncollect : R.string.heart_comment_collect);
					}
				}
			};
			// The current state is captured on the main thread, so the worker acts on the state at
			// tap time; collected itself flips only in the Handler after success.
			final boolean remove = collected;
			new Thread() {
				public void run() {
					Message msg = new Message();
					// "" marks success; a false answer below replaces it with NOTSUCCESS.
					msg.obj = "";
					try {
						boolean isSuccess = remove ? JsonParseUtil.getInstance().deleteCollection(PengBarHeartCommentActivity.this, customerPK, forumPK)
								: JsonParseUtil.getInstance().addCollection(PengBarHeartCommentActivity.this, customerPK, forumPK);
						if (!isSuccess) {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.toString());
					}
					collectHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 删除自己的帖子, then close the screen.
	 */
	private void deleteForum() {
		if (isConnected()) {
			showProgressDialog();
			deleteHandler = new Handler() {
				public void handleMessage(Message msg) {
					dismissProgressDialog();
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						showTipInfo(R.string.heart_comment_delete_fail);
					} else {
						showTipInfo(R.string.delete_succcess);
						// The screen closes only after the server confirms the delete.
						finish();
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = "";
					try {
						// A false answer becomes NOTSUCCESS; an exception becomes ERROR instead.
						if (!JsonParseUtil.getInstance().deleteFourm(PengBarHeartCommentActivity.this, customerPK, forumPK)) {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, e.toString());
					}
					deleteHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh counts the replies again as well as reloading them, so count stays in step
		// with the list.
		if (isConnected()) {
			loadCount();
			loadList(0);
		} else {
			onLoad();
			showNetWorkError();
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// For example, count 23 with 20 held fetches from offset 20 and appends; with 23 held it
		// stops and turns load-more off.
		if (lstForumReplyVo.size() < count) {
			loadList(lstForumReplyVo.size());
		} else {
			onLoad();
			lv_pengbar_heart_comment.setPullLoadEnable(false);
		}
	}

	/**
	 * Resets both the refresh header and the load-more footer, whichever started, and stamps the
	 * refresh time.
	 */
	private void onLoad() {
		lv_pengbar_heart_comment.stopRefresh();
		lv_pengbar_heart_comment.stopLoadMore();
		lv_pengbar_heart_comment.setRefreshTime(DateUtils.getCurrentTimes());
	}

	/**
	 * Head images use the default drawable while loading, for an empty URI and on failure.
	 */
	protected void constructOptionsHead(int defaultDrawable) {
		// Same default on loading, empty and failure, cached in memory and on disc, with a 100 ms
		// fade-in.
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawable).showImageForEmptyUri(defaultDrawable)
				.showImageOnFail(defaultDrawable).cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only closes a showing progress dialog; the next one finishes the
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		// Back always returns true so default handling does not run as well; super sees only other
		// keys.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}

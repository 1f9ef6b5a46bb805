/*
 * Shows a full-width dialog pinned to the top of the screen that searches one of several sources,
 * chosen by the fromWhere string given at construction. For "fromheart" it runs a remote forum
 * query on a worker thread and hands the result to the UI thread through a Handler. The other
 * modes filter a list passed to the constructor in memory. The search button dispatches on
 * fromWhere and fills the result ListView with a matching adapter. A tapped row then opens a
 * detail or profile activity and dismisses the dialog.
 */
package com.jalvano.utils.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvano.activity.R;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.activity.peng.PengBarFriendsStepTwoActivity;
import com.jalvano.adapter.FansLazyAdapter;
import com.jalvano.adapter.FriendsLazyAdapter;
import com.jalvano.adapter.HeartLazyAdapter;
import com.jalvano.adapter.MessageLazyAdapter;
import com.jalvano.model.CustomerVO;
import com.jalvano.model.ForumVO;
import com.jalvano.model.FriendVO;
import com.jalvano.model.MessageVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends Dialog {
	private Context context;
	/**
	 * Mode key read by both the search button and the item listener; recognised values are
	 * "fromheart", "frommessage", "fromcare", "fromfriend" and "fromfans", and any other value
	 * makes the search button do nothing.
	 */
	private String fromWhere;
	/**
	 * Current user's key, set only by the heart and message constructors; it is sent with the
	 * forum query, given to the message adapter, and compared with a message's sender to find the
	 * other party.
	 */
	private String customerPk;
	// 为了区分是从消息界面来 还是从关注、粉丝 ，好友界面跳转过来
	private List<FriendVO> lstFriendVo;// 加入所有的好友列表
	private List<CustomerVO> lstCustomerVo;//加入所有的粉丝、关注列表
	private List<MessageVO> lstMessageVo;  //加入所有的消息列表
	private List<ForumVO> lstReturnedForumVo;// 保存返回的心情列表
	private FriendsLazyAdapter friendsLazyAdapter;
	private HeartLazyAdapter heartLazyAdapter;
	private MessageLazyAdapter messageLazyAdapter;
	private FansLazyAdapter fansLazyAdapter;
	/**
	 * The three filtered lists are rebuilt from scratch on every search, so results never
	 * accumulate across searches.
	 */
	private List<FriendVO> newFriendVo;// 好友模糊搜索的对象
	private List<CustomerVO> newCustomerVo;//关注、粉丝模糊搜索的对象
	private List<MessageVO> newMessageVo; //消息搜索的对象
	protected ProgressDialog progressDialog;
	private static final String TAG = "SearchDialog";
	/**
	 * Created on the UI thread inside getHeartSearch, so its handleMessage runs on the main thread
	 * and may touch views.
	 */
	private Handler listHandler;
	/**
	 * Sentinel placed in msg.obj by the worker thread when the forum query throws; the handler
	 * compares it case-insensitively.
	 */
	protected String ERROR = "error";
	private EditText search_content; //搜索框
	private LinearLayout search_layout; //搜索按钮
	private ListView search_result; //显示的结果
	
	/**
	 * Both option sets stay null until constructOptionsHead or constructOptions is called, and
	 * they are handed to the adapters as they are.
	 */
	protected DisplayImageOptions headOptions;
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 构造器
	 * @param context
	 * @param fromWhere 从心情里面搜索
	 */
	public SearchDialog(Context context, String fromWhere, String customerPk) {
		super(context, R.style.dialog_today_record);
		this.context = context;
		this.fromWhere = fromWhere;
		this.customerPk = customerPk;
		// Starts empty so the handler's emptiness check has a list to test even before any query
		// result arrives.
		lstReturnedForumVo = new ArrayList<ForumVO>();
		init();
	}
	
	/**
	 * 构造器
	 * @param context
	 * @param fromWhere 从消息里面搜索
	 */
	public SearchDialog(Context context, String fromWhere,String customerPk,List<MessageVO> lstMessageVo) {
		super(context, R.style.dialog_today_record);
		this.context = context;
		this.fromWhere = fromWhere;
		this.customerPk = customerPk;
		this.lstMessageVo  = lstMessageVo;
		init();
	}
	
	/**
	 * 构造器
	 * @param context
	 * 来自于关注、粉丝
	 */
	public SearchDialog(Context context, String fromWhere, List<CustomerVO> lstCustomerVo) {
		super(context, R.style.dialog_today_record);
		this.context = context;
		this.fromWhere = fromWhere;
		this.lstCustomerVo = lstCustomerVo;
		init();
	}

	/**
	 * 构造器
	 * @param context
	 * 来自于好友列表
	 */
	public SearchDialog(Context context, String fromWhere, List<FriendVO> lstFriendVo,String flag) {
		// The flag argument is never read; it gives this constructor a signature distinct from the
		// CustomerVO one, because both list parameters erase to the same List type.
		super(context, R.style.dialog_today_record);
		this.context = context;
		this.fromWhere = fromWhere;
		this.lstFriendVo = lstFriendVo;
		init();
	}
	
	/**
	 * 初始化页面
	 */
	private void init() {
		// The layout must be set before initSearchDialog looks up its views, which is why init
		// runs it first.
		this.setContentView(R.layout.search_dialog_view);
		this.setCanceledOnTouchOutside(true);
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SearchDialog.this.dismiss();
			}
		});
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Stretches the window to the full display width, anchors it at the top, keeps it opaque
		// and dims the activity behind it.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.gravity = Gravity.TOP;
		p.width = wm.getDefaultDisplay().getWidth();
		p.alpha = 1.0f;
		getWindow().setAttributes(p);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		initSearchDialog();
	}

	private void initSearchDialog() {
		search_content = (EditText) findViewById(R.id.search_content);
		search_layout= (LinearLayout) findViewById(R.id.search_layout);
		search_result = (ListView) findViewById(R.id.search_result);
		search_result.setOnItemClickListener(itemClickListener);
		  // 弹起软键盘   
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		  search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a zero-length entry is rejected; text of spaces alone passes and is
				// searched as typed.
				if(search_content.getText().toString().isEmpty()) //输入为空 出现提示
				{
					AndroidUtils.showToaster(context, "请输入搜索内容");
				}else
				{
					if("fromheart".equals(fromWhere))//从心情列表进入搜索
					{
						getHeartSearch();
					}else if("frommessage".equals(fromWhere))//从消息列表进入搜索
					{
						getMessageSearch();
					}else if("fromcare".equals(fromWhere) || "fromfriend".equals(fromWhere))//从关注、好友列表进入搜索
					{
						getFriendsSearch();
					}else if("fromfans".equals(fromWhere))
					{
						getFansSearch();
					}
				}
			}
		});
	}
	
	
	/**
	 * 向心情列表发送请求 并搜索
	 */
	private void getHeartSearch() {
		if (isConnected()) {
			// A new handler is made per search; dismissProgressDialog checks for null, so it is
			// harmless when no progress dialog is showing.
			listHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						showNetServerError();
					} else {
						if (!StringUtils.isListEmpty(lstReturnedForumVo)) {
							heartLazyAdapter = new HeartLazyAdapter(context,
									lstReturnedForumVo, headOptions, options);
							search_result.setAdapter(heartLazyAdapter);
						} else {
							AndroidUtils.showToaster(context, "抱歉，没有您搜索的内容");
						}

					}
					dismissProgressDialog();
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					// An empty string marks success; only the catch block swaps in ERROR.
					msg.obj = "";
					try {
						// The result is written to the shared field before sendMessage, so the
						// handler sees the new list; after an exception the previous list is left
						// as it was.
						lstReturnedForumVo = JsonParseUtil.getInstance().getForumsList(context, customerPk,"","",true,"", search_content.getText().toString());
					} catch (Exception e) {
						msg.obj = ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					listHandler.sendMessage(msg);
				}
			}.start();
		} else {
			showNetWorkError();
		}
	}

	/**
	 * 对好友列表进行模糊搜索
	 */
	private void getFriendsSearch() {
			// Case-sensitive substring match on the nickname, so "Tom" matches "Tommy" but not
			// "tom"; entries without a nickname never match.
			newFriendVo = new ArrayList<FriendVO>();
			for(FriendVO vo : lstFriendVo)
			{
				if(vo.getFnickName()!=null && vo.getFnickName().contains(search_content.getText().toString()))
				{
					newFriendVo.add(vo);
				}
			}
			// With no match the toast appears and the previous adapter, if any, stays on screen.
			// The "fromcare" mode also lands here, so it needs the FriendVO constructor.
			if(!StringUtils.isListEmpty(newFriendVo))
			{
				friendsLazyAdapter = new FriendsLazyAdapter(context, newFriendVo, options);
				search_result.setAdapter(friendsLazyAdapter);
			}else
			{
				AndroidUtils.showToaster(context, "抱歉，没有您搜索的内容");
			}
	}
	
	/**
	 * 对粉丝列表进行模糊搜索
	 */
	private void getFansSearch() {
		newCustomerVo = new ArrayList<CustomerVO>();
		for(CustomerVO vo : lstCustomerVo)
		{
			// This is a case-sensitive substring match on the nickname. Fans with a null nickname
			// never match.
			if(vo.getNickName()!=null && vo.getNickName().contains(search_content.getText().toString()))
			{
				newCustomerVo.add(vo);
			}
		}
		if(!StringUtils.isListEmpty(newCustomerVo))
		{
			fansLazyAdapter = new FansLazyAdapter(context, newCustomerVo,  options);
			search_result.setAdapter(fansLazyAdapter);
		}else
		{
			AndroidUtils.showToaster(context, "抱歉，没有您搜索的内容");
		}
	}
	
	

	/**
	 * 消息搜索
	 */
	private void getMessageSearch() {
		// Filters by substring of the message body, case-sensitive, keeping the input order.
		newMessageVo = new ArrayList<MessageVO>();
		for(MessageVO msgVo : lstMessageVo)
		{
			if(msgVo.getMsgContent().contains(search_content.getText().toString()))
			{
				newMessageVo.add(msgVo);
			}
		}
		
		if(!StringUtils.isListEmpty(newMessageVo))
		{
			// The false flag and customerPk are passed straight through to the adapter; the
			// current user's key lets it relate each message to the viewer.
			messageLazyAdapter = new MessageLazyAdapter(context, newMessageVo, customerPk, false, options);
			search_result.setAdapter(messageLazyAdapter);
		}else
		{
			AndroidUtils.showToaster(context, "抱歉，没有您搜索的内容");
		}
	}
	
	
	/// 判断网络是否接通
	protected boolean isConnected() {
		return NetWorkUtil.isNetworkConnected(context);
	}

	/// 提示网络异常
	public void showNetWorkError() {
		AndroidUtils.showLongToaster(context, R.string.error_network);
	}

	/// 提示服务器连接异常
	public void showNetServerError() {
		AndroidUtils.showLongToaster(context, R.string.error_server_connect);
	}

	/**
	 * 弹出加载
	 */
	protected void showProgressDialog() {
		// A new indeterminate dialog is built each call and cannot be cancelled by the user, so it
		// must be closed through dismissProgressDialog.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(null);
		progressDialog.setMessage(AndroidUtils.getResourceString(context,
				R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 隐藏加载条
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void constructOptionsHead(int headDrawable)
	{
		// One drawable serves as the loading, empty-URI and failure image; bitmaps are cached in
		// memory and on disk and fade in over 100 ms.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(headDrawable)
				.showImageForEmptyUri(headDrawable)
				.showImageOnFail(headDrawable).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

	}

	protected void constructOptions(int drawable) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

	}
	
	/**
	 * The position is looked up in the adapter from the last successful search for the current
	 * mode; "fromheart" has no branch, so tapping a forum result does nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if("frommessage".equals(fromWhere)) //单击详细的消息列表
			{
				MessageVO messageVo = (MessageVO) messageLazyAdapter.getItem(position);
				if(messageVo != null)
				{
					Intent i = new Intent(context, MessageDetailActivity.class);
					Bundle bundle = new Bundle();
					// 消息是我发出的，对方为接收者
					if (StringUtil.equalsIgnoreCase(StringUtil.object2StringNotNull(customerPk), messageVo.getFromUser())) {
						bundle.putString("friendPk", messageVo.getToUser());
						bundle.putString("friendName", messageVo.getTnickName());
					} else {
						bundle.putString("friendPk", messageVo.getFromUser());
						bundle.putString("friendName", messageVo.getFnickName());
					}
					// The conversation root is relatedTo when present, otherwise the message
					// itself, so replies and first messages open the same thread.
					if (StringUtils.isNotEmpty(messageVo.getRelatedTo())) {
						bundle.putString("rootPk", messageVo.getRelatedTo());
					} else {
						bundle.putString("rootPk", messageVo.getPk());
					}
					i.putExtras(bundle);
					context.startActivity(i);
					SearchDialog.this.dismiss();
				}
			}else if("fromfriend".equals(fromWhere) || "fromcare".equals(fromWhere))//单击好友列表的某一项
			{
				FriendVO vo = (FriendVO) friendsLazyAdapter.getItem(position);
				Intent intent = new Intent(context, PengBarFriendsStepTwoActivity.class);
				Bundle bundle = new Bundle();
				// Nulls in key and nickname become non-null strings, while description and picture
				// URL are passed as they are; friend results always open as friends.
				bundle.putString("pk", StringUtil.object2StringNotNull(vo.getFcustomerPK()));
				bundle.putString("nickName", StringUtil.object2StringNotNull(vo.getFnickName()));
				bundle.putString("desc", vo.getFuseDescription());
				bundle.putBoolean("isFriend", true);
				bundle.putString("picurl", vo.getFpic());
				intent.putExtras(bundle);
				context.startActivity(intent);
				SearchDialog.this.dismiss();
			}else if("fromfans".equals(fromWhere))//单击粉丝列表
			{
				CustomerVO vo = (CustomerVO) fansLazyAdapter.getItem(position);
				Intent intent = new Intent(context, PengBarFriendsStepTwoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pk", StringUtil.object2StringNotNull(vo.getPk()));
				bundle.putString("nickName", StringUtil.object2StringNotNull(vo.getNickName()));
				bundle.putString("desc", vo.getUseDescription());
				// Relation values 0 and 2 open the profile as a non-friend; every other value
				// opens it as a friend.
				if(vo.getRelationToMe() == 0 || vo.getRelationToMe()==2)// 0-互相无关系 2-关注我
				{
					bundle.putBoolean("isFriend", false);
				}else
				{
					bundle.putBoolean("isFriend", true);
				}
				// Uses the first cover picture, falling back to an empty string when the list is
				// null or empty.
				String picurl ="";
				if (vo.getLstCoverPic() != null
						&& vo.getLstCoverPic().size() >= 1) {
					picurl = vo.getLstCoverPic().get(0);
				}
				bundle.putString("picurl", picurl);
				intent.putExtras(bundle);
				context.startActivity(intent);
				SearchDialog.this.dismiss();
			}
			
		}
	};
}

/*
 * Shows the customer's saved delivery addresses in a swipeable list, with the default address
 * moved into a header view above the rows. initView loads the list on a worker thread and passes
 * it to a main-thread Handler, which builds the header and the adapter. Deletes follow the same
 * path: a worker thread makes the call, then a Handler updates the list. Row taps open
 * ReceiverInfoActivity for editing or, when the "pay" extra is set, return the chosen address to
 * the caller. onActivityResult merges an added or edited address into lstReceiverVo and rebuilds
 * the header when the default changes, with hasHead, headView, lstReceiverVo and receiverAdapter
 * as the state these paths share.
 */
package com.jalvano.activity.eat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.ReceiverInfoListAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.ReceiverVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.MyConfirmDeleteDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceiverInfoListActivity extends BaseActivity
{
	private SwipeMenuListView receiver_info;
	private TextView receiver_name;
	private TextView receiver_phone;
	private TextView receiver_address;
	private RelativeLayout default_receiver_layout;
	private LinearLayout img_back_layout;
	private TextView tv_head_title;
	private LinearLayout iv_action;
	/** 收货用户列表信息 */
	private List<ReceiverVO> lstReceiverVo;
	/**
	 * Created on the main thread in initView; the loading thread sends its single message here.
	 */
	private Handler receiverInfoHandler;

	/**
	 * Stays null until a load succeeds or the first result arrives; onActivityResult creates it
	 * when still null.
	 */
	private ReceiverInfoListAdapter receiverAdapter;
	private final String TAG = "ReceiverInfoListActivity";
	/**
	 * Carries the current default receiver as its tag, which onActivityResult reads back as the
	 * former default.
	 */
	private View headView;

	/**
	 * Read once in onCreate and sent with every load and delete request.
	 */
	private String customerPK;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BaBaApplication.getInstance().addActivity(this);
		customerPK = getCustomerPK();

		setContentView(R.layout.receiver_info_list);
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		iv_action = (LinearLayout) findViewById(R.id.iv_action);

		// In pay mode the add button is hidden and the title changes; the same extra later picks
		// which row-tap listener is installed.
		if (getIntent().getBooleanExtra("pay", false))
		{
			iv_action.setVisibility(View.INVISIBLE);
			tv_head_title.setText("选择收货地址");
		}
		iv_action.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(ReceiverInfoListActivity.this, ReceiverInfoActivity.class);
				intent.putExtra("haveAddress", false);
				// Whatever ReceiverInfoActivity returns comes back through onActivityResult under
				// RECEIVER_REQUEST.
				startActivityForResult(intent, constants.RECEIVER_REQUEST);
			}
		});
		receiver_info = (SwipeMenuListView) findViewById(R.id.receiver_info);

		SwipeMenuCreator creator = new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu menu)
			{
				// The menu holds one item, so index 0 in the click listener below is this delete
				// item.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ReceiverInfoListActivity.this);

				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFC, 0x08,
						0x08)));
				// Converted for screen density, e.g. 90 dp at density 2.0 gives 180 px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.pengba_message_delete);

				menu.addMenuItem(deleteItem);
			}
		};

		receiver_info.setMenuCreator(creator);

		receiver_info
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
				{
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index)
					{
						ReceiverVO receiverVO = (ReceiverVO) receiverAdapter
								.getItem(position);

						switch (index)
						{
						case 0:
							deleteReceiverByPkAndPosition(receiverVO.getPk(),
									position);
							break;
						default:
							break;
						}
					}
				});

		receiver_info.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{
			@Override
			public void onSwipeStart(int position)
			{}

			@Override
			public void onSwipeEnd(int position)
			{}
		});

		receiver_info.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The header shifts list rows by one, as in the tap below.
				final int index = hasHead ? position - 1 : position;
				// Deletion waits for the dialog's confirm button; index is captured before the
				// dialog opens.
				final MyConfirmDeleteDialog dialog = new MyConfirmDeleteDialog(
						ReceiverInfoListActivity.this);
				dialog.setClicklistener(new MyConfirmDeleteDialog.ClickListenerInterface()
				{
					@Override
					public void doConfirm()
					{
						ReceiverVO receiverVO = (ReceiverVO) receiverAdapter
								.getItem(index);
						deleteReceiverByPkAndPosition(receiverVO.getPk(),
								index);
						
						dialog.dismiss();
					}
				});
				dialog.show();
				// The long press is consumed, so no tap follows it.
				return true;
			}
		});

		// In pay mode a tap returns the address; otherwise it opens the editor.
		if (getIntent().getBooleanExtra("pay", false))
		{
			receiver_info
					.setOnItemClickListener(onPayItemClickListener);
		} else
		{
			receiver_info
					.setOnItemClickListener(onItemClickListener);
		}

		initView();
	}

	/**
	 * 收货信息列表
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			ReceiverVO receiver = null;
			// The header occupies list position 0 when shown, so with a header a tap at position 3
			// reads adapter item 2.
			if (hasHead)
			{
				receiver = (ReceiverVO) receiverAdapter
						.getItem(position - 1);
			} else
			{
				receiver = (ReceiverVO) receiverAdapter.getItem(position);
			}

			Intent intent = new Intent(ReceiverInfoListActivity.this,
					ReceiverInfoActivity.class);
			Bundle bundle = new Bundle();
			// haveAddress true plus the receiver parcel marks this as editing an existing address.
			bundle.putBoolean("haveAddress", true);
			bundle.putParcelable("receiver", receiver);
			intent.putExtras(bundle);
			startActivityForResult(intent, constants.RECEIVER_REQUEST);
		}
	};

	/**
	 * 收货信息列表 用于支付
	 */
	AdapterView.OnItemClickListener onPayItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// Same header shift as the editing listener above.
			ReceiverVO receiver = (ReceiverVO) receiverAdapter
					.getItem(hasHead ? position - 1 : position);
			Intent intent = new Intent(ReceiverInfoListActivity.this,
					PaymentActivity.class);
			intent.putExtra("receiver", receiver);
			// The intent is delivered as the result data, and the caller reads the "receiver"
			// extra from it.
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * 添加收货人信息列表头部
	 */
	private View addHeadView(LayoutInflater inflater, final ReceiverVO receiver)
	{
		headView = inflater.inflate(R.layout.me_default_receiver, null);
		// The tag lets onActivityResult recover this receiver when the default changes later.
		headView.setTag(receiver);

		// Set here, so every path that builds the header also turns on the row offset used by the
		// tap listeners.
		hasHead = true;

		// The default receiver is also stored locally; each path that drops the header calls
		// deleteReceiverInfo.
		LababaDBHelper.getInstance(getApplicationContext())
				.insertReceiver(receiver);

		default_receiver_layout = (RelativeLayout) headView
				.findViewById(R.id.default_receiver_layout);
		receiver_name = (TextView) headView.findViewById(R.id.receiver_name);
		receiver_phone = (TextView) headView.findViewById(R.id.receiver_phone);
		receiver_address = (TextView) headView.findViewById(R.id.receiver_address);

		receiver_name.setText(receiver.getRealName());
		receiver_phone.setText(receiver.getPhone());
		// Province, city and street joined with single spaces.
		receiver_address.setText(receiver.getProvince() + " "
				+ receiver.getCity() + " " + receiver.getAddress());

		default_receiver_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ReceiverInfoListActivity.this,
						ReceiverInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("haveAddress", true);
				// defaultAddress marks the edited receiver as the one shown in the header.
				bundle.putBoolean("defaultAddress", true);
				bundle.putParcelable("receiver", receiver);
				intent.putExtras(bundle);
				startActivityForResult(intent, constants.RECEIVER_REQUEST);
			}
		});

		return headView;
	}

	/**
	 * 删除收货人信息列表中选中项
	 */
	private void deleteReceiverByPkAndPosition(final String pk, final int position)
	{
		// Without a network nothing is sent and the row stays in the list.
		if (!NetWorkUtil.isNetworkConnected(this))
		{
			AndroidUtils.showLongToaster(this, R.string.error_network);
		} else
		{
			// The row is taken now, as an earlier delete may shift the positions before this
			// one's answer comes.
			final Object receiver = receiverAdapter.getItem(position);
			// Built on the main thread, so the list change and the notify run on the UI thread.
			final Handler deleteHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// msg.obj stays "" on success; "error" means the call threw and "failure"
					// means it returned false. Only the empty value removes the row.
					if (StringUtil.equalsIgnoreCase(msg.obj, "error"))
					{
						AndroidUtils.showLongToaster(ReceiverInfoListActivity.this,
								R.string.error_server_connect);
					} else if (StringUtil.equalsIgnoreCase(msg.obj, "failure"))
					{
						AndroidUtils.showLongToaster(ReceiverInfoListActivity.this,
								R.string.error_receiver_delete);
					} else
					{
						// Removes by object rather than index, so the captured row is the one
						// dropped.
						lstReceiverVo.remove(receiver);
						receiverAdapter.notifyDataSetChanged();
					}
				}
			};

			new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					// The empty string stands for success unless a branch below overwrites it.
					msg.obj = "";

					try
					{
						boolean isSuccess = JsonParseUtil.getInstance()
								.deleteReceiverByPK(
										ReceiverInfoListActivity.this,
										customerPK, pk);
						if (!isSuccess)
						{
							msg.obj = "failure";
						}
					} catch (Exception e)
					{
						msg.obj = "error";
					}

					// Sent after the try block so the handler answers on every outcome.
					deleteHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * InitView
	 */
	private void initView()
	{
		// When offline, the progress dialog is never shown and showNetWorkError runs instead.
		if (this.isConnected())
		{
			showProgressDialog();

			// The Handler is created on the main thread, so handleMessage runs there. It reads
			// lstReceiverVo, which the worker thread assigned before sending the message.
			receiverInfoHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// ERROR is set by the loading thread when the request threw.
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR))
					{
						showNetServerError();
					} else if (lstReceiverVo != null)
					{
						receiverAdapter = new ReceiverInfoListAdapter(
								ReceiverInfoListActivity.this, lstReceiverVo);
						// Only the first receiver with isDefault 1 moves to the header; any others
						// stay as rows.
						for (final ReceiverVO receiver : lstReceiverVo)
						{
							if (receiver.getIsDefault() == 1)
							{
								lstReceiverVo.remove(receiver);
								LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
										LAYOUT_INFLATER_SERVICE);
								receiver_info.addHeaderView(addHeadView(
										mLayoutInflater, receiver));
								// the list was modified, so stop iterating it
								break;
							}
						}

						// Built after the default is removed, so the adapter holds only the rows
						// shown beneath the header.
						receiverAdapter = new ReceiverInfoListAdapter(
								ReceiverInfoListActivity.this, lstReceiverVo);

						// The header is added before setAdapter, the order older ListView versions
						// require for addHeaderView.
						receiver_info.setAdapter(receiverAdapter);
						receiverAdapter.notifyDataSetChanged();
					}

					dismissProgressDialog();
				}
			};

			new Thread()
			{
				public void run()
				{
					Message msg = new Message();
					msg.obj = "";

					// 获取所有收货人信息
					try
					{
						// Written on the worker thread and read by the handler only after the
						// message arrives.
						lstReceiverVo = JsonParseUtil.getInstance()
								.getReceiverInfoList(
										ReceiverInfoListActivity.this,
										customerPK);
					} catch (Exception e)
					{
						msg.obj = ERROR;
						Log.e(TAG, e.getMessage(), e);
					}

					// Sent on both success and failure, so the handler always dismisses the
					// progress dialog.
					receiverInfoHandler.sendMessage(msg);
				}
			}.start();
		} else
		{
			this.showNetWorkError();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				dismissProgressDialog();
			} else
			{
				finish();
			}
		}

		// Back is reported as handled; other keys get the default handling. The
		// first Back press closes a showing progress dialog, and the next one finishes the
		// activity.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Whether the default receiver is shown as the list header.
	 */
	private boolean hasHead = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// data is null when ReceiverInfoActivity closes without setting a result, and then nothing
		// changes.
		if (data != null)
		{
			ReceiverVO reVo = data.getParcelableExtra("receiver");

			if (reVo != null)
			{
				if (receiverAdapter == null)
				{
					// The list never loaded (no network or a server error), so the returned
					// address starts it.
					lstReceiverVo = new ArrayList<ReceiverVO>();
					receiverAdapter = new ReceiverInfoListAdapter(this, lstReceiverVo);
					receiver_info.setAdapter(receiverAdapter);
				}
				// For an edit, the old copy is removed by pk before the returned copy is added
				// below. With rows [A, B] and B edited to stay non-default, B is removed and B'
				// appended, giving [A, B'].
				if (resultCode == constants.RECEIVER_RESULT
						&& requestCode == constants.RECEIVER_REQUEST)
				{
					if (data.getBooleanExtra("modify", false))
					{
						for (int i = 0; i < lstReceiverVo.size(); i++)
						{
							if (reVo.getPk().equals(lstReceiverVo.get(i).getPk()))
							{
								lstReceiverVo.remove(i);
							}
						}
					}
				}

				// The header address was edited to no longer be default, so the header and its
				// local copy go away; reVo is then added as a row below.
				if (data.getBooleanExtra("fromHead", false)
						&& reVo.getIsDefault() == 0)
				{
					receiver_info.removeHeaderView(headView);
					LababaDBHelper.getInstance(getApplicationContext())
							.deleteReceiverInfo();
					hasHead = false;
				}

				if (reVo.getIsDefault() == 1 && hasHead)
				{
					// The former default, when it is another address, moves from the header to
					// the list.
					ReceiverVO oldDefault = (ReceiverVO) headView.getTag();
					if (!oldDefault.getPk().equals(reVo.getPk()))
					{
						oldDefault.setIsDefault(0);
						lstReceiverVo.add(oldDefault);
					}
					// The old header and its local copy are dropped; addHeadView then stores reVo
					// locally and sets hasHead again.
					receiver_info.removeHeaderView(headView);
					LababaDBHelper.getInstance(getApplicationContext())
							.deleteReceiverInfo();
					receiver_info.addHeaderView(addHeadView(getLayoutInflater(),
							reVo));
					// The adapter is set again after the header change, keeping the
					// header-before-adapter order.
					receiver_info.setAdapter(receiverAdapter);
				} else if (reVo.getIsDefault() == 1)
				{
					receiver_info.removeHeaderView(headView);
					LababaDBHelper.getInstance(getApplicationContext())
							.deleteReceiverInfo();
					receiver_info.addHeaderView(addHeadView(getLayoutInflater(),
							reVo));
					receiver_info.setAdapter(receiverAdapter);
				}

				// The default receiver is shown in the header only, so only a non-default one goes
				// to the list.
				if (reVo.getIsDefault() == 0)
					lstReceiverVo.add(reVo);
				// Refreshes the rows after any of the removals or additions above.
				receiverAdapter.notifyDataSetChanged();
			}
		}
	}

	private int dp2px(int dp)
	{
		// applyDimension scales by display density and the cast truncates, e.g. 90 dp at density
		// 1.5 gives 135 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}

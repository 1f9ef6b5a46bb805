/*
 * Shows the customer's message conversations in a swipeable list, merging messages fetched from
 * the server with rows cached in the local database. onCreateView snapshots the cache and a
 * timestamp from it, then initData fetches on a worker thread and hands the result to a Handler on
 * the UI thread, which merges, rewrites the cache and refreshes the adapter. Deleting by swipe
 * menu or by long-press confirmation calls the server on a worker thread and removes the cached
 * row and list entry only when the call succeeds. Tapping a row clears its newest flag and opens
 * the detail screen for the other party. The adapter is built over lstMessageVo, and each change
 * to that list is followed by notifyDataSetChanged.
 */
package com.jalvano.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.MessageDetailActivity;
import com.jalvano.adapter.MessageLazyAdapter;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.MessageVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.MyConfirmDeleteDialog;
import com.jalvano.utils.widget.SearchDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PengbaMessageFragment extends BaseFragment {

    private String TAG = "PengbaMessageFragment";
    /**
     * Read once in onCreate; used for the server fetch and compared with a message's fromUser to
     * decide which side is the friend.
     */
    private String customerPK;
    private SwipeMenuListView fragment_message;
    /**
     * List the adapter is built over; it is filled only inside listHandler and shrunk only by a
     * successful delete.
     */
    private List<MessageVO> lstMessageVo;
    /**
     * Snapshot of the cached messages taken when the view is created; the merge removes entries
     * whose conversation also came from the server and appends what is left.
     */
    private List<MessageVO> lstReturnMessageVo;
    /**
     * Written by the fetch thread and read by listHandler only after that thread has sent its
     * message.
     */
    private List<MessageVO> lstServerMessageVo;
    private LinearLayout pengba_message_search;
    private MessageLazyAdapter messageLazyAdapter;
    private Handler listHandler;
    /**
     * Timestamp passed to the server fetch: 0 when the cache is empty, otherwise the createTime of
     * the first cached row, and the current time after a successful merge.
     */
    private Long time = 0l;
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which passes customerPK to the adapter and the fetch.
        customerPK = getCustomerPK();
        constructOptions(R.drawable.sn_head_default);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pengba_message, null);
        fragment_message = (SwipeMenuListView) v.findViewById(R.id.fragment_message);
        pengba_message_search = (LinearLayout) v.findViewById(R.id.pengba_message_search);
        pengba_message_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The search dialog opens only when rows are loaded, and it receives the same list
                // instance the adapter shows.
                if (lstMessageVo != null && !lstMessageVo.isEmpty()) {
                    new SearchDialog(getActivity(), "frommessage", getCustomerPK(), lstMessageVo)
                            .show();
                } else {
                    return;
                }
            }
        });
        // Both lists are recreated on every view creation, so a recreated view starts empty until
        // initData's handler runs.
        lstMessageVo = new ArrayList<MessageVO>();
        lstReturnMessageVo = new ArrayList<MessageVO>();
        lstReturnMessageVo
                .addAll(LababaDBHelper.getInstance(getActivity()).getMessage());
        // Only the first cached row sets the timestamp; with an empty cache, time keeps its
        // current value.
        if (LababaDBHelper.getInstance(getActivity()).getMessage().size() > 0) {
            List<MessageVO> list = LababaDBHelper.getInstance(getActivity()).getMessage();
            time = list.get(0).getCreateTime();
        }
        messageLazyAdapter = new MessageLazyAdapter(getActivity(), lstMessageVo, customerPK, false,
                options);
        fragment_message.setAdapter(messageLazyAdapter);
        // Runs after the adapter is attached, so the handler's notifyDataSetChanged reaches the
        // list.
        initData();
        fragment_message.setOnItemClickListener(itemClickListener);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // The menu holds exactly one item, which is why index 0 in the click listener means
            // delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFC, 0x08,
                        0x08)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.pengba_message_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        fragment_message.setMenuCreator(creator);
        fragment_message.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                MessageVO messageVo = (MessageVO) messageLazyAdapter.getItem(position);
                switch (index) {
                    case 0:
                        Log.d("asd", "index" + index);
                        // Both delete paths, swipe and long press, go through
                        // deleteMessageByPkAndPosition with the row's pk and position.
                        deleteMessageByPkAndPosition(messageVo.getPk(), position);
                        break;
                }
            }
        });
        fragment_message.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        fragment_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final MyConfirmDeleteDialog dialog = new MyConfirmDeleteDialog(getActivity());
                dialog.setClicklistener(new MyConfirmDeleteDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        MessageVO messageVo = (MessageVO) messageLazyAdapter.getItem(position);
                        deleteMessageByPkAndPosition(messageVo.getPk(), position);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        return v;
    }

    /**
     * The message's pk and list position are captured at call time; the server call runs off the
     * UI thread and the result comes back as msg.obj: "error" for an exception, "failure" when the
     * server reports false, and the empty string for success, which deletes the cached row by pk
     * and removes the entry at that position.
     */
    private void deleteMessageByPkAndPosition(final String pk, final int position) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            // Created on the calling UI thread, so handleMessage runs there and may touch views
            // and the adapter.
            final Handler deleteHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, "error")) {
                        AndroidUtils.showLongToaster(
                                getActivity(), R.string.error_server_connect);
                    } else if (StringUtil.equalsIgnoreCase(msg.obj, "failure")) {
                        AndroidUtils.showLongToaster(
                                getActivity(), R.string.error_msg_delete);
                    } else {
                        LababaDBHelper.getInstance(getActivity()).deleteMessageByPk(pk);
                        lstMessageVo.remove(position);
                        messageLazyAdapter.notifyDataSetChanged();
                    }
                }
            };
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    // Stays empty unless the call fails or throws, so the empty string means
                    // success.
                    msg.obj = "";
                    try {
                        boolean isSuccess = JsonParseUtil.getInstance()
                                .deleteViewMessageListByPK(getActivity(), pk);
                        if (!isSuccess) {
                            msg.obj = "failure";
                        }
                    } catch (Exception e) {
                        msg.obj = "error";
                    }
                    deleteHandler.sendMessage(msg);
                }


            }.start();
        } else {
            // Offline, nothing is sent and nothing is removed locally.
            AndroidUtils.showLongToaster(getActivity(), R.string.error_network);
        }
    }

    private void initData() {

        // The progress dialog is shown only when connected, and listHandler dismisses it on every
        // path.
        if (isConnected()) {
            showProgressDialog();
            listHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                    } else {
                        // The list the adapter shows changes here, on the UI thread, then the
                        // adapter is told. Every message that came back from the server is marked
                        // newest before merging.
                        lstMessageVo.clear();
                        lstMessageVo.addAll(lstServerMessageVo);
                        // With server rows present, they are merged with the cache snapshot; with
                        // none, the stored cache is shown as is.
                        if (!StringUtils.isListEmpty(lstMessageVo)) {
                            for (int i = 0; i < lstMessageVo.size(); i++) {
                                MessageVO messageVo = lstMessageVo.get(i);
                                messageVo.setNewest(true);
                            }
                            // Removes from the snapshot every cached message between the same two
                            // users as any server message, in either direction; e.g. server A→B
                            // against cached B→A and A→C drops B→A and keeps A→C. After remove(j),
                            // j-- makes the next loop step look at the element that shifted into
                            // j, so none is skipped.
                            for (int i = 0; i < lstMessageVo.size(); i++) {
                                for (int j = 0; j < lstReturnMessageVo.size(); j++) {
                                    if (lstReturnMessageVo.size() > 0) {
                                        MessageVO localVo = lstMessageVo.get(i);
                                        MessageVO returnVo = lstReturnMessageVo.get(j);
                                        if ((localVo.getFromUser().trim().equals(returnVo.getFromUser().trim()) && localVo.getToUser().trim().equals(returnVo.getToUser().trim()))
                                                || (localVo.getFromUser().trim().equals(returnVo.getToUser().trim()) && localVo.getToUser().trim().equals(returnVo.getFromUser().trim()))) {
                                            lstReturnMessageVo.remove(j);
                                            j--;
                                        }

                                    } else {
                                        break;
                                    }
                                }

                            }
                            // Leftover cached conversations go after the server rows.
                            if (!StringUtils.isListEmpty(lstReturnMessageVo)) {
                                lstMessageVo.addAll(lstReturnMessageVo);
                            }

                            // The whole cache is replaced by the merged list, so the next snapshot
                            // reflects this merge.
                            LababaDBHelper.getInstance(getActivity()).deleteMessage();
                            LababaDBHelper.getInstance(getActivity()).insertMessage(lstMessageVo);
                            time = DateUtils.getNowTime();
                            messageLazyAdapter.notifyDataSetChanged();
                        } else {
                            // Uses the stored cache directly; the snapshot in lstReturnMessageVo
                            // is not consulted here.
                            lstMessageVo
                                    .addAll(LababaDBHelper.getInstance(getActivity()).getMessage());
                            messageLazyAdapter.notifyDataSetChanged();
                        }
                    }
                    dismissProgressDialog();
                }
            };
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    msg.obj = "";
                    try {
                        lstServerMessageVo = JsonParseUtil.getInstance()
                                .getMessagesByCustomerPK(getActivity(), customerPK, "", 0, true, time);
                        Log.d("asd", lstServerMessageVo.toString());
                    } catch (Exception e) {
                        // Any exception is reported to listHandler only through the inherited
                        // ERROR marker.
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    listHandler.sendMessage(msg);
                }

            }.start();
        } else {
            // Without a connection nothing is fetched and the list stays empty.
            showNetWorkError();
        }
    }

    /**
     * 消息列表的Click事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            MessageVO messageVo = (MessageVO) messageLazyAdapter.getItem(position);
            // The newest flag is cleared and the adapter refreshed before the detail screen opens,
            // so the row no longer shows as new on return.
            lstMessageVo.get(position).setNewest(false);
            messageLazyAdapter.notifyDataSetChanged();
            if (messageVo != null) {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                // When the customer sent the message, the friend is its recipient; otherwise the
                // friend is its sender.
                if (StringUtil.equalsIgnoreCase(StringUtil.object2StringNotNull(customerPK), lstMessageVo.get(position).getFromUser())) {
                    bundle.putString("friendPk", messageVo.getToUser());
                    bundle.putString("friendName",
                            messageVo.getTnickName());
                } else {
                    bundle.putString("friendPk", messageVo.getFromUser());
                    bundle.putString("friendName",
                            messageVo.getFnickName());
                }
                // A reply points to its thread root through relatedTo; a message without it is
                // used as its own root.
                if (StringUtils.isNotEmpty(messageVo.getRelatedTo())) {
                    bundle.putString("rootPk", messageVo.getRelatedTo());
                } else {
                    bundle.putString("rootPk", messageVo.getPk());
                }
                intent.putExtras(bundle);
                startActivity(intent);

            }
        }
    };

    /**
     * Converts dp to pixels using the current display density and truncates the result to an int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 启动定时器
     */
    public void startTimerD() {
        MyTimerTask mTask = new MyTimerTask();
        mTimer = new Timer();
        mTimer.schedule(mTask, 5 * 60 * 1000);// 5分钟后执行

    }

    /**
     * 定时任务，到时重新启动定时器
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            startTimerD();
        }
    }
}

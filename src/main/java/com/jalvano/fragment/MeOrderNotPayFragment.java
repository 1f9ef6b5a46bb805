/*
 * Shows the signed-in customer's unpaid orders in a paged pull-to-refresh list and opens an
 * order's detail screen when a row is tapped. Every load goes through getOrderList, which stores
 * the firstLoad and showNewst flags that the main-thread handlers read later. A first load or a
 * refresh runs loadCount, whose handler then calls loadList. Load-more calls loadList directly.
 * Worker threads write count and lstReturnedOrderInfoVo. The handlers then merge the page into
 * lstOrderInfoVo, advance currentCount and either build the adapter or notify it.
 */
package com.jalvano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.activity.me.MyOrderInfoDetailActivity;
import com.jalvano.adapter.MyOrderNotPayLazyAdapter;
import com.jalvano.constants;
import com.jalvano.model.OrderInfoVO;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.XListView;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MeOrderNotPayFragment extends BaseFragment implements
        XListView.IXListViewListener {

    private String TAG = "MeOrderAllFragment";

    private XListView lv_myorder;
    /**
     * Accumulated rows that back the adapter. Refreshed pages are put at the front and later pages
     * at the end.
     */
    private List<OrderInfoVO> lstOrderInfoVo;
    /**
     * The last page fetched by the worker thread, which listHandler reads after the message
     * arrives.
     */
    private List<OrderInfoVO> lstReturnedOrderInfoVo;
    private MyOrderNotPayLazyAdapter myOrderInfoLazyAdapter;
    private String customerPK;
    /**
     * Total number of unpaid orders reported by the server, compared against currentCount to
     * decide whether load-more may fetch.
     */
    private int count = 0;
    private Handler countHandler;
    private Handler listHandler;
    /**
     * Rows held so far, also used as the offset of the next page request.
     */
    private int currentCount = 0;
    private boolean showNewst = false;
    private boolean firstLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customerPK = getCustomerPK();
        // The list is created once per fragment instance, so every load adds to the same list.
        lstOrderInfoVo = new ArrayList<OrderInfoVO>();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_myorderinfo, null);

        // Builds the inherited image options that are later passed to the adapter, with the
        // default head drawable.
        constructOptions(R.drawable.sn_head_default);

        // Loading starts before lv_myorder is looked up below, which is fine because the handlers
        // are created on this thread and only run after onCreateView returns.
        if (isConnected()) {
            showProgressDialog();
            getOrderList(true, false);
        } else {
            showNetWorkError();
        }

        lv_myorder = (XListView) view.findViewById(R.id.lv_myorder);
        // loadCount fills count on a worker thread, so on a first creation it is normally still 0
        // here and load-more starts disabled until the count handler sets it.
        if (count > 0) {
            lv_myorder.setPullLoadEnable(true);
        } else {
            lv_myorder.setPullLoadEnable(false);
        }
        lv_myorder.setXListViewListener(this);
        lv_myorder.setDividerHeight(0);
        lv_myorder.setOnItemClickListener(onItemClickListener);

        return view;
    }

    private void loadCount() {
        if (isConnected()) {
            // A new handler is built on each call and bound to the calling main thread, so its UI
            // work runs there.
            countHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Only the ERROR marker is treated as failure. The worker thread has already
                    // written count directly, so the success message carries nothing; the page
                    // is loaded once the count is known.
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                        dismissProgressDialog();
                    } else {
                        lv_myorder.setPullLoadEnable(count > 0);
                        loadList();
                    }
                }
            };

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    // The empty string marks success, and the catch block replaces it with ERROR.
                    msg.obj = "";
                    try {
                        count = JsonParseUtil.getInstance().countOrderNum(
                                getActivity(), customerPK,
                                constants.PAYSTATUS_NOPAY, "");
                    } catch (Exception e) {
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    // The message is always sent, even on failure, so the handler can dismiss the
                    // progress dialog.
                    countHandler.sendMessage(msg);
                }
            }.start();
        } else {
            showNetWorkError();
        }
    }

    private void loadList() {

        if (isConnected()) {

            listHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                        dismissProgressDialog();
                    } else {
                        if (!StringUtils
                                .isListEmpty(lstReturnedOrderInfoVo)) {
                            if (showNewst) {
                                lstOrderInfoVo.addAll(0, lstReturnedOrderInfoVo);
                            } else {
                                lstOrderInfoVo
                                        .addAll(lstReturnedOrderInfoVo);
                            }
                            currentCount = lstOrderInfoVo.size();
                        }

                        // Later loads only notify the adapter built on the first load, or on the
                        // first that succeeds after it.
                        if (firstLoad || myOrderInfoLazyAdapter == null) {
                            
                            if(currentCount < constants.PAGESIZE){
                                Log.d("asd",lstOrderInfoVo.toString());
                            }

                            myOrderInfoLazyAdapter = new MyOrderNotPayLazyAdapter(
                                    getActivity(), lv_myorder,
                                    lstOrderInfoVo, options);
                            lv_myorder.setAdapter(myOrderInfoLazyAdapter);

                            dismissProgressDialog();
                        } else {
                            myOrderInfoLazyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    msg.obj = "";
                    try {
                        // The page starts at offset currentCount and holds at most PAGESIZE rows.
                        // For example, with 20 rows held, the next request asks for rows from
                        // offset 20 onward.
                        lstReturnedOrderInfoVo = JsonParseUtil.getInstance()
                                .getOrderList(getActivity(), customerPK,
                                        currentCount, constants.PAGESIZE, constants.PAYSTATUS_NOPAY, "");
                    } catch (Exception e) {
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    listHandler.sendMessage(msg);
                }
            }.start();

        } else {
            // With no connection, the dialog shown by onCreateView is closed here, because no
            // handler will run.
            showNetWorkError();
            dismissProgressDialog();
        }
    }

    /**
     * On a first load, onLoad is not called, since no pull indicator is active yet. The other two
     * paths stop the indicators at once, before the data arrives.
     */
    private void getOrderList(boolean firstLoad, boolean showNewst) {

        this.firstLoad = firstLoad;
        this.showNewst = showNewst;

        if (firstLoad) {
            loadCount();
        } else if (showNewst) {
            loadCount();
            onLoad();
        } else {
            loadList();
            onLoad();
        }

    }

    @Override
    public void onRefresh() {
        getOrderList(false, true);
    }

    @Override
    public void onLoadMore() {
        // With count 7, load-more fetches while currentCount is at most 6. At 7 it stops and
        // disables pulling.
        if (currentCount < count) {
            getOrderList(false, false);
        } else {
            onLoad();
            lv_myorder.setPullLoadEnable(false);
        }
    }

    /**
     * Ends both the header and the footer animations and stamps the list with the current time.
     */
    private void onLoad() {
        lv_myorder.stopRefresh();
        lv_myorder.stopLoadMore();
        lv_myorder.setRefreshTime(DateUtils.getCurrentTimes());
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            OrderInfoVO orderInfoVo = (OrderInfoVO) myOrderInfoLazyAdapter
                    .getItem(position - 1);
            Intent intent = new Intent(getActivity(),
                    MyOrderInfoDetailActivity.class);
            Bundle bundle = new Bundle();
            // The detail screen receives the order's pk under the key "pk".
            bundle.putString("pk", orderInfoVo.getPk());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    };

}

/*
 * Lists the customer's orders in a pull-to-refresh, pull-to-load list, fetching from the server in
 * pages. Both the count and the page calls pass the same non-empty status string as their last
 * argument, so only the matching orders are counted and listed. Each call runs on its own worker
 * thread and reports through a Handler made on the calling thread; that Handler then merges the
 * page into lstOrderInfoVo and builds or updates the adapter. The first load and each refresh must
 * get the count before a page is requested, because the page size is clipped to it.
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
import com.jalvano.adapter.MyOrderInfoLazyAdapter;
import com.jalvano.constants;
import com.jalvano.model.OrderInfoVO;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.XListView;
import com.zalvador.utils.StringUtil;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MeOrderDeliveryFragment extends BaseFragment implements
        XListView.IXListViewListener {

    private String TAG = "MeOrderDeliveryFragment";
    private String customerPK;
    private MyOrderInfoLazyAdapter myOrderInfoLazyAdapter;

    private XListView lv_myorder;

    /**
     * The adapter's data; entries are only ever added, so its size doubles as the next request
     * offset.
     */
    private List<OrderInfoVO> lstOrderInfoVo;
    /**
     * The last fetched page, written on the worker thread and read by the list handler once the
     * message is delivered.
     */
    private List<OrderInfoVO> lstReturnedOrderInfoVo;

    /**
     * count is the filtered total from the server; currentCount tracks how many orders the list
     * holds and is the next offset.
     */
    private int count = 0;
    private int currentCount = 0;

    /**
     * Both are assigned just before their worker threads start, so each worker finds a handler
     * when it posts.
     */
    private Handler listHandler;
    private Handler countHandler;

    private boolean showNewst = false; // indicate pull order from newest or
                                       // lastest
    private boolean firstLoad = false; // indicate is first time to load or not

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customerPK = getCustomerPK();
        lstOrderInfoVo = new ArrayList<OrderInfoVO>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_myorderinfo, null);

        // Prepares the image options that are passed to the adapter as options.
        constructOptions(R.drawable.sn_head_default);

        // Network detection
        if (isConnected()) {
            // This dialog stays up until a handler dismisses it, after an error or once the
            // adapter is first set.
            showProgressDialog();
            // first load
            getOrderList(true, false);
        } else {
            showNetWorkError();
        }

        lv_myorder = (XListView) view.findViewById(R.id.lv_myorder);
        // count is filled in asynchronously, so on the first creation it is still 0 here and
        // pull-to-load starts disabled until the count handler sets it.
        if (count > 0) {
            lv_myorder.setPullLoadEnable(true);
        } else {
            lv_myorder.setPullLoadEnable(false);
        }
        lv_myorder.setXListViewListener(this);
        lv_myorder.setDividerHeight(0);
        lv_myorder
                .setOnItemClickListener(onItemClickListener);
        return view;
    }

    /**
     * Fetches the filtered order count into count on a worker thread. The handler reports
     * failures, or sets pull-to-load from the count and then loads the page that it bounds.
     */
    private void loadCount() {
        // Network detection
        if (isConnected()) {
            countHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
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
                    msg.obj = "";
                    try {
                        // The status string must match the one used in loadList, or the count and
                        // the pages would disagree; on an exception, count keeps its old value.
                        count = JsonParseUtil.getInstance().countOrderNum(
                                getActivity(), customerPK, "", "已发货");
                    } catch (Exception e) {
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    // Sending in every case ensures the handler runs, and the handler is what
                    // hides the dialog on failure.
                    countHandler.sendMessage(msg); // send the message
                }
            }.start();
        } else {
            showNetWorkError();
        }
    }

    /**
     * Requests the page at offset currentCount with the same status filter on a worker thread,
     * then merges the result and builds or refreshes the adapter on the handler's thread.
     */
    private void loadList() {
        // Network detection
        if (isConnected()) {
            listHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
                        showNetServerError();
                        dismissProgressDialog();
                    } else {
                        // An empty page changes neither the list nor currentCount, yet the adapter
                        // step still follows.
                        if (!StringUtils.isListEmpty(lstReturnedOrderInfoVo)) {
                            if (showNewst) {
                                // A refresh inserts the page at index 0, while load-more appends
                                // it.
                                lstOrderInfoVo.addAll(0, lstReturnedOrderInfoVo);
                            } else {
                                lstOrderInfoVo.addAll(lstReturnedOrderInfoVo);
                            }
                            currentCount = lstOrderInfoVo.size();
                        }
                        // The adapter is built on the first load, or on the first that succeeds
                        // after it. Later pages reuse it and just notify it.
                        if (firstLoad || myOrderInfoLazyAdapter == null) {
                            if (currentCount < constants.PAGESIZE) {
                                Log.d("asd", lstOrderInfoVo.toString());
                            }
                            myOrderInfoLazyAdapter = new MyOrderInfoLazyAdapter(
                                    getActivity(), lv_myorder,
                                    lstOrderInfoVo, options);
                            lv_myorder.setAdapter(myOrderInfoLazyAdapter);
                            dismissProgressDialog();
                        } else {
                            // update UI of listview when data have already
                            // instance.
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
                        // Requests no more than remains. For count 15, currentCount 10 and a page
                        // size of 10, 20 >= 15, so it asks for 5 at offset 10. For count 40 it
                        // would ask for the full 10.
                        if ((currentCount + constants.PAGESIZE) >= count) {
                            lstReturnedOrderInfoVo = JsonParseUtil
                                    .getInstance().getOrderList(getActivity(),
                                            customerPK, currentCount,
                                            (count - currentCount), "", "已发货");
                        } else {
                            lstReturnedOrderInfoVo = JsonParseUtil
                                    .getInstance().getOrderList(getActivity(),
                                            customerPK, currentCount, constants.PAGESIZE, "", "已发货");
                        }

                    } catch (Exception e) {
                        msg.obj = ERROR;
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    listHandler.sendMessage(msg); // send the message
                }
            }.start();
        } else {
            showNetWorkError();
            // The dialog is hidden here because no worker or handler was started.
            dismissProgressDialog();
        }
    }

    /**
     * Saves the mode flags the list handler reads, then routes the call. A first load and a
     * refresh start at loadCount, which chains to loadList. Load-more goes straight to loadList
     * with the existing count.
     */
    private void getOrderList(boolean firstLoad, boolean showNewst) {
        this.firstLoad = firstLoad;
        this.showNewst = showNewst;
        if (firstLoad) {
            loadCount();
        } else {
            if (showNewst) {
                // Call onRefresh
                loadCount();
                // The indicators are stopped as soon as the worker is started, not when its result
                // arrives.
                onLoad();
            } else {
                // Call onLoadMore
                loadList();
                onLoad();
            }
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Assumes the adapter has been created, which happens only after a load succeeds.
            OrderInfoVO orderInfoVo = (OrderInfoVO) myOrderInfoLazyAdapter
                    .getItem(position - 1);
            Intent intent = new Intent(getActivity(), MyOrderInfoDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("pk", orderInfoVo.getPk());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    public void onRefresh() {
        // A refresh is marked as not a first load, and it places new results at the front.
        getOrderList(false, true);
    }

    /**
     * Further pages load only while currentCount is below count. For example, with count 7 and
     * currentCount 7, the else branch stops the indicators and turns off pull-to-load.
     */
    @Override
    public void onLoadMore() {
        // More is loaded only while currentCount is below count. With count 10 and
        // currentCount 10, this stops and disables pull-to-load.
        if (currentCount < count) {
            getOrderList(false, false);
        } else {
            // Stop updating data
            onLoad();
            lv_myorder.setPullLoadEnable(false);
        }
    }

    /**
     * Ends both the refresh and the load-more animations and shows the current time as the refresh
     * time.
     */
    private void onLoad() {
        lv_myorder.stopRefresh();
        lv_myorder.stopLoadMore();
        lv_myorder.setRefreshTime(DateUtils.getCurrentTimes());
    }
}

/*
 * Builds this month's calendar grid of the user's history. onCreateView reads the month's rows
 * into recordDays keyed by day, and HistoryAdapter colors each day from that map. Tapping a
 * recorded day opens the saved question answers, tapping an earlier unrecorded day opens the
 * make-up entry dialog, and later days only show a toast. A background thread fetches a summary
 * from the server and hands it to a Handler on the main thread through the shared historyMap
 * field.
 */
package com.jalvano.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.widget.MyHistoryBujiDialog;
import com.jalvano.utils.widget.MyHistoryDialog;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拉粑粑历史：本月每天的记录，已记录的日子查看详情，没记录的日子补记
 */
public class LabaHistoryFragment extends BaseFragment {

	private TextView tv_history_month, tv_history_summary;
	private GridView gv_history;
	private String currentYear, currentMonth;
	private int currentDay, monthDays;
	/** day of month -> that day's history row */
	private Map<Integer, LabaHistory> recordDays = new HashMap<Integer, LabaHistory>();
	private Handler historyHandler;
	/**
	 * Set by the worker thread before it sends its message, and read by the handler afterwards.
	 */
	private Map<String, Object> historyMap;

	public LabaHistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_laba_history, null);
		tv_history_month = (TextView) v.findViewById(R.id.tv_history_month);
		tv_history_summary = (TextView) v.findViewById(R.id.tv_history_summary);
		gv_history = (GridView) v.findViewById(R.id.gv_history);

		currentYear = DateUtils.getYear();
		currentMonth = DateUtils.getMonth();
		currentDay = NumberUtils.toInteger(DateUtils.getDay());
		Calendar cal = Calendar.getInstance();
		// The number of days in the current month from the device calendar, for example 30 for a
		// 30-day month. It is the grid size.
		monthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		tv_history_month.setText(getString(R.string.history_month, currentYear, currentMonth));

		// 月份可能带0保存，查不到时再查一次"03"的形式
		List<LabaHistory> history = LababaDBHelper.getInstance(getActivity())
				.readHistorys(currentYear, currentMonth, baba_id);
		if (history.size() == 0) {
			history = LababaDBHelper.getInstance(getActivity()).readHistorys(
					currentYear, "0" + currentMonth, baba_id);
		}
		recordDays.clear();
		for (LabaHistory record : history) {
			// history_time holds the stored day column, so its integer value is the key that
			// HistoryAdapter looks up.
			recordDays.put(NumberUtils.toInteger(record.getHistory_time()), record);
		}

		gv_history.setAdapter(new HistoryAdapter());
		gv_history.setOnItemClickListener(onItemClickListener);
		loadHistoryInfo();
		return v;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid position 0 is day 1.
			int day = position + 1;
			// Builds the unpadded form, such as year-3-5, which is also passed to the make-up
			// dialog.
			String date = currentYear + "-" + currentMonth + "-" + day;
			if (recordDays.containsKey(day)) {
				List<DailyQuestionVO> questions = LababaDBHelper.getInstance(
						getActivity()).queryQuestion(date, baba_id);
				// Answers may have been saved under a zero-padded date, so the same day is tried
				// again in the year-03-05 form.
				if (questions == null || questions.isEmpty()) {
					questions = LababaDBHelper.getInstance(getActivity())
							.queryQuestion(String.format("%s-%02d-%02d", currentYear,
									NumberUtils.toInteger(currentMonth), day), baba_id);
				}
				// 详情框要显示六个问题
				if (questions != null && questions.size() >= 6) {
					new MyHistoryDialog(getActivity(), questions).show();
				} else {
					AndroidUtils.showToaster(getActivity(), R.string.history_no_detail);
				}
			} else if (day < currentDay) {
				// 补记，保存后回到历史页
				new MyHistoryBujiDialog(getActivity(), currentYear, currentMonth,
						String.valueOf(day), baba_id, date).show();
			} else {
				// Today and later days cannot be filled in.
				AndroidUtils.showToaster(getActivity(), R.string.history_not_past);
			}
		}
	};

	/**
	 * 取服务器上的拉粑粑统计，显示在月份下面
	 */
	private void loadHistoryInfo() {
		// Without a connection the summary stays hidden.
		if (isConnected()) {
			// Created on the calling main thread, so handleMessage may update views.
			historyHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// isAdded stops getString and view updates once the fragment has been detached
					// while the request ran. A missing days key leaves the summary hidden.
					if (isAdded() && !StringUtil.equalsIgnoreCase(msg.obj, ERROR)
							&& historyMap != null && historyMap.containsKey("days")) {
						tv_history_summary.setText(getString(R.string.history_summary,
								NumberUtils.toInteger(historyMap.get("days"))));
						tv_history_summary.setVisibility(View.VISIBLE);
					}
				}
			};

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// The network call runs off the main thread. Any exception marks the
						// message with ERROR, and the handler then skips the update.
						historyMap = JsonParseUtil.getInstance().getBaBaHistory(
								getActivity(), baba_id);
						msg.obj = "";
					} catch (Exception e) {
						msg.obj = ERROR;
					}
					historyHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return monthDays;
		}

		@Override
		public Object getItem(int position) {
			// Null for days without a record.
			return recordDays.get(position + 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are the plain TextViews created below, so the cast holds.
			TextView tv_day = (TextView) convertView;
			if (tv_day == null) {
				tv_day = new TextView(getActivity());
				tv_day.setGravity(Gravity.CENTER);
				// About 40dp, converted with the display density.
				tv_day.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
			}
			int day = position + 1;
			LabaHistory record = recordDays.get(day);
			tv_day.setText(String.valueOf(day));
			if (record != null) {
				// 已记录：橙色，有便血：红色
				tv_day.setBackgroundResource("是".equals(record.getHistory_blood())
						? R.drawable.red : R.drawable.orange);
				tv_day.setTextColor(Color.WHITE);
			} else {
				tv_day.setBackgroundColor(Color.TRANSPARENT);
				// Unrecorded past days are shown darker than today and future days.
				tv_day.setTextColor(day < currentDay ? Color.DKGRAY : Color.LTGRAY);
			}
			return tv_day;
		}
	}
}

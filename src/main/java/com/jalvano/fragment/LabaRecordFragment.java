/*
 * Summarizes the previous month's stool records for the current baba_id as two pie charts.
 * onCreate works out the previous year and month and the number of days in it. It then reads that
 * month's history rows from LababaDBHelper and counts the rows marked "是" for a bowel movement and
 * for blood. onCreateView builds one chart of days with and without a bowel movement and one of
 * days with blood against days with a bowel movement. A chart is hidden and a prompt to complete
 * the data is shown when its inputs are empty. The counts are computed once per fragment instance,
 * so onCreate must run before onCreateView.
 */
package com.jalvano.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garnobex.androidcharts.diagram.PieChart;
import cn.garnobex.androidcharts.series.TitleValueColorEntity;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.LabaHistory;
import com.jalvano.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LabaRecordFragment extends BaseFragment{
	
	private Context context;

	private TextView shit_record, blood_record;
	/**
	 * Number of days in the previous month.
	 */
	private int currentDay;
	private List<LabaHistory> history;
	private int shitDays = 0;
	private int bloodDays = 0;
	private String currentMonth, currentYear;

	private PieChart piechart_paibian, piechart_bianxue;
	
	public LabaRecordFragment() {
	}

	public LabaRecordFragment(Context context) {
		this.context = context;
	}

	/**
	 * Statistics are computed once, here, for the previous month. The database is opened with the
	 * activity's context.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getActivity();
		constructOptions(R.drawable.sn_head_default);
		
		// 统计上个月的数据
		currentYear = DateUtils.getYear();
		// The month is handled as a string: "1" rolls back to "12" of the previous year, and any
		// other value is decremented, so "7" becomes "6".
		currentMonth = DateUtils.getMonth();
		if (currentMonth.equals("1")) {
			currentMonth = "12";
			currentYear = String.valueOf(Integer.valueOf(currentYear).intValue()-1);
		} else {
			currentMonth = String.valueOf(Integer.valueOf(currentMonth) - 1);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, Integer.valueOf(currentYear));
		cal.set(Calendar.MONTH, Integer.valueOf(currentMonth) - 1);
		// Day one is set first so that changing the month cannot roll the date over, for example
		// from the 31st into a short month; a leap-year February gives 29.
		currentDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		history = LababaDBHelper.getInstance(context).readHistorys(currentYear,currentMonth, baba_id);
		if(history.size() == 0){
			// If the month as given finds no rows, the query is retried with a leading zero, so
			// "2" becomes "02".
			history = LababaDBHelper.getInstance(context).readHistorys(currentYear,"0"+currentMonth, baba_id);
		}
		// Only rows answered "是" count as days with a bowel movement.
		for (LabaHistory record : history) {
			if (record.getHistory_shut().equals("是")) {
				shitDays++;
			}
			if (record.getHistory_blood().equals("是")) {
				bloodDays++;
			}
			// A one-digit month or day is padded to two digits to form a year-month-day string.
			String month = "";
			if (currentMonth.length() == 1) {
				month = "0" + currentMonth;
			} else {
				month = currentMonth;
			}

			String day = record.getHistory_time().length() == 1 ? "0" + record.getHistory_time() : record.getHistory_time();
			
			String time = currentYear + "-" + month + "-" + day;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_laba_record, null);

		shit_record = (TextView) view.findViewById(R.id.shit_record);
		blood_record = (TextView) view.findViewById(R.id.blood_record);

		piechart_paibian = (PieChart) view.findViewById(R.id.piechart_paibian);
		piechart_bianxue = (PieChart) view.findViewById(R.id.piechart_bianxue);

		// With no rows, the first chart is hidden and a prompt to complete the data is appended.
		if (history.size() == 0) {
			
			piechart_paibian.setVisibility(View.GONE);
			shit_record.append("       数据不完整，请尽快补齐数据！");
		}else {
			List<TitleValueColorEntity> data = new ArrayList<TitleValueColorEntity>();

			// The slices are the days without and the days with a bowel movement.
			data.add(new TitleValueColorEntity("未排便天数", currentDay - shitDays,
					this.getResources().getColor(R.drawable.blue)));
			data.add(new TitleValueColorEntity("排便天数", shitDays,
					this.getResources().getColor(R.drawable.orange)));

			piechart_paibian.setData(data);
		} 

		
		// The second chart is hidden only when both counts are zero, so rows that exist but hold
		// no "是" answer hide it while the first chart still shows.
		if(bloodDays == 0 && shitDays == 0){
			blood_record.append("       数据不完整，请尽快补齐数据！");
			piechart_bianxue.setVisibility(View.GONE);
		}else{
			List<TitleValueColorEntity> data = new ArrayList<TitleValueColorEntity>();

			data.add(new TitleValueColorEntity("便血天数", bloodDays,
					this.getResources().getColor(R.drawable.red)));
			data.add(new TitleValueColorEntity("排便天数", shitDays, 
					this.getResources().getColor(R.drawable.blue)));
			
			piechart_bianxue.setData(data);
		}
		return view;
	}
}

/*
 * A questionnaire dialog: five spinners collect answers into the q_* fields, and a submit tap
 * stores a history row and six question records locally, then starts an upload. The upload runs on
 * a worker thread, which posts one Message to a Handler that reports the outcome with a toast. The
 * spinner listener keeps the q_* fields current, and the click listener reads them, so submitted
 * answers are whatever was last selected. After submitting, the dialog opens LaHomeActivity and
 * dismisses itself.
 */
package com.jalvano.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.jalvano.activity.R;
import com.jalvano.activity.laba.LaHomeActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyHistoryBujiDialog extends Dialog {
	private Context context;
	private Spinner answer_two;
	private Spinner answer_three;
	private Spinner answer_four;
	private Spinner answer_five;
	private Spinner answer_six;
	private Button sumbit;
	private ArrayAdapter<String> answerAdapter_two;
	private ArrayAdapter<String> answerAdapter_three;
	private ArrayAdapter<String> answerAdapter_four;
	private ArrayAdapter<String> answerAdapter_five;
	private ArrayAdapter<String> answerAdapter_six;
	/**
	 * Year, month and day are passed unchanged into insertHistory on submit.
	 */
	private String scheduleYear;
	private String scheduleMonth;
	private String scheduleDay;
	private String baba_id;
	/**
	 * Used as the date of every question record built by addQuestion.
	 */
	private String sDt;

	private String q_two;
	private String q_three;
	private String q_four;
	private String q_five;
	private String q_six;

	public MyHistoryBujiDialog(Context context, String scheduleYear,
			String scheduleMonth, String scheduleDay, String baba_id, String sDt) {
		super(context, R.style.dialog_today_record);
		this.context = context;
		this.scheduleYear = scheduleYear;
		this.scheduleMonth = scheduleMonth;
		this.scheduleDay = scheduleDay;
		this.baba_id = baba_id;
		this.sDt = sDt;
		// The defaults match each spinner's initial position 0, so submitting without touching a
		// spinner still sends the first option of each array. The names are offset: q_two takes
		// from Answer_one, q_three from Answer_two, and so on.
		q_two = constants.Answer_one[0];
		q_three = constants.Answer_two[0];
		q_four = constants.Answer_three[0];
		q_five = constants.Answer_four[0];
		q_six = constants.Answer_five[0];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog_buji);
		init();
	}

	/**
	 * Each spinner's adapter wraps the same constants array the constructor used for its default,
	 * so the item at position 0 equals the preset q_* value.
	 */
	public void init() {
		answer_two = (Spinner) findViewById(R.id.answer_two);
		answerAdapter_two = new ArrayAdapter<String>(context,
				R.layout.listview_simple_item, R.id.tv_name, constants.Answer_one);
		answer_two.setAdapter(answerAdapter_two);
		answer_three = (Spinner) findViewById(R.id.answer_three);
		answerAdapter_three = new ArrayAdapter<String>(context,
				R.layout.listview_simple_item, R.id.tv_name, constants.Answer_two);
		answer_three.setAdapter(answerAdapter_three);
		answer_four = (Spinner) findViewById(R.id.answer_four);
		answerAdapter_four = new ArrayAdapter<String>(context,
				R.layout.listview_simple_item, R.id.tv_name, constants.Answer_three);
		answer_four.setAdapter(answerAdapter_four);
		answer_five = (Spinner) findViewById(R.id.answer_five);
		answerAdapter_five = new ArrayAdapter<String>(context,
				R.layout.listview_simple_item, R.id.tv_name, constants.Answer_four);
		answer_five.setAdapter(answerAdapter_five);
		answer_six = (Spinner) findViewById(R.id.answer_six);
		answerAdapter_six = new ArrayAdapter<String>(context,
				R.layout.listview_simple_item, R.id.tv_name, constants.Answer_five);
		answer_six.setAdapter(answerAdapter_six);
		sumbit = (Button) findViewById(R.id.sumbit);
		sumbit.setOnClickListener(clickListener);

		// Five separate instances of one listener class; it tells the spinners apart by parent id,
		// not by instance.
		answer_two.setOnItemSelectedListener(new OnAnswerItemSelectedListenerImpl());
		answer_three
				.setOnItemSelectedListener(new OnAnswerItemSelectedListenerImpl());
		answer_four
				.setOnItemSelectedListener(new OnAnswerItemSelectedListenerImpl());
		answer_five
				.setOnItemSelectedListener(new OnAnswerItemSelectedListenerImpl());
		answer_six
				.setOnItemSelectedListener(new OnAnswerItemSelectedListenerImpl());

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = this.context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// For example, 1080 pixels × 0.9 gives 972 after truncation.
		lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(lp);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The history row gets the fixed first answer plus q_three, the answer_three spinner's
			// selection, rather than the full answer set.
			LababaDBHelper.getInstance(context).insertHistory(
					scheduleYear,
					scheduleMonth,
					scheduleDay,
					"是",
					q_three,
					baba_id);
			// The local inserts happen before the upload starts, so the records exist locally even
			// if the upload fails.
			addQuestion(sDt, baba_id, q_two, q_three, q_four, q_five, q_six);
			Intent i = new Intent(context, LaHomeActivity.class);
			// The extra is the string "2", not an int, so the receiver must read it as a String.
			i.putExtra("index", "2");
			context.startActivity(i);
			// Dismisses right after starting the upload; the Handler still shows its toast later
			// because it uses the context, not the dialog's views.
			MyHistoryBujiDialog.this.dismiss();
		}
	};

	/**
	 * Builds six records in a fixed order, questions one to six. The first answer is hard-coded,
	 * and the five parameters fill records two to six; every record shares the same date and pk.
	 */
	public void addQuestion(String time, String pk, String answer_two,
			String answer_three, String answer_four, String answer_five,
			String answer_six) {
		List<DailyQuestionVO> list = new ArrayList<DailyQuestionVO>();
		DailyQuestionVO question1 = new DailyQuestionVO();
		question1.setQ(context.getString(R.string.today_question_one));
		question1.setA("是");
		question1.setDate(time);
		question1.setCustomerPK(pk);
		list.add(question1);
		DailyQuestionVO question2 = new DailyQuestionVO();
		question2.setQ(context.getString(R.string.today_question_two));
		question2.setA(answer_two);
		question2.setDate(time);
		question2.setCustomerPK(pk);
		list.add(question2);
		DailyQuestionVO question3 = new DailyQuestionVO();
		question3.setQ(context.getString(R.string.today_question_three));
		question3.setA(answer_three);
		question3.setDate(time);
		question3.setCustomerPK(pk);
		list.add(question3);
		DailyQuestionVO question4 = new DailyQuestionVO();
		question4.setQ(context.getString(R.string.today_question_four));
		question4.setA(answer_four);
		question4.setDate(time);
		question4.setCustomerPK(pk);
		list.add(question4);
		DailyQuestionVO question5 = new DailyQuestionVO();
		question5.setQ(context.getString(R.string.today_question_five));
		question5.setA(answer_five);
		question5.setDate(time);
		question5.setCustomerPK(pk);
		list.add(question5);
		DailyQuestionVO question6 = new DailyQuestionVO();
		question6.setQ(context.getString(R.string.today_question_six));
		question6.setA(answer_six);
		question6.setDate(time);
		question6.setCustomerPK(pk);
		list.add(question6);
		// The same list object is saved locally and then handed to the upload thread.
		LababaDBHelper.getInstance(context).insertQuestion(list);
		homeUpLababaQuestion(list);
	}

	private Handler questionHandler;
	/**
	 * Written by the worker thread and read in handleMessage after the Message arrives.
	 */
	private int upNum = 0;
	protected String ERROR = "error";
	protected String EXIST = "exist";

	private void homeUpLababaQuestion(final List<DailyQuestionVO> list) {
		// The no-argument Handler binds to the calling thread's Looper; called from the click
		// listener, handleMessage runs on the UI thread, where toasts are allowed.
		questionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An exception sets obj to ERROR, and that check comes first, so a thrown upload
				// never reaches the upNum branches.
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					showNetServerError();
				} else if (upNum == 0) {
					AndroidUtils.showToaster(context, "上传问题失败");
				} else if (upNum == 6) {
					AndroidUtils.showToaster(context, "上传问题成功");
					// On the 6 result, the preference keyed by the current user's BBCODE is
					// overwritten with an empty string.
					putStringPreferences(BaBaApplication.getInstance()
							.getReturnMe().getBBCODE(), "");
				}
			}

		};

		// Runs the network call off the UI thread; a fresh Thread and Handler are made on every
		// submit.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					upNum = JsonParseUtil.getInstance().upLababaQuestion(
							context, list);
					msg.obj = "";
				} catch (Exception e) {
					msg.obj = ERROR;
					e.printStackTrace();
				}
				// Sent in both outcomes, so the Handler hears from each upload attempt exactly
				// once.
				questionHandler.sendMessage(msg);
			}
		}.start();
	}

	public void putStringPreferences(String key, String val) {
		// get a shared preferences object to access and modify application
		// preferences(saves configuration data)
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context); // determine where the
														// preferences are
														// stored
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, val);
		// commit writes synchronously on the calling thread, which is the UI thread here.
		editor.commit(); // store the given value in persistent storage
	}

	public void showNetServerError() {
		AndroidUtils.showLongToaster(context, R.string.error_server_connect);
	}

	private class OnAnswerItemSelectedListenerImpl implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// the spinner's id tells which answer was changed
			switch (parent.getId()) {
			case R.id.answer_two:
				// Reads the item from the adapter matching the spinner, so position indexes the
				// same array the spinner displays.
				q_two = answerAdapter_two.getItem(position).toString();
				break;
			case R.id.answer_three:
				q_three = answerAdapter_three.getItem(position).toString();
				break;
			case R.id.answer_four:
				q_four = answerAdapter_four.getItem(position).toString();
				break;
			case R.id.answer_five:
				q_five = answerAdapter_five.getItem(position).toString();
				break;
			case R.id.answer_six:
				q_six = answerAdapter_six.getItem(position).toString();
				break;
			default:
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
}

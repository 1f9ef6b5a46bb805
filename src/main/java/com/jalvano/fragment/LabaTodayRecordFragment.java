/*
 * Presents a daily six-question record, loads any answers already stored for today from the local
 * database, and on submit writes them back before uploading them on background threads. The first
 * radio group gates the others: only a "true" answer reveals questions two to six and the submit
 * area, and while they are hidden the scroll view swallows touches. The chosen answers live in the
 * question_* fields, filled by the shared radio-group listener; submit first records a history
 * row, then saves the six question rows, and only after that save succeeds are they uploaded.
 * Background results come back through Handlers created on the calling thread. A reminder toggle
 * and a time picker keep their state in preferences and send a broadcast, and a second toggle
 * starts and stops a chronometer.
 */
package com.jalvano.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.db.LababaDBHelper;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.LabaHistory;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.JsonParseUtil;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener for the submit image and as the one checked-change listener for
 * all six radio groups, telling them apart only by the checked button id.
 */
public class LabaTodayRecordFragment extends BaseFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	protected static final String TAG = "LabaTodayRecordFragment";
	private ScrollView laba_today;
	private RadioGroup laba_radiogroup_one, laba_radiogroup_two,
			laba_radiogroup_four, laba_radiogroup_three,
			laba_radiogroup_five, laba_radiogroup_six;
	private ImageView laba_submit;
	/**
	 * Returned from the scroll view's touch listener, so true consumes every touch and blocks
	 * scrolling; it starts true because only the first question is visible at first.
	 */
	private boolean isScroll = true;
	private ToggleButton mTogBtn_notify_zbian, mTogBtn_notify_timer;
	private RadioButton lababa_true, lababa_false, ten_min, twenty_min,
			thrity_min, boold_true, boold_false, clear_true, clear_false,
			shape_banana, shape_pingpang, shape_juice, color_black,
			color_brown, color_yellow;
	private LinearLayout linear_layout_two, linear_layout_three,
			linear_layout_four, linear_layout_five, linear_layout_six;
	private RelativeLayout submit_more;
	private Chronometer chronometer;
	private Handler labaTimeHandler;
	private Handler questionHandler;
	/**
	 * Each holds the label text of the radio button last checked in its group, or a placeholder
	 * once submit has filled empty ones; question_one must be set before submit is accepted.
	 */
	private String question_one, question_two, question_three, question_four,
			question_five, question_six;
	private TextView tv_ok, tv_cancel, tv_notify_zbian_time;
	private Dialog mDialog = null;
	private NumberPicker np_hour, np_minute;
	private Calendar mDate;
	private int mHour, mMinute;
	/**
	 * Today's stored answers, read once when the view is built and used only to restore the radio
	 * buttons.
	 */
	private List<DailyQuestionVO> questionList;
	/**
	 * Count returned by the question upload on its worker thread and read by questionHandler once
	 * the message arrives.
	 */
	private int upNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returning true marks the event consumed, so the ScrollView never handles it; with isScroll
	 * false touches pass through and the view scrolls.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return isScroll;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so it gets no layout parameters from the
		// container.
		View rootView = inflater.inflate(R.layout.fragment_laba_today_record,
				null);
		initView(rootView);
		return rootView;
	}

	/**
	 * Looks up every widget, wires listeners, restores preferences, then fills the radio buttons
	 * from today's stored answers; the listeners must be attached before that restore so that
	 * checking a button also sets the matching question_* field.
	 */
	private void initView(View v) {
		laba_today = (ScrollView) v.findViewById(R.id.laba_today);
		laba_today.setOnTouchListener(onTouchListener);
		mTogBtn_notify_zbian = (ToggleButton) v
				.findViewById(R.id.mTogBtn_notify_zbian);
		// The saved state is applied before the listener is attached, so restoring it does not run
		// the listener, which reads tv_notify_zbian_time before that field is assigned below.
		mTogBtn_notify_zbian.setChecked(getBooleanPreferences("reminder_zbian"));
		mTogBtn_notify_zbian
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning the reminder on stores the time currently shown as well, so the
						// stored time matches the label even if the picker was never opened.
						if (isChecked) {
							putBooleanPreferences("reminder_zbian", true);
							putStringPreferences(
									"remindtime",
									tv_notify_zbian_time.getText().toString()
											+ "");
						} else {
							putBooleanPreferences("reminder_zbian", false);
						}
					}
				});
		tv_notify_zbian_time = (TextView) v
				.findViewById(R.id.tv_notify_zbian_time);
		// With no stored time the label falls back to 7:00, which, unlike times set through the
		// picker, has no leading zero.
		String time = getStringPreferences("remindtime");
		if (!StringUtil.isEmpty(time)) {
			tv_notify_zbian_time.setText(time);
		} else {
			tv_notify_zbian_time.setText("7:00");
		}

		tv_notify_zbian_time.setOnClickListener(clickListener);

		chronometer = (Chronometer) v.findViewById(R.id.chronometer);
		mTogBtn_notify_timer = (ToggleButton) v
				.findViewById(R.id.mTogBtn_notify_timer);
		mTogBtn_notify_timer
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The base is reset to now in both branches, so each new start counts
							// from zero rather than resuming.
							chronometer.setBase(SystemClock.elapsedRealtime());
							chronometer.start();
						} else {
							chronometer.setBase(SystemClock.elapsedRealtime());
							chronometer.stop();
						}
					}
				});
		linear_layout_two = (LinearLayout) v
				.findViewById(R.id.linear_layout_two);
		linear_layout_three = (LinearLayout) v
				.findViewById(R.id.linear_layout_three);
		linear_layout_four = (LinearLayout) v
				.findViewById(R.id.linear_layout_four);
		linear_layout_five = (LinearLayout) v
				.findViewById(R.id.linear_layout_five);
		linear_layout_six = (LinearLayout) v
				.findViewById(R.id.linear_layout_six);
		submit_more = (RelativeLayout) v.findViewById(R.id.submit_more);
		laba_radiogroup_one = (RadioGroup) v
				.findViewById(R.id.laba_radiogroup_one);
		laba_radiogroup_two = (RadioGroup) v
				.findViewById(R.id.laba_radiogroup_two);
		laba_radiogroup_four = (RadioGroup) v
				.findViewById(R.id.laba_radiogroup_four);
		laba_radiogroup_three = (RadioGroup) v
				.findViewById(R.id.laba_radiogroup_three);
		laba_radiogroup_five = (RadioGroup) v
				.findViewById(R.id.laba_radiogroup_five);
		laba_radiogroup_six = (RadioGroup) v
				.findViewById(R.id.laba_radiogroup_six);

		// Setting these listeners before the restore below means each setChecked call there also
		// runs onCheckedChanged and records the answer.
		laba_radiogroup_two.setOnCheckedChangeListener(this);
		laba_radiogroup_one.setOnCheckedChangeListener(this);
		laba_radiogroup_three.setOnCheckedChangeListener(this);
		laba_radiogroup_four.setOnCheckedChangeListener(this);
		laba_radiogroup_five.setOnCheckedChangeListener(this);
		laba_radiogroup_six.setOnCheckedChangeListener(this);

		lababa_true = (RadioButton) v.findViewById(R.id.lababa_true);
		lababa_false = (RadioButton) v.findViewById(R.id.lababa_false);
		ten_min = (RadioButton) v.findViewById(R.id.ten_min);
		twenty_min = (RadioButton) v.findViewById(R.id.twenty_min);
		thrity_min = (RadioButton) v.findViewById(R.id.thrity_min);
		boold_true = (RadioButton) v.findViewById(R.id.boold_true);
		boold_false = (RadioButton) v.findViewById(R.id.boold_false);
		clear_true = (RadioButton) v.findViewById(R.id.clear_true);
		clear_false = (RadioButton) v.findViewById(R.id.clear_false);
		shape_banana = (RadioButton) v.findViewById(R.id.shape_banana);
		shape_pingpang = (RadioButton) v.findViewById(R.id.shape_pingpang);
		shape_juice = (RadioButton) v.findViewById(R.id.shape_juice);
		color_black = (RadioButton) v.findViewById(R.id.color_black);
		color_brown = (RadioButton) v.findViewById(R.id.color_brown);
		color_yellow = (RadioButton) v.findViewById(R.id.color_yellow);
		laba_submit = (ImageView) v.findViewById(R.id.laba_submit);
		laba_submit.setOnClickListener(this);

		// Today's answers are looked up under two date formats, first getTodayDate and then the
		// zero-padded getTodayDateAddZero, and the second is only tried when the first finds
		// nothing.
		questionList = LababaDBHelper.getInstance(getActivity()).queryQuestion(
				DateUtils.getTodayDate(), baba_id);
		if (questionList == null || questionList.isEmpty()) {
			questionList = LababaDBHelper.getInstance(getActivity())
					.queryQuestion(DateUtils.getTodayDateAddZero(), baba_id);
		}

		// Once answers exist for today, the first question is locked against clicks and the
		// remaining questions are shown with their stored choices.
		if (questionList != null && !questionList.isEmpty()) {
			laba_radiogroup_one.setClickable(false);
			lababa_true.setClickable(false);
			lababa_false.setClickable(false);
			for (DailyQuestionVO question : questionList) {
				chooseRadio(question);
				showView();
			}
		}
	}

	/**
	 * Finds which question a stored row belongs to by checking whether its question text contains
	 * one of the question_one to question_six strings, then checks the radio button whose label
	 * equals the stored answer.
	 */
	private void chooseRadio(DailyQuestionVO question) {
		// For question one any answer other than the "false" label checks the "true" button, so an
		// unknown answer still reveals the other questions.
		if (question.getQ().contains(
				getActivity().getResources().getString(R.string.question_one))) {
			(question.getA().equals(lababa_false.getText().toString()) ? lababa_false : lababa_true).setChecked(true);
		} else if (question.getQ().contains(
				getActivity().getResources().getString(R.string.question_two))) {
			// In questions two, five and six an answer matching no label leaves the group
			// unchecked and its field empty, while in three and four it falls through to the
			// second option.
			if (question.getA().equals(ten_min.getText().toString())) {
				ten_min.setChecked(true);
			} else if (question.getA().equals(
					twenty_min.getText().toString())) {
				twenty_min.setChecked(true);
			} else if (question.getA().equals(
					thrity_min.getText().toString())) {
				thrity_min.setChecked(true);
			}
		} else if (question.getQ().contains(getActivity().getResources().getString(R.string.question_three))) {
			if(question.getA().equals(boold_true.getText().toString())){
				boold_true.setChecked(true);
			}else {
				boold_false.setChecked(true);
			}
		} else if (question.getQ().contains(getActivity().getResources().getString(R.string.question_four))) {
			if(question.getA().equals(clear_true.getText().toString())){
				clear_true.setChecked(true);
			} else {
				clear_false.setChecked(true);
			}
		} else if (question.getQ().contains(getActivity().getResources().getString(R.string.question_five))){
			if(question.getA().equals(shape_banana.getText().toString())){
				shape_banana.setChecked(true);
			} else if (question.getA().equals(shape_pingpang.getText().toString())) {
				shape_pingpang.setChecked(true);
			} else if (question.getA().equals(shape_juice.getText().toString())) {
				shape_juice.setChecked(true);
			}
		} else if (question.getQ().contains(getActivity().getResources().getString(R.string.question_six))){
			if (question.getA().equals(color_black.getText().toString())) {
				color_black.setChecked(true);
			} else if (question.getA().equals(color_brown.getText().toString())) {
				color_brown.setChecked(true);
			} else if (question.getA().equals(color_yellow.getText().toString())) {
				color_yellow.setChecked(true);
			} 
		}
		
	}

	/**
	 * Does the same as the "true" branch of onCheckedChanged except for setting question_one;
	 * setting isScroll false lets the now longer form scroll.
	 */
	private void showView() {
		isScroll = false;
		linear_layout_two.setVisibility(View.VISIBLE);
		linear_layout_three.setVisibility(View.VISIBLE);
		linear_layout_four.setVisibility(View.VISIBLE);
		linear_layout_five.setVisibility(View.VISIBLE);
		linear_layout_six.setVisibility(View.VISIBLE);
		submit_more.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.laba_submit:
			// checkRadioButton both validates and fills empty optional answers with a placeholder,
			// so the writes below never see a null answer.
			if (checkRadioButton()) {
				List<DailyQuestionVO> questionList = new ArrayList<DailyQuestionVO>();
				// This lookup uses only the getTodayDate format, so rows stored under the
				// zero-padded date are not found here and a fresh set is inserted instead of
				// modified.
				questionList = LababaDBHelper.getInstance(getActivity())
						.queryQuestion(DateUtils.getTodayDate(), baba_id);
				LabaHistory labaHistory = LababaDBHelper
						.getInstance(getActivity()).readTodayHistory(
								DateUtils.getYear(), DateUtils.getMonth(),
								DateUtils.getDay(), baba_id);

				// A history row with a non-null time means today already has one, so it is updated
				// instead of inserted; only answers one and three go into history.
				if (labaHistory.getHistory_time() != null) {
					LababaDBHelper.getInstance(getActivity()).modifyHistory(
							DateUtils.getYear(), DateUtils.getMonth(),
							DateUtils.getDay(), question_one, question_three,
							baba_id);
				} else {
					LababaDBHelper.getInstance(getActivity()).insertHistory(
							DateUtils.getYear(), DateUtils.getMonth(),
							DateUtils.getDay(), question_one, question_three,
							baba_id);
				}

				// Existing rows for today choose the modify path; otherwise a new empty list is
				// passed, since addQuestion clears and refills whatever list it gets.
				if (questionList != null && !questionList.isEmpty()) {
					addQuestion(questionList, true);
				} else {
					questionList = new ArrayList<DailyQuestionVO>();
					addQuestion(questionList, false);
				}
				// 上传拉巴巴
				updateCustomerLaba();
			} else {
				Toast.makeText(getActivity(), "选择项不能为空", Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the list contents with six rows, all tagged with today's date and baba_id, and
	 * either modifies or inserts them; status 0 is treated as failure.
	 */
	private void addQuestion(List<DailyQuestionVO> questionList, boolean modify) {
		// Clearing discards the rows read from the database, so the saved rows are always the six
		// built here from the current question_* fields.
		questionList.clear();
		DailyQuestionVO question1 = new DailyQuestionVO();
		question1.setQ(getString(R.string.today_question_one));
		question1.setA(question_one);
		question1.setDate(DateUtils.getTodayDate());
		question1.setCustomerPK(baba_id);
		questionList.add(question1);

		DailyQuestionVO question2 = new DailyQuestionVO();
		question2.setQ(getString(R.string.today_question_two));
		question2.setA(question_two);
		question2.setDate(DateUtils.getTodayDate());
		question2.setCustomerPK(baba_id);
		questionList.add(question2);

		DailyQuestionVO question3 = new DailyQuestionVO();
		question3.setQ(getString(R.string.today_question_three));
		question3.setA(question_three);
		question3.setDate(DateUtils.getTodayDate());
		question3.setCustomerPK(baba_id);
		questionList.add(question3);

		DailyQuestionVO question4 = new DailyQuestionVO();
		question4.setQ(getString(R.string.today_question_four));
		question4.setA(question_four);
		question4.setDate(DateUtils.getTodayDate());
		question4.setCustomerPK(baba_id);
		questionList.add(question4);

		DailyQuestionVO question5 = new DailyQuestionVO();
		question5.setQ(getString(R.string.today_question_five));
		question5.setA(question_five);
		question5.setDate(DateUtils.getTodayDate());
		question5.setCustomerPK(baba_id);
		questionList.add(question5);

		DailyQuestionVO question6 = new DailyQuestionVO();
		question6.setQ(getString(R.string.today_question_six));
		question6.setA(question_six);
		question6.setDate(DateUtils.getTodayDate());
		question6.setCustomerPK(baba_id);
		questionList.add(question6);

		int status = 0;
		if (modify) {
			status = LababaDBHelper.getInstance(getActivity()).modifyQuestion(
					questionList);
		} else {
			status = LababaDBHelper.getInstance(getActivity()).insertQuestion(
					questionList);
		}

		// The upload runs only after a successful local save, and the lababa_is_ok preference is
		// set before that upload's result is known.
		if (status != 0) {
			Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();
			homeUpLababaQuestion(questionList);
			putBooleanPreferences("lababa_is_ok", true);
		} else {
			Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only question one is required; for example, a yes answer with nothing else picked passes,
	 * and questions two to six are all saved with the placeholder.
	 */
	private boolean checkRadioButton() {
		if (question_one == null || question_one.equals("")) {
			return false;
		} else {
			if (question_two == null || question_two.equals("")) {
				question_two = "无数据";
			}
			if (question_three == null || question_three.equals("")) {
				question_three = "无数据";
			}
			if (question_four == null || question_four.equals("")) {
				question_four = "无数据";
			}
			if (question_five == null || question_five.equals("")) {
				question_five = "无数据";
			}
			if (question_six == null || question_six.equals("")) {
				question_six = "无数据";
			}
			return true;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Dispatch is by checked id alone because all six groups share this listener and the
		// button ids differ across groups.
		if (checkedId == lababa_true.getId()) {
			isScroll = false;
			linear_layout_two.setVisibility(View.VISIBLE);
			linear_layout_three.setVisibility(View.VISIBLE);
			linear_layout_four.setVisibility(View.VISIBLE);
			linear_layout_five.setVisibility(View.VISIBLE);
			linear_layout_six.setVisibility(View.VISIBLE);
			submit_more.setVisibility(View.VISIBLE);
			question_one = lababa_true.getText().toString();
		} else if (checkedId == lababa_false.getId()) {
			// Answering false hides the rest with INVISIBLE, which keeps their space in the
			// layout, and blocks scrolling again; values already held in question_two to
			// question_six are left unchanged.
			isScroll = true;
			linear_layout_two.setVisibility(View.INVISIBLE);
			linear_layout_three.setVisibility(View.INVISIBLE);
			linear_layout_four.setVisibility(View.INVISIBLE);
			linear_layout_five.setVisibility(View.INVISIBLE);
			linear_layout_six.setVisibility(View.INVISIBLE);
			submit_more.setVisibility(View.INVISIBLE);
			question_one = lababa_false.getText().toString();
			// Returns to the top so the first question stays in view once scrolling is blocked.
			laba_today.fullScroll(ScrollView.FOCUS_UP);// 滚动到上方
		} else if (checkedId == ten_min.getId()) {
			question_two = ten_min.getText().toString();
		} else if (checkedId == twenty_min.getId()) {
			question_two = twenty_min.getText().toString();
		} else if (checkedId == thrity_min.getId()) {
			question_two = thrity_min.getText().toString();
		} else if (checkedId == boold_true.getId()) {
			question_three = boold_true.getText().toString();
		} else if (checkedId == boold_false.getId()) {
			question_three = boold_false.getText().toString();
		} else if (checkedId == clear_true.getId()) {
			question_four = clear_true.getText().toString();
		} else if (checkedId == clear_false.getId()) {
			question_four = clear_false.getText().toString();
		} else if (checkedId == shape_banana.getId()) {
			question_five = shape_banana.getText().toString();
		} else if (checkedId == shape_pingpang.getId()) {
			question_five = shape_pingpang.getText().toString();
		} else if (checkedId == shape_juice.getId()) {
			question_five = shape_juice.getText().toString();
		} else if (checkedId == color_black.getId()) {
			question_six = color_black.getText().toString();
		} else if (checkedId == color_brown.getId()) {
			question_six = color_brown.getText().toString();
		} else if (checkedId == color_yellow.getId()) {
			question_six = color_yellow.getText().toString();
		}
	}

	/**
	 * 上传拉巴巴时间，根据服务返回
	 * 
	 */
	public void updateCustomerLaba() {
		// The Handler is created here, on the thread that calls this method, so handleMessage runs
		// on that thread while the network call runs on the worker below.
		if (isConnected()) {
			labaTimeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The worker sets msg.obj to ERROR when the call throws, NOTSUCCESS when it
					// returns false, and an empty string on success, which reaches the else
					// branch.
					if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
						AndroidUtils.showToaster(getActivity(),
								R.string.error_server_connect_close);
					} else if (StringUtil.equalsIgnoreCase(msg.obj, NOTSUCCESS)) {
						AndroidUtils.showToaster(getActivity(),
								R.string.error_laba_updatefail_close);
					} else {
						// 把上次拉巴巴信息保存至sharedpreferences
						putLongPreferences("lastlababaTime", DateUtils.getNow()
								.getTimeInMillis());
						// The success time is written to preferences and to the application's
						// shared object, from separate getNow calls.
						BaBaApplication.getInstance().getReturnMe()
								.setTickLastBaba(
										DateUtils.getNow().getTimeInMillis());
					}
				}
			};

			// The upload passes the customer key and the phone number and device id from
			// telephonyManager, then always sends exactly one message.
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						String babaid = getCustomerPK();
						boolean isSuccess = JsonParseUtil.getInstance()
								.updateCustomerLaBa(getActivity(), babaid,
										telephonyManager.getLine1Number(),
										telephonyManager.getDeviceId(),
										true, "");
						if (isSuccess) {
							msg.obj = "";
						} else {
							msg.obj = NOTSUCCESS;
						}
					} catch (Exception e) {
						msg.obj = ERROR;
					}
					labaTimeHandler.sendMessage(msg);
				}
			}.start();
		} else {
			AndroidUtils.showToaster(getActivity(), R.string.error_network_close);
		}
	}

	/**
	 * Builds a new dialog on every call, starting both pickers at the current hour and minute, and
	 * saves the chosen time only when OK is pressed.
	 */
	private void showDialog() {
		View mView = View.inflate(getActivity(), R.layout.time_dialog, null);
		mDialog = new Dialog(getActivity(), R.style.dialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(mView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mDate = Calendar.getInstance();
		mDate.setTimeInMillis(System.currentTimeMillis());
		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);
		np_hour = (NumberPicker) mView.findViewById(R.id.np_hour);
		np_minute = (NumberPicker) mView.findViewById(R.id.np_minute);
		tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time is zero-padded in both parts, so hour 7 and minute 5 become "07:05",
				// while hour 14 and minute 30 become "14:30".
				int hour = np_hour.getValue();
				int min = np_minute.getValue();
				String time;
				if (hour >= 0 && hour < 10) {
					time = "0" + hour + ":";
				} else {
					time = hour + ":";
				}
				if (min >= 0 && min < 10) {
					time = time + "0" + min;
				} else {
					time = time + min;
				}
				tv_notify_zbian_time.setText(time);
				// After saving the new time, the broadcast with this action string tells whatever
				// receiver is registered for it to pick up the change.
				putStringPreferences("remindtime", time);

				Intent intent = new Intent(
						"com.jalvano.receiver.GlobalNoitifyReceiver.INTENT_ACTION");
				getActivity().sendBroadcast(intent);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		// The hour range is 0 to 23 and the minute range 0 to 59, and the maximum is set before
		// setValue so the current time lies within range.
		np_hour.setMaxValue(23);
		np_minute.setMinValue(0);
		// The child at index 0 of each picker is made unfocusable after its first focus change, so
		// later taps do not give it focus.
		np_hour.getChildAt(0).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						np_hour.getChildAt(0).setFocusable(false);
					}
				});

		np_minute.setMaxValue(59);
		np_minute.setMinValue(0);
		np_minute.getChildAt(0).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						np_minute.getChildAt(0).setFocusable(false);
					}
				});
		np_hour.setValue(mHour);
		np_minute.setValue(mMinute);
		Window mWindow = mDialog.getWindow();
		// The dialog sits at the bottom of the window at full opacity, and a touch outside it
		// closes it without saving.
		mWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.alpha = 1.0f;
		mWindow.setAttributes(lp);
		mDialog.show();
	}

	// 单击提醒时间，弹出时间选择框
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the reminder time label uses this listener, and a tap on it opens the time
			// dialog.
			switch (v.getId()) {
			case R.id.tv_notify_zbian_time:
				showDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uploads the saved rows on a worker thread, keeps the returned count in upNum, and lets the
	 * handler report the outcome by that count.
	 */
	private void homeUpLababaQuestion(final List<DailyQuestionVO> questionList) {
		questionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					showNetServerError();
				} else if (upNum == 0) {
					AndroidUtils.showToaster(getActivity(), "上传问题失败");
				} else if (upNum == 6) {
					AndroidUtils.showToaster(getActivity(), "上传问题成功");
					// On full success the preference stored under the current BBCODE is reset to
					// an empty string.
					putStringPreferences(BaBaApplication.getInstance()
							.getReturnMe().getBBCODE(), "");
				}

			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// upNum is written here before sendMessage, so the handler sees this upload's
					// count.
					upNum = JsonParseUtil.getInstance().upLababaQuestion(
							getActivity(), questionList);
					msg.obj = "";
				} catch (Exception e) {
					msg.obj = ERROR;
					e.printStackTrace();
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
				questionHandler.sendMessage(msg);
			}
		}.start();
	}

}

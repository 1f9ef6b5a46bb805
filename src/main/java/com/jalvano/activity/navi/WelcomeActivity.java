/*
 * Shows the launch screen: on the first run it stores default preferences and shows a swipeable
 * ViewFlipper with a button that goes on to HomeActivity, and on later runs it waits three seconds
 * and then opens HomeActivity by itself. A broadcast goes out on every creation. Swipes travel
 * from onTouchEvent through the GestureDetector to onFling, and that detector exists only on the
 * first-run path.
 */
package com.jalvano.activity.navi;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.HomeActivity;
import com.jalvano.activity.R;
import com.jalvano.utils.DateUtils;
import com.jalvano.utils.anim.AnimationUtil;

public class WelcomeActivity extends BaseActivity implements GestureDetector.OnGestureListener{

	private GestureDetector mGestureDetector;
	private TextView tvInNew;
    private ViewFlipper mVFActivity;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		sendBroadcast(new Intent("com.jalvano.receiver.GlobalNoitifyReceiver.INTENT_ACTION"));
		// The first-run branch sets this flag to false, so every later launch takes the timer
		// branch.
		Boolean firstLaunch = this.getBooleanPreferences("firesLaunch");
		if(firstLaunch){
			this.putLongPreferences("lastlababaTime",DateUtils.getNow().getTimeInMillis());
			 this.putBooleanPreferences("firesLaunch",false);
	         this.putBooleanPreferences("reminder_music",false);
	         this.putBooleanPreferences("no_disturb",false);
	         this.putBooleanPreferences("reminder_zdong",true);
	         this.putBooleanPreferences("reminder_zbian",true);
	         // startTime is written on both branches, so it always holds the time of the latest
	         // launch.
	         this.putLongPreferences("startTime", DateUtils.getNow().getTimeInMillis());
	         this.putLongPreferences("startTimeTwo", 0l);
	         this.putStringPreferences("remindtime","07:00");
			
	         // Views are looked up only here, so mVFActivity and tvInNew stay null on later
	         // launches.
	         mVFActivity = (ViewFlipper) findViewById(R.id.vf_activity);
	         mVFActivity.setVisibility(View.VISIBLE);
	         tvInNew = (TextView) findViewById(R.id.tvInNew);
	         initView();
		}else{
			 this.putLongPreferences("startTime", DateUtils.getNow().getTimeInMillis());
             // Runs 3000 ms in total with 1000 ms ticks that do nothing; finishing afterwards
             // keeps Back from returning to this screen.
             CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
             	 public void onTick(long millisUntilFinished) {}
                  public void onFinish() {
                	  startActivity(new Intent(WelcomeActivity.this,HomeActivity.class));
                	  finish();
                  }
             };
             countDownTimer.start();
		}
	}
	private void initView() {
		// The detector is created only on first launch, which is why onTouchEvent checks it for
		// null.
		mGestureDetector = new GestureDetector(this);
		tvInNew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this,HomeActivity.class));
				 AnimationUtil.finishActivityAnimation(WelcomeActivity.this);
			}
		});
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Compares start and end x: a swipe from x=300 to x=100 moves to the next page, and 100 to
		// 300 moves back; equal x is left unhandled.
		if (e1.getX() > e2.getX()) {
			mVFActivity.showNext();
		} else if (e1.getX() < e2.getX()) {
			mVFActivity.showPrevious();
		} else {
			return false;
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a detector every touch is reported unhandled.
		return mGestureDetector==null?false:mGestureDetector.onTouchEvent(event);
	}
}

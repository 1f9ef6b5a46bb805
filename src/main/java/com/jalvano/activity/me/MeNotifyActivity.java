/*
 * Lets the user switch three notification preferences: a reminder sound, a second reminder stored
 * under "reminder_zdong", and a do-not-disturb mode, each kept as a boolean preference through the
 * BaseActivity helpers. The toggles are loaded from the stored values before any listener is
 * attached, and from then on every change is written straight back. Do-not-disturb governs the
 * other two. While it is on they are unchecked and cannot be tapped, and turning it off makes them
 * tappable again and reloads them from storage.
 */
package com.jalvano.activity.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;

public class MeNotifyActivity extends BaseActivity {

	private LinearLayout img_back_layout;
	private ToggleButton mTogBtn_notify_music;
	private ToggleButton mTogBtn_notify_zdong;
	private ToggleButton mTogBtn_notify_mian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pref);
		// 把当前Actvity加入程序的Activity容器里
		BaBaApplication.getInstance().addActivity(this);

		// The back area finishes the screen, just like the back key in onKeyDown.
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);
		img_back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
	}

	private void initView() {
		mTogBtn_notify_music = (ToggleButton) findViewById(R.id.mTogBtn_notify_music);
		mTogBtn_notify_zdong = (ToggleButton) findViewById(R.id.mTogBtn_notify_zdong);
		mTogBtn_notify_mian = (ToggleButton) findViewById(R.id.mTogBtn_notify_mian);

		// These calls run before the listeners are set, so loading the stored values writes
		// nothing back.
		mTogBtn_notify_music.setChecked(getBooleanPreferences("reminder_music"));
		mTogBtn_notify_mian.setChecked(getBooleanPreferences("no_disturb"));
		mTogBtn_notify_zdong.setChecked(getBooleanPreferences("reminder_zdong"));
		// If do-not-disturb was already stored as true, both reminder toggles start locked.
		// setClickable only blocks taps, so setChecked calls still change them.
		mTogBtn_notify_music.setClickable(!mTogBtn_notify_mian.isChecked());
		mTogBtn_notify_zdong.setClickable(!mTogBtn_notify_mian.isChecked());

		mTogBtn_notify_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					putBooleanPreferences("reminder_music", true);
				}else{
					putBooleanPreferences("reminder_music", false);
				}
			}
		});

		mTogBtn_notify_mian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					putBooleanPreferences("no_disturb", true);
					// setChecked fires the listeners of the other two toggles, so each of them
					// also stores false under its own key at this point.
					mTogBtn_notify_zdong.setChecked(false);
					mTogBtn_notify_music.setChecked(false);
					// The reminder toggles are locked after they are cleared, so the user can't
					// turn one back on while do-not-disturb holds.
					mTogBtn_notify_music.setClickable(false);
					mTogBtn_notify_zdong.setClickable(false);

				}else{
					putBooleanPreferences("no_disturb", false);
					mTogBtn_notify_music.setClickable(true);
					mTogBtn_notify_zdong.setClickable(true);
					// Reads both reminder keys from storage back into the toggles. These calls
					// fire the toggles' listeners, which write the same values again.
					mTogBtn_notify_zdong.setChecked(getBooleanPreferences("reminder_zdong"));
					mTogBtn_notify_music.setChecked(getBooleanPreferences("reminder_music"));
				}
			}
		});
		
		mTogBtn_notify_zdong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					putBooleanPreferences("reminder_zdong", true);
				}else{
					putBooleanPreferences("reminder_zdong", false);
				}
			}
		});

	}

	/**
	 * Back is consumed and only finishes the screen; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}

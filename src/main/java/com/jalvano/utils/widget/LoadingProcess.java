/*
 * A dialog with a fixed layout. onCreate starts the animation resource given to the constructor on
 * the layout's image, so the animation begins when the dialog is first shown.
 */
package com.jalvano.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.jalvano.activity.R;

/**
 * 加载中对话框：在一张图片上循环播放给定的补间动画。
 */
public class LoadingProcess extends Dialog {
	private int animRes;

	public LoadingProcess(Context context, int animRes) {
		super(context, R.style.dialog_exit);
		this.animRes = animRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_process_widgets);
		findViewById(R.id.loading_process_image).startAnimation(
				AnimationUtils.loadAnimation(getContext(), animRes));
	}
}

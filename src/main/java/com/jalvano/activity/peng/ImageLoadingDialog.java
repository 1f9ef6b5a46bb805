/*
 * Wraps LoadingProcess with the loading_anim animation resource, so callers need only a Context to
 * get the indicator.
 */
package com.jalvano.activity.peng;

import android.content.Context;

import com.jalvano.activity.R;
import com.jalvano.utils.widget.LoadingProcess;

/**
 * Loading indicator shown while ImageShower loads its picture.
 */
public class ImageLoadingDialog extends LoadingProcess {

	public ImageLoadingDialog(Context context) {
		super(context, R.anim.loading_anim);
	}
}

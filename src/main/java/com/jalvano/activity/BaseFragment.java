/*
 * Common base for the pager fragments. onCreate loads the default preferences and the telephony
 * service, then resolves the customer key into baba_id. The helpers cover image-loader options, a
 * network check, a loading dialog, error toasts and typed preference reads and writes, each write
 * committed synchronously. The preference helpers need onCreate to have run, because
 * sharedPreferences is null until then.
 */
package com.jalvano.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.widget.LoadingProcess;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

/**
 * Base of the pager fragments: the same helpers, names and values as BaseActivity.
 */
public class BaseFragment extends Fragment {
	/**
	 * Set once in onCreate from getCustomerPK and not refreshed afterwards.
	 */
	public String baba_id = null;
	protected SharedPreferences sharedPreferences;
	protected TelephonyManager telephonyManager;
	protected LoadingProcess progressDialog;
	/**
	 * These marker strings are placed in Message.obj by worker threads and compared by handlers to
	 * pick the error shown.
	 */
	protected String ERROR = "error";
	protected String NOTSUCCESS = "no_success";
	/**
	 * Null until constructOptions is called; subclasses call it before displaying images with
	 * imageLoader.
	 */
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		telephonyManager = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		baba_id = getCustomerPK();
	}

	/**
	 * Uses one placeholder for loading, for an empty URI and for failure. RGB_565 takes 2 bytes
	 * per pixel instead of 4, IN_SAMPLE_INT decodes at a power-of-two reduction, and images are
	 * cached in memory and on disk with a 100 ms fade-in.
	 */
	protected void constructOptions(int defaultImg) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImg)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	protected boolean isConnected() {
		return NetWorkUtil.isNetworkConnected(getActivity());
	}

	protected void showProgressDialog() {
		// Each call creates a new dialog and keeps only the latest in progressDialog, so
		// dismissProgressDialog closes only that one.
		progressDialog = new LoadingProcess(getActivity(), R.anim.loading_anim);
		progressDialog.setTitle(null);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Does nothing when no dialog was ever shown or it is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showNetWorkError() {
		AndroidUtils.showLongToaster(getActivity(), R.string.error_network);
	}

	public void showNetServerError() {
		AndroidUtils.showLongToaster(getActivity(), R.string.error_server_connect);
	}

	/**
	 * The logged-in ReturnMe held by the application, when present, wins over the stored value and
	 * is written back to customer_pk, so code that reads only preferences sees the same key.
	 * Without it the stored value is returned, or "" when none was stored.
	 */
	public String getCustomerPK() {
		String customerPK = sharedPreferences.getString("customer_pk", "");
		if (BaBaApplication.getInstance() != null) {
			ReturnMe me = BaBaApplication.getInstance().getReturnMe();
			if (me != null) {
				customerPK = me.getPK();
				putStringPreferences("customer_pk", me.getPK());
			}
		}
		return customerPK;
	}

	/**
	 * Always the same file, myhead.jpg in a lababa folder on external storage.
	 */
	public Uri getImageUri() {
		return Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/lababa/", "myhead.jpg"));
	}

	public void putLongPreferences(String KEY, Long VALUE) {
		// commit writes synchronously, so the value is stored when the call returns; a null VALUE
		// fails when it is unboxed for putLong.
		sharedPreferences.edit().putLong(KEY, VALUE).commit();
	}

	public void putStringPreferences(String KEY, String VALUE) {
		sharedPreferences.edit().putString(KEY, VALUE).commit();
	}

	public String getStringPreferences(String KEY) {
		return sharedPreferences.getString(KEY, "");
	}

	public void putBooleanPreferences(String KEY, boolean VALUE) {
		sharedPreferences.edit().putBoolean(KEY, VALUE).commit();
	}

	public boolean getBooleanPreferences(String KEY) {
		// As in BaseActivity: "firesLaunch" and "fireschangeimage" default to true.
		return sharedPreferences.getBoolean(KEY,
				KEY.equals("firesLaunch") || KEY.equals("fireschangeimage"));
	}
}

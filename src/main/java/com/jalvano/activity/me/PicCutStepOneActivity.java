/*
 * Lets the user take or pick a picture, crops its centre square to at most HEAD_SIZE pixels,
 * previews it and, on OK, writes it as JPEG to getImageUri(). Started with isSavePic, it also
 * sends the same bytes Base64-encoded to the server on a worker thread, and only a non-empty
 * returned address counts as success. The image loader caches are cleared for the local file and
 * for the returned address so the old head is not shown from cache. RESULT_OK is returned once the
 * file is written, and with isSavePic only after the upload also succeeds.
 */
package com.jalvano.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalvador.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 更换头像：选择图片（相册或拍照），裁成正方形保存到getImageUri()，需要时上传
 */
public class PicCutStepOneActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PicCutStepOneActivity";
	private static final int PICK_PIC_CODE = 1;
	private static final int CAMERA_PIC_CODE = 2;
	/** 头像边长 */
	private static final int HEAD_SIZE = 300;

	private ImageView iv_pic_cut;
	/**
	 * Read from the "isSavePic" extra; false means the picture is only saved to the file.
	 */
	private boolean isSavePic;
	/**
	 * Null until a picture has been decoded; OK shows a toast instead of saving while it is null.
	 */
	private Bitmap headBitmap;
	private Handler saveHandler;
	/**
	 * Written by the upload thread and read by saveHandler after the message arrives.
	 */
	private String picUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_cut);
		BaBaApplication.getInstance().addActivity(this);
		isSavePic = getIntent().getBooleanExtra("isSavePic", false);
		iv_pic_cut = (ImageView) findViewById(R.id.iv_pic_cut);
		findViewById(R.id.tv_pic_back).setOnClickListener(this);
		findViewById(R.id.tv_pic_ok).setOnClickListener(this);
		findViewById(R.id.tv_pic_choose).setOnClickListener(this);
		findViewById(R.id.tv_pic_camera).setOnClickListener(this);
		// Creates the folder so that both the camera output and the later write have somewhere to
		// go.
		new File(getImageUri().getPath()).getParentFile().mkdirs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pic_back:
			finish();
			break;
		case R.id.tv_pic_choose:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PIC_CODE);
			break;
		case R.id.tv_pic_camera:
			// 照片直接写到头像文件，回来后再裁剪
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight into the head file, which onActivityResult then decodes.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			startActivityForResult(camera, CAMERA_PIC_CODE);
			break;
		case R.id.tv_pic_ok:
			if (headBitmap == null) {
				AndroidUtils.showToaster(this, R.string.pic_cut_empty);
			} else {
				saveHeadPic();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture keeps the previous headBitmap and preview.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		// The gallery result needs its data URI; the camera result ignores data because the
		// picture is already at the known file.
		if (requestCode == PICK_PIC_CODE && data != null) {
			uri = data.getData();
		} else if (requestCode == CAMERA_PIC_CODE) {
			uri = getImageUri();
		}
		if (uri == null) {
			return;
		}
		try {
			headBitmap = cutSquare(uri);
		} catch (IOException e) {
			headBitmap = null;
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		if (headBitmap == null) {
			AndroidUtils.showToaster(this, R.string.pic_cut_fail);
		} else {
			iv_pic_cut.setImageBitmap(headBitmap);
		}
	}

	/**
	 * 取图片中间的正方形，缩到HEAD_SIZE以内
	 */
	private Bitmap cutSquare(Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		opts.inSampleSize = 1;
		// inSampleSize doubles while the shorter side would still reach HEAD_SIZE at the next
		// step: a shorter side of 1300 goes 1→2 (650) then 2→4 (325) and stops at 4 because 1300/8
		// = 162, so it decodes at about 325.
		while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= HEAD_SIZE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		// Null when the data cannot be decoded; the caller then shows the failure toast.
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Centre crop: a 325×487 bitmap gives side 325 and a top offset of (487−325)/2 = 81.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// Larger squares are scaled down to 300; smaller ones keep their side and are not
		// enlarged.
		return Bitmap.createScaledBitmap(square, Math.min(side, HEAD_SIZE),
				Math.min(side, HEAD_SIZE), true);
	}

	/**
	 * 写入头像文件；isSavePic时上传，成功后返回
	 */
	private void saveHeadPic() {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 90; the same bytes are written to the file and, with isSavePic, uploaded.
		headBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		try {
			FileOutputStream out = new FileOutputStream(getImageUri().getPath());
			out.write(bytes.toByteArray());
			out.close();
		} catch (IOException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			AndroidUtils.showToaster(this, R.string.pic_cut_fail);
			return;
		}
		// Clears the cached copy of the local file so the new head shows instead of the old one.
		clearCache(getImageUri().toString());
		if (!isSavePic) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (!isConnected()) {
			showNetWorkError();
			return;
		}
		showProgressDialog();
		saveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				if (StringUtil.equalsIgnoreCase(msg.obj, ERROR)) {
					AndroidUtils.showLongToaster(PicCutStepOneActivity.this,
							R.string.pic_cut_upload_fail);
				} else {
					// Clears the old image cached under the returned address before it is set as
					// the head picture.
					clearCache(picUrl);
					BaBaApplication.getInstance().getReturnMe().setHeadPic(picUrl);
					AndroidUtils.showToaster(PicCutStepOneActivity.this,
							R.string.pic_cut_success);
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> params = new HashMap<String, String>();
				params.put("customerPK", getCustomerPK());
				// NO_WRAP yields a single line without line breaks.
				params.put("headPic", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
				try {
					picUrl = JsonParseUtil.getInstance().saveCustomerHead(
							PicCutStepOneActivity.this, params);
					// 上传失败时返回""
					if (StringUtil.isEmpty(picUrl)) {
						msg.obj = ERROR;
					}
				} catch (Exception e) {
					// An exception also reports ERROR, and picUrl keeps whatever it held before.
					msg.obj = ERROR;
				}
				saveHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 同一地址的旧头像不再从缓存显示
	 */
	private void clearCache(String uri) {
		MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes only the dialog; the upload goes on, and its handler may still finish the
		// activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			} else {
				finish();
			}
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}

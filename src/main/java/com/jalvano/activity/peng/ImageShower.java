/*
 * Shows one image full screen from the path in the "url" extra, loading it into a zoomable
 * ScaleView with the imageLoader, options and animateFirstListener inherited from BaseActivity.
 * The viewer closes on a click on the image, on any touch no child view consumes, or on Back.
 */
package com.jalvano.activity.peng;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.picture.ScaleView;
import com.jalvano.application.BaBaApplication;

public class ImageShower extends BaseActivity {

    private ScaleView imageView;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
        BaBaApplication.getInstance().addActivity(this);
        // The dialog is shown before the load call and dismissed right after it returns, both
        // inside onCreate.
        final ImageLoadingDialog loadingDialog = new ImageLoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        imageView = (ScaleView) findViewById(R.id.image);
        
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ImageShower.this.finish();
			}
		});
        
        String filepath = this.getIntent().getStringExtra("url");
        imageLoader.displayImage(filepath, imageView, options, animateFirstListener);
        
        loadingDialog.dismiss();
	}
    
    
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Only touches not consumed by a child view reach here; each one closes the viewer and is
    	// reported handled.
    	this.finish();
    	return true;		
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and reports the key handled; other keys get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

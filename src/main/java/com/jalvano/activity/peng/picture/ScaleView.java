/*
 * Shows an image through a matrix so it can be fitted, pinch-zoomed, zoomed by double tap and
 * dragged. Touches go first to the scale detector, and go to the gesture detector only while no
 * pinch is in progress. Both paths change the one shared matrix and the scale field, then push the
 * matrix with setImageMatrix. fit rebuilds the matrix from scratch whenever the drawable or the
 * view size changes, while zoom and drag apply relative changes on top of it.
 */
package com.jalvano.activity.peng.picture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image: fitted to the view, pinch or double tap to zoom (1x to 4x), drag to move
 * while zoomed. A single tap performs the click.
 */
public class ScaleView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size: 1 means fitted, and zoom keeps it between 1 and MAX_SCALE.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return performClick();
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (scale > 1f) {
							fit();
						} else {
							zoom(2f, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (scale > 1f) {
							matrix.postTranslate(-dx, -dy);
							setImageMatrix(matrix);
						}
						return true;
					}
				});
	}

	private void zoom(float factor, float x, float y) {
		// Clamps the requested product. At scale 3 with factor 2 the target is min(4, 6) = 4, so
		// the matrix is scaled by 4/3 about the focus point.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		matrix.postScale(target / scale, target / scale, x, y);
		scale = target;
		setImageMatrix(matrix);
	}

	/**
	 * Centers the drawable at the largest uniform scale that fits. A 540x540 image in a 1080x1920
	 * view gets s = min(2, 3.56) = 2 and a vertical offset of (1920 - 1080) / 2 = 420. The scale
	 * is reset even when it returns early.
	 */
	private void fit() {
		Drawable d = getDrawable();
		scale = 1f;
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2,
				(getHeight() - d.getIntrinsicHeight() * s) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set a drawable before this class's fields are assigned. A
		// null detector marks that call, and fit is skipped then.
		if (gestureDetector != null) {
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Keeps pinches apart from single-finger gestures, so a pinch does not also scroll or tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}

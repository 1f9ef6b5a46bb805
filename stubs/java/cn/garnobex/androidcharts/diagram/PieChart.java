// Stand-in for the outside chart library class cn.garnobex.androidcharts.diagram.PieChart (not served
// by any registry): a View that draws one slice per entry, sized by its value, in its colour and
// labelled with its title.
package cn.garnobex.androidcharts.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.garnobex.androidcharts.series.TitleValueColorEntity;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

	private List<TitleValueColorEntity> data = new ArrayList<TitleValueColorEntity>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(List<TitleValueColorEntity> data) {
		this.data = data == null ? new ArrayList<TitleValueColorEntity>() : data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (TitleValueColorEntity e : data) {
			total += Math.max(0, e.getValue());
		}
		if (total <= 0) {
			return;
		}
		float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float start = -90;
		for (TitleValueColorEntity e : data) {
			float sweep = 360 * Math.max(0, e.getValue()) / total;
			paint.setColor(e.getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			if (sweep > 0 && e.getTitle() != null) {
				double mid = Math.toRadians(start + sweep / 2);
				paint.setColor(Color.BLACK);
				canvas.drawText(e.getTitle(), cx + (float) (Math.cos(mid) * r * 0.6),
						cy + (float) (Math.sin(mid) * r * 0.6), paint);
			}
			start += sweep;
		}
	}
}

/*
 * Draws the text as a normal TextView does, then strokes a 1dp light-grey line across the full
 * width on top of it, rising from left to right, so the text reads as struck out.
 */
package com.lanbevan.updatesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DeleteLineTextView extends TextView{

	public DeleteLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeleteLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteLineTextView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// Before the view is measured both sizes are 0, so the line is skipped.
		if (w == 0 || h == 0) {
			return;
		}
		int sx = 0;
		// The line runs from 60% of the height on the left to 40% on the right; a 20px-high view
		// gets y=12 on the left and y=8 on the right.
		int sy = (int) (h * 6f / 10);
		int ex = w;
		int ey = (int) (h * 4f / 10);

		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(ThemeManager.getInstance().dpToPx(1));
		p.setAntiAlias(true);
		p.setColor(Color.parseColor("#d7d7d7"));

		canvas.drawLine(sx, sy, ex, ey, p);
	}
	
}

/*
 * Draws a close mark into its bounds: a 1dp anti-aliased ring in the middle of the box and two
 * crossing lines inside it. Both use one color, which starts as white and is changed through
 * setColor.
 */
package com.lanbevan.updatesdk.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CrossDrawable extends Drawable {
	
	private int color = Color.WHITE;
	
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas) {
		// 计算xy点
		Rect bounds = getBounds();
		float x = bounds.width() * 1.0f;
		float y = bounds.height() * 1.0f;
		
		// The ring sits 2dp inside half the height, so on a 26dp-high icon its radius is about
		// 11dp and the stroke stays within the bounds.
		float radius = y / 2 - ThemeManager.getInstance().dpToPx(2);
		
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(ThemeManager.getInstance().dpToPx(1));
		p.setAntiAlias(true);
		
		p.setColor(color);
		
		// 画圆环
		canvas.drawCircle(x / 2, y / 2, radius, p);
		
		p.setStyle(Paint.Style.FILL);
		
		// 画交叉线
		float offset = ThemeManager.getInstance().dpToPx(5);
		// Each line end is pulled 5dp in from the extent the radius gives.
		float startX = (float) (x / 2 - radius * Math.sin(45.0) + offset);
		float startY = startX;
		float endX = (float) (x / 2 + radius * Math.sin(45.0) - offset);
		float endY = endX;
		canvas.drawLine(startX, startY, endX, endY, p);
		canvas.drawLine(startX, endY, endX, startY, p);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

}

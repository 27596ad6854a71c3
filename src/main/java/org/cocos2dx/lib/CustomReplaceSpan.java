/*
 * Reserves a fixed-size blank box in a line of text and records where it was placed, but draws
 * nothing itself. getSize reports the width and splits the height around the baseline using the
 * vertical offset. draw only stores x, y, top and bottom, so the position getters hold real values
 * only after a draw pass. The name, param and custom strings are carried along for callers.
 */
package org.cocos2dx.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class CustomReplaceSpan extends ReplacementSpan{
	public int mWidth;
	public int mHeight;
	public int mStartX = 0;
	public int mOffsetcx;
	public int mOffsetcy;
	public int mOffsety;
	public float mScale;
	public String name;
	public String param;
	public String custom;
	public float x;
	public int y;
	public int top;
	public int bottom;
	public CustomReplaceSpan(int w, int h, int offsety, float scale, int offsetcx, int offsetcy, String n, String p, String c) {
		super();
		mWidth = w;
		mHeight = h;
		mOffsety = offsety;
		mScale = scale;
		mOffsetcx = offsetcx;
		mOffsetcy = offsetcy;
		mStartX = 0;
		name = n;
		param = p;
		custom = c;
		if(name == null) name = "";
		if(param == null) param = "";
		if(custom == null) custom = "";
	}
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
					 float x, int top, int y, int bottom, Paint paint) {
		// Kept both truncated and as a float, so callers can read either form.
		mStartX = (int)x;
		this.x = x;
		this.y = y;
		this.top = top;
		this.bottom = bottom;
	}

	public int getBottom() {
		return bottom;
	}

	public String getCustom() {
		return custom;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getName() {
		return name;
	}

	public int getOffsetcx() {
		return mOffsetcx;
	}

	public int getOffsetcy() {
		return mOffsetcy;
	}

	public int getOffsety() {
		return mOffsety;
	}

	public String getParam() {
		return param;
	}

	public float getScale() {
		return mScale;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
					   Paint.FontMetricsInt fm) {
		// fm is null when only the width is wanted; otherwise height 30 with offsety 8 gives
		// descent and bottom 8, ascent and top -22.
		if(fm != null){
			fm.descent = mOffsety;
			fm.ascent = -(mHeight-mOffsety);
			fm.bottom = mOffsety;
			fm.top = -(mHeight-mOffsety);
		}
		return mWidth;
	}

	public int getStartX() {
		return mStartX;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return mWidth;
	}

	public float getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}

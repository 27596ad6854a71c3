/*
 * Offsets the baseline of spanned text by its descent minus a ratio of its line height, the same
 * way when measuring and drawing.
 */
package org.cocos2dx.lib;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class BaseLineSpan extends MetricAffectingSpan {
	public float baseLineRatio = 0.5f;

	public BaseLineSpan() {
		
	}

	public BaseLineSpan(float ratio) {
		baseLineRatio = ratio;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		float height = tp.descent() - tp.ascent();
		// With ascent -30, descent 10 and ratio 0.5, height is 40 and shift is 10 - 20 = -10; the
		// int cast truncates toward zero.
		int shift = (int) (height * ((tp.descent() / height) - this.baseLineRatio));
		tp.baselineShift += shift;
	}

	@Override
	public void updateMeasureState(TextPaint tp) {
		float height = tp.descent() - tp.ascent();
		int shift = (int) (height * ((tp.descent() / height) - this.baseLineRatio));
		tp.baselineShift += shift;
	}

}

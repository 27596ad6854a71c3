/*
 * Draws a run of text with optional strike-through, outline, stroke, shadow and font color, chosen
 * from a map of string attributes. The constructor reads the map once into fields, resolving
 * colors through a name table or "#RRGGBB" strings. getSize keeps the run's natural width and font
 * metrics, and draw then mutates the given Paint in a fixed order. For an outline it makes two
 * passes: a stroked pass and then a filled pass on top.
 */
package org.cocos2dx.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import java.util.HashMap;

public class TextEffectSpan extends ReplacementSpan {

	/**
	 * Replaced by the constructor's argument, so the span holds the caller's map rather than a
	 * copy.
	 */
	public HashMap<String, String> mAttrs = new HashMap<String, String>();
	public int mSize;
	public boolean mIsStrike = false;
	public Integer mStrike_color = Color.BLACK;
	public float mStrike_size = 0.0f;
	public boolean mIsOutline = false;
	public Integer mOutline_color = Color.BLACK;
	public float mOutline_size = 0.0f;
	public boolean mIsStroke = false;
	public Integer mStroke_color = Color.BLACK;
	public float mStroke_size = 0.0f;
	public boolean mIsShadow = false;
	public Integer mShadow_color = Color.BLACK;
	public float mShadow_size = 0.0f;
	public float mShadow_x = 0.0f;
	public float mShadow_y = 0.0f;
	public Integer mFont_color = Color.BLACK;

	/* attr names */
	public static String a_strike = "strike";
	public static String a_strike_color = "strike_color";
	public static String a_strike_size = "strike_size";
	public static String a_outline = "outline";
	public static String a_outline_color = "outline_color";
	public static String a_outline_size = "outline_size";
	public static String a_stroke = "stroke";
	public static String a_stroke_color = "stroke_color";
	public static String a_stroke_size = "stroke_size";
	public static String a_shadow = "shadow";
	public static String a_shadow_color = "shadow_color";
	public static String a_shadow_size = "shadow_size";
	public static String a_shadow_x = "shadow_x";
	public static String a_shadow_y = "shadow_y";
	public static String a_font_color = "font_color";

	/**
	 * Named colors checked before any hex parsing; names are case-sensitive, so "Red" misses.
	 */
	public static final HashMap<String, Integer> s_Colors = new HashMap<String, Integer>();

	static {
		s_Colors.put("black", Color.BLACK);
		s_Colors.put("darkGray", Color.DKGRAY);
		s_Colors.put("lightGray", Color.LTGRAY);
		s_Colors.put("white", Color.WHITE);
		s_Colors.put("gray", Color.GRAY);
		s_Colors.put("red", Color.RED);
		s_Colors.put("green", Color.GREEN);
		s_Colors.put("blue", Color.BLUE);
		s_Colors.put("cyan", Color.CYAN);
		s_Colors.put("yellow", Color.YELLOW);
		s_Colors.put("magenta", Color.MAGENTA);
		s_Colors.put("orange", 0xFFFF8000);
	}

	public TextEffectSpan(HashMap<String, String> attrs) {
		mAttrs = attrs;

		// Only the key's presence turns the effect on; its value is ignored, so "false" still
		// enables it.
		mIsStrike = mAttrs.get(a_strike) != null;
		if (mIsStrike) {
			String c_name = mAttrs.get(a_strike_color);
			if (c_name != null) {
				mStrike_color = getColorFromString(c_name);
			}
			String size_s = mAttrs.get(a_strike_size);
            if (size_s != null) {
                // Float.parseFloat throws NumberFormatException on non-numeric text, which would
                // abort construction.
                mStrike_size = Float.parseFloat(size_s);
            }
		}

		mIsOutline = mAttrs.get(a_outline) != null;
		if (mIsOutline) {
			String c_name = mAttrs.get(a_outline_color);
			if (c_name != null) {
				mOutline_color = getColorFromString(c_name);
			}
			String size_s = mAttrs.get(a_outline_size);
			if (size_s != null) {
				mOutline_size = Float.parseFloat(size_s);
			}
		}

		mIsStroke = mAttrs.get(a_stroke) != null;
		if (mIsStroke) {
			String c_name = mAttrs.get(a_stroke_color);
			if (c_name != null) {
				mStroke_color = getColorFromString(c_name);
			}
			String size_s = mAttrs.get(a_stroke_size);
            if (size_s != null) {
                mStroke_size = Float.parseFloat(size_s);
            }
		}

        mIsShadow = mAttrs.get(a_shadow) != null;
        if (mIsShadow) {
            String c_name = mAttrs.get(a_shadow_color);
            if (c_name != null) {
                mShadow_color = getColorFromString(c_name);
            }
            String size_s = mAttrs.get(a_shadow_size);
            if (size_s != null) {
                mShadow_size = Float.parseFloat(size_s);
            }
			String x_s = mAttrs.get(a_shadow_x);
			if (x_s != null) {
				mShadow_x = Float.parseFloat(x_s);
			}
			String y_s = mAttrs.get(a_shadow_y);
			if (y_s != null) {
				mShadow_y = Float.parseFloat(y_s);
			}
        }

        boolean hasFontColor = mAttrs.get(a_font_color) != null;
        if (hasFontColor) {
        	mFont_color = getColorFromString(mAttrs.get(a_font_color));
		}
	}

	/**
	 * Tries the name table first, then only seven-character "#RRGGBB" strings, which
	 * Color.parseColor makes fully opaque; anything else, such as "#80FF0000" or "purple", falls
	 * back to black.
	 */
	public static Integer getColorFromString(String name) {
		Integer s_c = s_Colors.get(name);
		if (s_c != null) {
			return s_c;
		} else {
			int length = name.length();
			if (length == 7 && name.charAt(0) == '#') {
				return Color.parseColor(name);
			}
			return s_Colors.get("black");
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// Width comes from the paint passed in, so the span takes the same space as plain text in
		// that paint.
		mSize = Math.round(paint.measureText(text, start, end));
		Paint.FontMetricsInt realFm = paint.getFontMetricsInt();
		if (fm != null) {
			fm.top = realFm.top;
			fm.ascent = realFm.ascent;
			fm.descent = realFm.descent;
			fm.bottom = realFm.bottom;
		}

		return mSize;
	}

	/**
	 * Changes the shared paint directly rather than a copy, and mFont_color is applied only inside
	 * effect branches, so with no effect the paint keeps its own color.
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {

		if (mIsStrike) {
			paint.setColor(mFont_color);
			paint.setStrikeThruText(true);
			paint.setAntiAlias(true);
		}

        if (mIsShadow) {
			paint.setColor(mFont_color);
            paint.setShadowLayer(mShadow_size, mShadow_x, mShadow_y, mShadow_color);
        }

		if (mIsStroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(mFont_color);
			// A stroke is centered on the glyph edge, so doubling the width puts the full size
			// outside the glyph.
			paint.setStrokeWidth(mStroke_size * 2f);
		}

		// The stroked pass is drawn in the outline color; the fill then covers the stroke's inner
		// half, leaving a border of mOutline_size.
		if (mIsOutline) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(mOutline_size * 2f);
			paint.setColor(mOutline_color);
			canvas.drawText(text, start, end, x, y, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mFont_color);
			if (mIsShadow) {
				paint.setColor(mFont_color);
				// A zero radius removes the shadow layer, so the fill pass does not cast a second
				// shadow over the outline's.
				paint.setShadowLayer(0f, 0f, 0f, mShadow_color);
			}
		}
		// Without an outline, this is the only draw call and uses whatever style the branches
		// above left set.
		canvas.drawText(text, start, end, x, y, paint);

	}
}

/*
 * Turns text, optionally marked up with XML-like tags, into ARGB_8888 bitmaps and measured sizes
 * that are handed to native code. Raw bytes become a String, and for horizontal text the markup is
 * wrapped in a root element, parsed with DOM, and flattened into HtmlNode entries whose inherited
 * attribute maps become styled spannable pieces. calculateTextWidthHeight lays the result out with
 * StaticLayout and reports a padded size through nativeInitTextSize. createTextBitmapShadowStroke
 * repeats that layout, draws a stroke pass and then a fill pass, collects hit rectangles for click
 * and replace spans, and passes the pixels plus JSON to nativeInitBitmapDC. sContext must be set
 * through setContext before any typeface lookup, and the color and direction-mark tables are
 * static and shared by every call.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;


public class Cocos2dxBitmap {
	
	/**
	 * Read by the Cocos2dxTypefaces lookups in newPaint and createSpannableStringFromNode, so
	 * setContext has to run before the first render or measurement.
	 */
	public static Context sContext = null;

	/**
	 * Vertical codes are read from bits 4-7 of alignmentEnum and horizontal codes from bits 0-3;
	 * for example, 0x31 means vertical 3 (center) and horizontal 1 (left).
	 */
	public static final int VERTICALALIGN_TOP = 1;
	public static final int VERTICALALIGN_CENTER = 3;
	public static final int VERTICALALIGN_BOTTOM = 2;

	public static final int HORIZONTALALIGN_LEFT = 1;
	public static final int HORIZONTALALIGN_CENTER = 3;
	public static final int HORIZONTALALIGN_RIGHT = 2;
	
	/**
	 * Keys into s_textDirectionMarkBytes; the two prepend methods return their input unchanged for
	 * NONE.
	 */
	public static final int TEXTDIRECTIONMARK_NONE = 0;
	public static final int TEXTDIRECTIONMARK_LRM = 1;
	public static final int TEXTDIRECTIONMARK_RLM = 2;
	public static final int TEXTDIRECTIONMARK_ALM = 3;

	/**
	 * Receives the finished bitmap's size, its raw pixel bytes from getPixels and the metadata
	 * JSON; only initNativeObject calls it.
	 */
	public static native void nativeInitBitmapDC(final int width, final int height, final byte[] pPixels, final String pJson);
	/**
	 * Receives the padded width and height computed by calculateTextWidthHeight, which creates no
	 * bitmap.
	 */
	public static native void nativeInitTextSize(final int width, final int height);
	/**
	 * Decoded once as UTF-8 into string_place_holder, which becomes the text of every replace
	 * element.
	 */
	public static byte[] byte_place_holder={};
	/**
	 * Maps each direction-mark code to the bytes prepended to the text; a null entry makes both
	 * prepend methods add nothing.
	 */
	public static final HashMap<Integer, byte[]> s_textDirectionMarkBytes = new HashMap<Integer, byte[]>();
	public static String a_offsetcx="";
	public static String a_b="";
	public static String a_i="";
	public static String a_u="";
	/**
	 * These keys serve two maps: addHtmlNode writes tag attributes into HtmlNode.htmlAttributes
	 * under them, and createSpannableStringFromNode reads them back and reuses some as keys in its
	 * per-node style map.
	 */
	public static String a_click="click";
	public static String a_name="name";
	public static String a_custom="custom";
	public static String a_replace="replace";
	public static String a_width="width";
	public static String a_height="height";
	public static String a_offsetcy="offsetcy";
	public static String a_offsety="offsety";
	public static String a_scale="scale";
	public static String a_font_face="font_face";
	public static String a_font_size="font_size";	
	public static String a_font_color="font_color";
	public static String a_strike="strike";
	public static String a_shadow="shadow";
	public static String a_shadow_color="shadow_color";
	public static String a_shadow_size="shadow_size";
	public static String a_shadow_x="shadow_x";
	public static String a_shadow_y="shadow_y";
	public static String a_stroke="stroke";
	public static String a_stroke_color="stroke_color";
	public static String a_stroke_size="stroke_size";
	public static String a_outline="outline";
	public static String a_outline_color="outline_color";
	public static String a_outline_size="outline_size";
	public static String a_strike_color="strike_color";
	public static String a_strike_size="strike_size";
	public static String a_other_efect="other_effect";
	public static String a_param = "param";
	
	static {
		// NONE maps to null so that a lookup of NONE yields no mark, just like the explicit NONE
		// check.
		s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_NONE, null);
	    s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_LRM, new byte[]{});
	    s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_RLM, new byte[]{});
	    s_textDirectionMarkBytes.put(TEXTDIRECTIONMARK_ALM, new byte[]{});
	}
	
	public static String string_place_holder;

	static {
		try{
			// If the charset is unsupported, the exception is printed and string_place_holder
			// stays null.
			string_place_holder = new String( byte_place_holder , "UTF-8");
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Padding for each axis is the larger of the stroke term (2 × strokeSize) and the shadow term
	 * (2 × (blur + |offset|)), not their sum. For example, stroke 2 with shadow blur 3 and x
	 * offset -1 gives max(4, 8) = 8 extra pixels of width.
	 */
	public static RectF _calculateStringAddtionSize(boolean enableShadow, float shadowOffsetX, float shadowOffsetY,
			float shadowBlur, boolean enableStroke, float strokeSize) {

		// width and height are the extra space needed around the text for stroke and shadow
		RectF dstRect = new RectF(0, 0, 0, 0);
		if (enableStroke) {
			dstRect.right = strokeSize * 2;
			dstRect.bottom = strokeSize * 2;
		}
		float shadowWidth = 0;
		float shadowHeight = 0;
		if (enableShadow) {
			// A non-positive sum, for example blur -5 with offset 2, leaves the shadow term at 0
			// instead of shrinking the padding.
			if (shadowBlur + Math.abs(shadowOffsetX) > 0) {
				shadowWidth = (shadowBlur + Math.abs(shadowOffsetX)) * 2;
			}

			if (shadowBlur + Math.abs(shadowOffsetY) > 0) {
				shadowHeight = (shadowBlur + Math.abs(shadowOffsetY)) * 2;
			}
		}

		// Only the larger term survives per axis, so a stroke wider than the shadow spread hides
		// the shadow term entirely.
		dstRect.right = Math.max(dstRect.right, shadowWidth);
		dstRect.bottom = Math.max(dstRect.bottom, shadowHeight);

		return dstRect;
	}

	/**
	 * Holds wrapped lines of equal height; mTotalHeight is heightPerLine times the line count, so
	 * 3 lines of 20 give 60. lines must not be null.
	 */
	public static class TextProperty {
		public final int mMaxWidth;
		public final int mHeightPerLine;
		public final int mTotalHeight;
		public final String[] mLines;

		public TextProperty(final int maxWidth, final int heightPerLine, final String[] lines) {
			mMaxWidth = maxWidth;
			mHeightPerLine = heightPerLine;
			mTotalHeight = mHeightPerLine * lines.length;
			mLines = lines;
		}
	}
	
	/**
	 * Base styles that every node's style map starts from; the outer class can still call the
	 * private constructor, and createTextBitmapShadowStroke does so with an empty map.
	 */
	public static class GlobalAttr {
	    public HashMap<String, CharacterStyle> charStyles = new HashMap<String, CharacterStyle>();

	    private GlobalAttr() {
	    }
	}

	/**
	 * One entry per DOM element or text node, in document order. htmlAttributes starts as a copy
	 * of the parent's map, so tag attributes apply to every descendant until a nested tag
	 * overrides them.
	 */
	public static class HtmlNode {
		public HashMap<String, String> htmlAttributes = new HashMap<String, String>();
		public String text;
		public HtmlNode parentNode;

		private HtmlNode() {
		}
	}
	/**
	 * One hit rectangle reported to native code inside the Gson JSON. handleRectWithLayout sets
	 * metatype to 1 for replace spans and 2 for click spans, matching TextMetaType.IMG and LINK.
	 */
	public static class TextMetaInfo {
		public String name;
		public String param = "";
		public String custom ;
		public Rect rect; 

		public int metatype ;
		public float scale = 0;
		public int offsetcx;
		public int offsetcy;
		public TextMetaInfo(Rect r, String n, int m ,String p,String cus,float sc,int cx,int cy) {
			rect = r;
			name = n;
			metatype = m;
			param = p;
			custom = cus;
			scale = sc;
			offsetcx = cx;
			offsetcy = cy;
		}
		/**
		 * Used for click rectangles: scale stays 0 and both offsets stay 0.
		 */
		public TextMetaInfo(Rect r, String n, int m, String p ,String cus) {
			rect = r;
			name = n;
			metatype = m;
			param = p;
			custom = cus;
		}
	}
	
	public static void setContext(final Context pContext) {
		Cocos2dxBitmap.sContext = pContext;
	}

	/**
	 * Builds an antialiased paint at fontSize. Any exception from the Cocos2dxTypefaces lookup
	 * falls back to Typeface.create by family name, so a bad font name still yields a usable
	 * paint.
	 */
	public static TextPaint newPaint(String fontName, int fontSize)
	{
	    TextPaint paint = new TextPaint();
	    paint.setTextSize(fontSize);
	    paint.setAntiAlias(true);

	    if(fontName.endsWith(""))
	    {
	        try {
	        	paint.setTypeface(Cocos2dxTypefaces.get(sContext, fontName));
            } catch (final Exception exception) {
                final String errorMessage = "error to create ttf type face: " + fontName;

                paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
            }
	    }
	    else
	    {
	        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
	    }

	    return paint;
	}
	/**
	 * Appends hit rectangles to arr for every replace and click span in spannedText, using the
	 * already built layout. Rectangles are flipped to bottom-up coordinates as y' = height - y -
	 * lineMetrics. For example, with height 100, lineMetrics 5 and a line spanning 10..30, the
	 * stored bottom is 65 and the stored top is 85, so top exceeds bottom.
	 */
	public static void  handleRectWithLayout(Layout layout,SpannableStringBuilder spannedText,Paint paint,int height,int lineMetrics,Vector<TextMetaInfo> arr) {
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int lineHeight = fontMetrics.bottom ;
		lineHeight = fontMetrics.bottom - fontMetrics.top;

		// Both arrays cover the whole text, and rectangles are appended in the order getSpans
		// returns them: replace spans first, then click spans.
		CustomReplaceSpan[] replaces = spannedText.getSpans(0, spannedText.length(), CustomReplaceSpan.class);
		CustomClickableSpan[] clickableSpans = spannedText.getSpans(0, spannedText.length(), CustomClickableSpan.class);

		int layoutWidth = layout.getWidth();
		for(int i = 0;i < replaces.length;i++){
			CustomReplaceSpan replace = replaces[i];
			String name = replace.getName();
			int spanstart = spannedText.getSpanStart(replace);

			int lStart = replace.getWidth();
			int iLid = layout.getLineForOffset(spanstart);
			Rect bounds = new Rect();
			// The horizontal extent comes from the span's own start x and width rather than from
			// layout offsets.
			bounds.left = replace.getStartX();
			bounds.right = bounds.left + lStart;
			// rect is flipped vertically: y grows upward from the bitmap bottom
			bounds.bottom = height - (replace.getY() + replace.getOffsety()) - lineMetrics;
			// In flipped space, top lies above bottom by the span height; bottom 40 with height 20
			// gives top 60.
			bounds.top = bounds.bottom +replace.getHeight();
			float scale = replace.getScale();
			int offsetcx = replace.getOffsetcx();
		    int offsetcy = replace.getOffsetcy();
			// Zero-width replace spans produce no rectangle.
			if(bounds.left == bounds.right){
				continue;
			}
			TextMetaInfo metaInfo = new TextMetaInfo(bounds,replace.getName(),1,replace.getParam(),replace.getCustom(),scale,offsetcx,offsetcy);
			arr.addElement(metaInfo);
		}
		
		for (int i = 0; i < clickableSpans.length; ++i) {
			CustomClickableSpan span = clickableSpans[i];
			// firstLid is the line of the span's end and lastLid the line of its start, so lastLid
			// <= firstLid, and equality means the span fits on one line.
			int spanstart = spannedText.getSpanStart(clickableSpans[i]);
			int spanend = spannedText.getSpanEnd(clickableSpans[i]);
			int firstLid = layout.getLineForOffset(spanend);
			int lastLid =  layout.getLineForOffset(spanstart);
			int lastLineStartPosition = layout.getLineStart(lastLid);
			float linestarx = layout.getPrimaryHorizontal(spanend);
			float lineendx = 0;
			// lineendx becomes the x of the span start. On older SDKs, primary and secondary
			// horizontals differ only at a direction boundary; there, an RTL start takes the
			// secondary value only on a one-line span whose secondary x differs from the end x.
			// Newer SDKs take the primary x for an RTL start that is not at its line's start, and
			// the secondary x otherwise.
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN){
				float p_lineendx = layout.getPrimaryHorizontal(spanstart);
				float s_lineendx = layout.getSecondaryHorizontal(spanstart);
				if (p_lineendx != s_lineendx) {
					if (layout.isRtlCharAt(spanstart)) {
						if (lastLid == firstLid&&s_lineendx!=linestarx) {
							lineendx = s_lineendx;
						}else{
							lineendx = p_lineendx;
						}
					} else {
						lineendx = p_lineendx;
					}
				}else{
					lineendx =s_lineendx ;
				}
			}else {
				if (lastLineStartPosition != spanstart&& layout.isRtlCharAt(spanstart)) {
					lineendx = layout.getPrimaryHorizontal(spanstart);
				} else {
					lineendx = layout.getSecondaryHorizontal(spanstart);
				}
			}

			// Single-line case: the width is the measured text width of the span, and the left
			// edge is the smaller of the start and end x. For example, an RTL span with start x
			// 90, end x 40 and width 50 gives 40..90.
			if(lastLid == firstLid){
				int x = (int) layout.getLineRight(firstLid);
				int y = (int)layout.getLineLeft(firstLid);

				float xs = paint.measureText(spannedText,spanstart,spanend);
				float maxLine = layout.getLineMax(lastLid);
				// On older SDKs, a reversed pair of x values under the right- or left-type
				// alignment is shifted by the line's max width in one direction or the other
				// before clamping.
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN && lineendx > linestarx){
					// values()[4] / values()[3] are the hidden ALIGN_RIGHT / ALIGN_LEFT
					Layout.Alignment aligent = layout.getParagraphAlignment(lastLid);
					if(aligent == Layout.Alignment.values()[4] && linestarx >= layoutWidth)
						{
						lineendx = lineendx - maxLine;
						linestarx = linestarx - maxLine;
					}
					else if(aligent == Layout.Alignment.values()[3] && lineendx <= 0){

						lineendx = lineendx + maxLine;
						linestarx = linestarx + maxLine;
					}
				}
				// The clamp makes the left edge the smaller x whatever the text direction.
				if(lineendx > linestarx){
					lineendx = linestarx;
				}
				Rect bounds = new Rect();

				// getLineBounds supplies only the line's top and bottom here; left and right are
				// overwritten from the span's x values.
				layout.getLineBounds(lastLid, bounds);
				bounds.left = (int)lineendx;
				bounds.right = (int)(lineendx+xs);
				bounds.bottom = height - bounds.bottom - lineMetrics;
				bounds.top = height - bounds.top - lineMetrics;
				TextMetaInfo metaInfo = new TextMetaInfo(bounds,span.getName(),2,span.getParam(),span.getCustom());
				arr.addElement(metaInfo);
			}else if(lastLid < firstLid){
				for(int k = lastLid;k<=firstLid;k++){
				if(k == lastLid){

					// getLineEnd is exclusive and can map to the next line, so when it does, the x
					// is re-read from the character before it.
					int lastChar = layout.getLineEnd(k);

					float xs = layout.getPrimaryHorizontal(lastChar);
				    int end = layout.getLineForOffset(lastChar);
					Rect bounds = new Rect();
					layout.getLineBounds(k, bounds);
					// Width from the span start to the end of this line, trailing characters
					// included.
					float lb = paint.measureText(spannedText,spanstart,lastChar);
					int rx = (int) layout.getLineRight(k);
					int ry =(int)layout.getLineLeft(k);
					if(end != k){
						lastChar--;
						xs = layout.getPrimaryHorizontal(lastChar);
					}
					if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN){
						float maxLine = layout.getLineMax(k);
						if(lineendx > xs){
							Layout.Alignment aligent = layout.getParagraphAlignment(k);
							if(aligent == Layout.Alignment.values()[4]
									&& xs >= layoutWidth)
								{
								lineendx = lineendx - maxLine;
								xs = xs - maxLine;
							}
							else if(aligent == Layout.Alignment.values()[3] && lineendx <= 0){

								lineendx = lineendx + maxLine;
								xs = xs + maxLine;
							}
						}
					}
					else{

						// Newer SDKs replace the end x with the line's right edge when the start
						// is left of it, and with the left edge otherwise.
						xs = (int)(lineendx <= xs ? layout.getLineRight(k) : layout.getLineLeft(k));
					}
					if(lineendx > xs){
						lineendx = xs;
					}
					bounds.left = (int)lineendx;
					bounds.right = (int)(lineendx + lb);
					bounds.bottom = height - bounds.bottom - lineMetrics;
					bounds.top = height - bounds.top - lineMetrics;

					TextMetaInfo metaInfo = new TextMetaInfo(bounds,span.getName(),2,span.getParam(),span.getCustom());
					arr.addElement(metaInfo);
					}
				else if(k == firstLid){
					// End line: the x runs from the line's first character, and the width is
					// measured from the line start up to the span end.
					int startLine = layout.getLineStart(k);
					float lstartx = layout.getPrimaryHorizontal(startLine);
					float lendx = layout.getPrimaryHorizontal(spanend);
					int b = layout.getLineForOffset(spanend);
					float bs =layout.getLineRight(k);
					float xa =  layout.getLineLeft(k);
					float absw = paint.measureText(spannedText,startLine,spanend);
					Rect bounds = new Rect();
					layout.getLineBounds(k, bounds);
					if(b != k){
						lendx = layout.getPrimaryHorizontal(spanend - 1);
					}
					if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN){
						float maxLine = layout.getLineMax(k);
						if(lstartx>lendx){
							Layout.Alignment aligent = layout.getParagraphAlignment(k);
							if(aligent == Layout.Alignment.values()[4]
									&& lendx >= layoutWidth)
								{
								lstartx = lstartx - maxLine;
								lendx = lendx - maxLine;
							}
							else if(aligent == Layout.Alignment.values()[3] && lstartx <= 0){

								lstartx = lstartx + maxLine;
								lendx = lendx + maxLine;
							}
						}
					}
					else{

						// Same edge substitution as on the start line: right edge for
						// left-to-right order, left edge otherwise.
						lendx = (int)(lstartx <= lendx ?  layout.getLineRight(k):layout.getLineLeft(k));
					}
					if(lstartx > lendx){
						lstartx = lendx;
					}
					bounds.left = (int)lstartx;
					bounds.right = (int)(absw+lstartx);
					bounds.bottom = height - bounds.bottom - lineMetrics;
					bounds.top = height - bounds.top - lineMetrics;
					// Unlike the start and middle lines, an end-line piece of zero width is
					// dropped, for example when the span ends exactly at a line start.
					if(bounds.left != bounds.right){
					    TextMetaInfo metaInfo = new TextMetaInfo(bounds,span.getName(),2,span.getParam(),span.getCustom());
						arr.addElement(metaInfo);
					}
				}
				else{
				    // Middle lines are fully covered, from getLineLeft to getLineRight.
				    Rect bounds = new Rect();
					layout.getLineBounds(k, bounds);
					float d = layout.getLineLeft(k);
					float xsd = layout.getLineRight(k);
					bounds.left = (int)d;
					bounds.right = (int)(xsd);
					bounds.bottom = height-bounds.bottom-lineMetrics;
					bounds.top = height-bounds.top-lineMetrics;
					TextMetaInfo metaInfo = new TextMetaInfo(bounds,span.getName(),2,span.getParam(),span.getCustom());
					arr.addElement(metaInfo);
				  }
				}
			}
		}

	}
	
	/**
	 * Values of TextMetaInfo.metatype; handleRectWithLayout writes the literals 1 and 2, and no
	 * shown code writes TEXT.
	 */
	public class TextMetaType
	{
		public final static int TEXT = 0x0;
		public final static int IMG = 0x1;
		public final static int LINK = 0x2;
	}
	
	/**
	 * Attaches every style to the whole piece with INCLUSIVE_EXCLUSIVE flags, so each piece is
	 * uniformly styled.
	 */
	public static SpannableStringBuilder createSpannableStringFromAttributes(String stringBuffer,final HashMap<String, CharacterStyle> attributes ){

        SpannableStringBuilder style = new SpannableStringBuilder(stringBuffer);
		for(Map.Entry<String, CharacterStyle> item : attributes.entrySet()){

			style.setSpan(item.getValue(),0, style.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * A shallow HashMap copy: the map is new, but the CharacterStyle objects are shared with src.
	 * A null src gives null.
	 */
	public static HashMap<String, CharacterStyle> cloneAttributes(final HashMap<String, CharacterStyle> src) {
	     if(null == src) return null;
	     HashMap<String, CharacterStyle> dst = (HashMap<String, CharacterStyle>) src.clone();
	     return dst;
	}

	/**
	 * Flattens markup into one spannable. The root wrapper lets bare text and several top-level
	 * tags form one well-formed document, and any parser or DOM error yields an empty builder. For
	 * example, "a<font color='red'>b</font>" yields the pieces "a" and a red "b".
	 */
	public static SpannableStringBuilder createSpannableStringFromHtml(final String htmlString,GlobalAttr globalAttr,String fontname){
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException parserConfigurationException) {
			return new SpannableStringBuilder("");
		}

		String imTxt = "<root>" + htmlString + "</root>";
		Document document;
		try {
			document = documentBuilder.parse(new InputSource(new StringReader(imTxt)));
		} catch (SAXException saxException) {
			saxException.printStackTrace();
			return new SpannableStringBuilder("");
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return new SpannableStringBuilder("");
		} catch (DOMException dOMException) {
			dOMException.printStackTrace();
			return new SpannableStringBuilder("");
		}

		ArrayList<HtmlNode> htmlNodes = new ArrayList<>();

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		// addHtmlNode records a node before its children, so the list follows document order.
		addHtmlNode(htmlNodes, document.getDocumentElement(), null);
		for (HtmlNode node : htmlNodes) {
			// Element entries carry no text and only pass attributes down, so they add nothing
			// here.
			if(null != node.text && node.text.length() > 0) {
				spannableStringBuilder.append(
                        createSpannableStringFromNode(node, globalAttr, fontname));
			}
		}

		return spannableStringBuilder;
	}

	/**
	 * Only element and text nodes are kept; comments and processing instructions are dropped along
	 * with anything beneath them. Each new node copies its parent's map, so a tag's attributes
	 * reach its descendants but never its siblings or parent.
	 */
	public static void addHtmlNode(ArrayList<HtmlNode> htmlNodes, Node node, HtmlNode parentHtmlNode) {
		if (!(node.getNodeType() == Node.ELEMENT_NODE || node.getNodeType() == Node.TEXT_NODE)) return;

		HtmlNode htmlNode = new HtmlNode();
		htmlNodes.add(htmlNode);

		if (null != parentHtmlNode) {
			// A shallow copy is enough because both keys and values are immutable Strings.
			htmlNode.htmlAttributes = (HashMap<String, String>) parentHtmlNode.htmlAttributes.clone();
			htmlNode.parentNode = parentHtmlNode;
		}

		// Text nodes take their content and stop, because DOM text nodes have no children.
		if (node.getNodeType() == Node.TEXT_NODE) {
			htmlNode.text = node.getTextContent();
			return;
		}

		Element element = (Element) node;

		if (element == null) {
			return;
		}
		
		if (element.getTagName().equals("")) {
			htmlNode.text = "\n";
			return;
		} else if (element.getTagName().equals("font")) {
			String text = element.getAttribute("color");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_font_color, text);
			}
			text = element.getAttribute("size");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_font_size, text);
			}
			text = element.getAttribute("face");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_font_face, text);
			}
		} else if (element.getTagName().equals("strike")) {
			// The flag alone is enough for createSpannableStringFromNode to add a TextEffectSpan;
			// color and size are optional.
			htmlNode.htmlAttributes.put(a_strike, "true");
			String text = element.getAttribute("color");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_strike_color, text);
			}
			text = element.getAttribute("size");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_strike_size, text);
			}
		} else if (element.getTagName().equals("outline")) {
			htmlNode.htmlAttributes.put(a_outline,"true");
			String text = element.getAttribute("color");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_outline_color, text);
			}
			text = element.getAttribute("size");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_outline_size, text);
			}
		} else if (element.getTagName().equals("stroke")) {
			htmlNode.htmlAttributes.put(a_stroke, "true");
			String text = element.getAttribute("color");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_stroke_color, text);
			}
			text = element.getAttribute("size");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_stroke_size, text);
			}
		} else if (element.getTagName().equals("shadow")) {
			htmlNode.htmlAttributes.put(a_shadow, "true");
			String text = element.getAttribute("color");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_shadow_color, text);
			}
			text = element.getAttribute("size");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_shadow_size, text);
			}
			text = element.getAttribute("");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_shadow_x, text);
			}
			text = element.getAttribute("");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_shadow_y, text);
			}
		} else if (element.getTagName().equals("")) {
			htmlNode.htmlAttributes.put(a_b, "true");
		} else if (element.getTagName().equals("")) {
			htmlNode.htmlAttributes.put(a_i, "true");
		} else if (element.getTagName().equals("")) {
			htmlNode.htmlAttributes.put(a_u, "true");
		} else if (element.getTagName().equals("click")) {
			// The click flag makes createSpannableStringFromNode add a CustomClickableSpan, whose
			// range handleRectWithLayout later turns into type-2 rectangles.
			htmlNode.htmlAttributes.put(a_click, "true");
			String text = element.getAttribute("name");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_name, text);
			}
			text = element.getAttribute("param");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_param, text);
			}
			text = element.getAttribute("custom");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_custom, text);
			}
		} else if (element.getTagName().equals("replace")) {
			// Replace elements return without visiting their children, so any content inside the
			// tag is discarded.
			htmlNode.htmlAttributes.put(a_replace,"true");
			String text = element.getAttribute("name");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_name, text);
			}
			text = element.getAttribute("param");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_param, text);
			}
			text = element.getAttribute("custom");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_custom, text);
			}
			text = element.getAttribute("width");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_width, text);
			}
			text = element.getAttribute("height");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_height, text);
			}
			text = element.getAttribute("offsety");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_offsety, text);
			}
			text = element.getAttribute("scale");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_scale, text);
			}
			text = element.getAttribute("");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_offsetcx, text);
			}
			text = element.getAttribute("offsetcy");
			if (null != text && false == text.isEmpty()) {
				htmlNode.htmlAttributes.put(a_offsetcy, text);
			}

            // the replaced element occupies a single placeholder character
            htmlNode.text = string_place_holder;
			return;
		}

		// All other elements, including unknown tags, recurse so that their inherited attributes
		// reach nested text.
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); ++i) {
			addHtmlNode(htmlNodes, childNodes.item(i), htmlNode);
		}
	}

	/**
	 * Spans are immutable, so each AbsoluteSizeSpan is removed and re-added one unit smaller, with
	 * the same range and flags and never below 0: 14 becomes 13, and 0 stays 0.
	 * calculateShrinkTypeFace calls this once per step so that markup sizes shrink together with
	 * the paint.
	 */
	public static void decreaseSpanFontSize(SpannableStringBuilder builder) {
		if(builder == null)
			return;
		AbsoluteSizeSpan spans[] = builder.getSpans(0, builder.length(), AbsoluteSizeSpan.class);
		if(spans == null)
			return;
		for(AbsoluteSizeSpan span : spans)
		{
		    int start = builder.getSpanStart(span);
		    int end = builder.getSpanEnd(span);
		    int flags = builder.getSpanFlags(span);
		    builder.removeSpan(span);
		    int size =  span.getSize();
		    builder.setSpan(new AbsoluteSizeSpan(Math.max(0, size - 1)), start, end, flags);
		}		
	}
	
	/**
	 * Named colors for getColorFromString; keys are matched case-sensitively, so "Red" is not
	 * found.
	 */
	public static final HashMap<String, ForegroundColorSpan> s_Colors;
	/**
	 * Tries a named color first, then a 7-character "#RRGGBB" string via Color.parseColor, and
	 * otherwise falls back to black. "#FF0000" gives red, while "#F00" or "purple" gives black. A
	 * 7-character string with non-hex digits makes parseColor throw IllegalArgumentException.
	 */
	public static ForegroundColorSpan getColorFromString(String colorString) {
        ForegroundColorSpan ret = s_Colors.get(colorString);
        if(ret != null) {
            // a span set twice in one text moves: each piece gets its own
            return new ForegroundColorSpan(ret.getForegroundColor());
        }

        if(colorString.length() == 7 && colorString.charAt(0) == '#') {
            int color = Color.parseColor(colorString);
            return new ForegroundColorSpan(color);
        }

        return new ForegroundColorSpan(s_Colors.get("black").getForegroundColor());
    }

    static {
        s_Colors = new HashMap<String, ForegroundColorSpan>();
        s_Colors.put("black", new ForegroundColorSpan(Color.BLACK));
        s_Colors.put("darkGray", new ForegroundColorSpan(Color.DKGRAY));
        s_Colors.put("lightGray", new ForegroundColorSpan(Color.LTGRAY));
        s_Colors.put("white", new ForegroundColorSpan(Color.WHITE));
        s_Colors.put("gray", new ForegroundColorSpan(Color.GRAY));
        s_Colors.put("red", new ForegroundColorSpan(Color.RED));
        s_Colors.put("green", new ForegroundColorSpan(Color.GREEN));
        s_Colors.put("blue", new ForegroundColorSpan(Color.BLUE));
        s_Colors.put("cyan", new ForegroundColorSpan(Color.CYAN));
        s_Colors.put("yellow", new ForegroundColorSpan(Color.YELLOW));
        s_Colors.put("magenta", new ForegroundColorSpan(Color.MAGENTA));
        s_Colors.put("orange", new ForegroundColorSpan(0xFFFF8000));
    }

	/**
	 * Builds the styled spannable for one text node from the global styles plus the node's
	 * inherited attributes. Numeric attributes go through Integer.parseInt or Float.parseFloat, so
	 * a value such as "12px" throws NumberFormatException, which reaches the caller.
	 */
	public static SpannableStringBuilder createSpannableStringFromNode(HtmlNode node, GlobalAttr globalAttr,String defaultfontname) {
        HashMap<String, CharacterStyle> charStyles = createDefaultAttributes(globalAttr);

        boolean isBold = false;
        if (node.htmlAttributes.get(a_b) != null) {
            isBold = true;
        }
		int fontSize = 0;
		boolean isFontSize = false;
		String fontSizeText = node.htmlAttributes.get(a_font_size);
        if (null != fontSizeText) {
            fontSize = Integer.parseInt(fontSizeText);
			isFontSize = true;
		}

		String fontName = null;
		boolean isFontName = false;
		{
			String fontNameText = node.htmlAttributes.get(a_font_face);
			if (null != fontNameText && false == fontNameText.isEmpty()) {
				fontName = fontNameText;
				isFontName = true;
			}
		}
		// On Android P and later, bold is expressed by picking a font rather than a StyleSpan. A
		// bold node without a face uses the default font name, and the Typeface-based TypefaceSpan
		// constructor used here exists only from API 28. If looking up the derived name throws,
		// the lookup is retried with fontName itself.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
			if(!isFontName){
				if(isBold)
					fontName = defaultfontname;
			}
			if(fontName != null){
				String inputFontName = fontName;
				if(isBold)
					inputFontName=fontName.split("")[0]+"";
                Typeface typeface;
                try {
                	typeface = Cocos2dxTypefaces.get(sContext, inputFontName);
                } catch (final Exception exception) {
                    final String errorMessage = "error to create ttf type face: " + inputFontName;
                    typeface = Cocos2dxTypefaces.get(sContext, fontName);
                }
            	charStyles.put(a_font_face, new TypefaceSpan(typeface));
			}
		}
		else {
			// Older releases use a synthetic bold StyleSpan and a family-name TypefaceSpan
			// instead.
			if (isBold) {
				charStyles.put(a_b, new StyleSpan(Typeface.BOLD));
			}

			if (isFontName) {
				charStyles.put(a_font_face, new TypefaceSpan(fontName));
			}
		}
		if (isFontSize) {
			charStyles.put(a_font_size, new AbsoluteSizeSpan(fontSize));
		}

		String colorText = node.htmlAttributes.get(a_font_color);
        if (null != colorText && false == colorText.isEmpty()) {
			ForegroundColorSpan foregroundColorSpan = getColorFromString(colorText);

			charStyles.put(a_font_color, foregroundColorSpan);
		}

        if (null != node.htmlAttributes.get(a_i)) {
			charStyles.put(a_i, new StyleSpan(Typeface.ITALIC));
		}

        if (null != node.htmlAttributes.get(a_u)) {
			charStyles.put(a_u, new UnderlineSpan());
		}

        if (null != node.htmlAttributes.get(a_click)) {
			// onClick does nothing; the span only marks a range, and its name, param and custom
			// values are read back in handleRectWithLayout.
			CustomClickableSpan customClickableSpan = new CustomClickableSpan(node.htmlAttributes.get(a_name), node.htmlAttributes.get(a_param),node.htmlAttributes.get(a_custom)) {
				@Override
				public void onClick(View widget) {
				}
			};

			charStyles.put(a_click, customClickableSpan);
		}

        if (null != node.htmlAttributes.get(a_replace)) {
            // Missing replace attributes default to a 20 × 20 box, offsety 0, scale 0 and both
            // center offsets 0.
            int width = 20;
            String widthText = node.htmlAttributes.get(a_width);
            if (null != widthText) {
                width = Integer.parseInt(widthText);
            }

            int height = 20;
            String heightText = node.htmlAttributes.get(a_height);
            if (null != heightText) {
                height = Integer.parseInt(heightText);
            }

            int offsety = 0;
            String offsetYText = node.htmlAttributes.get(a_offsety);
            if (null != offsetYText) {
                offsety = Integer.parseInt(offsetYText);
            }

            float scale = 0;
            String scaleText = node.htmlAttributes.get(a_scale);
            if (null != scaleText) {
                scale = Float.parseFloat(scaleText);
            }

            int offsetcx = 0;
            String offsetcxText = node.htmlAttributes.get(a_offsetcx);
            if (null != offsetcxText) {
            	offsetcx = Integer.parseInt(offsetcxText);
            }

            int offsetcy = 0;
            String offsetcyText = node.htmlAttributes.get(a_offsetcy);
            if (null != offsetcyText) {
            	offsetcy = Integer.parseInt(offsetcyText);
            }

			charStyles.put(a_replace, new CustomReplaceSpan(width, height, offsety, scale, offsetcx, offsetcy, node.htmlAttributes.get(a_name), node.htmlAttributes.get(a_param),node.htmlAttributes.get(a_custom)));
        }

        boolean isStrike = false;
        if (node.htmlAttributes.get(a_strike) != null) {
        	isStrike = true;
        }
		boolean isOutline = false;
		if (node.htmlAttributes.get(a_outline) != null) {
			isOutline = true;
		}
		boolean isStroke = false;
		if (node.htmlAttributes.get(a_stroke) != null) {
			isStroke = true;
		}

		boolean isShadow = false;
		if (node.htmlAttributes.get(a_shadow) != null) {
			isShadow = true;
		}
		// A single TextEffectSpan receives the whole inherited attribute map whenever any of
		// strike, outline, stroke or shadow is set.
		if(isStrike || isOutline || isStroke || isShadow)
			charStyles.put(a_other_efect,
					new TextEffectSpan(node.htmlAttributes));
        // node.text is non-empty here, because createSpannableStringFromHtml only converts nodes
        // whose text has length > 0.
        return createSpannableStringFromAttributes(node.text, charStyles);
	}

    /**
     * Each node gets its own copy of the map, so per-node puts never change the GlobalAttr. The
     * styles inside are still shared instances.
     */
    public static HashMap<String, CharacterStyle> createDefaultAttributes(GlobalAttr globalAttr) {
        return cloneAttributes(globalAttr.charStyles);
    }

	/**
	 * A null bitmap returns quietly without calling native code.
	 */
	public static void initNativeObject(final Bitmap bitmap, final String pJson) {
		byte[] pixels = getPixels(bitmap);
		if (pixels == null) {
			return;
		}
		nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels,pJson);
	}

	/**
	 * Lowers the paint's text size one unit at a time until the text fits widthLimit ×
	 * heightLimit. The result lies in its side effects, the paint's size and any shrunk
	 * AbsoluteSizeSpans, while the returned typeface is unchanged. A zero limit returns at once.
	 * Seeding the measured sizes at limit + 1 and the size at fontSize + 1 forces the first pass
	 * to measure at fontSize.
	 */
	public static Typeface calculateShrinkTypeFace( CharSequence spannedText,int widthLimit, int heightLimit,Layout.Alignment aligment,float fontSize, TextPaint textPaint,boolean singleline) {

		if (0 == widthLimit || 0 == heightLimit) {
			return textPaint.getTypeface();
		}
		
		float textWidth = (float)widthLimit + 1;
		float textHeight = (float)heightLimit + 1;
		float startFontSize = fontSize+1f;
		if(!singleline){
			do
			{
				// The check uses sizes measured on the previous pass, so the paint is left at the
				// first size whose measurement fitted. For example, if 20 and 19 overflow and 18
				// fits, the method returns with the paint at 18.
				if(textWidth > widthLimit || textHeight > heightLimit){
					startFontSize -= 1f;
					// Height comes from getTextHeight's greedy line count at the measured natural
					// width, not from a StaticLayout.
					textWidth = (int) Math.ceil(Layout.getDesiredWidth(spannedText, textPaint));
					textHeight = (float) getTextHeight(spannedText, (int)textWidth, startFontSize, textPaint.getTypeface());
					if (spannedText instanceof SpannableStringBuilder) {
						Cocos2dxBitmap.decreaseSpanFontSize((SpannableStringBuilder)spannedText);
					}

					textPaint.setTextSize(startFontSize);
				}
				else{
					return textPaint.getTypeface();
				}
			}while(startFontSize>0);
			// When the size reaches 0 without fitting, the paint is restored to fontSize, but any
			// already decreased span sizes stay decreased.
			textPaint.setTextSize(fontSize);
		}
		else{
			do
			{
				if(textHeight > heightLimit || textWidth > widthLimit ){
					startFontSize -= 1f;
					if (spannedText instanceof SpannableStringBuilder) {
						Cocos2dxBitmap.decreaseSpanFontSize((SpannableStringBuilder)spannedText);
					}
					// The single-line path measures a StaticLayout wrapped at widthLimit and also
					// restores fontSize once the size drops to 0 or below.
					Layout mLayout = new StaticLayout(spannedText, textPaint, widthLimit,
							aligment, 1.0f, 0.0f, false);
					textWidth = mLayout.getWidth();
					textHeight = mLayout.getLineTop(mLayout.getLineCount());
					textPaint.setTextSize(startFontSize);
					if(startFontSize<=0){
						textPaint.setTextSize(fontSize);
						break;
					}
				}
				else{
					break;
				}
				
			}while(true);
		}
		return textPaint.getTypeface();
	}

	/**
	 * Measures only and creates no bitmap. Vertical text gets the direction mark prepended to its
	 * raw bytes and skips markup parsing; horizontal text is parsed as markup and gets the mark
	 * prepended to the spannable. Returns false for empty input or a zero result size, and true
	 * after reporting the size natively.
	 */
	@SuppressLint("LongLogTag")
	public static boolean calculateTextWidthHeight(byte[] textBytes, final String fontName, final int fontSize,
			final int alignmentEnum, int width, int height,float lineSpacing,boolean haveShadow,float shadowDX,float shadowDY,float shadowBlur,
					boolean haveStroke, float strokeSize,boolean singleline,int overflow,boolean isHorizontal,int textDirectionMark,float baseLine) {
		
		if(isHorizontal == false) {
			textBytes = prependTextDirectionMarkToBytes(textDirectionMark, textBytes);
		}
		if (null == textBytes || 0 == textBytes.length) {

			return false;
		}
				
		// Decodes with the platform default charset, which is UTF-8 on Android.
		String text = new String(textBytes);
		CharSequence spannedText = text;
		if(isHorizontal) {
			spannedText = createSpannableStringFromHtml(text, new GlobalAttr(), fontName);
			spannedText = prependTextDirectionMarkCharSequence(textDirectionMark, spannedText);
		}
		

		Layout.Alignment hAlignment;

		// Only bits 0-3 select the horizontal alignment; unknown values fall back to ALIGN_NORMAL.
		final int horizontalAlignmentWidth = alignmentEnum & 0x0F;
		
		// values()[3] / values()[4] are the hidden ALIGN_LEFT / ALIGN_RIGHT
		switch (horizontalAlignmentWidth) {
		case Cocos2dxBitmap.HORIZONTALALIGN_LEFT:
			hAlignment = Layout.Alignment.values()[3];
			break;
		case Cocos2dxBitmap.HORIZONTALALIGN_CENTER:
			hAlignment = Layout.Alignment.ALIGN_CENTER;
			break;
		case Cocos2dxBitmap.HORIZONTALALIGN_RIGHT:
			hAlignment = Layout.Alignment.values()[4];
			break;

		default:
			hAlignment = Layout.Alignment.ALIGN_NORMAL;
			break;
		}

		TextPaint textPaint = newPaint(fontName, fontSize);
		
		if(haveShadow)
		{
			// The shadow color does not affect measurement, so white is used here; only blur and
			// offsets matter.
			textPaint.setShadowLayer(shadowBlur, shadowDX, shadowDY, Color.argb(255, 255, 255, 255));
		}

		// A non-zero baseline wraps the text in one BaseLineSpan covering all of it.
		if(baseLine != 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(spannedText);
            ssb.setSpan(new BaseLineSpan(baseLine), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannedText = ssb;
         }

		{

			if(haveStroke)
			{
				textPaint.setStyle(Paint.Style.STROKE);
				// Android strokes straddle the glyph outline, so a width of 2 × strokeSize reaches
				// strokeSize beyond the outline.
				textPaint.setStrokeWidth(strokeSize*2);

			}
		}
		 
		// A positive width fixes the wrap width; otherwise the natural single-line width is used.
		final int drawTextWidth = width > 0 ? width : (int) Math.ceil(Layout.getDesiredWidth(spannedText, textPaint));
		// measured before any shrinking
		final int desiredTextWidth = (int) Math.ceil(Layout.getDesiredWidth(spannedText, textPaint));
		
		Layout mLayout;
		// With overflow 1 on multi-line text, the layout uses the natural width, so only explicit
		// line breaks wrap. Overflow 2 shrinks the paint first. Every other case wraps at
		// drawTextWidth.
		if(overflow == 1 && singleline == false){
			mLayout = new StaticLayout(spannedText, textPaint, desiredTextWidth , hAlignment, 1.0f, lineSpacing, false);
		}
		else{
			if(overflow == 2){
				calculateShrinkTypeFace( spannedText,width, height, hAlignment,fontSize, textPaint, singleline);
			}
			mLayout = new StaticLayout(spannedText, textPaint, drawTextWidth , hAlignment, 1.0f, lineSpacing, false);
		}
		int layoutWidth =  mLayout.getWidth();

		int drawHeight = mLayout.getLineTop(mLayout.getLineCount());

		// Overflow 2 keeps the layout's own height and the narrower of the natural width, measured
		// before shrinking, and the layout width. Other modes use a positive fixed height. For
		// example, with width 0, height 0, a natural size of 120 × 30 and stroke 2, the reported
		// size is 124 × 34.
		int drawWidth = Math.max(layoutWidth, width);
		if(overflow == 2) {			
			drawWidth = Math.min(desiredTextWidth, layoutWidth);
		}
		else{
			drawHeight = height > 0 ? height : drawHeight;
			if(overflow == 1 && singleline == false && width >0){
				drawWidth = width;
			}
		}

		if (drawWidth == 0 || drawHeight == 0) {
			return false;
		}
		RectF additionRec = _calculateStringAddtionSize(haveShadow,shadowDX,shadowDY,shadowBlur,haveStroke,strokeSize);

		nativeInitTextSize((int) (drawWidth + Math.abs(additionRec.width())), (int) (drawHeight + Math.abs(additionRec.height())));

		return true;
	}
	
	/**
	 * Allocates 4 bytes per pixel, matching the ARGB_8888 bitmaps built in
	 * createTextBitmapShadowStroke, so 100 × 20 gives 8000 bytes. The buffer uses native byte
	 * order, and a null bitmap gives null.
	 */
	public static byte[] getPixels(final Bitmap bitmap) {
		if (bitmap != null) {
			final byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
			final ByteBuffer buf = ByteBuffer.wrap(pixels);
			buf.order(ByteOrder.nativeOrder());

			bitmap.copyPixelsToBuffer(buf);
			return pixels;
		}
		return null;
	}

	/**
	 * TextUtils.concat keeps the spans of spanned input. Every path for horizontal text therefore
	 * still returns a SpannableStringBuilder: either the unchanged builder from the parser or a
	 * new one. handleRectWithLayout's cast in createTextBitmapShadowStroke relies on this.
	 */
	public static CharSequence prependTextDirectionMarkCharSequence(int textDirectionMark, CharSequence sequence) {
		if(textDirectionMark == TEXTDIRECTIONMARK_NONE) {
			return sequence;
		}

		byte[] directionMarkBytes = s_textDirectionMarkBytes.get(textDirectionMark);
		if(directionMarkBytes == null) {
			return sequence;
		}

		try {
			String directionMark = new String(directionMarkBytes, "UTF-8");
			return new SpannableStringBuilder(TextUtils.concat(directionMark, sequence));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return sequence;
		}
	}

	/**
	 * Returns a new array holding the mark bytes followed by the text bytes, or the input itself
	 * when no mark applies.
	 */
	public static byte[] prependTextDirectionMarkToBytes(int textDirectionMark, byte[] sequenceBytes) {
		if(textDirectionMark == TEXTDIRECTIONMARK_NONE) {
			return sequenceBytes;
		}

		byte[] directionMarkBytes = s_textDirectionMarkBytes.get(textDirectionMark);
		if(directionMarkBytes == null) {
			return sequenceBytes;
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(directionMarkBytes.length + sequenceBytes.length);
		byteBuffer.put(directionMarkBytes);
		byteBuffer.put(sequenceBytes);
		return byteBuffer.array();
	}

	/**
	 * Counts lines by greedy breakText at textWidth and returns lines × (|ascent| + |descent|)
	 * rounded up; 3 lines with ascent -15 and descent 4 give 57. A character wider than textWidth
	 * is skipped without adding a line. Line breaks and spans are ignored.
	 */
	public static int getTextHeight(CharSequence text, int textWidth, float textSize,Typeface font){
		TextPaint paint= new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setTextSize(textSize);
		paint.setTypeface(font);
		int start = 0;
		int end = text.length();
		int lineCount = 0;
		int result = 0;
		while (start < end) {
			int count = paint.breakText(text, start,
					end, true, textWidth, null);
			if (count == 0) {
				start++;
				continue;
			}
			start +=count;
			lineCount ++;
		}
		result = (int) Math.ceil(lineCount *
				(Math.abs(paint.ascent()) + Math.abs(paint.descent())));
		return result;
	}

	
	/**
	 * Renders the text into a padded bitmap and hands it to native code. Layout and size rules
	 * match calculateTextWidthHeight, except that overflow 2 keeps the wider max(layout width,
	 * width) and a positive fixed height is always used. The stroke pass is drawn before the fill
	 * pass, and hit rectangles are attached for parsed markup.
	 */
	public static boolean createTextBitmapShadowStroke(byte[] textBytes, final String fontName, final int fontSize, final int fontTintR, final int fontTintG,
			final int fontTintB, int fontTintA, final int alignmentEnum, int width, int height,float lineSpacing,boolean haveShadow,float shadowDX,float shadowDY,
					float shadowBlur,float shadowOpacity,final int shadowColorR, final int shadowColorG,final int shadowColorB,
					boolean haveStroke,final int strokeColorR,final int strokeColorG,final int strokeColorB, int strokeColorA,float strokeSize,
					boolean singleline,int overflow,boolean isHorizontal,boolean parseHtml,int textDirectionMark,float baseLine) {
		if(isHorizontal == false) {
			textBytes = prependTextDirectionMarkToBytes(textDirectionMark, textBytes);
		}

		if (null == textBytes || 0 == textBytes.length) {

			return false;
		}
		
		String text = new String(textBytes);
		CharSequence spannedText = text;
		if(isHorizontal) {
			spannedText = createSpannableStringFromHtml(text, new GlobalAttr(), fontName);
			spannedText = prependTextDirectionMarkCharSequence(textDirectionMark, spannedText);
		}

		Layout.Alignment hAlignment;

		final int horizontalAlignmentWidth = alignmentEnum & 0x0F;
		
		switch (horizontalAlignmentWidth) {
		case Cocos2dxBitmap.HORIZONTALALIGN_LEFT:
			hAlignment = Layout.Alignment.values()[3];
			break;
		case Cocos2dxBitmap.HORIZONTALALIGN_CENTER:
			hAlignment = Layout.Alignment.ALIGN_CENTER;
			break;
		case Cocos2dxBitmap.HORIZONTALALIGN_RIGHT:
			hAlignment = Layout.Alignment.values()[4];
			break;

		default:
			hAlignment = Layout.Alignment.ALIGN_NORMAL;
			break;
		}

		TextPaint textPaint = newPaint(fontName, fontSize);
		
		if(haveShadow)
		{
			// Unlike the measuring path, the shadow uses the requested RGB at full alpha;
			// shadowOpacity is not applied here.
			textPaint.setShadowLayer(shadowBlur, shadowDX, shadowDY, Color.argb(255, shadowColorR, shadowColorG, shadowColorB));
		}

		if(baseLine != 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(spannedText);
            ssb.setSpan(new BaseLineSpan(baseLine), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannedText = ssb;
        }

		{

			if(haveStroke)
			{
				textPaint.setStyle(Paint.Style.STROKE);
				textPaint.setStrokeWidth(strokeSize*2);
			}
		}

		// Shared by the main layout and the stroke layout, so both passes wrap at the same width.
		final int drawTextWidth = width > 0 ? width : (int) Math.ceil(Layout.getDesiredWidth(spannedText, textPaint));
		
		Layout mLayout;
		if(overflow == 1 && singleline == false){
			int drawTextWidth2 = (int) Math.ceil(Layout.getDesiredWidth(spannedText, textPaint));
			mLayout = new StaticLayout(spannedText, textPaint, drawTextWidth2 , hAlignment, 1.0f, lineSpacing, false);
		}
		else{
			if(overflow == 2){
				calculateShrinkTypeFace( spannedText,width, height, hAlignment,fontSize, textPaint, singleline);
			}
			mLayout = new StaticLayout(spannedText, textPaint, drawTextWidth , hAlignment, 1.0f, lineSpacing, false);
		}
		int drawWidth =  mLayout.getWidth();
		
		int drawHeight = mLayout.getLineTop(mLayout.getLineCount());

		// The bitmap is never narrower than the requested width, and a positive height replaces
		// the laid-out height outright.
		drawWidth = Math.max(drawWidth, width);
		
		drawHeight = height > 0 ? height : drawHeight;
		if(overflow == 1 && singleline == false && width>0){
			drawWidth = width;
		}

		if (drawWidth == 0 || drawHeight == 0) {
			return false;
		}
		RectF additionRec = _calculateStringAddtionSize(haveShadow,shadowDX,shadowDY,shadowBlur,haveStroke,strokeSize);
		
		// Padding from _calculateStringAddtionSize is added to both sides in total, so half of it
		// lies on each side of the text.
		float offsetWidth = Math.abs(additionRec.width());
		float offsetHeight = Math.abs(additionRec.height());
		drawWidth = (int) (drawWidth+offsetWidth);
		drawHeight = (int) (drawHeight+offsetHeight);
		float x_offset = 0,y_offset = 0;
		int aa=0;
		// Remaps the horizontal code to 1 (left), 2 (center) or 3 (right); any other code leaves
		// aa at 0, and the x offset stays 0.
		switch (horizontalAlignmentWidth) {
		case Cocos2dxBitmap.HORIZONTALALIGN_LEFT:
			aa= 1;
			break;
		case Cocos2dxBitmap.HORIZONTALALIGN_CENTER:
			aa= 2;
			break;
		case Cocos2dxBitmap.HORIZONTALALIGN_RIGHT:
			aa= 3;
			break;
		}
				
		// Integer division happens before conversion to float. For a 131-wide bitmap holding a
		// 120-wide layout, center gives 5, right gives 131 - 120 - 5.5 = 5.5, and left gives half
		// the padding.
		if (aa == 2) {
			x_offset = (drawWidth-mLayout.getWidth()) / 2;
		}else if(aa == 3) {
			x_offset = drawWidth-mLayout.getWidth()- offsetWidth /2;
		}else if(aa == 1) {
			x_offset = offsetWidth / 2;
		}
			
		// Bits 4-7 hold the vertical code. The switch maps each known value to itself, so an
		// unknown value matches no branch below and y_offset stays 0.
		int bb = (alignmentEnum >> 4) & 0x0F;
		
		switch (bb) {
		case Cocos2dxBitmap.VERTICALALIGN_TOP:
			bb = 1;
			break;
		case Cocos2dxBitmap.VERTICALALIGN_CENTER:
			bb = 3;
			break;
		case Cocos2dxBitmap.VERTICALALIGN_BOTTOM:
			bb = 2;
			break;
		}
		
		// Center splits the spare height with integer division, bottom leaves half the padding
		// below the text, and top leaves half the padding above it.
		if (bb == 3) {
			y_offset = (drawHeight- mLayout.getLineTop(
					mLayout.getLineCount())) / 2;
		}else if(bb == 2) {
			y_offset =
					drawHeight-
							mLayout.getLineTop(
									mLayout.getLineCount())- offsetHeight /2;
		}else if(bb == 1) {
			y_offset = offsetHeight / 2;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// Both passes draw through this translation, and y_offset is later passed to
		// handleRectWithLayout as lineMetrics so that the hit rectangles line up with the drawn
		// text.
		canvas.translate(x_offset, y_offset);
		
		if(haveStroke)
		{
			// The stroke pass colors a copy of the text with one span covering all of it and lays
			// it out with the same paint, still in STROKE style, and the same width rules. Drawing
			// it first lets the later fill cover the inner half of the stroke.
			final CharSequence strokeText = spannedText;
			SpannableStringBuilder ssb = new SpannableStringBuilder(strokeText);
			ssb.setSpan(new ForegroundColorSpan(
					Color.argb(strokeColorA, strokeColorR, strokeColorG, strokeColorB)),
					0,
					ssb.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			Layout strokeMLayout;
			if(overflow == 1 && singleline == false){
				int drawTextWidth3 = (int) Math.ceil(Layout.getDesiredWidth(ssb, textPaint));
				strokeMLayout = new StaticLayout(ssb, textPaint, drawTextWidth3 , hAlignment, 1.0f, lineSpacing, false);
			}
			else{
			    strokeMLayout = new StaticLayout(ssb, textPaint, drawTextWidth , hAlignment, 1.0f, lineSpacing, false);
			}
			strokeMLayout.draw(canvas);
			if(haveShadow){

				// Swapping in a fully transparent shadow leaves the shadow under the stroke only,
				// so the fill pass casts none.
				textPaint.setShadowLayer(1.0f, 0.0f, 0.0f, Color.argb(0, 0, 0, 0));
			}
		}

		// mLayout keeps a reference to textPaint, so switching the style back to FILL and setting
		// the tint changes how it draws. Color spans from the markup still override the tint
		// within their ranges.
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setARGB(fontTintA, fontTintR, fontTintG, fontTintB);

		mLayout.draw(canvas);

		String info;
		// Vertical text always reports an object with an empty metaInfos entry instead of
		// rectangles.
		if(!isHorizontal)
		{
			Vector<TextMetaInfo> emptyMetaInfos = new Vector<TextMetaInfo>();
			JSONObject infoObject = new JSONObject();
			try {
				infoObject.put("metaInfos", emptyMetaInfos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			info = infoObject.toString();
		}
		else if(parseHtml)
		{
			Vector<TextMetaInfo> ArrTxtMetaInfos = new Vector<TextMetaInfo>();
			// The cast holds because parsed horizontal text is always a SpannableStringBuilder.
			// drawHeight is the padded bitmap height, so the rectangles are flipped against the
			// whole bitmap.
			handleRectWithLayout(mLayout,(SpannableStringBuilder)spannedText, textPaint,drawHeight, (int)y_offset,ArrTxtMetaInfos);
			info = new Gson().toJson(ArrTxtMetaInfos);
		}
		else
			info = "";
		// The pixel copy and the JSON reach native code together, and the method returns true once
		// the bitmap has been drawn.
		initNativeObject(bitmap,info);
		return true;
	}
}

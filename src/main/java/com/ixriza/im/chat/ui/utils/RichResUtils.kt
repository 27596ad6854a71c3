/*
 * Sets a TextView's text from an HTML string, and fills a view's image or background from a URL
 * through Glide, falling back to a drawable resource when the URL is empty or the load fails. Both
 * methods are static on a singleton and keep no state between calls. An ImageView gets the picture
 * as its image content; any other view gets the decoded bitmap as its background.
 */
package com.ixriza.im.chat.ui.utils

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

object RichResUtils {
    @JvmStatic
    fun setHtml(view: TextView, html: String?) = with(view) {
        // A null or empty string clears the text instead of being parsed.
        text = if (TextUtils.isEmpty(html)) {
            ""
        } else {
            // On API 24 and up, compact mode with these separator flags ends divs, paragraphs,
            // headings, lists, list items and blockquotes with a single line break rather than a
            // blank line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    html,
                    Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                )
            } else {
                // Older platforms only have the one-argument form, which has no mode flags.
                Html.fromHtml(html)
            }
        }
    }

    @JvmStatic
    fun setCustomBackground(
        view: View,
        url: String?,
        @DrawableRes defaultRes: Int = -1
    ) = with(view) {
        // An empty URL skips Glide and shows the default resource directly; for non-image views a
        // default of -1 becomes 0, which removes the background.
        if (TextUtils.isEmpty(url)) {
            if (this is ImageView) {
                setImageResource(defaultRes)
            } else {
                setBackgroundResource(if (defaultRes == -1) 0 else defaultRes)
            }
            return@with
        }
        // Placeholder and error image both use the default resource
        val options = RequestOptions()
            .placeholder(defaultRes)
            .error(defaultRes)
        if (this is ImageView) {
            // Load at the original image size
            val overrideOptions = options.override(Int.MIN_VALUE, Int.MIN_VALUE)
            // The non-null assertion holds because empty and null URLs returned above.
            Glide.with(context).load(url!!)
                .apply(overrideOptions).into(
                    this
                )
        } else {
            // Glide cannot load into a plain View, so the bitmap is delivered to a custom target
            // that sets it as the background.
            Glide.with(
                context
            ).asBitmap().load(url)
                .apply(options).into(object : SimpleTarget<Bitmap?>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // On failure the error drawable from the options, which is the default
                        // resource, becomes the background.
                        view.setBackgroundDrawable(errorDrawable)
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // Marking the bitmap as 480 dpi makes BitmapDrawable scale it to the
                        // screen density: a 300 px wide bitmap is drawn 300 px wide on a 480 dpi
                        // screen and 150 px wide on a 240 dpi screen.
                        resource.setDensity(DisplayMetrics.DENSITY_XXHIGH)
                        view.setBackgroundDrawable(
                            BitmapDrawable(
                                view.resources,
                                resource
                            )
                        )
                    }
                })
        }
    }
}

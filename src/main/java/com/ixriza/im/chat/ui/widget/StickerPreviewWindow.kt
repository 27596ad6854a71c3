/*
 * Shows a sticker image from a URL in a square popup centred above the view it was called for, and
 * hides it again. show loads the image through Glide into the popup's ImageView and then positions
 * the popup from the anchor's screen location. hide dismisses the popup and replaces it with an
 * empty one, so the next show builds its content view again.
 */
package com.ixriza.im.chat.ui.widget

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.ixriza.chat.R
import com.ixriza.im.chat.ui.utils.ResourceUtil

/**
 * A single popup is shared by all callers. Its content view is built from the anchor's context and
 * rebuilt when the anchor's context changes or the popup is hidden.
 */
object StickerPreviewWindow {
    private var popupWindow: PopupWindow = PopupWindow()
    @JvmStatic
    fun show(anchor: View, url: String) {
        // A fresh PopupWindow has no content view, so this branch runs on the first call and on
        // every call after hide.
        if (popupWindow.contentView == null || popupWindow.contentView.context !== anchor.context) {
            popupWindow.dismiss()
            popupWindow = PopupWindow()
            val windowSize = ResourceUtil.getDimen(R.dimen.sticker_preview_window_size).toInt()
            val imageView = ImageView(anchor.context)
            val padding = ResourceUtil.getDimen(R.dimen.sticker_preview_padding).toInt()
            imageView.setPadding(padding, padding, padding, padding)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setBackgroundResource(R.drawable.sticker_preview_bg)
            popupWindow.contentView = imageView
            popupWindow.width = windowSize
            popupWindow.height = windowSize
        }
        // Dismissing first lets a popup that is already on screen be shown again at the new
        // anchor's position.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        val requestOptions = RequestOptions()
            .override(popupWindow.width)
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(anchor.context)
            .load(url).apply(requestOptions)
        requestBuilder.into(popupWindow.contentView as ImageView)
        // Show centered above the anchor, clamped to the screen's top-left edge
        val rect = IntArray(2)
        anchor.getLocationOnScreen(rect)
        // Example: an anchor at x 300 that is 100 px wide, with a 200 px popup, gives 300 + 50 -
        // 100 = 250.
        var x: Int = rect[0] + anchor.width / 2 - popupWindow.width / 2
        if (x < 0) {
            x = 0
        }
        // The width is used as the height because the popup is square; an anchor top of 150 with a
        // 200 px popup gives -50, clamped to 0, so the popup then overlaps the anchor.
        var y: Int = rect[1] - popupWindow.width
        if (y < 0) {
            y = 0
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    @JvmStatic
    fun hide() {
        popupWindow.dismiss()
        // An empty popup is installed so the next show rebuilds the content from the anchor's
        // context at that time.
        popupWindow = PopupWindow()
    }
}

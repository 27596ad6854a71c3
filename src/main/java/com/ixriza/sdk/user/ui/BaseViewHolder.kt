/*
 * Caches findViewById results per id in a SparseArray, so repeated binds of a row skip the
 * view-tree search. The setter helpers do nothing when the id is null or no view matches.
 */
package com.ixriza.sdk.user.ui

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val cachedViews = SparseArray<View>()
    fun <T : View> getView(id: Int?): T? {
        var view: View? = null
        if (id != null) {
            try {
                view = cachedViews[id]
                // Only found views are cached, so an id with no match is searched again on every
                // call.
                if (view == null) {
                    view = itemView.findViewById(id)
                    if (view != null) {
                        cachedViews.put(id, view)
                    }
                }
            } catch (e: Exception) {
                // a failed lookup yields null
            }
        }
        return view as T?
    }

    fun setImageSrc(imageRes: Int, id: Int?) {
        val imageView: ImageView? = getView(id)
        imageView?.setImageResource(imageRes)
    }
    fun setRedHotVisible(visible: Int, id: Int?) {
        val imageView: ImageView? = getView(id)
        imageView?.visibility = visible
    }
    fun setText(text: String?, id: Int?) {
        val textView: TextView? = getView(id)
        // A null text is shown as an empty string, which clears any earlier value on a reused row.
        textView?.text = text ?: ""
    }

    fun setText(textRes: Int, id: Int?) {
        val textView: TextView? = getView(id)
        textView?.setText(textRes)
    }

}

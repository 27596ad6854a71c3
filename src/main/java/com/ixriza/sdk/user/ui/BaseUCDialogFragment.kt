/*
 * Gives dialogs a shared base layout that is inflated only once, so later view creations reuse the
 * kept mRootView.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixriza.sdk.user.base.R

abstract class BaseUCDialogFragment : BaseUCFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The touch listener returns true, so every touch on the root is consumed and does not
        // reach views behind it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.uc_common_base_dialog, container, false)
            (mRootView as ViewGroup?)?.apply {
                // consume touches on the dialog root
                setOnTouchListener { _, _ -> true }
            }
        }
        return mRootView
    }

}

/*
 * An action run as a no-argument function: in landscape it hides the fragment first, then opens a
 * route from the fragment's activity through RouteUtil.
 */
package com.ixriza.sdk.user.ui

import androidx.fragment.app.Fragment
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape

internal class OpenRouteAction(private val fragment: Fragment) : () -> Unit {
    override fun invoke() {
        if (fragment.isLandscape()) {
            fragment.hide()
        }
        RouteUtil.open(fragment.requireActivity(), StringFog.decrypt(""))
    }
}

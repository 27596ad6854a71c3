package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape

internal class OpenRouteAction(private val fragment: CloseSecurityPwdByMobileFragment) : () -> Unit{
    override fun invoke() {
        if (isLandscape(fragment)) {
            hide(fragment)
        }
        RouteUtil.open(fragment.requireActivity(), StringFog.decrypt(""))
    }
}

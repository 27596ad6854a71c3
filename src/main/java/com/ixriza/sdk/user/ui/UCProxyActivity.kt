/*
 * Opens a route chosen by intent extras. When the activity is created, the path string and bundle
 * extras go to RouteUtil.open, and a missing path becomes an empty string. Activity results are
 * passed by reflection to a method that takes two ints and an Intent.
 */
package com.ixriza.sdk.user.ui

import android.content.Intent
import android.os.Bundle
import com.ixriza.sdk.core.widget.activity.BaseActivity
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil

class UCProxyActivity : BaseActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Hands the result on to a handler class looked up by reflection
            val handlerClass = Class.forName(StringFog.decrypt(""))
            handlerClass.getMethod(StringFog.decrypt(""), Int::class.java, Int::class.java, Intent::class.java)
                .invoke(handlerClass, requestCode, resultCode, data)
        } catch (e: Throwable) {
            // Any failure, such as a missing class or method, is printed and otherwise ignored.
            e.printStackTrace()
        }
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        val routePath = intent.getStringExtra(StringFog.decrypt("")) ?: ""
        val routeParam = intent.getBundleExtra(StringFog.decrypt(""))
        RouteUtil.open(this, routePath, routeParam, false)
    }
}

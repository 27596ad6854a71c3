/*
 * Module service that ARouter can provide; initModule takes a context and an optional map of
 * nullable values.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

// 定义一个模块Service的接口，需要继承IProvider
interface IAdvertPlatformService : IProvider {
    fun initModule(context: Context, dataMap: Map<String, Any?>?)
}

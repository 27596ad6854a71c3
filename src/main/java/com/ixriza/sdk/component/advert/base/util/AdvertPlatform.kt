/*
 * Gives each supported ad platform a fixed lowercase name string.
 */
package com.ixriza.sdk.component.advert.base.util

enum class AdvertPlatform(val platformName: String) {

    AdMob("admob"),
    AdHuawei("huawei")
}

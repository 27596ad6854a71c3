/*
 * Holds the integer type codes that identify each settings row, plus four translation display
 * states that combine whether a translate button exists with whether translated text is shown.
 */
package com.ixriza.im.chat.ui.user

object Constants {
    const val SETTINGS_AUTO_TRANSLATION = 1
    const val SETTINGS_AUTO_PLAY_AUDIO = 2
    const val SETTINGS_NOTIFICATION = 3
    const val SETTINGS_SHOW_VIP_LEVEL = 4 //显示Vip层级
    const val SETTINGS_SHOW_VIP_AVATAR = 5 //显示VIP头像框
    const val SETTINGS_SHOW_VIP_BOX = 6 //显示VIP聊天框
    const val SETTINGS_ALLIANCE_RECRUIT = 7 //招募联盟信息

    object TranslationStatus {
        //没有翻译按钮并且不展示译文
        const val STATUS_NO_TRANSLATE_AND_NO_SHOW: Int = 0
        //没有翻译按钮并且展示译文
        const val STATUS_NO_TRANSLATE_AND_SHOW: Int = 1
        //有翻译按钮并且不展示译文
        const val STATUS_TRANSLATED_AND_NO_SHOW: Int = 2
        //有翻译按钮并且展示译文
        const val STATUS_TRANSLATED_AND_SHOW: Int = 3
    }
}

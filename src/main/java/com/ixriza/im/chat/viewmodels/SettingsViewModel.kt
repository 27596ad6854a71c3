/*
 * Backs the user settings screen. A toggle tap goes through updateSettings, which sends the
 * flipped value to the server. Only on success does it flip the Node, post it, persist it in
 * UserSettingManager and notify ChatManager. On failure it posts the Node unchanged so the
 * observer can restore the switch. Separately, an EventBus subscription answers a
 * CloseAutoTranslationEvent once. checkNeedRefreshMessage compares the VIP flags captured at
 * construction with the current ones and broadcasts a VipSettingChangeEvent if any differ.
 */
package com.ixriza.im.chat.viewmodels

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.ixriza.chat.R
import com.ixriza.im.chat.cache.UserSettingManager
import com.ixriza.im.chat.event.CloseAutoTranslationEvent
import com.ixriza.im.chat.event.VipSettingChangeEvent
import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.api.UpdateUserSettingApi
import com.ixriza.im.chat.ui.user.SettingsFragment
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.utils.UIUtils
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.sdk.component.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsViewModel : BaseLoadingViewModel() {
    /**
     * The lazy delegates create each LiveData only on its first access through the getters below.
     */
    private val liveDataDelegate = lazy { MutableLiveData<SettingsFragment.Node>() }
    private val autoTranslationLiveDataDelegate = lazy { MutableLiveData<Int>() }

    /**
     * These defaults are always replaced in init by the values UserSettingManager holds at
     * construction.
     */
    var isVipNumber = true
    var isVipPortratiBox = true
    var isVipChat = true

    /**
     * The view model stays registered with EventBus until a CloseAutoTranslationEvent arrives or
     * it is cleared. The
     * VIP flags are snapshotted here for checkNeedRefreshMessage.
     */
    init {
        EventBus.getDefault().register(this)
        isVipNumber = UserSettingManager.getInstance().isVipNumber
        isVipPortratiBox = UserSettingManager.getInstance().isVipPortratiBox
        isVipChat = UserSettingManager.getInstance().isVipChat
    }

    override fun onCleared() {
        // The check is needed because onReceiveCloseAutoTranslation may already have unregistered
        // this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onCleared()
    }

    private val liveData: MutableLiveData<SettingsFragment.Node>
        get() = liveDataDelegate.value

    private val autoTranslationLiveData: MutableLiveData<Int>
        get() = autoTranslationLiveDataDelegate.value

    fun settingsLiveData(): MutableLiveData<SettingsFragment.Node> = liveData

    fun translationLiveData(): MutableLiveData<Int> = autoTranslationLiveData

    internal fun toggleAutoTranslation(value: Boolean) {
        ChatManager.Instance().notifyAutoTranslateSettingChanged(value)
    }

    internal fun translationSwitch(): Int {
        return UserSettingManager.getInstance().autoTranslationSwitch
    }


    /**
     * The value sent is the requested new state, encoded inversely: a checked node sends 0 and an
     * unchecked node sends 1.
     */
    internal fun updateSettings(context: Context, node: SettingsFragment.Node) {

        val start = System.currentTimeMillis()

        UpdateUserSettingApi.updateUserSetting(
            context,
            node.type,
            if (node.isChecked) 0 else 1,
            object : Callback<Any> {
                override fun onSuccess(result: Any) {
                    // The node flips only after the server accepts, so observers never see a state
                    // the server rejected.
                    node.isChecked = !node.isChecked
                    liveData.postValue(node)

                    UserSettingManager.getInstance().setUpdateTypeStatus(
                        node.type,
                        node.isChecked
                    )
                    // Type 2 goes to the auto-play notification and type 1 to the auto-translate
                    // notification. Any other type is only persisted.
                    if (node.type == 2) {
                        //自动播放声音
                        ChatManager.Instance().notifyUserSettingChangeAutoPlay(node.isChecked)
                    } else if (node.type == 1) {
                        //自动翻译
                        ChatManager.Instance().notifyAutoTranslateSettingChanged(node.isChecked)
                    }
                }

                override fun onFailure(
                    resultCode: String,
                    response: String
                ) {
                    dispatchError(UIUtils.getString(R.string.sdk_im_network_not_reachable_tooltip))
                }

                override fun onServerFailure(
                    resultCode: String,
                    response: String
                ) {
                    dispatchError(response)
                }

                private fun dispatchError(resMessage: String) {
                    // A failure reached through onFailure always has a message, but a server
                    // failure with an empty response skips this toast. The generic toast below is
                    // shown in both cases.
                    if (!TextUtils.isEmpty(resMessage)) {
                        ToastUtil.showToastShort(context, resMessage)
                    }
                    UIUtils.showCustomToast(ResourceUtil.getString(R.string.sdk_internet_connection_error_tooltip), 0)
                    // The node is posted unflipped, carrying its pre-request isChecked, so the
                    // bound switch can revert.
                    liveData.postValue(node)
                }
            })
    }

    internal fun checkNeedRefreshMessage(){
        // If any of the three flags changed since init, one event is posted. If none changed,
        // nothing is sent.
        if ((isVipNumber != UserSettingManager.getInstance().isVipNumber)
            || (isVipPortratiBox != UserSettingManager.getInstance().isVipPortratiBox)
            || (isVipChat != UserSettingManager.getInstance().isVipChat)
        ){
            EventBus.getDefault().post(VipSettingChangeEvent())
        }
    }

    /**
     * MAIN delivery lets the handler assign LiveData.value directly, which must happen on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCloseAutoTranslation(event: CloseAutoTranslationEvent) {
        // The switch value is read before auto-translation is turned off in ChatManager.
        autoTranslationLiveData.value = translationSwitch()
        toggleAutoTranslation(false)
        // Unregistering makes this a one-shot handler, so later close events reach no handler in
        // this instance.
        EventBus.getDefault().unregister(this)
    }
}

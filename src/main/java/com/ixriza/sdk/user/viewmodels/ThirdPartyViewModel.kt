/*
 * Runs third-party account actions (login, register, bind) through the user instance registered
 * for a type, then refreshes the user profile on request. Each action looks up an
 * AbsThirdPartyUserInstance by type and does nothing when none is registered. Login publishes its
 * own results, while register and bind hand their outcome to the base class's userApiCallback.
 * syncUserInfo is a separate step that publishes one SyncUserInfoResult per request it sends.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils

import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.SyncUserInfoApiActionCallback
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.SyncUserInfoResult
import com.ixriza.sdk.user.base.util.NoStickyLiveData

open class ThirdPartyViewModel : BaseUCViewModel() {

    val thirdPartyOperationResultLiveData by lazy {
        NoStickyLiveData<Boolean>()
    }

    val syncUserInfoResultLiveData by lazy {
        NoStickyLiveData<SyncUserInfoResult>()
    }

    open fun loginThirdParty(activity: Activity, type: String) {
        // The nullable cast skips the call when no instance exists, but a registered instance of
        // another class throws ClassCastException.
        val instance = UserInstanceManager.getInstance().getUserInstance(type) as AbsThirdPartyUserInstance?
        instance?.login(activity, object : UserApiActionCallback() {
            override fun onSuccess() {
                // postValue delivers later on the main thread, while the autofill toggle below is
                // set at once. An observer may therefore see the toggle before the login result.
                thirdPartyOperationResultLiveData.postValue(true)
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
            }
        })
    }

    open fun registerThirdParty(activity: Activity, type: String) {
        val instance = UserInstanceManager.getInstance().getUserInstance(type) as AbsThirdPartyUserInstance?
        instance?.register(activity, userApiCallback)
    }

    /**
     * 绑定第三方
     * @param type 第三方类型
     * @param isForce 提示当前账号是否绑定新账号
     */
    open fun bindThirdPartyAccount(activity: Activity, type: String, isForce: String?) {
        val instance = UserInstanceManager.getInstance().getUserInstance(type) as AbsThirdPartyUserInstance?
        instance?.bind(activity, isForce, true, userApiCallback)
    }

    /**
     * 绑定解绑后，重新同步用户信息
     */
    open fun syncUserInfo(userId: String?, account: String, showProgressDialog: Boolean = true) {
        // A null or empty userId returns at once, so no result is published and observers get
        // nothing.
        if (!TextUtils.isEmpty(userId)) {
            val progressHelper = if (showProgressDialog) {
                SimpleProgressDialogHelper()
            } else {
                null
            }
            LoginManager.getInstance().getUserInfo(userId, object : SyncUserInfoApiActionCallback() {

                override fun onStart() {
                    // The dialog is shown over the game activity rather than a caller's one, and
                    // each of the three outcomes dismisses it. With showProgressDialog false,
                    // every dialog call is skipped.
                    progressHelper?.show(IxriZaCore.getGameActivity())
                }

                override fun onSuccess() {
                    progressHelper?.dismiss()
                    syncUserInfoResultLiveData.value = SyncUserInfoResult(account, isSuccess = true)
                }

                override fun onFailed() {
                    progressHelper?.dismiss()
                    syncUserInfoResultLiveData.value = SyncUserInfoResult(account, isSuccess = false)
                }

                override fun onAccountDelete() {
                    progressHelper?.dismiss()
                    // A deleted account reports isSuccess false as well, with isAccountDelete set
                    // so observers can tell it apart from an ordinary failure.
                    syncUserInfoResultLiveData.value = SyncUserInfoResult(account, isSuccess = false, isAccountDelete = true)
                }
            })
        }
    }
}

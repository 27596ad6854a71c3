/*
 * Parses the decoded response into an AccountInfo and merges it through AccountManager. It
 * triggers a security-password status fetch for normal users with a userId, then calls a subclass
 * hook. A parse result of null throws, and the base handler turns that into an Error result.
 * Subclasses can replace the update step or add handling through the open methods.
 */
package com.ixriza.sdk.user.base.http

import android.text.TextUtils

import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager

import io.reactivex.Observable

open class UserAccountResultHandler constructor(observable: Observable<SdkHttpResult>,
                                                showToast: Boolean = false)
    : SdkHttpResultHandler<AccountInfo>(observable, showToast) {

    /**
     * The value returned is the account produced by updateAccount, which may be null or differ
     * from the parsed serverReturnAccount.
     */
    override fun onSuccess(rspData: String): HttpResult.Success<AccountInfo> {
        // 解析用户数据
        var serverReturnAccount = AccountInfo.parseAccountInfo(rspData)
                ?: throw Exception(StringFog.decrypt(""))
        // 更新账户
        val account = updateAccount(serverReturnAccount)
        // The fetch only starts for a non-null normal user with a non-empty userId.
        if (account != null && account.isNormalUser() && !TextUtils.isEmpty(account.userId)) {
            // 从服务器获取下安全密码的状态
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer()
        }

        // 二次处理
        handleWithAccount(account)
        return HttpResult.Success(account)
    }

    /**
     * 更新账户
     *
     * @param serverReturnAccount AccountInfo
     * @return AccountInfo?
     */
    open fun updateAccount(serverReturnAccount: AccountInfo): AccountInfo? {
        // Delegates merging and storing the account to the AccountManager singleton; its return
        // value replaces the parsed account.
        return AccountManager.getInstance().updateAccount(serverReturnAccount)
    }

    /**
     * 子类特化二次处理
     *
     * @param accountInfo AccountInfo?
     */
    open fun handleWithAccount(accountInfo: AccountInfo?) {
    }
}

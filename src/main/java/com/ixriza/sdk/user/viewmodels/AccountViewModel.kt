/*
 * Republishes AccountManager account changes to observers: the view model registers as a listener
 * when constructed, posts each changed account (null included) to accountInfoLiveData, and
 * unregisters in onCleared so the manager drops its reference.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.MutableLiveData
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.model.AccountInfo

class AccountViewModel : BaseUCViewModel(), AccountManager.OnAccountInfoChangedListener {
    val accountInfoLiveData by lazy { MutableLiveData<AccountInfo>() }

    init {
        AccountManager.getInstance().registerAccountInfoChangedListener(this)
    }

    override fun onAccountInfoChanged(account: AccountInfo?) {
        // postValue may be called from any thread and delivers on the main thread.
        accountInfoLiveData.postValue(account)
    }

    override fun onCleared() {
        super.onCleared()
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this)
    }
}

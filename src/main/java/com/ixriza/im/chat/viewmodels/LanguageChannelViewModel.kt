/*
 * Loads the user's current language channel and the channel list, and switches channels,
 * publishing each result through LiveData. getChannel fetches the current channel, stores its gid
 * in currentChannel, and requests the first list page when the total is positive. changeChannel
 * sends a switch request and, on success, updates currentChannel. isCurrentChannel and
 * changeChannel both compare against currentChannel. Each request is launched in viewModelScope.
 * On failure, getChannel and getChannelList show a connection toast and post null or an empty
 * list, while changeChannel shows the server's message or posts null.
 */
package com.ixriza.im.chat.viewmodels

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.ixriza.chat.R
import com.ixriza.im.chat.data.ChannelListResult
import com.ixriza.im.chat.data.LanguageChannel
import com.ixriza.im.chat.data.LanguageChannelRepository
import com.ixriza.im.chat.data.LanguageChannelResult
import com.ixriza.im.chat.net.api.result.BaseHttpResultObserver
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.utils.UIUtils
import com.ixriza.sdk.component.http.IxriZaHttp
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

class LanguageChannelViewModel : BaseLoadingViewModel() {

    private val repository = LanguageChannelRepository()
    private val channelLiveData = MutableLiveData<LanguageChannelResult?>()
    private val channelListLiveData = MutableLiveData<List<LanguageChannel>?>()
    private val channelSwitchLiveData = MutableLiveData<String?>()
    /**
     * Holds the gid of the channel the user is in; it is null until getChannel succeeds.
     */
    private var currentChannel: String? = null

    fun channelListLiveData(): MutableLiveData<List<LanguageChannel>?> {
        return channelListLiveData
    }

    fun channelLiveData(): MutableLiveData<LanguageChannelResult?> {
        return channelLiveData
    }

    fun channelSwitchLiveData(): MutableLiveData<String?> {
        return channelSwitchLiveData
    }

    fun getChannel() {
        viewModelScope.launch {
            IxriZaHttp.execute(repository.getChannel(), object : BaseHttpResultObserver<LanguageChannelResult>(
                LanguageChannelResult::class.java
            ) {
                override fun doOnStart() {
                    super.doOnStart()
                }

                override fun doOnComplete() {
                    super.doOnComplete()
                }

                override fun onSuccess(
                    originResult: HttpResult?,
                    result: LanguageChannelResult?
                ) {
                    // A successful call with a null result posts nothing, so observers get no
                    // update.
                    result?.let {
                        currentChannel = it.gid
                        // postValue is used because these callbacks may run off the main thread.
                        channelLiveData.postValue(it)
                        // The list is requested only when the total is positive; with a total of 0
                        // this path never posts to channelListLiveData.
                        if (it.total > 0) {
                            getChannelList(0)
                        }
                    }
                }

                override fun onFailed(throwable: Throwable?) {
                    super.onFailed(throwable)
                    UIUtils.showCustomToast(ResourceUtil.getString(R.string.sdk_internet_connection_error_tooltip), 0)
                    // Posting null lets observers tell a failed load from a loaded channel.
                    channelLiveData.postValue(null)
                }
            })
        }
    }

    fun getChannelList(pageIndex: Int) {
        viewModelScope.launch {
            IxriZaHttp.execute(repository.getChannelList(pageIndex), object : BaseHttpResultObserver<ChannelListResult>(
                ChannelListResult::class.java
            ) {
                override fun doOnStart() {
                    super.doOnStart()
                }

                override fun doOnComplete() {
                    super.doOnComplete()
                }

                override fun onSuccess(
                    originResult: HttpResult?,
                    result: ChannelListResult?
                ) {
                    result?.let {
                        // Only this page's list is posted, so a later page replaces the earlier
                        // one rather than adding to it.
                        channelListLiveData.postValue(it.list)
                    }
                }

                override fun onFailed(throwable: Throwable?) {
                    super.onFailed(throwable)
                    UIUtils.showCustomToast(ResourceUtil.getString(R.string.sdk_internet_connection_error_tooltip), 0)
                    // A failure posts an empty list rather than null.
                    channelListLiveData.postValue(listOf())
                }
            })
        }
    }

    /**
     * An empty gid never counts as current; while currentChannel is still null, every gid returns
     * false.
     */
    fun isCurrentChannel(gid: String) = !TextUtils.isEmpty(gid) && TextUtils.equals(gid, currentChannel)

    fun changeChannel(name: String, gid: String) {
        // Switching to the channel that is already current sends no request and posts nothing.
        if (TextUtils.equals(gid, currentChannel)) {
            return
        }
        viewModelScope.launch {
            IxriZaHttp.execute(
                repository.changeChannel(gid),
                object : BaseHttpResultObserver<String>(true, true, String::class.java) {

                    override fun onSuccess(originResult: HttpResult?, result: String?) {
                        // currentChannel changes only after the server accepts the switch, so
                        // isCurrentChannel follows the confirmed state.
                        currentChannel = gid
                        // Observers receive the display name of the channel that was joined.
                        channelSwitchLiveData.postValue(name)
                    }

                    override fun onFailed(throwable: Throwable?) {
                        super.onFailed(throwable)
                        // Server errors with a message are shown to the user instead of resetting the switch state
                        (throwable as? BaseHttpResultObserver.ServerError)?.let {
                            if (!TextUtils.isEmpty(it.message)) {
                                UIUtils.showCustomToast(it.message, 0)
                                return
                            }
                        }
                        // Null signals a failed switch; it is not posted when a server message was
                        // shown above.
                        channelSwitchLiveData.postValue(null)
                    }
                }
            )
        }
    }
}

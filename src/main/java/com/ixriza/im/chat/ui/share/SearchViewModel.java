/*
 * Runs conversation searches on a private background HandlerThread and publishes the outcome
 * through resultLiveData. Only the most recently requested keyword may publish: hits are posted as
 * a SearchResult, and no hits are posted as null. onCleared stops the thread.
 */
package com.ixriza.im.chat.ui.share;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.ixriza.im.client.model.SearchConversation;
import com.ixriza.im.client.remote.ChatManager;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class SearchViewModel extends ViewModel {
    public Handler workHandler;
    public MutableLiveData<SearchResult<SearchConversation>> resultLiveData = new MutableLiveData<>();
    /**
     * Holds the latest requested keyword until its own search finishes, then becomes null. It is
     * volatile so the worker thread sees the newest write.
     */
    public volatile String keyword;

    public SearchViewModel() {
        init();
    }

    private void init() {
        if (workHandler == null) {
            // There is one thread per ViewModel, so searches run one at a time in the order they
            // were posted.
            HandlerThread thread = new HandlerThread("search");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
    }

    public MutableLiveData<SearchResult<SearchConversation>> getResultLiveData() {
        return resultLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        if (workHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely, available from API 18, lets messages that are already due finish
                // before stopping. quit drops every pending message.
                workHandler.getLooper().quitSafely();
            } else {
                workHandler.getLooper().quit();
            }
            // After this workHandler is null, so search must not be called once the ViewModel is
            // cleared.
            workHandler = null;
        }
    }

    public void search(final String keyword) {
        // A null or empty keyword does nothing, and earlier results stay published.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        synchronized (this) {
            this.keyword = keyword;
        }
        workHandler.post(() -> {
            boolean hasResult = false;
            List<SearchConversation> searchResults = searchInternal(keyword);
            // If search("a") is queued and search("ab") is then called, the field holds "ab". The
            // "a" task sees a mismatch and posts nothing, and only the "ab" task publishes.
            if (keyword.equals(this.keyword)) {
                if (searchResults != null && !searchResults.isEmpty()) {
                    hasResult = true;
                    this.resultLiveData.postValue(new SearchResult<>(searchResults));
                }
            }
            // Observers must handle null, which stands for no hits on the current keyword.
            if (keyword.equals(this.keyword) && !hasResult) {
                this.resultLiveData.postValue(null);
            }
            synchronized (this) {
                // The field is cleared only if no newer keyword has replaced it meanwhile.
                if (keyword.equals(this.keyword)) {
                    this.keyword = null;
                }
            }
        });
    }

    public List searchInternal(String keyword) {
        return ChatManager.Instance().searchConversations(keyword);
    }
}

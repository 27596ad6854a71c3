/*
 * Shows a dialog for picking a conversation to share into. It loads the in-memory conversation
 * list, filters it through SearchViewModel as the user types, and passes the chosen target to a
 * parcelable callback. findView wires the views, the adapter and the search observer.
 * serviceStatus then runs init on the first connected signal, and setBundle also calls init
 * directly. Search results are matched back onto mList by target id. A click checks send
 * permission, builds a JSON string of target id and type, hands it to the callback and pops this
 * fragment.
 */
package com.ixriza.im.chat.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.AllowSendMessageManager;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.IMServiceStatusViewModel;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.SpacesItemDecoration;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.SearchConversation;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareSelectListFragment extends IMBaseDialogFragment implements IOnClickItem, View.OnTouchListener {
    /**
     * The single adapter for both the full list and search results; notifyDataSetChanged swaps its
     * items.
     */
    public ShareListAdapter mShareListAdatper;
    public RecyclerView mRecyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Full list loaded by init; search results are always picked from it, and search does nothing
     * while it is null or empty.
     */
    public List<ConversationInfo> mList;
    public SearchViewModel searchViewModel;
    public EditText et_search;
    public TextView tvSearch;
    public ImageView ivBack;
    /**
     * Read from the "callback" parcelable in the arguments or in setBundle; if it stays null, a
     * click only closes the fragment.
     */
    public CallBack iShareMessageCallBack;

    public InputMethodManager inputManager;//软键盘管理类
    @SuppressLint("NewApi")
    private void findView(View itemView) {
        // tvSearch and ivBack are looked up by name at runtime, so they may be null in a layout
        // without them; both uses are null-checked.
        tvSearch = itemView.findViewById(getResources().getIdentifier("tvSearch", "id", getContext().getPackageName()));
        mRecyclerView = itemView.findViewById(R.id.rv_share_convesationlist);
        mRecyclerView.setOnTouchListener(this);
        et_search = itemView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String ss = s.toString();
                    if(tvSearch != null){
                        // tvSearch is shown only while the field is empty and hidden once text is
                        // typed.
                        if (TextUtils.isEmpty(ss)) {
                            tvSearch.setVisibility(View.VISIBLE);
                        } else {
                            tvSearch.setVisibility(View.GONE);
                        }
                    }

                    // Every change goes through search, including clearing the field, which
                    // restores the full mList.
                    search(ss);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        mShareListAdatper = new ShareListAdapter(this);
        mShareListAdatper.setOnClickItem(this);
        mRecyclerView.setAdapter(mShareListAdatper);
        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        int spacingInPixels = (int) getResources().getDimension(R.dimen.conversation_list_item_space_offe);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(spacingInPixels);
        mRecyclerView.addItemDecoration(spacesItemDecoration);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // Change animations are off, so the notifyDataSetChanged calls made on each keystroke do
        // not animate rows.
        itemAnimator.setSupportsChangeAnimations(false);
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        // observeForever is not tied to a lifecycle, so onDestroyView must remove this observer.
        searchViewModel.getResultLiveData().observeForever(searchResultObserver);

        inputManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle bundle = getArguments();
        if(bundle != null){
            // setBundle reads the callback again, and whichever call runs last sets it.
            iShareMessageCallBack = bundle.getParcelable("callback");
        }
        ivBack = itemView.findViewById(getResources().getIdentifier("ivBack", "id",getContext().getPackageName()));
        if(ivBack != null){
            // Back hides the keyboard, moves focus and restores full screen. After 200 ms on the
            // main handler it applies full screen to the activity and pops this fragment by its
            // class-name tag.
            ivBack.setOnClickListener(view -> {
                closeSoftInput();
                requestFocus();
                IMIntentUtil.fullScreen(mRootView);
                ChatManager.Instance().getMainHandler().postDelayed(() -> {
                    String uid = ShareSelectListFragment.class.getName();
                    IMIntentUtil.fullScreen(getActivity());

                    IMIntentUtil.backFragment(getActivity(), uid);
                }, 200);
            });
        }
    }

    private void closeSoftInput() {
        if(mRootView == null)return;
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        inputManager.hideSoftInputFromWindow(mRootView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public Observer<SearchResult<SearchConversation>> searchResultObserver = result -> {
        onSearchResult(result);
    };

    /**
     * Set by imStatusLiveDataObserver so that connection signals load the list only once;
     * setBundle calls init regardless of it.
     */
    public boolean isInitialized = false;

    @Override
    public int dialogContentLayout() {
        return R.layout.activity_share_list;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setTitle(UIUtils.getString(R.string.sdk_im_share_select_list_title));

        findView(view);
        serviceStatus();
    }

    /**
     * Asynchronous despite its name: it returns an empty LiveData at once, and the work handler
     * fills it later with postValue.
     */
    private MutableLiveData<List<ConversationInfo>> getConversationSync() {
        MutableLiveData<List<ConversationInfo>> l = new MutableLiveData<>();
        ChatManager.Instance().getWorkHandler().post(() -> {
            l.postValue(ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem());
        });
        return l;
    }

    /**
     * Clearing the old list first empties the adapter while new data loads. setText("") then fires
     * the TextWatcher, whose search call returns early because mList is empty or null.
     */
    private void init() {
        if (mList != null && !mList.isEmpty()) {
            mList.clear();
            mShareListAdatper.notifyDataSetChanged();
        }
        et_search.setText("");
        // Each call creates a fresh LiveData, so each init attaches its own lifecycle-bound
        // observer.
        getConversationSync().observe(this,(List<ConversationInfo> conversationInfoList)->{
            mList = conversationInfoList;
            mShareListAdatper.setItems(mList);
            mShareListAdatper.notifyDataSetChanged();
        });
    }

    @Override
    public void onClickItem(ConversationInfo conversationInfo) {
        // A failed permission check shows a toast and leaves the fragment open.
        boolean canSend = isCanSend(conversationInfo);
        if(!canSend){
            String errString = UIUtils.getString(R.string.sdk_im_low_level_info);
            ToastUtil.showToastShort(ChatManager.getgContext(),errString);
            return;
        }
        closeSoftInput();
        IMIntentUtil.fullScreen(getActivity());

        String targeUid = conversationInfo.conversation.target;
        if(!TextUtils.isEmpty(targeUid) && iShareMessageCallBack != null){
            String uid = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("targetId",targeUid);
                // For example, a single chat with target u1 produces a JSON holding targetId u1
                // and type 1; any other conversation type gets type 2.
                if(conversationInfo.conversation.type == Conversation.ConversationType.Single){
                    jsonObject.put("type","1");
                } else {
                    jsonObject.put("type","2");
                }
                uid = jsonObject.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // If building the JSON throws, the callback receives an empty string.
            iShareMessageCallBack.gdUid(uid);
        }
        // The fragment is popped whether or not the callback was called.
        String uid = ShareSelectListFragment.class.getName();
        IMIntentUtil.backFragment(getActivity(), uid);
    }

    /**
     * Returns false for a null info or conversation. Single chats check the current user's level
     * alone; other types fetch the group info and check it together with the user.
     */
    private boolean isCanSend(ConversationInfo conversationInfo){
        boolean canSend = true;
        if(conversationInfo == null || conversationInfo.conversation == null){
            return false;
        }
        UserInfo userInfo = UserInfoConfig.getInstance().getUserInfo();
        if(conversationInfo.conversation.type == Conversation.ConversationType.Single){
            canSend = AllowSendMessageManager.getInstance().textMinLevelWithSingle(userInfo);
        }else{
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversationInfo.conversation.target, false);
            canSend = AllowSendMessageManager.getInstance().textMinLevelWithGroup(groupInfo,userInfo);
        }

        if(!canSend){
            return false;
        }

        return true;
    }

    private void notifyDataSetChanged(List<ConversationInfo> data) {
        mShareListAdatper.setItems(data);
        mShareListAdatper.notifyDataSetChanged();
    }

    /**
     * Empty text restores mList directly without the view model. Non-empty text goes to
     * SearchViewModel, whose results arrive in onSearchResult.
     */
    public void search(String text) {
        if (mList == null || mList.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            notifyDataSetChanged(mList);
        } else {
            searchViewModel.search(text);
        }
    }

    private void onSearchResult(SearchResult<SearchConversation> result) {
        if (result == null || result.result.isEmpty()) {
            // No results clears the list by passing null to the adapter.
            notifyDataSetChanged(null);
            return;
        }

        List<ConversationInfo> list = new ArrayList();
        // For each result, every entry in mList is scanned, so output order follows result order,
        // and a conversation matched by several results appears more than once. With results [b,
        // a] and mList [a, b, c], the list becomes [b, a].
        for (SearchConversation conversation: result.result) {
            String tagcetId = conversation.targetId;

            for (int i = 0 ; i < mList.size();i++){
                ConversationInfo conversationInfo = mList.get(i);
                if(TextUtils.equals(tagcetId,conversationInfo.conversation.target)){
                    list.add(conversationInfo);
                }
            }

        }
        notifyDataSetChanged(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any Throwable is caught and printed, such as a null view model when initViews never ran.
        try {
            searchViewModel.getResultLiveData().removeObserver(searchResultObserver);
            imServiceStatusViewModel.imServiceStatusLiveData().removeObserver(imStatusLiveDataObserver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public IMServiceStatusViewModel imServiceStatusViewModel;

    public void serviceStatus() {
        // The view model is app-scoped, so the connection status is shared beyond this fragment.
        imServiceStatusViewModel = UIKit.getAppScopeViewModel(IMServiceStatusViewModel.class);
        imServiceStatusViewModel.imServiceStatusLiveData().observe(this, imStatusLiveDataObserver);
        imServiceStatusViewModel.getImServiceServiceConnected();
    }

    public Observer<Boolean> imStatusLiveDataObserver = isConnected -> {
        // Only the first true value runs init; false values and any later true values do nothing.
        if (isConnected && !isInitialized) {
            init();
            isInitialized = true;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // et_search is null until initViews has run.
            if(et_search == null)return;
            String etString = et_search.getText().toString();
            boolean isTextEampty = TextUtils.isEmpty(etString);
            // An empty field loses focus on resume; a field with typed text keeps it.
            if(isTextEampty){
                et_search.clearFocus();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        closeSoftInput();
        requestFocus();
        IMIntentUtil.fullScreen(mRootView);
        return false;
    }


    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        if (bundle != null) {
            iShareMessageCallBack = bundle.getParcelable("callback");
        }
        // Always reloads, whatever isInitialized says. init uses et_search and the adapter, so
        // this must run after findView.
        init();
    }

    @Override
    public boolean needInitAutosize(){
        return true;
    }
}

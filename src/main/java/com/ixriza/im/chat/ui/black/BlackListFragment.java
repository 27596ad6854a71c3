/*
 * Shows the current user's blocked users as a list in a dialog and lets each one be unblocked with
 * a switch. initViews starts an asynchronous block-list fetch. Its callback is posted to the main
 * handler and runs init, which looks up user infos through the app-scope UserViewModel, builds the
 * adapter and chooses between the empty view and the list. A forever observer on the view model's
 * user-info LiveData then refreshes matching rows. onDestroyView removes that observer and sets a
 * flag so a late fetch callback does not rebuild the view.
 */
package com.ixriza.im.chat.ui.black;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixriza.chat.R;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.repository.DefaultUserInfoRepository;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.utils.ResourceManager;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.user.UserViewModel;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback;
import com.ixriza.im.client.remote.GeneralListCallback;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.widgets.ImAvatarWidget;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.List;

public class BlackListFragment extends IMBaseDialogFragment {

    /**
     * Filled by the block-list callback; it stays null until then, and init replaces a null value
     * with an empty list when the fetch fails.
     */
    public List<String> mBlackUserIds;
    /**
     * Resolved from mBlackUserIds in init; the adapter copies it into its own list, so later row
     * removals and replacements leave this list unchanged.
     */
    public List<UserInfo> mBalckUserInfos;


    public BlackListAdapter mBlacListAdatper; //黑名单适配器
    public RecyclerView mRecyclerView;

    public RelativeLayout mRlEmpty;

    public LinearLayoutManager layoutManager;
    public UserViewModel userViewModel;

    /**
     * Set in onDestroyView and cleared in initViews so init can skip its work when the fetch
     * callback arrives after the view is gone.
     */
    private boolean mViewDestroyed;

    /**
     * Registered with observeForever in init only after the adapter is created, so
     * mBlacListAdatper is non-null whenever this runs.
     */
    public Observer<List<UserInfo>> userInfoLiveDataObserver = userInfos -> {
        if (userInfos != null) {
            mBlacListAdatper.updateUserInfos(userInfos);
        }
    };


    private void findView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_black_list);
        // The empty-state view is looked up by resource name at runtime and only while an activity
        // is attached, so mRlEmpty can stay null and every later use checks it.
        if (getActivity() != null) {
            mRlEmpty = view.findViewById(getResources().getIdentifier("rl_empty", "id", getActivity().getPackageName()));
        }

        //获取黑名单用户ids
        ChatManager.Instance().getBlackList(new GeneralListCallback() {
            @Override
            public void onSuccess(List<String> blackUserIds) {
                // Both outcomes post to the main handler because the adapter and views may only be
                // touched on the UI thread.
                ChatManager.Instance().getMainHandler().post(() -> {
                    mBlackUserIds = blackUserIds;
                    init();
                });
            }

            @Override
            public void onFail(int errorCode) {
                ChatManager.Instance().getMainHandler().post(() -> {
                    // A failed fetch still runs init, which then goes on with an empty id list.
                    init();
                });
            }

        });
    }

    /**
     * Every call builds a fresh adapter and registers the observer again.
     */
    private void init() {
        if (mViewDestroyed) {
            return;
        }
        IxriZaCore.getGameActivity();
        boolean DEBUG = IMLogUtil.DEBUG;
        if (mBlackUserIds == null) {
            mBlackUserIds = new ArrayList<>();
        }
        if (DEBUG) {
            for (String  blackUserid : mBlackUserIds) {
                String message = "blackUserid=" + blackUserid;
            }
        }

        userViewModel = UIKit.getAppScopeViewModel(UserViewModel.class);
        mBalckUserInfos = userViewModel.getUserInfos(mBlackUserIds);
        // A null result is replaced so that the adapter constructor, which calls isEmpty on its
        // argument, never receives null.
        if (mBalckUserInfos == null) {
            mBalckUserInfos = new ArrayList<>();
        }

        mBlacListAdatper = new BlackListAdapter(BlackListFragment.this,mBalckUserInfos);

        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Sets the initial visibility of the list and the empty view; removeItem and
        // updateUserInfos change it later as rows are removed or refreshed.
        if (mBalckUserInfos == null || mBalckUserInfos.size() == 0) {
            if (mRlEmpty != null) {
                mRlEmpty.setVisibility(View.VISIBLE);
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            if (mRlEmpty != null) {
                mRlEmpty.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mRecyclerView.setAdapter(mBlacListAdatper);
        mBlacListAdatper.notifyDataSetChanged();

        // The observer outlives the view lifecycle, so onDestroyView must remove it. The next line
        // turns off change animations so the notifyItemChanged calls from updateUserInfos rebind
        // rows in place without a cross-fade.
        userViewModel.userInfoLiveData().observeForever(userInfoLiveDataObserver);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }


    @Override
    public int dialogContentLayout() {
        return R.layout.activity_black_list;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mViewDestroyed = false;
        findView(view);
        DataReportUtil.reportRemovedblackList(ChatManager.Instance().getUserId());
        setTitle(UIUtils.getString(R.string.sdk_im_black_list_view_title));
    }

    public class BlackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public IMBaseFragment mContext;
        public List<UserInfo> mItems;

        /**
         * userInfos must be non-null because isEmpty is called on it.
         */
        public BlackListAdapter(IMBaseFragment targetFragment, List<UserInfo> userInfos) {
            mContext = targetFragment;
            mItems = new ArrayList<>();
            if (!userInfos.isEmpty()) {
                mItems.addAll(userInfos);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View rootView = mContext.getLayoutInflater().inflate(R.layout.black_list_item, viewGroup, false);
            return new BlackListViewHolder(rootView,BlackListAdapter.this);
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            UserInfo item = mItems.get(i);
            ((BlackListAdapter.BlackListViewHolder) viewHolder).onBind(item, i);
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }

        public class BlackListViewHolder extends RecyclerView.ViewHolder {
            public UserInfo userInfo;
            public ImAvatarWidget rl_portrait;
            public SwitchCompat sc_switch_compat;
            public CheckBox cbSwitch;
            public TextView tv_name;

            public BlackListAdapter adapter;
            public int position;

            public BlackListViewHolder(final View itemView,final BlackListAdapter mAdapter) {
                super(itemView);
                adapter = mAdapter;
                findView(itemView);
            }

            private void findView(View itemView) {
                rl_portrait = itemView.findViewById(R.id.rl_portrait);
                tv_name = itemView.findViewById(R.id.tv_name);
                // cbSwitch is resolved by name at runtime and may be null, so the switch state is
                // copied to it only when it exists.
                cbSwitch = itemView.findViewById(getResources().getIdentifier("cbSwitch", "id", getContext().getPackageName()));

                sc_switch_compat = itemView.findViewById(R.id.sc_switch_compat);
                // The listener also fires on programmatic setChecked calls. The unblock request is
                // sent only when the switch turns off, so the switch-on calls in onBind and in the
                // failure revert start no request.
                sc_switch_compat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (cbSwitch != null) {
                        cbSwitch.setChecked(isChecked);
                    }

                    if (!isChecked){
                        // uid is captured now because the holder can be rebound to another user
                        // before the callback runs.
                        final String uid = userInfo.uid;
                        ChatManager.Instance().setBlackList(uid, false, 0L, new GeneralCallback() {

                            @Override
                            public void onSuccess() {
                                try {
                                    // The row is removed by uid rather than by position, since
                                    // earlier rows may have been removed while the request was in
                                    // flight.
                                    ChatManager.Instance().getMainHandler().post(() -> adapter.removeItem(uid));
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(int errorCode) {
                                try {
                                    ChatManager.Instance().getMainHandler().post(() -> {
                                        ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_black_remove_fail_message));
                                        if (sc_switch_compat != null) {
                                            // Reverting the switch fires the listener again with
                                            // isChecked true, which does nothing;
                                            // jumpDrawablesToCurrentState shows the reverted state
                                            // without the thumb animation.
                                            sc_switch_compat.setChecked(true);
                                            sc_switch_compat.jumpDrawablesToCurrentState();
                                            if (cbSwitch != null) {
                                                cbSwitch.setChecked(true);
                                            }
                                        }
                                    });
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }

                            }
                        });
                        // The removal report is sent as soon as the request is issued, whatever
                        // its outcome.
                        DataReportUtil.reportRemovedbottonClick(uid, ChatManager.Instance().getUserId());
                    }

                });
            }

            private void portrait(UserInfo userInfo) {
                int ic_default_pic = R.mipmap.ic_default_pic;

                String portrait = DefaultUserInfoRepository.INSTANCE.getAvatarByUserInfo(userInfo);
                rl_portrait.setAvatar(portrait, ic_default_pic);
            }

            private void portraitBox(UserInfo userInfo) {
                int avatar_themeid_default = R.mipmap.avatar_themeid_default;
                GameExtra gameExtra = userInfo.gameExtra;
                String portraitBox = "";
                // With no theme id, an empty frame string is passed together with the default
                // frame resource.
                if (gameExtra != null && !TextUtils.isEmpty(gameExtra.avatarThemeId)) {
                    portraitBox = ResourceManager.getAvatarTheme(gameExtra.avatarThemeId);
                }
                rl_portrait.setFrame(portraitBox,avatar_themeid_default);
            }

            public void onBind(UserInfo userInfo,final int position) {
                this.userInfo = userInfo;
                // Every listed user is blocked, so a recycled row starts with the switch on.
                sc_switch_compat.setChecked(true);
                sc_switch_compat.jumpDrawablesToCurrentState();
                if (userInfo != null) {
                    portrait(userInfo);
                    portraitBox(userInfo);
                }
                if (userInfo != null && tv_name != null) {
                    // The displayed name comes from ChatManager.getUserDisplayName, not from a
                    // field read directly here.
                    String name = ChatManager.Instance().getUserDisplayName(userInfo);
                    tv_name.setText(name);
                }
            }

        }

        /**
         * Removes the first row whose uid matches and notifies its position. For example, with
         * rows [A, B, C] and userId B, pos is 1, the list becomes [A, C] and notifyItemRemoved(1)
         * is called. An empty userId returns at once; an unknown userId removes nothing but still
         * runs the empty check.
         */
        public void removeItem(String userId) {
            int pos = -1;
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            for (int i = 0; i < mItems.size(); i++) {
                UserInfo userInfo = mItems.get(i);
                if (TextUtils.equals(userInfo.uid, userId)) {
                    //记录需要删除的item位置
                    pos = i;
                    mItems.remove(userInfo);
                    if (pos >= 0) {
                        this.notifyItemRemoved(pos);
                    }
                    // Breaking right after the removal keeps the loop from continuing over indices
                    // that the removal has shifted.
                    break;

                }
            }
            if (mItems.size() == 0) {
                if (mRlEmpty != null) {
                    mRlEmpty.setVisibility(View.VISIBLE);
                }
                mRecyclerView.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces each row whose uid matches an entry in userInfos and notifies that row. For
         * example, rows [A, B] with the update [B2] set position 1 to B2 and call
         * notifyItemChanged(1). Rows are never added here, and an empty row list or empty update
         * returns early.
         */
        public void updateUserInfos(List<UserInfo> userInfos) {
            // Any exception while merging is printed and swallowed, and replacements already made
            // stay in place.
            try {
                if (mItems == null  || mItems.isEmpty() || userInfos == null || userInfos.isEmpty()) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    UserInfo userInfo = mItems.get(i);
                    String uid = userInfo.uid;
                    for (int j = 0; j < userInfos.size(); j++) {
                        UserInfo info = userInfos.get(j);
                        if (TextUtils.equals(uid, info.uid)) {
                            mItems.set(i, info);
                            this.notifyItemChanged(i);
                        }
                    }
                }
                // The early return guarantees that rows exist here, so this branch always shows
                // the list and hides the empty view.
                if (mItems.size() > 0) {
                    if (mRlEmpty != null) {
                        mRlEmpty.setVisibility(View.GONE);
                    }
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the forever observer, which would otherwise keep this fragment and its adapter
     * reachable after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewDestroyed = true;
        if (userViewModel != null) {
            userViewModel.userInfoLiveData().removeObserver(userInfoLiveDataObserver);
        }
    }

}

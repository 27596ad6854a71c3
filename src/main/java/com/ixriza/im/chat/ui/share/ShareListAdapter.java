/*
 * Shows conversations as rows for sharing and reports which one the user taps. onCreateViewHolder
 * inflates share_list_item into a ShareListViewHolder and attaches one click listener to the row.
 * That listener resolves the row's position at click time and passes the matching ConversationInfo
 * to the IOnClickItem set through setOnClickItem. setItems copies a new list into mItems without
 * notifying the RecyclerView, so callers must trigger the refresh themselves.
 */
package com.ixriza.im.chat.ui.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.client.model.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public IMBaseFragment     mFragment;
    public List<ConversationInfo> mItems;

    public IOnClickItem onClickItem;

    public ShareListAdapter( IMBaseFragment context) {
        mFragment = context;
        mItems = new ArrayList<>();
    }

    /**
     * getAdapterPosition gives -1 for a holder being removed. get(-1) then throws, the error is
     * caught and null is returned, so the click listener may receive null.
     */
    private ConversationInfo getItem(int position) {
        try {
            return mItems.get(position);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void processOnClick(RecyclerView.ViewHolder viewHolder, View itemView) {
        // The listener is attached once per holder and looks up the position on each click, so it
        // stays correct after the holder is recycled.
        itemView.setOnClickListener(v -> {
            ConversationInfo item = getItem(viewHolder.getAdapterPosition());
            if (onClickItem != null){
                onClickItem.onClickItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows do not come from a search, so the keyword is passed as "" and the search result as
        // null. The holder uses only the conversation.
        ConversationInfo conversationInfo = mItems.get(position);
        ((ShareListViewHolder)holder).onBind("",null, conversationInfo);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.share_list_item,parent, false);
        ShareListViewHolder holder = new ShareListViewHolder(mFragment, view);
        processOnClick(holder, view);
        return holder;
    }

    public void setItems(List<ConversationInfo> items) {
        // Clears and then copies. A null or empty argument leaves the adapter empty, and passing
        // mItems itself also empties it because it is cleared before copying.
        if (mItems != null && !mItems.isEmpty()) {
            mItems.clear();
        }
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
    }

    public void setOnClickItem(IOnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }
}

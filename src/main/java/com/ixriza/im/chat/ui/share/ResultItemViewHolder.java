package com.ixriza.im.chat.ui.share;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/** a row of a search's results: the item R found with keyword, shown as T */
public abstract class ResultItemViewHolder<R, T> extends RecyclerView.ViewHolder {
    public Fragment fragment;

    public ResultItemViewHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
    }

    public abstract void onBind(String keyword, R searchResult, T item);
}

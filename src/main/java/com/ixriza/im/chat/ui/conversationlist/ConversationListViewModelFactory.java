/*
 * Ignores the requested class and builds a ConversationListViewModel from the types and lines
 * given at construction.
 */
package com.ixriza.im.chat.ui.conversationlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.im.client.model.Conversation;

import java.util.List;

/** makes the conversation list's view model for these types and lines */
public class ConversationListViewModelFactory implements ViewModelProvider.Factory {
    private final List<Conversation.ConversationType> types;
    private final List<Integer> lines;

    public ConversationListViewModelFactory(List<Conversation.ConversationType> types, List<Integer> lines) {
        this.types = types;
        this.lines = lines;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // cast throws a ClassCastException when any other view model class is requested, so the
        // factory suits only ConversationListViewModel.
        return modelClass.cast(new ConversationListViewModel(types, lines));
    }
}

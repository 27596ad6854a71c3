/*
 * Maps each UiMessage to a holder class through MessageViewHolderManager. getItemViewType asks the
 * manager for the content class's view type, and onCreateViewHolder turns that index back into a
 * class, inflates its layout and builds the holder reflectively with the fragment, this adapter
 * and the item view. The messages list is public and mutable: addOrUpdate and remove keep the
 * notifications in step, but direct changes need their own notify calls. Context menu items are
 * public annotated methods of the holder, found by reflection at each long press and invoked with
 * the item view and the message.
 */
package com.ixriza.im.chat.ui.conversation;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.conversation.message.viewholder.MessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.MessageViewHolderManager;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The messages of the open conversation, oldest first. A long press on a row whose holder enables
 * a context menu shows the holder's menu items that its filter keeps, by priority.
 */
public class ConversationMessageAdapter extends RecyclerView.Adapter<MessageContentViewHolder> {
    public IMBaseFragment fragment;
    /**
     * List order is display order, and addOrUpdate and remove find entries through
     * UiMessage.equals by way of indexOf.
     */
    public List<UiMessage> messages = new ArrayList<>();

    public ConversationMessageAdapter(IMBaseFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public MessageContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index into the manager's registration list, so it only means something as
        // a value getItemViewType returned.
        Class<? extends MessageContentViewHolder> holderClass = MessageViewHolderManager.getInstance().getMessageContentViewHolder(viewType);
        View itemView = MessageViewHolderManager.getInstance().inflate(parent, holderClass);
        try {
            // Every holder class needs a public constructor with exactly these three parameter
            // types; otherwise creation fails with an IllegalStateException naming the class.
            MessageContentViewHolder holder = holderClass.getConstructor(IMBaseFragment.class, RecyclerView.Adapter.class, View.class)
                    .newInstance(fragment, this, itemView);
            if (holderClass.isAnnotationPresent(EnableContextMenu.class)) {
                // The listener is set once per created holder, and holder.message is read at press
                // time, so the menu reflects the row's current binding.
                itemView.setOnLongClickListener(v -> showContextMenu(holder, v));
            }
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(holderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageContentViewHolder holder, int position) {
        holder.onBind(messages.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // The content's runtime class picks the holder; an unregistered class gets the unknown
        // holder.
        return MessageViewHolderManager.getInstance().getViewType(messages.get(position).message.content.getClass());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onViewRecycled(@NonNull MessageContentViewHolder holder) {
        // Gives the holder a chance to release what it loaded once the row scrolls off.
        holder.onViewRecycled();
    }

    /** adds the message, or shows it again where it is */
    public void addOrUpdate(UiMessage message) {
        // A message equal to a present one replaces it in place; otherwise it is appended at the
        // end as the newest row.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.set(index, message);
            notifyItemChanged(index);
        } else {
            messages.add(message);
            notifyItemInserted(messages.size() - 1);
        }
    }

    public void remove(UiMessage message) {
        // Removing a message that is not in the list does nothing.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
    }

    private boolean showContextMenu(MessageContentViewHolder holder, View itemView) {
        UiMessage message = holder.message;
        List<Method> items = new ArrayList<>();
        // getMethods lists public methods including inherited ones, so the base holder's Report
        // item appears in every menu unless the filter hides it.
        for (Method method : holder.getClass().getMethods()) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            if (item != null && !holder.contextMenuItemFilter(message, item.tag())) {
                items.add(method);
            }
        }
        // With no items, returning false leaves the long press unconsumed and no menu appears.
        if (items.isEmpty()) {
            return false;
        }
        // Lower priority comes first, so forward (11) is listed before Report (14).
        items.sort(Comparator.comparingInt(method -> method.getAnnotation(MessageContextMenuItem.class).priority()));
        PopupMenu popup = new PopupMenu(itemView.getContext(), itemView);
        // Each menu item's id is its index in the sorted list, and the click listener uses that id
        // to find the method.
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(Menu.NONE, i, i, holder.contextMenuItemTitle(message, items.get(i).getAnnotation(MessageContextMenuItem.class).tag()));
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            Method method = items.get(menuItem.getItemId());
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            // When confirm is set, the action runs only from the dialog's positive button.
            if (item.confirm()) {
                new WarnTipDialog.Builder(fragment.getActivity())
                        .setMessage(holder.contextMenuItemConfirmTitle(message, item.tag()))
                        .setPositiveButton(UIUtils.getString(R.string.sdk_im_confirm_linkbutton), v -> invoke(method, holder, itemView, message))
                        .setNegativeButton(UIUtils.getString(R.string.sdk_im_cancel_linkbutton), null)
                        .build().show();
            } else {
                invoke(method, holder, itemView, message);
            }
            return true;
        });
        popup.show();
        return true;
    }

    /**
     * Menu methods must take a View and a UiMessage; a reflective failure is only printed, and the
     * action is skipped.
     */
    private static void invoke(Method method, MessageContentViewHolder holder, View itemView, UiMessage message) {
        try {
            method.invoke(holder, itemView, message);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Feeds a RecyclerView with an optional status-notification header row, followed by one row per
 * ConversationInfo. When statusNotifications is non-empty, position 0 is the header and every
 * conversation position shifts by one; headerCount, getItem, getItemCount and the bind methods all
 * apply this offset. Each conversation row's view type encodes the conversation type, and
 * onCreateViewHolder turns that view type back into a ConversationViewHolder subclass through
 * ConversationViewHolderManager, then builds it by reflection. Taps go to the registered
 * OnClickConversationsItemListener. Long presses build a context menu from annotated holder
 * methods and show it in a dialog hosted by the fragment.
 */
package com.ixriza.im.chat.ui.conversationlist;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.annotation.ConversationContextMenuItem;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversationlist.notification.StatusNotification;
import com.ixriza.im.chat.ui.conversationlist.viewholder.ConversationViewHolder;
import com.ixriza.im.chat.ui.conversationlist.viewholder.ConversationViewHolderManager;
import com.ixriza.im.chat.ui.conversationlist.viewholder.StatusNotificationContainerViewHolder;
import com.ixriza.im.chat.ui.widget.DeleteCovnversationDialogFragment;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header data: a non-empty list adds the single header row at position 0, and a null or empty
     * list removes it. It is assigned directly, so callers need to trigger a notify after changing
     * it.
     */
    public List<StatusNotification> statusNotifications;
    /**
     * Null until setOnClickConversationsItemListener is called, and taps are ignored while it is
     * null.
     */
    public OnClickConversationsItemListener onClickConversationsItemListener;
    /**
     * Holds the very list reference passed to setConversationInfos, not a copy, so clear() empties
     * the caller's list too. It may become null, which getItemCount treats as zero rows.
     */
    public List<ConversationInfo> conversationInfos = new ArrayList<>();

    /**
     * Supplies the Context for inflation, is passed into every holder constructor and hosts the
     * context-menu dialog.
     */
    public IMBaseFragment fragment;

    public ConversationListAdapter(IMBaseFragment imBaseFragment) {
        this.fragment = imBaseFragment;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header view type is the layout resource id itself, so it is recognised here before
        // any conversation holder lookup.
        if (viewType == R.layout.conversationlist_item_notification_container) {
            View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.conversationlist_item_notification_container, parent, false);
            StatusNotificationContainerViewHolder statusNotificationContainerViewHolder = new StatusNotificationContainerViewHolder(itemView);
            return statusNotificationContainerViewHolder;
        }
        int viewTypeValue = viewType;
        // Maps the encoded view type produced by getItemViewType back to a holder class registered
        // with the manager.
        Class<? extends ConversationViewHolder> viewHolder = ConversationViewHolderManager.getInstance().getConversationContentViewHolder(viewTypeValue);
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.conversationlist_item_conversation, parent, false);
        try {
            // getConstructor finds only public constructors, so each registered holder class needs
            // a public constructor taking (IMBaseFragment, RecyclerView.Adapter, View).
            Constructor<? extends ConversationViewHolder> constructor = viewHolder.getConstructor(IMBaseFragment.class, RecyclerView.Adapter.class, View.class);
            ConversationViewHolder holder = constructor.newInstance(fragment, this, itemView);
            // Listeners are attached once per created holder and read the holder's current adapter
            // position when fired, so they follow the row through later rebinds.
            processConversationClick(holder, itemView);
            processConversationLongClick(viewHolder, holder, itemView);
            return holder;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Reached only when one of the reflection steps above threw, and that exception is only
        // printed.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (headerCount() > 0 && position == 0) {
            ((StatusNotificationContainerViewHolder) holder).onBind(fragment, holder.itemView, statusNotifications);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Conversation holders receive the index within conversationInfos, not the adapter
        // position; with a header shown, adapter position 1 binds index 0.
        if (headerCount() > 0 && position == 0) {
            ((StatusNotificationContainerViewHolder)holder).onBind(fragment, holder.itemView, statusNotifications);
        } else {
            ((ConversationViewHolder)holder).onBind(getItem(position), position-headerCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headerCount() > 0 && position == 0) {
            return R.layout.conversationlist_item_notification_container;
        }
        ConversationInfo conversationInfo = getItem(position);
        // Combines Config.getLine() with the conversation type value shifted to bit 24; for
        // example, a line of 0 and a type value of 2 give 2 << 24 = 33554432. Type values of 128
        // or more would reach the int sign bit.
        int viewTypeValue = Config.getLine();
        viewTypeValue = viewTypeValue | (conversationInfo.conversation.type.getValue() << 24);
        return viewTypeValue;
    }

    @Override
    public int getItemCount() {
        // One optional header row plus all conversations; for example, two notifications and five
        // conversations give 1 + 5 = 6 rows.
        return headerCount() + (conversationInfos == null ? 0 : conversationInfos.size());
    }

    /**
     * Always 0 or 1, because any number of notifications share one container row.
     */
    private int headerCount() {
        return isEmpty(statusNotifications) ? 0 : 1;
    }

    /**
     * Replaces the list reference and redraws every row, header included; passing null leaves only
     * the header, if there is one.
     */
    public void updateConversationList(List<ConversationInfo> conversationInfos) {
        setConversationInfos(conversationInfos);
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place without notifying the RecyclerView, so a notify call is
     * still needed before the change shows.
     */
    public void clear() {
        if (conversationInfos != null && !conversationInfos.isEmpty()) {
            conversationInfos.clear();
        }
    }

    public void setOnClickConversationsItemListener(OnClickConversationsItemListener onClickConversationsItemListener) {
        this.onClickConversationsItemListener = onClickConversationsItemListener;
    }

    public void setConversationInfos(List<ConversationInfo> conversationInfos) {
        this.conversationInfos = conversationInfos;
    }

    public List<ConversationInfo> getConversationInfos() {
        return conversationInfos;
    }

    /**
     * Treats null the same as an empty list, which lets headerCount work before
     * statusNotifications is ever assigned.
     */
    private boolean isEmpty(List list) {
        if (list == null || list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts an adapter position to a list index by removing the header offset; for example,
     * with a header shown, position 3 reads index 2. Position 0 while the header is shown gives
     * index -1 and throws.
     */
    public ConversationInfo getItem(int position) {
        return conversationInfos.get(position - headerCount());
    }

    private void processConversationClick(ConversationViewHolder conversationViewHolder, View itemView) {
        itemView.setOnClickListener(v -> {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed or laid out again; getItem then throws, and the catch below absorbs it.
            try {
                if (onClickConversationsItemListener == null) {
                    return;
                }
                ConversationInfo conversationInfo = getItem(conversationViewHolder.getAdapterPosition());
                if (conversationInfo == null) {
                    return;
                }
                // Conversations marked selected do not trigger the listener.
                if (!conversationInfo.isSelected) {
                    onClickConversationsItemListener.onConversationsItemClick(conversationInfo);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Combines flags that hide both the status and navigation bars and keep the layout stable
     * behind them. With the sticky immersive flag, the bars come back only briefly after a swipe.
     */
    private void fullScreenImmersive(View view) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19 (KitKat), hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    // 布局位于状态栏下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // 全屏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    // 隐藏导航栏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    private void processConversationLongClick(Class<? extends ConversationViewHolder> clazz, ConversationViewHolder conversationViewHolder, View itemView) {
        // Holder classes without @EnableContextMenu get no long-click listener at all, so a long
        // press falls through to the view's default handling.
        if (!clazz.isAnnotationPresent(EnableContextMenu.class)) {
            return;
        }

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Candidates are collected again on every long press. getDeclaredMethods skips
                // inherited methods, so the concrete holder class is scanned here and
                // ConversationViewHolder is scanned separately below.
                Method[] methods = clazz.getDeclaredMethods();
                List<ContextMenuItemWrapper> contextMenuItemWrappers = new ArrayList<>();
                for (Method method : methods) {
                    if (method.isAnnotationPresent(ConversationContextMenuItem.class)) {
                        contextMenuItemWrappers.add(new ContextMenuItemWrapper(method.getAnnotation(ConversationContextMenuItem.class), method));
                    }
                }

                for (Method method : ConversationViewHolder.class.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(ConversationContextMenuItem.class)) {
                        contextMenuItemWrappers.add(new ContextMenuItemWrapper(method.getAnnotation(ConversationContextMenuItem.class), method));
                    }
                }

                if (contextMenuItemWrappers.isEmpty()) {
                    return false;
                }

                int position = conversationViewHolder.getAdapterPosition();
                ConversationInfo info = getItem(position);
                Iterator<ContextMenuItemWrapper> iterator = contextMenuItemWrappers.iterator();
                while (iterator.hasNext()) {
                    ContextMenuItemWrapper wrapper = iterator.next();
                    ConversationContextMenuItem conversationContextMenuItem = wrapper.contextMenuItem;
                    // A true result from contextMenuItemFilter removes the item, so the holder
                    // decides per conversation and tag which entries are hidden.
                    if (conversationViewHolder.contextMenuItemFilter(info, conversationContextMenuItem.tag())) {
                        iterator.remove();
                    }
                }
                if (contextMenuItemWrappers.isEmpty()) {
                    return false;
                }
                // Groups of the System type get no menu, and returning false leaves the long press
                // unconsumed.
                if (info.conversation.type.getValue() == Conversation.ConversationType.Group.getValue()) {
                    GroupInfo groupInfo = conversationViewHolder.getGroupInfo(info, false);
                    if (groupInfo != null && groupInfo.type != null && groupInfo.type.value() == GroupInfo.GroupType.System.value()) {
                        return false;
                    }
                }

                // Sorts by ascending priority, so items with smaller priority values come first.
                Collections.sort(contextMenuItemWrappers, (o1, o2) -> o1.contextMenuItem.priority() - o2.contextMenuItem.priority());

                List<String> menuList = new ArrayList<>(contextMenuItemWrappers.size());
                for (ContextMenuItemWrapper menuItemWrapper : contextMenuItemWrappers) {
                    menuList.add(menuItemWrapper.contextMenuItem.title());
                }

                if (!contextMenuItemWrappers.isEmpty()) {
                    // The dialog is shown through the fragment, and returning true below marks the
                    // long press as consumed.
                    DeleteCovnversationDialogFragment dialogFragment = new DeleteCovnversationDialogFragment();
                    dialogFragment.itemsCallback(materialDialog -> {
                        try {
                            if (!contextMenuItemWrappers.isEmpty()) {
                                ContextMenuItemWrapper wrapper = contextMenuItemWrappers.get(0);
                                // Menu methods are invoked reflectively with (View,
                                // ConversationInfo) arguments, so annotated methods need that
                                // parameter list; any reflection failure is caught and printed.
                                wrapper.method.invoke(conversationViewHolder, itemView, info);
                            }
                            // The dialog is dismissed after the action, and a null dialog argument
                            // is tolerated.
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).show(fragment);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Receives taps on conversation rows whose ConversationInfo is not marked selected.
     */
    public interface OnClickConversationsItemListener {
        void onConversationsItemClick(ConversationInfo conversationInfo);
    }

    /**
     * Keeps each annotation with its method, so filtering by tag and sorting by priority still
     * leave the method to invoke.
     */
    public static class ContextMenuItemWrapper {
        public ConversationContextMenuItem contextMenuItem;
        public Method method;

        public ContextMenuItemWrapper(ConversationContextMenuItem contextMenuItem, Method method) {
            this.contextMenuItem = contextMenuItem;
            this.method = method;
        }
    }
}

/*
 * Wires up the chat screen. initViews builds both lists and the input panel, creates three view
 * models and subscribes to their LiveData. The first delivery of the conversation list calls
 * setBundle to open a conversation. openConversation saves the old draft, switches the
 * ConversationViewModel, finds or inserts the conversation in the list, restores its draft and
 * title, and loads its messages. A CallGameProxy listener patches share-card content into the
 * messages on screen. It is removed in onDestroyView, which also saves the draft and clears the
 * open conversation in ChatManager.
 */
package com.ixriza.im.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.conversation.ConversationInputPanel;
import com.ixriza.im.chat.ui.conversation.ConversationMessageAdapter;
import com.ixriza.im.chat.ui.conversation.ConversationViewModel;
import com.ixriza.im.chat.ui.conversation.Draft;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.conversationlist.ConversationListAdapter;
import com.ixriza.im.chat.ui.conversationlist.ConversationListViewModel;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.widget.CompatibleLinearLayoutManager;
import com.ixriza.im.chat.viewmodels.TranslateViewModel;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.CallGameProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;

/**
 * The chat screen: the conversation list beside the open conversation's messages and the input.
 * The bundle opens a conversation: "target" with "chatUIType" (its type's value, -1 for the listed one with that target);
 * "openDetailChat" closes the list. Without one, the list shows, and the open conversation stays or the first of the list opens.
 */
public class IMFragment extends IMBaseFragment implements ConversationListAdapter.OnClickConversationsItemListener,
        ConversationInputPanel.OnSendListener {
    public RecyclerView recyclerView;
    public ConversationMessageAdapter adapter;
    public View newLoadNumLinearLayout;
    public RecyclerView conversationListRecyclerView;
    public ConversationListAdapter conversationListAdapter;
    public ConversationInputPanel inputPanel;
    public ConversationListViewModel conversationListViewModel;
    public ConversationViewModel conversationViewModel;
    /** the game's parse of a share card shown here: the card shows it */
    private final CallGameProxy.CallGameJavaBackListener parsedCards = (targetId, messageUid, showContent, status) -> {
        // A message matches by both message uid and target, so the same uid in another
        // conversation is left alone. Every match is bound again through addOrUpdate.
        for (UiMessage message : adapter.messages) {
            if (message.message.messageUid == messageUid && message.message.conversation.target.equals(targetId)) {
                message.message.parseShowContent = showContent;
                adapter.addOrUpdate(message);
            }
        }
    };
    public TranslateViewModel translateViewModel;

    @Override
    public int contentLayout() {
        return R.layout.fragment_im;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        recyclerView = view.findViewById(R.id.msgRecyclerView);
        recyclerView.setLayoutManager(new CompatibleLinearLayoutManager(getContext()));
        adapter = new ConversationMessageAdapter(this);
        recyclerView.setAdapter(adapter);
        newLoadNumLinearLayout = view.findViewById(R.id.newLoadNumLinearLayout);
        conversationListRecyclerView = view.findViewById(R.id.conversationListRecyclerView);
        conversationListRecyclerView.setLayoutManager(new CompatibleLinearLayoutManager(getContext()));
        conversationListAdapter = new ConversationListAdapter(this);
        conversationListAdapter.setOnClickConversationsItemListener(this);
        conversationListRecyclerView.setAdapter(conversationListAdapter);
        inputPanel = view.findViewById(R.id.inputPanelFrameLayout);
        inputPanel.onSendListener = this;
        // Refuses when the user is muted and opens the forbid screen. Otherwise sending is allowed
        // only once the conversation view model has been initialized, which openConversation does.
        inputPanel.canSendListener = () -> {
            if (ForbidInstance.getInstance().isForbid()) {
                IMIntentUtil.startForbidFragment(getActivity(), null);
                return false;
            }
            return conversationViewModel.isInit();
        };
        view.findViewById(R.id.ivSetting).setOnClickListener(v -> IMIntentUtil.startUserSettingFragment(getActivity(), null));

        // Only the list view model gets an explicit factory; the other two pass null.
        conversationListViewModel = viewModel(ConversationListViewModel.class,
                new ViewModelsStoreProvider(new ViewModelsFragmentProvider(this)), ConversationListViewModelFactoryProvider.INSTANCE);
        conversationListViewModel.unreadCountLiveData();
        conversationListViewModel.conversationInfoLiveData().observe(getViewLifecycleOwner(), conversationListAdapter::updateConversationList);
        conversationViewModel = viewModel(ConversationViewModel.class, new ViewModelsStoreProvider(new ViewModelsFragmentProvider(this)), null);
        translateViewModel = viewModel(TranslateViewModel.class, new ViewModelsStoreProvider(new ViewModelsFragmentProvider(this)), null);
        translateViewModel.getTranslateLiveData().observe(getViewLifecycleOwner(), translated -> {
            // Only translations for messages the adapter still holds are applied, so a result that
            // arrives after switching conversation is dropped.
            translated.stream().filter(adapter.messages::contains).forEach(adapter::addOrUpdate);
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new TranslateGlobalLayoutListener(this));
        });
        conversationViewModel.messageLiveData().observe(getViewLifecycleOwner(), message -> {
            adapter.addOrUpdate(message);
            // A new message scrolls to the last item, at index getItemCount() - 1.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        });
        conversationViewModel.messageUpdateLiveData().observe(getViewLifecycleOwner(), message -> {
            // This is checked before addOrUpdate, so only a message not shown before scrolls the
            // list, and an update to a message already shown keeps the scroll position.
            boolean added = !adapter.messages.contains(message);
            adapter.addOrUpdate(message);
            if (added) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
        conversationViewModel.messageRemovedLiveData().observe(getViewLifecycleOwner(), adapter::remove);
        conversationViewModel.clearMessageLiveData().observe(getViewLifecycleOwner(), cleared -> {
            // Empties the current list in place and redraws every row.
            adapter.messages.clear();
            adapter.notifyDataSetChanged();
        });
        CallGameProxy.getInstance().addCallGameJavaBackListener(parsedCards);
        conversationListViewModel.getConversationListAsync(Config.types, Config.lines).observe(getViewLifecycleOwner(), list -> {
            conversationListAdapter.updateConversationList(list);
            // setBundle runs on each delivery until a conversation is open. A bundle that has a
            // target but type -1 therefore resolves once the list contains that target, and later
            // deliveries only refresh the list.
            if (!conversationViewModel.isInit()) {
                setBundle(getArguments());
            }
        });
    }

    @Override
    public void setBundle(Bundle bundle) {
        // A null bundle gives no target and type -1, which ends up showing the list.
        String target = bundle == null ? null : bundle.getString("target");
        int type = bundle == null ? -1 : bundle.getInt("chatUIType", -1);
        // a chat named by its target alone (a push): the listed conversation with it
        for (ConversationInfo info : conversationListAdapter.getConversationInfos()) {
            // Once type is set it is no longer below zero, so the first listed conversation with
            // the target wins. For example, if the target is listed first with type value 1 and
            // then with 0, type becomes 1.
            if (type < 0 && info.conversation.target.equals(target)) {
                type = info.conversation.type.getValue();
            }
        }
        // Both checks are needed: an empty target, or a type still at -1 after the scan, falls
        // through to showing the list.
        if (!TextUtils.isEmpty(target) && type >= 0) {
            openConversation(new Conversation(Conversation.ConversationType.type(type), target, Config.getLine()));
            // bundle cannot be null here, since the non-empty target came from it.
            if (bundle.getBoolean("openDetailChat")) {
                closeConversationList();
            }
        } else {
            conversationListRecyclerView.setVisibility(View.VISIBLE);
            // The first listed conversation opens only when none is open yet, so a screen that is
            // shown again keeps its current chat.
            if (!conversationViewModel.isInit() && !conversationListAdapter.getConversationInfos().isEmpty()) {
                openConversation(conversationListAdapter.getConversationInfos().get(0).conversation);
            }
        }
    }

    /** a view model of this screen, made as by viewModels(): kept in the store the provider gives, by the factory (the fragment's when null) */
    private <T extends ViewModel> T viewModel(Class<T> type, Function0<ViewModelStore> store, Function0<ViewModelProvider.Factory> factory) {
        // getValue resolves the lazy at once, so the view model is created here rather than on
        // first use.
        return FragmentViewModelLazyKt.createViewModelLazy(this, JvmClassMappingKt.getKotlinClass(type), store, factory).getValue();
    }

    @Override
    public void onConversationsItemClick(ConversationInfo conversationInfo) {
        openConversation(conversationInfo.conversation);
    }

    /** shows the conversation's messages (from the server when none are stored) and selects it in the list */
    public void openConversation(Conversation conversation) {
        if (conversationViewModel.isInit()) {
            // The current input text is saved as the draft of the conversation being left, before
            // the view model switches to the new one.
            conversationViewModel.saveDraft(conversationViewModel.getConversation(), inputPanel.editText.getText());
            conversationViewModel.setConversation(conversation, null);
        } else {
            conversationViewModel.init(conversation, null);
            // the messages received: asked for once a conversation is open, as the view model reads it then
            conversationViewModel.messagesLiveData().observe(this, this::showMessages);
        }
        conversationViewModel.setIMVisible(true);
        // ChatManager is told which conversation is on screen; onDestroyView sets it back to null.
        ChatManager.Instance().setProtoConversation(conversation);
        // a conversation already listed keeps its time; a new one is listed from now
        ConversationInfo info = null;
        for (ConversationInfo listed : conversationListViewModel.conversationListRepository.getConversationListFromMem()) {
            // The match uses Conversation equality against the repository's memory copy.
            if (listed.conversation.equals(conversation)) {
                info = listed;
            }
        }
        if (info == null) {
            // If this returns null, nothing is selected and the input keeps the text it had.
            info = conversationListViewModel.insertConversationToConversationList(conversation.type.getValue(),
                    conversation.target, conversation.line, System.currentTimeMillis());
        }
        if (info != null) {
            conversationListViewModel.setConversationInfoSelect(info);
            conversationListViewModel.notifyConversationSelected(info);
            // Loads this conversation's saved draft into the input, replacing the text from the
            // previous conversation.
            inputPanel.editText.setText(Draft.content(info.draft));
        }
        if (conversation.type == Conversation.ConversationType.Group) {
            GroupInfo group = ChatManager.Instance().getGroupInfo(conversation.target, false);
            // A group without a name shows its target as the title.
            setTitle(TextUtils.isEmpty(group.name) ? conversation.target : group.name);
        } else {
            setTitle(ChatManager.Instance().getUserDisplayName(ChatManager.Instance().getUserInfo(conversation.target, false)));
        }
        // A new empty list is set rather than clearing the old one, so the previous conversation's
        // messages disappear before showMessages adds the new ones.
        adapter.messages = new ArrayList<>();
        adapter.notifyDataSetChanged();
        conversationViewModel.getMessages().observe(this, this::showMessages);
    }

    private void showMessages(List<UiMessage> messages) {
        messages.forEach(adapter::addOrUpdate);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new MessagesLiveDataGlobalLayoutListener(this));
        if (UserSettingManager.getInstance().isAutoTranslation()) {
            // Auto translation covers indexes 0 through the last one, which is every message the
            // adapter holds, not only those in view. With no messages the range is 0 to -1.
            translateViewModel.autoTranslate(0, adapter.messages.size() - 1, adapter.messages,
                    ChatManager.Instance().getUserId(), conversationViewModel.getConversation());
        }
    }

    public void closeConversationList() {
        // Does nothing if the list view has not been found yet.
        if (conversationListRecyclerView != null) {
            conversationListRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSendText(String text) {
        // Sends the raw text in the content, with the text that SensitiveManager has replaced
        // passed as the last argument.
        conversationViewModel.sendTextMsg(new TextMessageContent(text), null, SensitiveManager.getInstance().replaceSensitiveWord(text));
    }

    @Override
    public void onSendSticker(File sticker) {
        conversationViewModel.sendStickerMsg(sticker.getPath(), sticker.getPath(), sticker.getName(), 0);
    }

    @Override
    public void onSendVoice(String localPath, int seconds) {
        SoundMessageContent content = new SoundMessageContent(localPath);
        // The duration is the whole number of seconds that the input panel reported.
        content.duration = seconds;
        conversationViewModel.sendAudioFile(content, localPath, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the view model's visibility flag in step with the fragment being hidden or shown.
        conversationViewModel.setIMVisible(!hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed here to match the add in initViews, so the card listener does not outlive the
        // views it updates.
        CallGameProxy.getInstance().removeCallGameJavaBackListener(parsedCards);
        conversationViewModel.setIMVisible(false);
        ChatManager.Instance().setProtoConversation(null);
        // A draft is saved only when a conversation has been opened.
        if (conversationViewModel.isInit()) {
            conversationViewModel.saveDraft(conversationViewModel.getConversation(), inputPanel.editText.getText());
        }
    }
}

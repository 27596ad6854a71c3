/*
 * Shows a dialog with two lists of settings rows, one for general settings and one for VIP display
 * options. The rows are built from UserSettingManager values and SwitchManager feature flags, and
 * each list is shown in its own non-scrolling RecyclerView. initViews calls initData to fill
 * mUserSettings and vipSettings and set each row's position before the adapters are first read.
 * Toggling a row runs its toggleSwitch, which by default hands the Node to the view model. Updated
 * nodes return through settingsLiveData and are routed to the matching adapter by isVipNode. When
 * translation is reported as unsupported, the auto-translation row is removed and the remaining
 * rows are renumbered.
 */
package com.ixriza.im.chat.ui.user

import android.content.pm.ApplicationInfo
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ixriza.chat.R
import com.ixriza.im.chat.IMIntentUtil
import com.ixriza.im.chat.cache.SwitchManager
import com.ixriza.im.chat.cache.UserSettingManager
import com.ixriza.im.chat.ui.IMBaseDialogFragment
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.utils.UIUtils
import com.ixriza.im.chat.ui.widget.CustomDecoration
import com.ixriza.im.chat.viewmodels.SettingsViewModel
import com.ixriza.im.util.FileUtils
import com.ixriza.im.util.NotificationUtils

class SettingsFragment : IMBaseDialogFragment() {
    private val viewModel: SettingsViewModel by viewModels()
    /**
     * These views are found in mRootView on first use, so they are valid only once mRootView holds
     * the inflated layout.
     */
    private val mRecyclerView: RecyclerView by lazy { mRootView.findViewById(R.id.rv_user_setting_list) }
    private val rvVip: RecyclerView by lazy { mRootView.findViewById(R.id.rvVip) }
    private val flLoading: View by lazy { mRootView.findViewById(R.id.flLoading) }
    /**
     * The adapters keep their own copies of these lists. Later changes here reach the screen only
     * through an explicit adapter update, as the translation observer does.
     */
    val mUserSettings = mutableListOf<Node>()
    val vipSettings = mutableListOf<Node>()
    private val mUserSettingListAdapter: UserSettingListAdapter by lazy {
        // The list is copied when the adapter is first accessed, so it holds whatever rows
        // mUserSettings has at that moment.
        UserSettingListAdapter(this, mUserSettings.toMutableList())
    }
    private val vipAdapter: UserSettingListAdapter by lazy {
        UserSettingListAdapter(this, vipSettings.toMutableList())
    }

    private fun initData() {
        // VIP nodes go to vipAdapter and all others go to the main adapter. A changed
        // auto-translation row also passes its checked state to toggleAutoTranslation before its
        // row is redrawn.
        viewModel.settingsLiveData().observe(this) { node -> //设置集合变化时刷新列表数据
            if (node.isVipNode) {
                vipAdapter.updateItem(node)
            } else {
                if (node.type == Constants.SETTINGS_AUTO_TRANSLATION) { //同步自动翻译状态
                    viewModel.toggleAutoTranslation(node.isChecked)
                }
                mUserSettingListAdapter.updateItem(node)
            }
        }
        viewModel.loadingLiveData().observe(this) { loading ->
        }
        //监听是否不支持-清除翻译请求
        viewModel.translationLiveData().observe(this) { target: Int? ->
            if (target != null && target == 2) {
                val itemToRemove =
                    mUserSettings.find { item -> item.type == Constants.SETTINGS_AUTO_TRANSLATION }
                        ?: return@observe
                //若存在自动翻译设置项，移除
                mUserSettings.remove(itemToRemove)
                //重新设置position
                val size = mUserSettings.size
                // Positions are renumbered to match list indices after the removal. For example,
                // removing the row at 0 from positions 0, 1, 2 leaves positions 0, 1.
                if (size > 0) {
                    var i = 0
                    do {
                        val item = mUserSettings[i]
                        item.position = i
                        ++i
                    } while (i < size)
                }
                // The whole list is pushed because the adapter holds a copy that still contains
                // the removed row.
                mUserSettingListAdapter.update(mUserSettings)
            }
        }

        // 构建自动翻译设置项目
        val translationSwitch = viewModel.translationSwitch()
        // A switch value of 2 omits the row, 1 makes it checked, and any other value makes it
        // unchecked.
        if (translationSwitch != 2) {
            val autoTranslation = Node(
                text = UIUtils.getString(R.string.sdk_im_setting_auto_transaltion_info),
                type = Constants.SETTINGS_AUTO_TRANSLATION
            )
            autoTranslation.isChecked = (translationSwitch == 1)
            mUserSettings.add(autoTranslation)
        }
        // 构建[自动播放语音消息]设置项目
        val autoAudio = Node(
            text = UIUtils.getString(R.string.sdk_im_setting_auto_audio_info),
            type = Constants.SETTINGS_AUTO_PLAY_AUDIO
        )
        autoAudio.isChecked = UserSettingManager.getInstance().isAutoPlayAudio()
        mUserSettings.add(autoAudio)
        // The alliance recruitment row exists only when its feature switch is on. Its checked
        // state comes from the stored user setting.
        if (SwitchManager.getInstance().isAllianceRecruitSwitch()) { // 构建联盟招募信息设置项
            val allianceMsg = Node(
                text = UIUtils.getString(R.string.sdk_im_setting_alliance_recruit_msg),
                type = Constants.SETTINGS_ALLIANCE_RECRUIT
            )
            allianceMsg.isChecked = UserSettingManager.getInstance().getAllianceRecruit()
            mUserSettings.add(allianceMsg)
        }
        // 构建[打开或关闭通知]设置项目
        val mAutoPush = Node(
            text = UIUtils.getString(R.string.sdk_im_setting_auto_push_info),
            type = Constants.SETTINGS_NOTIFICATION,
            toggleSwitch = { item: Node? ->
                if (item?.isChecked == false) {
                    if (!NotificationUtils.isNotificationEnabled(requireContext())) {
                        NotificationUtils.openNotificationSetting(requireActivity())
                    }
                }
                item?.also {
                    viewModel.updateSettings(requireContext(), item)
                }
            })
        mAutoPush.isChecked = UserSettingManager.getInstance().isPush()
        mUserSettings.add(mAutoPush)
        // The language channel and block list rows keep the default type of -1 and act through
        // click, which opens another fragment.
        if (SwitchManager.getInstance().isLangChannelSwitch()) { //语言频道开关开启的情况下，展示语言频道项
            val languageChannel =
                Node(text = UIUtils.getString(R.string.sdk_im_setting_language_channel),
                    isChecked = false,
                    click = {
                        IMIntentUtil.startChannelListFragment(activity, null)
                    })
            mUserSettings.add(languageChannel)
        }
        if (SwitchManager.getInstance().blackSwitch()) { //服务端关闭单用户禁言屏蔽功能开关的情况下，不展示屏蔽用户项
            val blackList = Node(
                text = UIUtils.getString(R.string.sdk_im_setting_black_info),
                isChecked = false,
                click = {
                    IMIntentUtil.startBlackListFragment(activity, null)
                })
            mUserSettings.add(blackList)
        }
        // Position equals build order. With every optional row present, this gives translation 0,
        // audio 1, alliance 2, notification 3, channel 4 and block list 5.
        val size = mUserSettings.size
        if (size > 0) {
            var i = 0
            do {
                val item = mUserSettings[i]
                item.position = i
                ++i
            } while (i < size)
        }

        //VIP
        val showAvatar = UserSettingManager.getInstance().isShowVipAvatarFrameSetting()
        val showVipLevel = UserSettingManager.getInstance().isShowVipLevelSetting()
        val showMsgBubble = UserSettingManager.getInstance().isShowVipChatBoxSetting()
        if (showVipLevel) {
            val item = Node(
                text = UIUtils.getString(R.string.sdk_im_setting_vip_level_info),
                type = Constants.SETTINGS_SHOW_VIP_LEVEL,
                isVipNode = true
            )
            item.isChecked = UserSettingManager.getInstance().isVipNumber()
            vipSettings.add(item)
        }
        if (showAvatar) {
            val item = Node(
                text = UIUtils.getString(R.string.sdk_im_setting_vip_avatar_info),
                type = Constants.SETTINGS_SHOW_VIP_AVATAR,
                isVipNode = true
            )
            item.isChecked = UserSettingManager.getInstance().isVipPortratiBox()
            vipSettings.add(item)
        }
        if (showMsgBubble) {
            val item = Node(
                text = UIUtils.getString(R.string.sdk_im_setting_vip_chat_info),
                type = Constants.SETTINGS_SHOW_VIP_BOX,
                isVipNode = true
            )
            item.isChecked = UserSettingManager.getInstance().isVipChat()
            vipSettings.add(item)
        }

        if (vipSettings.size > 0) {
            // The last VIP row hides its divider, so the list does not end with a separator line.
            vipSettings[vipSettings.size - 1].showDivider = false
            //重新设置position
            val size = vipSettings.size
            if (size > 0) {
                var i = 0
                do {
                    val item = vipSettings[i]
                    item.position = i
                    ++i
                } while (i < size)
            }
        } else {
            // With no VIP rows, the VIP list is hidden entirely.
            rvVip.visibility = View.GONE
        }
    }

    override fun dialogContentLayout(): Int {
        return R.layout.fragment_user_setting
    }

    override fun initViews(view: View) {
        super.initViews(view)
        hideBack()
        if (!isShowClose()) {
            hideClose()
        }

        setTitle(UIUtils.getString(R.string.sdk_im_setting_info))
        // The rows must be built before the adapters below are first read, because each adapter
        // copies its list at creation.
        initData()
        // Both lists turn off their own vertical scrolling.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mUserSettingListAdapter
        rvVip.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvVip.adapter = vipAdapter
        if (isLandscape()) {
            // The divider drawable is looked up by name and added only in landscape when the
            // lookup returns a positive id. One decoration instance is shared by both lists.
            var mDividerDrawable: Int =
                ResourceUtil.getIdentifier("recyclerview_horizontal_divider", "drawable")
            if (mDividerDrawable > 0) {
                val horizontalDividerItemDecoration = CustomDecoration(
                    context, DividerItemDecoration.VERTICAL, mDividerDrawable,
                    resources.getDimension(R.dimen.line_left).toInt(),
                    R.color.transparent, true
                )
                mRecyclerView.addItemDecoration(horizontalDividerItemDecoration)
                rvVip.addItemDecoration(horizontalDividerItemDecoration)
            }
        }
        mUserSettingListAdapter.notifyDataSetChanged()
        vipAdapter.notifyDataSetChanged()
        (mRecyclerView.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        //开启焦点
        tv_title?.isFocusable = true
        tv_title?.isFocusableInTouchMode = true
        tv_title?.isClickable = true
        tv_title?.isLongClickable = true
        // In debuggable builds, a touch down on the title exports logs and the database and
        // consumes the event. Otherwise the touch is passed on.
        tv_title?.setOnTouchListener { _, event ->
            var isChanged = false
            if (event.action == MotionEvent.ACTION_DOWN &&
                (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) { // 按下
                FileUtils.exportLogsAndDbToSdcard(requireActivity())
                isChanged = true
            }
            return@setOnTouchListener isChanged
        }
    }

    override fun isShowClose(): Boolean {
        // Falls back to true when the boolean resource does not set a value.
        return ResourceUtil.getBoolean("im_settings_show_close", true)
    }

    override fun onDestroyView() {
        // The view model's refresh check runs before the base class tears down the view.
        viewModel.checkNeedRefreshMessage()
        super.onDestroyView()
    }

    override fun widthRatio(isLandScape: Boolean): Float {
        val widthRatio = ResourceUtil.getFloat("im_settings_width_ratio")
        // A positive configured ratio always wins. Otherwise landscape uses 0.5 and portrait uses
        // the base class value.
        return if (widthRatio > 0.0f) widthRatio else if (isLandScape) 0.5f else super.widthRatio(isLandScape)
    }

    override fun isShadowShow(): Boolean {
        return true
    }

    /**
     * Node is an inner class so its default toggleSwitch can reach viewModel and requireContext.
     * requireContext throws if the fragment is not attached when a toggle fires.
     */
    inner class Node constructor(
        var text: String = "",
        val type: Int = -1,
        var position: Int = 0,
        var isChecked: Boolean = true,
        val isVipNode: Boolean = false,
        val isVipTitle: Boolean = false,
        var showDivider: Boolean = true, //是否显示分割线
        var toggleSwitch: ((Node?) -> Unit)? = {
            it?.also {
                // Sends the toggled node with the current context to the view model. A null node
                // is ignored.
                viewModel.updateSettings(requireContext(), it)
            }
        },
        var click: ((Node?) -> Unit)? = null
    )
}

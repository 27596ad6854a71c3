/*
 * Shows a channel picker dialog with a list of channel groups and a list of channels, driven by
 * LanguageChannelViewModel. initViews finds the views, wires both adapters and registers four
 * LiveData observers, then calls getChannel to load the current channel. Clicking a group asks the
 * ViewModel for that group's channels. Clicking a different channel opens a confirmation dialog,
 * whose confirm button calls changeChannel. The switch result comes back through
 * channelSwitchLiveData, which shows a toast and refreshes the title text.
 */
package com.ixriza.im.chat.ui.channel

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.chat.R
import com.ixriza.im.chat.ui.IMBaseDialogFragment
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.utils.UIUtils
import com.ixriza.im.chat.ui.widget.WarnTipDialog
import com.ixriza.im.chat.viewmodels.LanguageChannelViewModel
import com.ixriza.sdk.component.util.StringUtil

class ChannelListFragment: IMBaseDialogFragment() {
	private val channelViewModel by viewModels<LanguageChannelViewModel>()
	private var strTitle = ""

	private val channelGroupAdapter = ChannelGroupAdapter()
	private val channelListAdapter = ChannelListAdapter()
	private lateinit var rvChannelGroup: RecyclerView
	private lateinit var rvChannelList: RecyclerView
	private var tvCenterTitle: TextView? = null
	private var tvSubTitle: TextView? = null
	private var toolbar: View? = null
	private var tvChannel: TextView? = null
	private var flLoading: View? = null

	override fun dialogContentLayout(): Int {
		return R.layout.frag_channel
	}

	/**
	 * Landscape uses the base class ratio; portrait returns -1f, whose meaning is left to
	 * IMBaseDialogFragment.
	 */
	override fun heightRatio(isLandScape: Boolean): Float {
		return  if (isLandScape) {
			super.heightRatio(isLandScape)
		} else {
			-1f
		}
	}
	/**
	 * A positive resource value wins in either orientation; zero or below falls back, e.g. 0 in
	 * landscape gives 0.64f.
	 */
	override fun widthRatio(isLandScape: Boolean): Float {
		var ratio = ResourceUtil.getFloat("im_channel_width_ratio")
		if (ratio <= 0) {
			ratio = if (isLandScape) {
				0.64f
			} else {
				-1f
			}
		}
		return ratio
	}

	override fun initViews(view: View) {
		super.initViews(view)
		if (!isLandscape()) {
			hideBack()
		}
		// These views are looked up by name and may be absent from the layout, so they stay
		// nullable and each use goes through ?.; a null tvSubTitle selects the two-line title path
		// in setCurrentChannel.
		toolbar = view.findViewById(resources.getIdentifier("appbar", "id", context?.packageName))
		tvCenterTitle = view.findViewById(resources.getIdentifier("tv_center_title", "id", context?.packageName))
		tvSubTitle = view.findViewById(resources.getIdentifier("tvSubTitle", "id", context?.packageName))
		strTitle = resources.getString(R.string.sdk_im_channel_alert_title)
		tvCenterTitle?.text = strTitle
		tvChannel = view.findViewById(resources.getIdentifier("tvChannel", "id", context?.packageName))
		flLoading = view.findViewById(R.id.flLoading)

		rvChannelGroup = view.findViewById(R.id.rvChannelGroup)
		rvChannelGroup.layoutManager = LinearLayoutManager(context)
		// The clicked group's Int is passed straight to getChannelList, whose result arrives
		// through channelListLiveData.
		channelGroupAdapter.onItemClickListener = object : OnChannelItemClickListener<Int> {
			override fun onItemClick(item: Int) {
				channelViewModel.getChannelList(item)
			}
		}
		rvChannelGroup.adapter = channelGroupAdapter

		rvChannelList = view.findViewById(R.id.rvChannelList)
		rvChannelList.layoutManager = LinearLayoutManager(context)
		channelListAdapter.onItemClickListener = object: OnChannelItemClickListener<Int> {
			override fun onItemClick(position: Int) {
				val channel = channelListAdapter.data[position]
					// Tapping the channel already in use does nothing; any other channel needs
					// confirmation, and Cancel leaves everything unchanged.
					if (channelViewModel.isCurrentChannel(channel.gid)) {
						return
					}
					// show dialog
					WarnTipDialog.Builder(activity)
						.setTitle(R.string.sdk_im_commom_alert_tooltip)
						.setMessage(StringUtil.documentReplace(getString(R.string.sdk_im_channel_change_hint), channel.name))
						.setPositiveButton(getString(R.string.sdk_im_confirm_linkbutton)) { _: View ->
							channelViewModel.changeChannel(channel.name, channel.gid)
							// The adapter's selection moves only after confirmation; whether the
							// switch worked is reported later through channelSwitchLiveData.
							channelListAdapter.confirmSelect(position)
						}.setNegativeButton(getString(R.string.sdk_im_cancel_linkbutton)) { _: View -> }
						.build()
						.show()
			}
		}
		rvChannelList.adapter = channelListAdapter

		// A null channel skips the title and selection update but is still passed to
		// updateChannelGroup.
		channelViewModel.channelLiveData().observe(this, Observer {
			it?.let {
				setCurrentChannel(it.name)
				channelListAdapter.setCurChannel(it.gid)
			}
			channelGroupAdapter.updateChannelGroup(it)
		})
		channelViewModel.channelListLiveData().observe(this, Observer {
			channelListAdapter.updateChannelList(it)
		})
		// A non-empty value is taken as the new channel name. An empty or null value reports
		// failure and calls getChannel again.
		channelViewModel.channelSwitchLiveData().observe(this, Observer {
			if (!TextUtils.isEmpty(it)) {
				UIUtils.showCustomToast(getString(R.string.sdk_im_channel_change_success), 0)
				setCurrentChannel(it)
			} else {
				UIUtils.showCustomToast(getString(R.string.sdk_im_channel_change_failure), 0)
				// Reload the current channel so the list selection returns to it.
				channelViewModel.getChannel()
			}

		})
		// If the layout has no flLoading view, loading changes are ignored.
		channelViewModel.loadingLiveData().observe(this, Observer { show ->
			val loadingView = flLoading
			if (loadingView != null) {
				if (show) {
					loadingView.visibility = View.VISIBLE
				} else {
					loadingView.visibility = View.GONE
				}
			}
		})
		// This call comes after every observer is registered, so its result reaches them.
		channelViewModel.getChannel()
	}

	/**
	 * strTitle must already be set, because the span offsets below start at its length.
	 */
	private fun setCurrentChannel(name: String?) {
		if (isLandscape()) {
			if (tvSubTitle == null) {
				// no subtitle view: make the toolbar taller so the title can hold two lines
				toolbar?.layoutParams?.height = resources.getDimension(resources.getIdentifier("im_setting_title_height", "dimen", context?.packageName)).toInt() + UIUtils.dip2Px(3) * 2
			}

			tvCenterTitle?.apply {
				setPadding(0, UIUtils.dip2Px(2), 0, UIUtils.dip2Px(2))
				gravity = Gravity.CENTER
				setSingleLine(false)
				setLineSpacing(0f, 1.3f)
			}
			// Example: a title of length 7 plus "\n" and "EN" gives length 10, so the spans cover
			// offsets 7 to 10. That makes the newline and the name 83% size and grey.
			val sb = SpannableStringBuilder(strTitle).append("\n").append(name)
			val sizeSpan = RelativeSizeSpan(0.83f)
			val colorSpan = ForegroundColorSpan(Color.parseColor("#FFC1C1C1"))
			sb.setSpan(sizeSpan, strTitle.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			sb.setSpan(colorSpan, strTitle.length, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			// The two-line title is used only when there is no subtitle view; otherwise the name
			// goes to tvSubTitle below.
			if (tvSubTitle == null) {
				tvCenterTitle?.text = sb
			}
		}
		// This runs in both orientations, so portrait gets the name here even though it skips the
		// title changes.
		tvChannel?.text = name

		tvSubTitle?.text = name
	}
}

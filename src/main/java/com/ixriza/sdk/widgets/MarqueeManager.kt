/*
 * Shows a scrolling message banner on top of the current activity's window and drives it as a
 * single shared instance. Each public call is posted to the main-thread handler, so its work runs
 * on the UI thread in the order the calls were made. setMarqueeConfig must come first: it stores
 * the activity and settings, then either builds a container holding the inflated banner with its
 * MarqueeView and adds it to the window root, or copies the new values onto the existing view.
 * addMarqueeMessages queues parsed HTML messages and showMarquee reveals the banner and starts
 * scrolling. The view's completion callback hides the banner again.
 */
package com.ixriza.sdk.widgets

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ScreenUtil
import kotlin.LazyThreadSafetyMode

/**
 * The constructor is private, so the only instance is the one reached through instance.
 */
class MarqueeManager private constructor() {

    /**
     * Set only inside setMarqueeConfig's posted block, so the no-argument setupMarqueeView throws
     * UninitializedPropertyAccessException if its block runs before that one.
     */
    private lateinit var activity: Activity
    /**
     * Stays null until views are built, and is reset to null when the activity changes so the next
     * config rebuilds them.
     */
    private var container: LinearLayout? = null
    private var marquee: MarqueeView? = null
    private var llMarquee: View? = null
    var speed = 30f
    var repeatCount = 0
    /**
     * Vertical offset of the container in pixels.
     */
    var y = 0f
    /**
     * Read only while building the views: when true the banner height is fixed at 50dp instead of
     * wrapping its content.
     */
    private var isNeedAdjustSize = false
    /**
     * Both intervals are held in milliseconds, while setMarqueeConfig takes seconds.
     */
    var displayInterval = 1000f
    var dismissTimeInterval = 2000f

    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MarqueeManager() }
    }

    /**
     * Rounds to the nearest pixel, e.g. 50 dip at density 1.5 gives 75 + 0.5 = 75.5, truncated to
     * 75.
     */
    private fun dip2Px(dip: Int): Int {
        val scale = activity.resources.displayMetrics.density
        return (dip * scale + 0.5f).toInt()
    }

    /**
     * Not posted and not applied to existing views, so it only affects the next build.
     */
    fun setNeedAdjustSize(isNeedAdjustSize: Boolean) {
        this.isNeedAdjustSize = isNeedAdjustSize
    }

    /**
     * 设置跑马灯相关的配置信息,包括滚动速率,重复次数,y坐标轴,显示间隔和消失间隔(秒)
     */
    fun setMarqueeConfig(activity: Activity, speed: Float, repeatCount: Int, y: Float, displayInterval: Float, dismissTimeInterval: Float) {
        mainHandler.post {
            this.activity = activity
            // A non-positive speed keeps the previous value.
            if (speed > 0) this.speed = speed
            this.repeatCount = repeatCount
            // A non-positive y falls back to 80dp below the top.
            if (y > 0) this.y = y
            else this.y = dip2Px(80).toFloat()
            // A negative interval keeps the previous value; 1.5 seconds becomes 1500 ms.
            if (displayInterval >= 0) this.displayInterval = displayInterval * 1000
            if (dismissTimeInterval >= 0) this.dismissTimeInterval = dismissTimeInterval * 1000
            // The first call, or a call from another activity, builds the views. Later calls only
            // push the new values to the existing view.
            if (container != null && container?.context !== activity) {
                (container?.parent as? ViewGroup)?.removeView(container)
                container = null
            }
            if (container == null) setupMarqueeView(activity)
            else {
                marquee?.apply {
                    this.speed = this@MarqueeManager.speed
                    this.repeatCount = this@MarqueeManager.repeatCount
                    this.displayInterval = this@MarqueeManager.displayInterval.toLong()
                    this.dismissInterval = this@MarqueeManager.dismissTimeInterval.toLong()
                }
                // The container carries the vertical position, so y is applied to it rather than
                // to the marquee.
                container?.y = this@MarqueeManager.y
            }
        }
    }

    /**
     * 如果尚未加载,加载跑马灯的相关布局
     */
    fun setupMarqueeView() {
        // Uses the activity stored by setMarqueeConfig, and builds the views only if none exist
        // yet.
        mainHandler.post {
            if (container == null) setupMarqueeView(activity)
        }
    }

    /**
     * 添加跑马灯消息
     */
    fun addMarqueeMessages(content: List<String>) {
        mainHandler.post {
            val originSpanList = content.map { Html.fromHtml(it) }
            // If the views were never built, marquee is null and the messages are dropped.
            marquee?.addContentList(originSpanList)
        }
    }

    /**
     * 显示跑马灯
     */
    fun showMarquee() {
        mainHandler.post {
            marquee?.let {
                // Does nothing when the queue is empty, so an empty banner is never shown.
                if (it.contentList.isNotEmpty()) {
                    container?.visibility = View.VISIBLE
                    container?.bringToFront()
                    // A scroll already in progress or waiting on its start delay is left as it is.
                    it.startIfNotRunning()
                }
            }
        }
    }

    /**
     * 隐藏跑马灯
     */
    fun hideMarquee() {
        mainHandler.post {
            // Only hides the container; the animation keeps running while it is hidden.
            container?.visibility = View.GONE
        }
    }

    /**
     * 清理跑马灯消息
     */
    fun clearMarquee() {
        mainHandler.post {
            // Drops queued messages; the message currently scrolling finishes.
            marquee?.clearContentList()
        }
    }

    /**
     * 加载跑马灯的相关布局
     */
    private fun setupMarqueeView(activity: Activity) {
        container = LinearLayout(activity)
        // Layout, ids and drawables are resolved by name in the activity's package at runtime.
        llMarquee = LayoutInflater.from(activity).inflate(activity.resources.getIdentifier("view_marquee", "layout", activity.packageName), null)
        val ivVoice = llMarquee?.findViewById<ImageView>(activity.resources.getIdentifier("ivVoice", "id", activity.packageName))
        // An app drawable named im_marquee_voice wins; otherwise the _default variant is used, and
        // the background follows the same rule.
        var voiceResID = activity.resources.getIdentifier("im_marquee_voice", "drawable", activity.packageName)
        if (voiceResID <= 0)
            voiceResID = activity.resources.getIdentifier("im_marquee_voice_default", "drawable", activity.packageName)
        ivVoice?.setImageResource(voiceResID)
        marquee = llMarquee?.findViewById(activity.resources.getIdentifier("marquee", "id", activity.packageName))
        var marqueeBGResID = activity.resources.getIdentifier("im_marquee_bg", "drawable", activity.packageName)
        if (marqueeBGResID <= 0)
            marqueeBGResID = activity.resources.getIdentifier("im_marquee_bg_default", "drawable", activity.packageName)
        llMarquee?.background = activity.resources.getDrawable(marqueeBGResID)
        marquee?.apply {
            speed = this@MarqueeManager.speed
            repeatCount = this@MarqueeManager.repeatCount
            displayInterval = this@MarqueeManager.displayInterval.toLong()
            dismissInterval = this@MarqueeManager.dismissTimeInterval.toLong()
            marqueeEventListener = object : MarqueeView.MarqueeEventListener {
                override fun onComplete() {
                    // Fires once the queue has drained; the container is hidden only if no new
                    // scroll has started in the meantime.
                    if (marquee == null || !marquee!!.isRunning) container?.visibility = View.GONE
                }
            }
        }

        val containerLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        containerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        lateinit var llMarqueeLayoutParams: LinearLayout.LayoutParams
        try {
            // Added to the decor view's root so the banner overlays the whole activity content.
            val windowRootView = activity.window.decorView.rootView as ViewGroup
            windowRootView.addView(container, containerLayoutParams)
            // The banner takes 70% of the screen width, e.g. 756 px on a 1080 px screen.
            val width = (ScreenUtil.getScreenWidth(activity) * 0.7).toInt()
            if (isNeedAdjustSize) {
                llMarqueeLayoutParams = LinearLayout.LayoutParams(width, dip2Px(50))
            } else {
                llMarqueeLayoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
            // On failure container is already non-null, so later configs for the same activity
            // only update values and do not rebuild.
            return
        }
        try {
            llMarqueeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            container?.apply {
                gravity = Gravity.CENTER_HORIZONTAL
                addView(llMarquee, llMarqueeLayoutParams)
                bringToFront()
                y = this@MarqueeManager.y
                // Starts hidden; showMarquee reveals it.
                visibility = View.GONE
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

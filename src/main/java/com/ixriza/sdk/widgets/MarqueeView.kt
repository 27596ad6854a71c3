/*
 * Scrolls queued Spanned messages one at a time across a single-line text, each sliding in from
 * the right edge until it has fully left on the left. One ValueAnimator drives the text's
 * translationX. When a run ends normally, the end listener calls run(true) to show the next
 * message after displayInterval. When the queue is empty, it waits dismissInterval and then calls
 * the listener's onComplete. A cancel sets a flag, so the end event that follows it does not chain
 * to the next message.
 */
package com.ixriza.sdk.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.DynamicLayout
import android.text.Layout
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView

class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    HorizontalScrollView(context, attrs, defStyle) {

    /** 显示之后文字本身 */
    private val marqueeTextView: TextView = TextView(context)
    /** 跑马灯速度 */
    var speed: Float = 30f
    /** 显示间隔(毫秒) */
    var displayInterval: Long = 1000
    /** 消失时间间隔 */
    var dismissInterval: Long = 2000
    /** 每条消息的重复次数 */
    var repeatCount: Int = 0
    /** 即将要展示的文本 */
    var contentList: MutableList<Spanned> = ArrayList()
    /** 监听 */
    var marqueeEventListener: MarqueeEventListener? = null
    /** 是否在运动*/
    val isRunning: Boolean
        get() = animator.isRunning
    /** 文字的动画 */
    private var animator: ValueAnimator = ValueAnimator()
    /**
     * Set on cancel and cleared by the end event that a cancel also raises, so stop() or start()
     * does not advance the queue.
     */
    private var cancelled = false

    init {
        // Consumes every touch so the user cannot scroll the view; movement comes only from
        // translationX.
        setOnTouchListener { _, _ ->
            true
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView)
        val textSize = typedArray.getDimension(R.styleable.MarqueeView_textSize, 0f)
        // Text size is applied only when the attribute is set; an app dimen named marqueeTextSize
        // then overrides it in pixels. Otherwise the attribute's pixels are divided by density and
        // passed as sp, e.g. 42 px at density 3 gives 14.
        if (textSize > 0) {
            val customTextSize = try {
                context.resources.getDimension(context.resources.getIdentifier("marqueeTextSize", "dimen", context.packageName))
            } catch (e: Exception) {
                0f
            }
            if (customTextSize > 0) marqueeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customTextSize)
            else marqueeTextView.setTextSize(textSize / resources.displayMetrics.density)
        }

        marqueeTextView.setTextColor(typedArray.getColor(R.styleable.MarqueeView_textColor, Color.WHITE))
        typedArray.recycle()
        addView(marqueeTextView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        marqueeTextView.isSingleLine = true
        marqueeTextView.maxLines = 1
        // Text stays invisible until the first message starts.
        marqueeTextView.alpha = 0f
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (cancelled) cancelled = false else run(true)
            }

            override fun onAnimationCancel(animation: Animator?) {
                cancelled = true
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        animator.addUpdateListener { value ->
            val dx = value.animatedValue as Int
            // dx runs from 0 to width + textWidth, so with a 700 px view and 300 px text
            // translationX goes from 700 to -300.
            marqueeTextView.translationX = (measuredWidth - dx).toFloat()
        }
    }

    private fun run(delay: Boolean) {
        post {
            if (contentList.isEmpty()) {
                postDelayed({
                    marqueeEventListener?.onComplete()
                }, dismissInterval)
            } else {
                // Takes the head of the queue under the list's lock.
                val span = synchronized(contentList) { contentList.removeAt(0) }
                //横向文字的宽度不确定，计算它的宽度
                val dynamicLayout = DynamicLayout(span, marqueeTextView.paint, marqueeTextView.measuredWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f,
                    true)
                var textMeasureWidth = 0
                for (m in 0 until dynamicLayout.lineCount) {
                    textMeasureWidth += dynamicLayout.getLineWidth(m).toInt()
                }
                val distance = measuredWidth + textMeasureWidth
                marqueeTextView.text = span
                marqueeTextView.translationX = measuredWidth.toFloat()
                animator.setIntValues(0, distance)
                // Speed is in dp per second: 1000 px at speed 30 and density 2.5 takes 1000 / 75
                // s, about 13333 ms.
                val duration = (distance / (speed * resources.displayMetrics.density) * 1000).toLong()
                animator.duration = duration
                animator.interpolator = LinearInterpolator()
                // Only messages chained from a finished run wait displayInterval; the start
                // methods pass no delay.
                if (delay)
                    animator.startDelay = displayInterval
                else
                    animator.startDelay = 0
                marqueeTextView.alpha = 1f
                animator.start()
            }
        }

    }

    /** 添加展示滚动列表
     *  @param contentList 待展示数据列表
     */
    fun addContentList(contentList: List<Spanned>) {
        synchronized(contentList) {
            for (j in 0 until contentList.size)
                // Each message is queued repeatCount + 1 times, e.g. 2 gives three copies; a
                // negative count queues nothing.
                if (repeatCount >= 0)
                    for (i in 0..repeatCount)
                        this.contentList.add(contentList[j])
        }
    }

    /** 清空展示滚动列表 */
    fun clearContentList() {
        contentList.clear()
    }

    fun start() {
        // Cancelling raises both the cancel and end events; the flag stops the end event from
        // chaining, and run(false) then starts the next message immediately.
        if (animator.isRunning) animator.cancel()
        run(false)
    }

    fun startIfNotRunning() {
        // isStarted is also true during a start delay, so a pending delayed start is not doubled.
        if (!animator.isStarted) run(false)
    }

    fun stop() {
        // The text stays where it stopped and the queue is left untouched.
        animator.cancel()
    }

    interface MarqueeEventListener {
        /**
         * Called after the queue has emptied and dismissInterval has passed.
         */
        fun onComplete()
    }

}

/*
 * Shows one HTML-formatted text message at a time over the current activity's window, fading it
 * in, holding it and fading it out. showToast and hideToast post their work to the main looper.
 * showToast cancels any running sequence and calls setToastConfig, which stores the activity,
 * offset and hold time. On first use it builds the container, text view and AnimatorSet, and on
 * later calls it reattaches the container. showToast then sets the text and starts the set, whose
 * listener shows the container at start and hides it at end.
 */
package com.ixriza.sdk.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ScreenUtil

@SuppressLint("StaticFieldLeak")
object ToastManager {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by setToastConfig before toast is first read; the lazy toast and the resource lookups
     * depend on it.
     */
    private lateinit var activity: Activity

    /**
     * Top offset of the container in pixels. duration is the hold time in milliseconds, 1400 until
     * a call passes a non-negative value.
     */
    private var y = 0f
    private var duration = 1400f

    private val animatorSet: AnimatorSet = AnimatorSet()

    // 文字控件
    private val toast by lazy {
        // Inflated once from the layout named view_toast, resolved by name through the first
        // activity given; later activities reuse this same TextView.
        LayoutInflater.from(activity).run { inflate(activity.resources.getIdentifier("view_toast", "layout", activity.packageName), null) as TextView}
    }

    private val enterAnimation by lazy {
        ObjectAnimator.ofFloat(toast, "alpha", 0f, 1f)
    }

    private val exitAnimation by lazy {
        ObjectAnimator.ofFloat(toast, "alpha", 1f, 0f)
    }

    private val showAnimation by lazy {
        // Alpha stays at 1 throughout; this animator only keeps the text visible for the
        // configured hold time.
        ObjectAnimator.ofFloat(toast, "alpha", 1f, 1f)
    }

    // 父容器
    private var container: LinearLayout? = null


    private fun adaptDensityChange(activity: Activity) {
        val density = activity.resources.displayMetrics.density
        val bitmap = BitmapFactory.decodeResource(activity.resources, this.activity.resources.getIdentifier("sdk_toast_bg", "drawable", activity.packageName))
        // Tags the bitmap with the display's dpi, e.g. density 2.0 gives 320, so the drawable is
        // sized for this screen.
        bitmap.density = (density * DisplayMetrics.DENSITY_DEFAULT.toFloat()).toInt()
        toast?.setBackground(BitmapDrawable(bitmap))
    }


    private fun hideContainer() {
        container?.visibility = View.GONE
    }

    private fun showContainer() {
        container?.visibility = View.VISIBLE
    }

    /**
     * dip转为Pix
     */
    private fun dip2Px(dip: Int): Int {
        val scale = activity.getResources().displayMetrics.density
        // Rounds to the nearest pixel: 80 dip at density 2.75 gives 220 + 0.5, so 220 px.
        return (dip * scale + 0.5f).toInt()
    }

    // 设置 适配和弹出框
    private fun setToastConfig (activity: Activity, y: Float, duration: Float) {
        this.activity = activity

        // A y of 0 or less picks 80 dip. duration arrives in seconds, so 2f becomes 2000 ms for a
        // total run of 2340 ms; a negative value keeps the last hold time.
        this.y = if(y > 0) y else dip2Px(80).toFloat()
        this.duration = if(duration >= 0) duration*1000 else this.duration

        this.enterAnimation.duration = 140
        this.exitAnimation.duration = 200
        this.showAnimation.duration = this.duration.toLong()

        // Views, sequence and listener are set up only on the first call; later calls only move
        // the container, attaching it to the current activity's window if needed. Total time is
        // 140 + shown + 200 ms.
        if (container == null) {
            setupToastView(activity)

            // Chains the three animators in order: enter, then show, then exit.
            animatorSet.play(this.enterAnimation)
            animatorSet.play(this.showAnimation).after(this.enterAnimation)
            animatorSet.play(this.exitAnimation).after(this.showAnimation)
        } else {
            val root = activity.window.decorView.rootView as ViewGroup
            if (container?.parent !== root) {
                (container?.parent as? ViewGroup)?.removeView(container)
                root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                })
            }
            container?.y = this@ToastManager.y
        }
    }

    /**
     * 初始化界面控件
     */
    private fun setupToastView(activity: Activity ) {

        this.container = LinearLayout(activity)

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }

        try {
            (activity.window.decorView.rootView as ViewGroup).addView(this.container, layoutParams)

            // Text and box scale with screen width: at 1080 px wide the box is 928 px and the text
            // 74 × 0.45 ≈ 33.3 px.
            val textSize: Float = ((ScreenUtil.getScreenWidth(activity)*0.86*0.08).toInt() * 0.45f).toFloat()

            val layoutParams = LinearLayout.LayoutParams(
                (ScreenUtil.getScreenWidth(activity)*0.86).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            // Caps the text view at the box width so long messages wrap instead of widening it.
            toast?.run{ maxWidth = layoutParams.width }
            toast?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)


            adaptDensityChange(activity)

            container?.run {
                gravity = Gravity.CENTER_HORIZONTAL
                addView(toast, layoutParams)
                bringToFront()
                y = this@ToastManager.y
            }

            // Starts hidden; after this only the listener and hideToast change its visibility.
            hideContainer()
        } catch (e: Exception) {
            // A failure while attaching or styling is only logged, and the listener below is still
            // added.
            LogUtil.e(Log.getStackTraceString(e))
        }

        // Added once, since setupToastView runs only while container is null.
        animatorSet.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator?) {
                showContainer()
            }

            override fun onAnimationEnd(animation: Animator?) {
                hideContainer()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
    }


    fun setAdapterParams(isDesignWidth: Boolean, designDpsize: Int) {
    }

    fun hideToast() {
        mainHandler.post {
            // Runs on the main thread after any showToast posted earlier; a running sequence is
            // stopped before the container is hidden.
            if (animatorSet.isRunning) {
                animatorSet.cancel()
            }
            hideContainer()
        }
    }

    fun showToast(activity: Activity, text: String?, y: Float, duration: Float) {
        mainHandler.post {
            try {
                // A new message restarts the sequence from the fade-in rather than waiting for the
                // current one to finish.
                if (animatorSet.isRunning ) {
                    animatorSet.cancel()
                }

                setToastConfig(activity, y, duration)


                // Uses the FROM_HTML_MODE_LEGACY form on API 24 and up and the single-argument
                // form below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) toast?.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                else toast?.text = Html.fromHtml(text)

                // Raises the container above any views added to the root after it was attached.
                container?.bringToFront()
                animatorSet.start()
            } catch (e: Throwable) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }

    }
}

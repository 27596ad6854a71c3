/*
 * Base fragment that inflates its root view once and keeps it across view recreation, runs the
 * subclass setup once, and hides the soft keyboard on taps outside a focused EditText. Keyboard
 * state comes from a KeyboardStatusDetector registered after setup, which stores visibility in
 * keyboardVisible and forwards it to keyboardVisibleChanged. The game language is re-applied on
 * view creation and on configuration changes.
 */
package com.ixriza.sdk.user.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.util.KeyboardStatusDetector
import com.ixriza.sdk.user.base.util.closeInput

abstract class BaseFragment : Fragment() {

    /**
     * Cached root. onCreateView returns it again instead of inflating, so subclass views keep
     * their state after onDestroyView.
     */
    var mRootView: View? = null

    var keyboardVisible: Boolean = false

    /**
     * Guards onViewCreated so setup and detector registration run once per instance, not once per
     * view creation.
     */
    var isInitialized = false

    @LayoutRes
    abstract fun layoutId(): Int

    open fun inflateRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(layoutId(), container, false)
    }

    abstract fun setup()

    private val keyboardStatusDetector by lazy { KeyboardStatusDetector() }

    open fun keyboardVisibleChanged(isVisible: Boolean) {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        super.onConfigurationChanged(newConfig)
        closeInput()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        if (mRootView == null) {
            mRootView = inflateRootView(inflater, container)
            (mRootView as ViewGroup?)?.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Only the press triggers the check. The listener returns true, so the root
                    // consumes every touch it receives.
                    tapOutsideEditTextHideKeyBoard(v)
                }
                v.performClick()
                true
            }
        }
        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Reading the lazy detector here creates it if it was never registered. Any exception
            // is logged, not rethrown.
            keyboardStatusDetector.unregister()
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(!isInitialized) {
            setup()
            observeInputMethodStatus()
            isInitialized = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 是否点击非输入框时关闭输入框
     */
    private fun tapOutsideEditTextHideKeyBoard(touchView: View) {
        val viewRoot = mRootView
        // Does nothing when there is no root, when the keyboard is reported hidden, or when focus
        // is not in an EditText.
        if (viewRoot == null || !keyboardVisible || viewRoot.findFocus() !is EditText) {
            return
        }
        closeInput()
    }

    fun observeInputMethodStatus() {
        keyboardStatusDetector.registerFragment(this)
            .setmVisibilityListener(object :
                KeyboardStatusDetector.KeyboardVisibilityListener {
                override fun onVisibilityChanged(keyboardVisible: Boolean) {
                    this@BaseFragment.keyboardVisible = keyboardVisible
                    this@BaseFragment.keyboardVisibleChanged(keyboardVisible)
                }
            })
    }
}

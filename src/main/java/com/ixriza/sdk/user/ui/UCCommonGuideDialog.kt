/*
 * Shows a full-screen guide overlay whose layout the caller picks. show() creates the dialog,
 * stores the layout id in the arguments, sets cancelability and the listener, then adds it under
 * the activity's fragment manager. For the settings guide layout, the email and mobile rows are
 * hidden when LoginTypeMananger reports that login type is not integrated. setup() widens the
 * title, and a tap anywhere on the root view closes the overlay and then notifies the listener.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.getScreenWidth

class UCCommonGuideDialog : BaseUCFullScreenDialogFragment() {

    interface GuidDismissListener {
        fun onDismiss()
    }

    // kept in the arguments, so a dialog the system recreates has it
    private var layoutRes: Int
        get() = requireArguments().getInt(ARG_LAYOUT_RES)
        set(value) {
            // Replaces the whole arguments bundle with a new one, so the layout id is the only
            // argument held. The getter's requireArguments throws if this was never set.
            arguments = Bundle().apply { putInt(ARG_LAYOUT_RES, value) }
        }
    /**
     * A plain field, set only by show(), unlike the layout id.
     */
    private var dismissListener: GuidDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.uc_dialogFragment_guide_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the settings guide layout has rows to hide. Every other layout is shown unchanged.
        if (layoutRes == R.layout.uc_common_guide_setting_dialog) {
            if (!LoginTypeMananger.hasEmailIntegrated()) {
                this.view?.findViewById<RelativeLayout>(R.id.rlEmail)?.visibility = View.GONE
            }
            if (!LoginTypeMananger.hasMobileIntegrated()) {
                this.view?.findViewById<RelativeLayout>(R.id.rlMobile)?.visibility = View.GONE
            }
        }
    }

    override fun setup() {
        view?.findViewById<TextView>(R.id.tvTitle)?.layoutParams?.apply {
            // Three quarters of the screen width. For example, a 1080 px wide screen gives a title
            // 810 px wide.
            width = (getScreenWidth(requireActivity()) * 0.75).toInt()
        }
        // The whole overlay acts as one button: the dialog is closed first and the listener is
        // called afterwards.
        view?.setOnClickListener {
            closeDialog()
            dismissListener?.onDismiss()
        }
    }

    companion object {
        private const val ARG_LAYOUT_RES = "layoutRes"

        @JvmStatic
        fun show(
            activity: FragmentActivity,
            isCancelable: Boolean,
            layoutRes: Int,
            dismissListener: GuidDismissListener? = null
        ) {
            // All fields are set before show(), so onCreateView can read layoutRes from the
            // arguments when the view is built.
            UCCommonGuideDialog().apply {
                this.isCancelable = isCancelable
                this.layoutRes = layoutRes
                this.dismissListener = dismissListener
                this.show(activity.supportFragmentManager, StringFog.decrypt(""))
            }
        }
    }
}

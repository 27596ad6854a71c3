/*
 * Lays out the third-party login options on a login screen. When hasPassportIntegrated is true, it
 * uses a horizontal list and shows a hint label. Otherwise it uses a two-column grid if there are
 * more than five types, and a single-column vertical list if there are five or fewer. The adapters
 * and spacing decorations are lazy, so they are only built when initThirdParties first needs them,
 * once the fragment is attached. In landscape, the header is hidden before the base setup runs,
 * and back presses go to the parent fragment.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.DirectionGridLayoutManager
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import uc.dialog.list.GridLoginTypeAdapter
import uc.dialog.list.LoginTypeAdapter
import uc.dialog.list.LoginStyle

class SubLoginFragment : LoginFragment() {

    /**
     * Built on first use, so requireContext runs only after attachment. This one instance serves
     * both the horizontal passport row and the vertical list.
     */
    private val adapter by lazy {
        LoginTypeAdapter(
            requireContext(), accountInfo, thirdPartyTypes,
            hasPassportIntegrated, LoginStyle.LOGIN, itemClickListener
        )
    }

    private val gridAdapter by lazy {
        // Always gets false for the passport flag, because the grid is only chosen when
        // hasPassportIntegrated is false.
        GridLoginTypeAdapter(
            requireContext(), accountInfo, thirdPartyTypes,
            false, LoginStyle.LOGIN, itemClickListener
        )
    }

    private val twoSpanDecoration by lazy {
        // Two-column spacing. The item count is read from thirdPartyTypes once, when the
        // decoration is first created.
        UCGridItemDecoration(
            resources.getDimension(R.dimen.uc_bind_third_party_item_horizontal_space).toInt(),
            resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
            2,
            thirdPartyTypes.size
        )
    }

    private val oneSpanDecoration by lazy {
        // One column with no horizontal gap, so only vertical spacing applies.
        UCGridItemDecoration(
            0,
            resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
            1,
            thirdPartyTypes.size
        )
    }

    override fun handleBackPressed() {
        if (isLandscape()) {
            (parentFragment as? UserCenterFragment)?.handleBackPressed()
        } else {
            super.handleBackPressed()
        }
    }

    override fun initThirdParties() {
        if (hasPassportIntegrated) {
            // The hint label is shown only in the passport case and is otherwise left as the
            // layout sets it.
            view?.findViewById<TextView>(R.id.tvThirdLabelHint)?.visibility = View.VISIBLE
        }
        rvThirdParty?.apply {
            if (hasPassportIntegrated) {
                // isRtl is passed as reverseLayout, so in right-to-left layouts the row starts
                // from the right edge.
                layoutManager = LinearLayoutManager(this@SubLoginFragment.context, RecyclerView.HORIZONTAL, isRtl)
                adapter = this@SubLoginFragment.adapter
            } else {
                // For example, 6 types give a 2-column grid of 3 rows, while 5 types give a
                // vertical list of 5 rows.
                if (thirdPartyTypes.size > 5) {
                    layoutManager = DirectionGridLayoutManager(requireActivity(), 2)
                    // The other mode's decoration is removed first, so switching between grid and
                    // list leaves only the matching spacing.
                    removeItemDecoration(oneSpanDecoration)
                    addItemDecoration(twoSpanDecoration)
                    adapter = gridAdapter
                } else {
                    layoutManager = LinearLayoutManager(this@SubLoginFragment.context, RecyclerView.VERTICAL, false)
                    removeItemDecoration(twoSpanDecoration)
                    addItemDecoration(oneSpanDecoration)
                    adapter = this@SubLoginFragment.adapter
                }
            }
        }
    }

    override fun setup() {
        if (isLandscape()) {
            // Hidden before super.setup runs, so the base setup works on a screen that already has
            // no header.
            hideHeader()
        }
        super.setup()
    }
}

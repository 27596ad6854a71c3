/*
 * Base dialog fragment that re-applies the current game language through IxriZaCore on creation
 * and on configuration changes. It can also reveal the hidden fragment at the top of the back
 * stack.
 */
package com.ixriza.sdk.user.ui

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.ixriza.sdk.core.IxriZaCore

abstract class BaseDialogFragment : DialogFragment() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Runs before super, so the language is set again before the dialog handles the new
        // configuration.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
    }

    fun showTopBackStackFragment() {
        try {
            // The top entry's name is used as a fragment tag. Errors, such as calling this while
            // detached, are printed and ignored.
            if (requireFragmentManager().backStackEntryCount > 0) {
                val backEntry = requireFragmentManager().getBackStackEntryAt(
                    requireFragmentManager().backStackEntryCount - 1
                )
                val topBackFragmentTag = backEntry.name
                val beforeFragment = requireFragmentManager().findFragmentByTag(topBackFragmentTag)
                if (beforeFragment != null && beforeFragment.isHidden) {
                    requireFragmentManager().beginTransaction().show(beforeFragment).commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

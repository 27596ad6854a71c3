/*
 * Serves as a lazy producer that returns the fragment given at construction every time it is
 * invoked.
 */
package com.ixriza.im.chat.ui

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

/**
 * 延迟加载ViewModels
 */
class ViewModelsFragmentProvider(val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}

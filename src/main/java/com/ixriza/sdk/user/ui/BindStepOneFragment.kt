/*
 * Hosts two child screens in one container and shows one of them at a time, chosen by a step
 * number of 1 or 2. The first step comes from the fragment arguments, or from which login types
 * are integrated. Later steps arrive through the email view model's page-change live data. Both
 * children are added once, share one argument bundle carrying canChange, and are switched by tag.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle

import androidx.lifecycle.Observer

import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showSubFragmentAndHideOthersByTag
import com.ixriza.sdk.user.base.util.RouteUtil

class BindStepOneFragment : BaseEmailFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_bind_step_one_container
    }

    /**
     * With the argument key present, its int value is used, defaulting to 1. Without it, the step
     * is 2 when email is not integrated and 1 otherwise. For example, no arguments and no email
     * integration gives step 2.
     */
    private val firstFragment: Int by lazy {
        var step = 1
        if (arguments != null && arguments?.containsKey(StringFog.decrypt("")) == true) {
            step = arguments!!.getInt(StringFog.decrypt(""), 1)
        } else {
            //未集成邮箱的情况
            if (!LoginTypeMananger.hasEmailIntegrated()) {
                step = 2
            }
        }
        step
    }

    /**
     * True only when both email and mobile login are integrated and the account has bound neither.
     * A null accountInfo counts as bound to neither.
     */
    private val canChange: Boolean by lazy {
        LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated() && accountInfo?.hasBoundEmail() != true && accountInfo?.hasBoundMobile() != true
    }

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_bind_account_for_email_title))
        // The observer is registered before the children exist, so a step delivered at once is
        // applied before the initial step below.
        emailViewModel.emailMobilePageChangeLiveData.observe(this, Observer { step ->
            run {
                showStepFragment(step)
            }
        })
        val bundle = Bundle()
        bundle.putBoolean(StringFog.decrypt(""), canChange)
        val detailFragment = RouteUtil.findOrCreateSubFragmentByTag(this, StringFog.decrypt(""))
        detailFragment?.arguments = bundle
        val chooseFragment = RouteUtil.findOrCreateSubFragmentByTag(this, StringFog.decrypt(""))
        chooseFragment?.arguments = bundle
        val transaction = childFragmentManager.beginTransaction()
        detailFragment?.apply {
            // The isAdded check keeps an already attached child from being added to the container
            // a second time.
            if (!isAdded) {
                transaction.add(R.id.subContainer, this, StringFog.decrypt(""))
            }
        }
        chooseFragment?.apply {
            if (!isAdded) {
                transaction.add(R.id.subContainer, this, StringFog.decrypt(""))
            }
        }
        // commitNow attaches both children synchronously, so the tag lookup in showStepFragment
        // can find them right away.
        transaction.commitNow()
        showStepFragment(firstFragment)
    }

    private fun showStepFragment(step: Int) {
        closeInput()
        // Any step other than 1 or 2 is ignored, and the currently visible child stays shown.
        when (step) {
            1 -> {
                showSubFragmentAndHideOthersByTag(StringFog.decrypt(""), StringFog.decrypt(""))
            }
            2 -> {
                showSubFragmentAndHideOthersByTag(StringFog.decrypt(""), StringFog.decrypt(""))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

package com.ixriza.sdk.user.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.showSubFragmentAndHideOthersByTag

/**
 * The first step of registering (a new game): the email and mobile first steps as children, one
 * shown at a time, above the third parties and the privacy terms
 */
class RegisterStepOneFragment : BaseRegisterFragment() {

    override fun inflateStub() {
        vsStepOne?.inflate()
        val canChange = LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()
        val transaction = childFragmentManager.beginTransaction()
        listOf(RouteUtil.REGISTER_EMAIL_STEP_ONE_FRAGMENT, RouteUtil.REGISTER_MOBILE_STEP_ONE_FRAGMENT).forEach { tag ->
            RouteUtil.findOrCreateSubFragmentByTag(this, tag)?.takeIf { !it.isAdded }?.let {
                it.arguments = Bundle().apply { putBoolean(KEY_CAN_CHANGE, canChange) }
                transaction.add(R.id.subContainer, it, tag)
            }
        }
        transaction.commitNow()
        emailViewModel.emailMobilePageChangeLiveData.observe(this, Observer { showStep(it) })
        showStep(if (LoginTypeMananger.hasEmailIntegrated()) 1 else 2)
    }

    private fun showStep(step: Int) {
        closeInput()
        if (step == 1) {
            showSubFragmentAndHideOthersByTag(RouteUtil.REGISTER_EMAIL_STEP_ONE_FRAGMENT, RouteUtil.REGISTER_MOBILE_STEP_ONE_FRAGMENT)
        } else {
            showSubFragmentAndHideOthersByTag(RouteUtil.REGISTER_MOBILE_STEP_ONE_FRAGMENT, RouteUtil.REGISTER_EMAIL_STEP_ONE_FRAGMENT)
        }
    }

    companion object {
        /** the key the step-one children read canChange under (hidden in them) */
        private val KEY_CAN_CHANGE = StringFog.decrypt("")
    }
}

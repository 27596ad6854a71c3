/*
 * Screen for setting a first security password, with a new-password field, a re-enter field and a
 * confirm button. setup sets the hints, chains focus from the new field to the re-enter field,
 * registers both with the button and starts it disabled. Confirm sends both values to the security
 * view model. Two LiveData streams are observed: the set-password result calls start and stop on
 * the button, and the closing of the screen is driven by the security-password switch result.
 */
package account.settings.ui;

import android.view.View;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult;
import com.ixriza.sdk.user.base.util.FragmentUtilKt;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.ui.BaseUCFragment;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

/**
 * 设置安全密码
 */
public final class SetSecurityPasswordFragment extends BaseUCFragment {
    /**
     * Id-to-view cache for _$_findCachedViewById, emptied in onDestroyView.
     */
    public HashMap _$_findViewCache;

    @Override
    public int layoutId() {
        return R.layout.uc_set_security_pwd_fragment;
    }

    @Override
    public void setup() {
        setTitle(ResourceUtilKt.getStringById(this, R.string.sdk_uc_set_security_pwd_title));
        SendButton confirmBtn = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener((v) -> submitNewPassword());
        }
        EmailPasswordView newPwd = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        if (newPwd != null) {
            newPwd.setTextHint(ResourceUtilKt.getStringById(this, R.string.sdk_set_new_security_pwd_inputbox));
        }

        EmailPasswordView reNewPasswordEditText;
        reNewPasswordEditText = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
        if (reNewPasswordEditText != null) {
            reNewPasswordEditText.setTextHint(ResourceUtilKt.getStringById(this, R.string.sdk_set_reenter_security_pwd_inputbox));
        }


        // Next on the new-password field moves focus to the re-enter field, or to null if that
        // view is missing.
        EmailPasswordView newPasswordEditText = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        if (newPasswordEditText != null) {
            EmailPasswordView reNewPasswordInput = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
            newPasswordEditText.setNextFocusEditText(reNewPasswordInput != null ? reNewPasswordInput.getEditText() : null);
        }
        // listOfNotNull drops missing fields, so only views present in the layout are set up in
        // the loop.
        Iterator passwordViews = CollectionsKt.listOfNotNull(new EmailPasswordView[]{(EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd), (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd)}).iterator();

        while (passwordViews.hasNext()) {
            EmailPasswordView passwordView = (EmailPasswordView) passwordViews.next();
            if (passwordView != null) {
                passwordView.setDefaultVisible(false);
            }

            passwordView.setEditTextFocusChangeListener(getOnEditTextFocusChangeListener$account_base_release());
            // Reference check against the cached view: the re-enter field gets Done bound to the
            // confirm button, and the new-password field gets Next.
            if (passwordView == (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd)) {
                passwordView.setImeActionDoneAndRelatedButton((SendButton) _$_findCachedViewById(R.id.btnConfirm));
            } else {
                passwordView.setImeActionNext();
            }

            SendButton confirmButton = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
            if (confirmButton != null) {
                confirmButton.addRelatedEditText(passwordView.getEditText());
            }
        }

        confirmBtn = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
        if (confirmBtn != null) {
            // Disabled only after both fields are linked to the button via addRelatedEditText.
            confirmBtn.setEnabled(false);
        }
        getSecurityViewModel().getSecuritySetPwdLiveData().observe(this, (setPwdResult) -> updateConfirmButton(setPwdResult));
        // The screen closes when the switch-change result succeeds, not on the set-password
        // result, which only calls start and stop on the button.
        getSecurityViewModel().getSecurityPwdSwitchChangeLiveData().observe(this, (securitySwitchView) -> {

            if (securitySwitchView.isSuccess()) {
                FragmentUtilKt.finish(SetSecurityPasswordFragment.this);
            }

        });
    }

    /**
     * A start result calls start on the confirm button, and a completed result calls stop; any
     * other state leaves the button as it is.
     */
    private void updateConfirmButton(SecuritySetPasswordResult setPwdResult) {
        if (setPwdResult.isStart()) {
            SendButton confirmButton = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
            if (confirmButton != null) {
                confirmButton.start();
            }
        } else if (setPwdResult.isCompleted()) {
            SendButton confirmButton = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
            if (confirmButton != null) {
                confirmButton.stop();
            }
        }

    }

    /**
     * Hides the keyboard, then passes the new and re-entered passwords with the hosting activity
     * to setSecurityPwd; a missing field yields null for that argument.
     */
    private void submitNewPassword() {
        FragmentUtilKt.closeInput(this);
        EmailPasswordView newPwdTV = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        String newPassword = newPwdTV != null ? newPwdTV.getPassword() : null;
        EmailPasswordView reNewPwdTV = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
        String reNewPassword = reNewPwdTV != null ? reNewPwdTV.getPassword() : null;
        getSecurityViewModel().setSecurityPwd(requireActivity(), newPassword, reNewPassword);
    }

    /**
     * A miss searches the root view and caches the result. A null root returns null uncached, and
     * a null result is searched again next time.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after the view is destroyed keeps stale views from being used when
        // setup runs on a new view.
        this._$_clearFindViewByIdCache();
    }
}

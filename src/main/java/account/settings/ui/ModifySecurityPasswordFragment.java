/*
 * Screen for changing the security password, with three password fields (old, new, new again) and
 * a confirm button. setup sets the hints, chains focus old → new → re-enter, gives the last field
 * a Done action bound to the button, registers every field with the button and starts the button
 * disabled. Tapping confirm hides the keyboard and hands the three passwords to the security view
 * model. The observed LiveData calls start and stop on the button and closes the screen on
 * success. Accounts without a bound passport get a FAQ button in the header instead of the
 * reset-password link.
 */
package account.settings.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.FragmentUtilKt;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.ui.BaseUCFragment;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

/**
 * 修改安全密码
 */
public final class ModifySecurityPasswordFragment extends BaseUCFragment {
    /**
     * Maps view ids to views under getView(); emptied in onDestroyView so the next view starts
     * fresh.
     */
    public HashMap _$_findViewCache;

    @Override
    public int layoutId() {
        return R.layout.uc_modify_security_pwd_fragment;
    }

    /**
     * On every resume the old-password field's edit text gives up focus, so no field is focused
     * when the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        EmailPasswordView oldPasswordInput = (EmailPasswordView)
                _$_findCachedViewById(R.id.llOldPwd);
        if (oldPasswordInput != null) {
            EditText editText = oldPasswordInput.getEditText();
            if (editText != null) {
                editText.clearFocus();
            }
        }
    }

    @Override
    public void setup() {
        setTitle(ResourceUtilKt.getStringById(this, R.string.sdk_modify_security_pwd_title));
        SendButton confirmBtn = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(v -> submitPasswordChange());
        }
        EmailPasswordView oldPassword = (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd);
        if (oldPassword != null) {
            oldPassword.setTextHint(ResourceUtilKt.getStringById(this,
                    R.string.sdk_modify_security_pwd_old_inputbox));
        }
        EmailPasswordView newPassword = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        if (newPassword != null) {
            newPassword.setTextHint(ResourceUtilKt.getStringById(this,
                    R.string.sdk_modify_security_pwd_new_inputbox));
        }
        EmailPasswordView reNewPassword = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
        if (reNewPassword != null) {
            reNewPassword.setTextHint(ResourceUtilKt.getStringById(this,
                    R.string.sdk_modify_security_pwd_reenter_new_inputbox));
        }
        // Focus chain: Next on the old field moves to the new field, and Next on the new field
        // moves to the re-enter field; a missing target passes null.
        EmailPasswordView oldPwdInput = (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd);
        if (oldPwdInput != null) {
            EmailPasswordView newPwdInput = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
            oldPwdInput.setNextFocusEditText(newPwdInput != null ? newPwdInput.getEditText() : null);
        }
        EmailPasswordView newPwdInput = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        if (newPwdInput != null) {
            EmailPasswordView reNewPwdInput = (EmailPasswordView) _$_findCachedViewById(
                    R.id.llReNewPwd);
            newPwdInput.setNextFocusEditText(reNewPwdInput != null ? reNewPwdInput.getEditText()
                    : null);
        }
        // listOfNotNull drops any field the layout lacks, so the loop body can use editView
        // without null checks.
        Iterator passwordViews = CollectionsKt.listOfNotNull(new EmailPasswordView[]{
                (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd),
                (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd),
                (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd)}).iterator();
        while (passwordViews.hasNext()) {
            EmailPasswordView editView = (EmailPasswordView) passwordViews.next();
            editView.setDefaultVisible(false);
            editView.setEditTextFocusChangeListener(getOnEditTextFocusChangeListener$account_base_release());
            // Compared by reference with the cached view, so only the re-enter field gets the Done
            // action tied to the confirm button; the other two get Next and pass focus along the
            // chain above.
            if (editView == (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd)) {
                editView.setImeActionDoneAndRelatedButton((SendButton) _$_findCachedViewById(
                        R.id.btnConfirm));
            } else {
                editView.setImeActionNext();
            }

            SendButton confirmButton = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
            if (confirmButton != null) {
                // Each edit text is linked to the confirm button, so the button knows about all
                // three fields.
                confirmButton.addRelatedEditText(editView.getEditText());
            }
        }

        confirmBtn = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
        if (confirmBtn != null) {
            // Set after every field is registered, so the button starts disabled even though its
            // click listener was attached at the top of setup.
            confirmBtn.setEnabled(false);
        }
        TextView resetSecurityPwdHintTV = (TextView) _$_findCachedViewById(R.id.tvResetSecurityPwd);
        if (resetSecurityPwdHintTV != null) {
            // Hides the keyboard, then does nothing if there is no account info. Otherwise, in
            // landscape this fragment is hidden first, then the reset screen is shown for that
            // account.
            resetSecurityPwdHintTV.setOnClickListener(v -> {
                FragmentUtilKt.closeInput(this);
                if (getAccountInfo() != null) {
                    if (ResourceUtilKt.isLandscape(this)) {
                        FragmentUtilKt.hide(ModifySecurityPasswordFragment.this);
                    }

                    BaseUCFragment fragment = ModifySecurityPasswordFragment.this;
                    AccountInfo accountInfo = ModifySecurityPasswordFragment.this.getAccountInfo();
                    FragmentUtilKt.showResetSecurityPassword(fragment, accountInfo);
                }

            });
        }
        // Without a bound passport, resetting is not offered: the link is GONE, and the header's
        // right button becomes a service icon that opens the FAQ about closing the security
        // password.
        if (!hasPassportAndBind()) {
            resetSecurityPwdHintTV = (TextView) _$_findCachedViewById(
                    R.id.tvResetSecurityPwd);
            if (resetSecurityPwdHintTV != null) {
                resetSecurityPwdHintTV.setVisibility(View.GONE);
            }
            showRightButton();
            ImageView rightIV = (ImageView) _$_findCachedViewById(R.id.ivRight);
            if (rightIV != null) {
                rightIV.setImageResource(R.drawable.uc_header_service);
            }
            ImageView rightIV1 = (ImageView) _$_findCachedViewById(R.id.ivRight);
            if (rightIV1 != null) {
                rightIV1.setOnClickListener((View v) -> {
                    FragmentUtilKt.showFAQForCloseSecurityPwd(ModifySecurityPasswordFragment.this);
                });
            }
        }

        // Only one branch runs per emission, tested in the order start, completed, success. Start
        // and completed call start and stop on the confirm button, and success finishes this
        // fragment.
        getSecurityViewModel().getSecurityModifyPwdLiveData().observe(this, modifyResult -> {
            if (modifyResult.isStart()) {
                SendButton confirmButton = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
                if (confirmButton != null) {
                    confirmButton.start();
                }
            } else if (modifyResult.isCompleted()) {
                SendButton confirmButton = (SendButton) _$_findCachedViewById(R.id.btnConfirm);
                if (confirmButton != null) {
                    confirmButton.stop();
                }
            } else if (modifyResult.isSuccess()) {
                FragmentUtilKt.finish(ModifySecurityPasswordFragment.this);
            }

        });
    }

    /**
     * The keyboard is closed before reading the fields. A missing field passes null for its
     * password, and the old, new and re-entered values go to modifySecurityPwd in that order with
     * the hosting activity.
     */
    private void submitPasswordChange() {
        FragmentUtilKt.closeInput(this);
        EmailPasswordView oldPasswordTV = (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd);
        String oldPassword = oldPasswordTV != null ? oldPasswordTV.getPassword() : null;
        EmailPasswordView newPasswordTV = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        String newPassword = newPasswordTV != null ? newPasswordTV.getPassword() : null;
        EmailPasswordView reNewPasswordTV = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
        String reNewPassword = reNewPasswordTV != null ? reNewPasswordTV.getPassword() : null;
        getSecurityViewModel().modifySecurityPwd(requireActivity(), oldPassword, newPassword, reNewPassword);
    }

    /**
     * Same lookup cache as the other screens: a miss searches the root view, a null root returns
     * null without caching, and not-found ids are searched again on the next call.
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
        this._$_clearFindViewByIdCache();
    }
}

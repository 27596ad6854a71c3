/*
 * Screen where the user changes the account password by typing the current password, a new one and
 * the new one again. setup labels the three EmailPasswordView fields, chains their keyboard focus
 * and ties them to the done button. Clicking that button reads all three values and hands them to
 * the email view model's modifyPassword. Results come back through LiveData observed in setup: the
 * modify stream drives the button's progress state and closes the fragment on success, and one
 * shared observer on both reset-password streams closes it too. Views are found through a
 * per-fragment id cache that is emptied when the view is destroyed.
 */
package account.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.EmailModifyPasswordResult;
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult;
import com.ixriza.sdk.user.base.util.FragmentUtilKt;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.ui.BaseEmailFragment;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;

/**
 * 修改密码
 **/
public final class ChangePasswordFragment extends BaseEmailFragment {
    @Override
    public int layoutId() {
        return R.layout.uc_email_change_password_fragment;
    }

    @Override
    public void setup() {
        setTitle(ResourceUtilKt.getStringById(this, R.string.sdk_change_password_title));
        // In landscape the title is made INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (ResourceUtilKt.isLandscape(this)) {
            TextView tvTitle = (TextView) _$_findCachedViewById(R.id.tvTitle);
            tvTitle.setVisibility(View.INVISIBLE);

        }
        AccountInfo info = getAccountInfo();
        // With no account info the email text is set to null, which a TextView shows as empty.
        String mail = info != null ? info.getName() : null;

        final TextView tvEmail = (TextView) _$_findCachedViewById(R.id.tvEmail);
        if (tvEmail != null) {
            tvEmail.setText(mail);
        }
        // The rlEmail row is taken out of the layout with GONE, while tvEmail is still filled just
        // above.
        RelativeLayout rlEmail = (RelativeLayout) _$_findCachedViewById(R.id.rlEmail);
        if (rlEmail != null) {
            rlEmail.setVisibility(View.GONE);
        }

        EmailPasswordView llOldPwd = (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd);
        if (llOldPwd != null) {
            llOldPwd.setTextHint(ResourceUtilKt.getStringById(this, R.string.sdk_current_password_inputbox));
        }
        EmailPasswordView llNewPwd = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        if (llNewPwd != null) {
            llNewPwd.setTextHint(ResourceUtilKt.getStringById(this, R.string.sdk_new_password_inputbox));
        }
        EmailPasswordView llReNewPwd = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
        if (llReNewPwd != null) {
            llReNewPwd.setTextHint(ResourceUtilKt.getStringById(this, R.string.sdk_reenter_password_inputbox));
        }

        // Builds a focus chain from old to new to re-enter, so the keyboard's next action moves to
        // the following field; if the following view is absent from the layout, null is passed.
        EmailPasswordView llOldPwd1 = (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd);
        if (llOldPwd1 != null) {
            EmailPasswordView llNewPwd1 = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
            llOldPwd1.setNextFocusEditText(llNewPwd1 != null ? llNewPwd1.getEditText() : null);
        }
        EmailPasswordView llNewPwd1 = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        if (llNewPwd1 != null) {
            EmailPasswordView llReNewPwd1 = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
            llNewPwd1.setNextFocusEditText(llReNewPwd1 != null ? llReNewPwd1.getEditText() : null);
        }

        // listOfNotNull drops any of the three views absent from the layout, so the loop body
        // never sees null.
        for (final EmailPasswordView view : CollectionsKt.listOfNotNull(
                (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd),
                (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd),
                (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd)
        )) {
            view.setDefaultVisible(false);
            view.setEditTextFocusChangeListener(getOnEditTextFocusChangeListener$account_base_release());
            // Reference comparison works because the cache returns the same View instance for an
            // id; the last field ends input with a done action tied to btnDone, and the others
            // move on with next.
            if (view == (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd)) {
                view.setImeActionDoneAndRelatedButton((SendButton) _$_findCachedViewById(R.id.btnDone));
            } else {
                view.setImeActionNext();
            }
            SendButton btnDone = (SendButton) _$_findCachedViewById(R.id.btnDone);
            if (btnDone != null) {
                // Every password EditText in the loop is registered with btnDone.
                btnDone.addRelatedEditText(view.getEditText());
            }
        }

        SendButton button = (SendButton) _$_findCachedViewById(R.id.btnDone);
        if (button != null) {
            // The button starts disabled, and this class never enables it again itself.
            button.setEnabled(false);
        }
        TextView tvForgetPassword = (TextView) _$_findCachedViewById(R.id.tvForgetPassword);
        if (tvForgetPassword != null) {
            tvForgetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The keyboard closes first; in landscape this fragment is hidden, not
                    // finished, before the reset screen is shown.
                    FragmentUtilKt.closeInput(ChangePasswordFragment.this);
                    if (ResourceUtilKt.isLandscape(ChangePasswordFragment.this)) {
                        FragmentUtilKt.hide(ChangePasswordFragment.this);
                    }
                    // Without account info the reset screen opens with an empty Bundle; otherwise
                    // the current AccountInfo goes to the reset-from-modify screen.
                    if (getAccountInfo() == null) {
                        FragmentUtilKt.showResetPassword(ChangePasswordFragment.this, new Bundle());
                    } else {
                        AccountInfo info = getAccountInfo();
                        FragmentUtilKt.showResetFromModifyPassword(ChangePasswordFragment.this, info);
                    }
                }
            });
        }
        SendButton btnDone1 = (SendButton) _$_findCachedViewById(R.id.btnDone);
        if (btnDone1 != null) {
            btnDone1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    submitPasswordChange();
                }
            });
        }
        // The fragment is the lifecycle owner, so results arrive only while it is started and
        // observation ends when it is destroyed.
        getEmailViewModel().getEmailModifyPasswordLiveData().observe(this, new Observer<EmailModifyPasswordResult>() {
            @Override
            public final void onChanged(EmailModifyPasswordResult emailModifyPasswordResult) {
                handleModifyResult(emailModifyPasswordResult);
            }
        });
        // The same observer instance is registered on the email and mobile reset streams, so a
        // successful reset from either one closes this screen.
        getEmailViewModel().getResetPasswordLiveData$account_base_release().observe(this, resetPasswordObserver);
        getMobileViewModel().getResetPasswordLiveData$account_base_release().observe(this, resetPasswordObserver);
    }

    /**
     * Created with the fragment instance, before setup runs, so setup can register it; on a result
     * that is not a success it does nothing.
     */
    private final Observer<PassportResetPasswordResult> resetPasswordObserver =
            new Observer<PassportResetPasswordResult>() {
                @Override
                public final void onChanged(PassportResetPasswordResult result) {
                    if (result.isSuccess()) {
                        FragmentUtilKt.finish(ChangePasswordFragment.this);
                    }
                }
            };

    private void submitPasswordChange() {
        // Closes the keyboard, then reads each field; a field absent from the layout gives null,
        // which is passed to modifyPassword as is.
        FragmentUtilKt.closeInput(this);
        String currentPwd = null;
        EmailPasswordView passwordView = (EmailPasswordView) _$_findCachedViewById(R.id.llOldPwd);
        if (passwordView != null) {
            currentPwd = passwordView.getPassword();
        }
        String newPwd = null;
        passwordView = (EmailPasswordView) _$_findCachedViewById(R.id.llNewPwd);
        if (passwordView != null) {
            newPwd = passwordView.getPassword();
        }
        String reNewPwd = null;
        passwordView = (EmailPasswordView) _$_findCachedViewById(R.id.llReNewPwd);
        if (passwordView != null) {
            reNewPwd = passwordView.getPassword();
        }

        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        getEmailViewModel().modifyPassword(requireActivity(), currentPwd, newPwd, reNewPwd);
    }

    /**
     * The flags are tested in the order start, completed, success, and only the first true one
     * acts: start puts btnDone into its running state, completed stops it, success closes the
     * fragment. For example, a result with both completed and success set only stops the button.
     */
    private void handleModifyResult(EmailModifyPasswordResult result) {
        if (result.isStart()) {
            final SendButton btnDone = (SendButton) _$_findCachedViewById(R.id.btnDone);
            if (btnDone != null) {
                btnDone.start();
            }

        } else if (result.isCompleted()) {
            final SendButton btnDone = (SendButton) _$_findCachedViewById(R.id.btnDone);
            if (btnDone != null) {
                btnDone.stop();
            }
        } else if (result.isSuccess()) {
            FragmentUtilKt.finish(this);
        }
    }

    /**
     * Map from view id to View used by _$_findCachedViewById; created on first lookup and emptied
     * in onDestroyView.
     */
    private HashMap viewCache;

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        // Returns null when the fragment has no view yet or has lost it. An id that is not found
        // stores null, and because get then returns null again, that id is searched afresh on
        // every call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView drops the Views of the destroyed hierarchy, so
        // lookups after the view is recreated find new Views instead of stale ones.
        _$_clearFindViewByIdCache();
    }
}

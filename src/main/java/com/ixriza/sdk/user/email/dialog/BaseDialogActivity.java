/*
 * Hosts the email-account screens in one activity: openNotRegistered, openRegistered and
 * openResetPwd each swap a fragment into R.id.container, pass the email through a Bundle and push
 * the swap onto the back stack. A back-stack listener, registered in onCreate and removed in
 * onDestroy, shows the back arrow whenever the stack is non-empty. The back arrow pops one screen
 * at a time, and the activity finishes once nothing is left to pop. onCreate must run before any
 * open call, because those calls use fragmentManager without a null check.
 */
package com.ixriza.sdk.user.email.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.StringFog;
import com.ixriza.sdk.user.email.dialog.fragment.NotRegisteredFragment;
import com.ixriza.sdk.user.email.dialog.fragment.RegisteredFragment;
import com.ixriza.sdk.user.email.dialog.fragment.ResetPasswordFragment;

import androidx.appcompat.app.AppCompatActivity;

public class BaseDialogActivity extends AppCompatActivity implements Navigation {

    public static final String TYPE = StringFog.decrypt("");
    public static final String EMAIL = StringFog.decrypt("");
    public static final String NEED_VERIFY = StringFog.decrypt("");
    public int opType;//操作类型

    public TextView tv_title;
    public View iv_back;
    public FragmentManager fragmentManager;
    public FragmentManager.OnBackStackChangedListener backStackChangedListener = new BackStackChangedListener();

    @Override
    public int getType() {
        return opType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ixriza_user_email_base);

        tv_title = findViewById(R.id.tv_title);

        fragmentManager = getSupportFragmentManager();
        // Each push or pop from the open methods or from onBackPressed triggers toggleBackButton
        // through this listener.
        fragmentManager.addOnBackStackChangedListener(backStackChangedListener);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed rather than finish, so the arrow steps back one
                // fragment before it closes anything.
                onBackPressed();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button ends the activity however many fragments are stacked.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The null check covers a call before onCreate has set fragmentManager; in that case, or
        // with an empty stack, the activity finishes.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackChangedListener);
        }
    }

    @Override
    public void openNotRegistered(String email, boolean needVerify) {
        final String TAG = StringFog.decrypt("");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment already held under this tag is reused; findByTagOrCreate first commits its
        // removal in a separate transaction.
        Fragment fragment = findByTagOrCreate(TAG, NotRegisteredFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL, email);
        bundle.putBoolean(NEED_VERIFY, needVerify);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, TAG);
        // Adding the step under the same tag lets back return to the previous screen and makes the
        // listener show the back arrow.
        ft.addToBackStack(TAG);
        ft.commit();
    }

    @Override
    public void openRegistered(String email) {
        final String TAG = StringFog.decrypt("");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = findByTagOrCreate(TAG, RegisteredFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL, email);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, TAG);
        ft.addToBackStack(TAG);
        ft.commit();
    }

    @Override
    public void openResetPwd(String email) {
        final String TAG = StringFog.decrypt("");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = findByTagOrCreate(TAG, ResetPasswordFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL, email);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, TAG);
        ft.addToBackStack(TAG);
        ft.commit();
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void showBack() {
        iv_back.setVisibility(View.VISIBLE);
    }

    /*
     * 通过 tag 直接查找到已经存在 fragment，或者实例化一个新的.
     */
    public Fragment findByTagOrCreate(String tag, Class<? extends Fragment> cls) {
        // 检查当前的 fragment 是否在 FragmentManager 中.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // newInstance needs an accessible no-argument constructor; any failure falls back to a
        // blank Fragment, so callers always get a non-null result.
        if (fragment == null) {// 尝试实例化一个新的
            try {
                fragment = cls.newInstance();
            } catch (Exception e) {
                fragment = new Fragment();
            }
        } else {// 如果原来的 fragment 仍然存在，先将它移除。
            // The removal is committed separately, before the caller's replace adds the same
            // instance back.
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        return fragment;
    }

    public class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
        /**
         * The private constructor means only the enclosing activity creates this listener, through
         * its field initializer.
         */
        private BackStackChangedListener() {}

        @Override
        public void onBackStackChanged() {
            toggleBackButton();
        }
    }

    private void toggleBackButton() {
        // The arrow is INVISIBLE rather than GONE on the first screen, so the title keeps its
        // position; a null manager leaves the arrow visible.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 0) {
            iv_back.setVisibility(View.INVISIBLE);
        } else {
            iv_back.setVisibility(View.VISIBLE);
        }
    }
}

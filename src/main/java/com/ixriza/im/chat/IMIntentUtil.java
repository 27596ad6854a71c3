/*
 * Shows the IM screens as fragments laid over the activity's content view and controls how they
 * are shown, hidden, focused and closed. Each start method passes a fragment class name as the tag
 * to setCurrentFragment. That method first checks the global IM switch and the per-user switch,
 * and shows a blocking dialog when either refuses. Otherwise it reuses the fragment already added
 * under that tag, or builds a new one from the tag and adds it on the "IMSDK" back stack. The
 * hide, show, back and key handlers walk the FragmentManager's list from its end to reach the
 * topmost IM fragment, and several of them defer their work through UIUtils.postTaskSafely.
 */
package com.ixriza.im.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.channel.ChannelListFragment;
import com.ixriza.im.chat.ui.forbid.ForbidFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.user.SettingsFragment;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.List;

public class IMIntentUtil {
    /**
     * Each tag is a fragment class name, so one string both finds the instance in the
     * FragmentManager and selects the class that setCurrentShowFragment builds.
     */
    public static final String TAG_FRAGMENT_IM = IMFragment.class.getName();
    public static final String TAG_FRAGMENT_SHARE_LIST = ShareSelectListFragment.class.getName();
    public static final String TAG_FRAGMENT_BLACKLIST = BlackListFragment.class.getName();
    public static final String TAG_FRAGMENT_FORBID = ForbidFragment.class.getName();
    public static final String TAG_FRAGMENT_USER_SETTING = SettingsFragment.class.getName();
    public static final String TAG_FRAGMENT_CHANNEL = ChannelListFragment.class.getName();

    public static void startIMFragment(final FragmentActivity activity, final Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_IM, bundle);
    }

    public static void startShareSelectListFragment(final FragmentActivity activity, final Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_SHARE_LIST, bundle);
    }

    public static void startBlackListFragment(final FragmentActivity activity, final Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_BLACKLIST, bundle);
    }

    public static void startChannelListFragment(final FragmentActivity activity, final Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_CHANNEL, bundle);
    }

    public static void startForbidFragment(final FragmentActivity activity, final Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_FORBID, bundle);
    }

    public static void startUserSettingFragment(final FragmentActivity activity, final Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_USER_SETTING, bundle);
    }

    /**
     * Calls popBackStackImmediate once for each IMBaseFragment found while scanning from the top;
     * each pop undoes the latest back-stack entry, not necessarily that fragment.
     */
    public static void destroyAllUIFragment(final FragmentActivity activity) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof IMBaseFragment) {
                        fragmentManager.popBackStackImmediate();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: the global switch, then userSwitch 0 and 1, each with its own tooltip;
     * any other userSwitch value, including the default -1, lets the fragment open. A fragment
     * found under the tag but not added is rebuilt rather than shown; any error is printed and
     * swallowed.
     */
    public static void setCurrentFragment(final FragmentActivity activity, final String tag, final Bundle bundle) {
        try {
            if (!SwitchManager.getInstance().isImSwitch()) {
                showWarningDialog(activity, activity.getString(R.string.sdk_im_user_set_switch_0_tooltip));
                return;
            }
            if (IMParameter.getInstance().getUserSwitch() == 0) {
                showWarningDialog(activity, activity.getString(R.string.sdk_im_user_set_switch_0_tooltip));
                return;
            } else if (IMParameter.getInstance().getUserSwitch() == 1) {
                showWarningDialog(activity, activity.getString(R.string.sdk_im_user_set_switch_1_tooltip));
                return;
            }
            Fragment currentFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (currentFragment == null || !currentFragment.isAdded()) {
                // A tag that matches no known class gives null here, and nothing is opened.
                Fragment fragment = setCurrentShowFragment(tag, bundle);
                if (fragment != null) {
                    addCurrentFragment(activity, fragment, tag, bundle, true);
                }
            } else {
                showCurrentFragment(activity, currentFragment, tag, bundle, true);
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Compares the tag against each class-name constant; for example TAG_FRAGMENT_FORBID yields a
     * new ForbidFragment, and an unknown tag yields null.
     */
    public static Fragment setCurrentShowFragment(String tag, Bundle bundle) {
        Fragment currentFragment = null;
        if (TextUtils.equals(TAG_FRAGMENT_IM, tag)) {
            currentFragment = new IMFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_BLACKLIST, tag)) {
            currentFragment = new BlackListFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_FORBID, tag)) {
            currentFragment = new ForbidFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_USER_SETTING, tag)) {
            currentFragment = new SettingsFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_SHARE_LIST, tag)) {
            currentFragment = new ShareSelectListFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_CHANNEL, tag)) {
            currentFragment = new ChannelListFragment();
        }
        return currentFragment;
    }

    public static void addCurrentFragment(final FragmentActivity activity, final Fragment fragment, String tag, Bundle bundle, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            // The bundle becomes the arguments only on this new instance; an existing one gets it
            // through setBundle in showCurrentFragment.
            fragment.setArguments(bundle);
        }
        // In landscape an IMFragment already has its slide animation set here, and the true result
        // stops a second setCustomAnimations below.
        boolean isChannelsDetail = addImAnimation(activity, fragment, fragmentTransaction);
        // im页面动画特殊处理，内部做动画，这里无需动画
        if (!isChannelsDetail && !(fragment instanceof ShareSelectListFragment)) {
            // For example, with the resource flag false, only ForbidFragment still slides in; with
            // it true or missing, every fragment except the two skipped above slides.
            boolean showClose = ResourceUtil.getBoolean("im_settings_show_close", true);
            if (fragment instanceof ForbidFragment || showClose) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
                        R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
        // Adding to android.R.id.content stacks the fragment above the host's own views instead of
        // replacing them.
        fragmentTransaction.add(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack("IMSDK");
        }
        // commitAllowingStateLoss does not throw after the activity has saved its state, but the
        // change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Runs later on the task posted through UIUtils, so the show, the focus request and the new
     * bundle arrive together in one committed transaction.
     */
    public static void showCurrentFragment(final FragmentActivity activity, final Fragment fragment, String tag, Bundle bundle, boolean addToBackStack) {
        UIUtils.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                addImAnimation(activity, fragment, fragmentTransaction);
                fragmentTransaction.show(fragment);
                if (fragment instanceof IMBaseFragment) {
                    IMBaseFragment baseFragment = (IMBaseFragment) fragment;
                    baseFragment.requestFocus();
                    baseFragment.setBundle(bundle);
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }


    /**
     * Returns true only for an IMFragment while the activity is landscape; in portrait or for any
     * other fragment the transaction is left untouched and false is returned.
     */
    public static boolean addImAnimation(final FragmentActivity activity, final Fragment fragment, final FragmentTransaction fragmentTransaction) {
        if (ScreenUtil.isLandscape(activity) && fragment instanceof IMFragment) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
                    R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out);
            return true;
        }
        return false;
    }

    /**
     * Shows only IMFragment instances; other IM fragments stay hidden, although addImAnimation is
     * still applied for each fragment in one shared transaction.
     */
    public static void showAllIMFragment(final FragmentActivity activity) {
        UIUtils.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                    if (fragments != null && !fragments.isEmpty()) {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        int len = fragments.size();
                        for (int i = 0; i < len; i++) {
                            Fragment fragment = fragments.get(i);
                            addImAnimation(activity, fragment, fragmentTransaction);
                            if (fragment instanceof IMFragment) {
                                IMBaseFragment baseFragment = (IMBaseFragment) fragment;
                                fragmentTransaction.show(baseFragment);
                                baseFragment.requestFocus();
                            }
                        }
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void fullScreen(View view) {
        try {
            // Immersive sticky mode hides both status and navigation bars, with the layout flags
            // keeping content laid out as if the bars were gone.
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fullScreen(FragmentActivity activity) {
        try {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the navigation-hiding flags, so the navigation bar returns while the status bar stays
     * hidden.
     */
    public static void noFullScreen(final View view) {
        try {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment and bundle arguments are not used; only the tag reaches backFragment.
     */
    public static void callOnBackFinishFragment(FragmentActivity activity, Fragment fragment, String tag, Bundle bundle) {
        backFragment(activity, tag);
    }


    /**
     * Calls popBackStackImmediate once for each IMBaseFragment that is not an IMFragment, scanning
     * from the top.
     */
    public static void closeAllButMain(final FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> allFragments = fm.getFragments();
            if (allFragments == null || allFragments.isEmpty()) {
                return;
            }
            for (int i = allFragments.size() - 1; i >= 0; i--) {
                Fragment fragment = allFragments.get(i);
                if (fragment instanceof IMBaseFragment && !(fragment instanceof IMFragment)) {
                    fm.popBackStackImmediate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideAllIMFragment(FragmentActivity activity) {
        try {
            FragmentActivity hostActivity = activity;
            // Falls back to the game activity when the given one is null or finishing; if that is
            // not a FragmentActivity the cast throws and the Throwable catch absorbs it.
            if (hostActivity == null || hostActivity.isFinishing()) {
                hostActivity = (FragmentActivity) IxriZaCore.getGameActivity();
            }
            FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                int len = fragments.size();
                for (int i = 0; i < len; i++) {
                    Fragment fragment = fragments.get(i);
                    addImAnimation(hostActivity, fragment, fragmentTransaction);
                    if (fragment instanceof IMBaseFragment) {
                        IMBaseFragment baseFragment = (IMBaseFragment) fragment;
                        // The IMFragment closes its conversation list before being hidden, so it
                        // reopens without that list showing.
                        if (baseFragment instanceof IMFragment) {
                            ((IMFragment)baseFragment).closeConversationList();
                        }
                        fragmentTransaction.hide(baseFragment);
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public static void hideFragment(final FragmentActivity activity, final String tag) {
        try {
            final Fragment currentFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // A tag with no fragment gives null here; addImAnimation then does nothing, and an
            // empty transaction is committed.
            addImAnimation(activity, currentFragment, fragmentTransaction);
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted so the back step runs after pending UI work; when the tag is found, the top
     * back-stack entry is popped and focus moves to the new topmost IM fragment, otherwise the
     * activity's own back handling runs.
     */
    public static void backFragment(final FragmentActivity activity, final String tag) {
        UIUtils.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    final Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
                    if (currentFragment != null) {
                        fragmentManager.popBackStackImmediate();
                        requestFocus(fragmentManager);
                    } else {
                        activity.onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Consumes only a back-key press, returning true, and only when a visible IMBaseFragment
     * exists; false lets the activity handle the key. For example, with a hidden IMFragment under
     * a visible BlackListFragment, the BlackListFragment is popped and focus is requested again.
     */
    public static boolean onKeyDown(FragmentActivity activity, int keyCode, KeyEvent event) {
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (int i = fragments.size() - 1; i >= 0; i--) {
                        Fragment fragment = fragments.get(i);
                        if (fragment instanceof IMBaseFragment) {
                            IMBaseFragment baseFragment = (IMBaseFragment) fragment;
                            if (!baseFragment.isHidden()) {
                                // A fragment that claims back handling, for instance one with an
                                // inner panel open, deals with the key itself and nothing is
                                // popped.
                                if (baseFragment.isOnBackHandle()) {
                                    baseFragment.handleBack();
                                    return true;
                                }
                                //im page  do special handle
                                if (fragment instanceof IMFragment) {
                                    // The IMFragment is removed through its own transaction
                                    // instead of a back-stack pop.
                                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.remove(fragment);
                                    fragmentTransaction.commitAllowingStateLoss();
                                } else {
                                    fragmentManager.popBackStackImmediate();
                                    UIUtils.postTaskSafely(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestFocus(fragmentManager);
                                        }
                                    });
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The focus request is posted, so it runs after the pop has settled; only the topmost
     * IMBaseFragment in the list receives focus.
     */
    public static void requestFocus(FragmentManager fragmentManager) {
        UIUtils.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                List<Fragment> fragments = fragmentManager.getFragments();
                if (fragments == null || fragments.isEmpty()) {
                    return;
                }
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof IMBaseFragment) {
                        ((IMBaseFragment) fragment).requestFocus();
                        break;
                    }
                }
            }
        });
    }

    public static void showWarningDialog(final FragmentActivity activity, String msg) {
        // The dialog is built on the game activity, while its strings come from the given
        // activity; setCancelable(false) leaves confirm as the only way out.
        WarnTipDialog warnTipDialog = new WarnTipDialog.Builder(IxriZaCore.getGameActivity())
                .setTitle(activity.getString(R.string.sdk_im_commom_alert_tooltip))
                .setMessage(msg).setPositiveButton(UIUtils.getString(R.string.sdk_im_confirm_linkbutton),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm pops the IM fragments, sets the connection detector's
                                // flag to false and then disconnects ChatManager, ending the IM
                                // session.
                                destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
                                ConnectDector.getInstance().setDisConnect(false);
                                ChatManager.Instance().disconnect(true);
                            }
                        })
                .setCancelable(false)
                .build();
        warnTipDialog.show();
    }
}

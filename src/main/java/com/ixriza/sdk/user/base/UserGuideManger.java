package com.ixriza.sdk.user.base;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.user.ui.UCCommonGuideDialog;

/** The account screens' guides, each shown once on this install */
public class UserGuideManger {
    private static final String SP_NAME = "ixriza_uc_guide";
    private static final String KEY_SWITCH_ACCOUNT = "switchAccountGuideShown";
    private static final UserGuideManger INSTANCE = new UserGuideManger();

    public static UserGuideManger getInstance() {
        return INSTANCE;
    }

    /** where the account settings (bind, switch account) are, the first time the user centre opens */
    public void showSwitchAccountGuide(FragmentActivity activity) {
        SharedPrefUtil preferences = new SharedPrefUtil(activity.getApplicationContext(), SP_NAME);
        if (preferences.getBoolean(KEY_SWITCH_ACCOUNT, false)) {
            return;
        }
        preferences.putBoolean(KEY_SWITCH_ACCOUNT, true);
        UCCommonGuideDialog.show(activity, true, R.layout.uc_common_guide_setting_dialog, null);
    }
}

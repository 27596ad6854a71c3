/*
 * Lists the ways to log in, each as a LoginTypeInfo with a sort order. Email takes order 0 and
 * mobile 1; both are always offered. Third-party platforms follow: each IxriZaUserPlatform other
 * than EMAIL that UserInstanceManager has an instance for, at order 2 plus its enum position.
 * Every lookup rebuilds this list, and each entry uses the same icons and button styling, so only
 * the name resource differs between them.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.model.LoginTypeInfo;

import java.util.ArrayList;
import java.util.List;

/** The ways to log in this game offers: the email and mobile passports, then the third-party platforms with a sign-in here */
public class LoginTypeMananger {
    static final String TYPE_EMAIL = IxriZaAccount.IxriZaUserPlatform.EMAIL.getName();
    /**
     * A plain string, not taken from the platform enum as email is.
     */
    static final String TYPE_MOBILE = "mobile";

    /**
     * Always true here, so hasPassportIntegrated is always true too.
     */
    public static boolean hasEmailIntegrated() {
        return true;
    }

    public static boolean hasMobileIntegrated() {
        return true;
    }

    public static boolean hasPassportIntegrated() {
        return hasEmailIntegrated() || hasMobileIntegrated();
    }

    public static boolean hasThirdPartyIntegrated() {
        // Builds the full third-party list just to test whether it is empty.
        return !getIntegratedThirdParties().isEmpty();
    }

    public static List<LoginTypeInfo> getIntegratedThirdParties() {
        List<LoginTypeInfo> types = new ArrayList<>();
        for (IxriZaAccount.IxriZaUserPlatform platform : IxriZaAccount.IxriZaUserPlatform.values()) {
            // EMAIL is left out because it is already listed at order 0; without this check it
            // could appear twice.
            if (platform != IxriZaAccount.IxriZaUserPlatform.EMAIL
                    && UserInstanceManager.getInstance().getUserInstance(platform.getName()) != null) {
                // For example, a platform at enum position 3 gets order 5.0, so third parties sort
                // after email and mobile, in enum order.
                types.add(loginType(2 + platform.ordinal(), platform.getName(), nameRes(platform)));
            }
        }
        return types;
    }

    public static List<LoginTypeInfo> getIntegratedLoginTypeInfoList() {
        List<LoginTypeInfo> types = new ArrayList<>();
        if (hasEmailIntegrated()) {
            types.add(loginType(0, TYPE_EMAIL, R.string.uc_login_type_email));
        }
        if (hasMobileIntegrated()) {
            types.add(loginType(1, TYPE_MOBILE, R.string.uc_login_type_mobile));
        }
        types.addAll(getIntegratedThirdParties());
        return types;
    }

    /** null when the game offers no such way */
    public static LoginTypeInfo getIntegratedLoginTypeByName(String name) {
        for (LoginTypeInfo type : getIntegratedLoginTypeInfoList()) {
            // The first entry whose platform equals the name is the one returned.
            if (type.getPlatform().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /** the platform's name on its bind, login and register buttons alike */
    private static LoginTypeInfo loginType(float order, String platform, int nameRes) {
        // The same name resource serves the bind, login and register labels, and the email icon
        // serves both icon slots.
        return new LoginTypeInfo(order, platform, nameRes, nameRes, nameRes, R.drawable.uc_icon_email, R.drawable.uc_icon_email,
                R.drawable.uc_bind_button_bg_selector, R.color.uc_bind_thirdparty_vertical_list_item_text_selector);
    }

    private static int nameRes(IxriZaAccount.IxriZaUserPlatform platform) {
        switch (platform) {
            case FACEBOOK:
                return R.string.uc_login_type_facebook;
            case WECHAT:
                return R.string.uc_login_type_wechat;
            case QQ:
                return R.string.uc_login_type_qq;
            case TWITTER:
                return R.string.uc_login_type_twitter;
            case HIKITSUGI:
                return R.string.uc_login_type_hikitsugi;
            case GOOGLE:
                return R.string.uc_login_type_google;
            default:
                // Platforms without a label of their own show the email label.
                return R.string.uc_login_type_email;
        }
    }
}

package com.ixriza.sdk.user.base.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.R;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Checks of what the player typed on the account screens, a toast saying why one fails; the Int checks answer 1 or a negative reason */
public class CheckUtil {
    private static final Pattern NUMBER_OR_STAR = Pattern.compile("[0-9*]+");
    private static final Pattern MOBILE = Pattern.compile("[0-9]{4,15}");
    /** 6 to 20 characters without spaces, with a letter and a digit */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[A-Za-z])(?=.*[0-9])\\S{6,20}");
    private static final Pattern SECURITY_PASSWORD = Pattern.compile("[A-Za-z0-9]{6,12}");

    /** a mobile number, whole or with hidden digits (as the saved accounts show it) */
    public static boolean isNumberOrStar(String text) {
        return !TextUtils.isEmpty(text) && NUMBER_OR_STAR.matcher(text).matches();
    }

    /** isEncrypt: the number as typed (checked as a number), else as saved (already encrypted) */
    public static boolean checkLoginForMobile(Activity activity, String mobile, String pwd, boolean isEncrypt) {
        if (TextUtils.isEmpty(mobile) || isEncrypt && !MOBILE.matcher(mobile).matches()) {
            return fail(activity, R.string.uc_check_mobile_invalid);
        }
        return checkPasswordForLogin(activity, pwd);
    }

    public static boolean checkLoginForEmail(Activity activity, String email, String pwd) {
        return checkEmail(activity, email) && checkPasswordForLogin(activity, pwd);
    }

    public static boolean checkEmail(Activity activity, String email) {
        if (TextUtils.isEmpty(email)) {
            return fail(activity, R.string.uc_check_email_empty);
        }
        if (!StringUtil.isEmailValid(email)) {
            return fail(activity, R.string.uc_check_email_invalid);
        }
        return true;
    }

    public static boolean checkPasswordForLogin(Activity activity, String pwd) {
        return !TextUtils.isEmpty(pwd) || fail(activity, R.string.uc_check_password_empty);
    }

    public static boolean checkPasswordLength(Activity activity, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return fail(activity, R.string.uc_check_password_empty);
        }
        return pwd.length() >= 6 && pwd.length() <= 20 || fail(activity, R.string.uc_check_password_length);
    }

    /** a new login password: 6 to 20 characters, letters and digits */
    public static boolean checkPasswordNew(Activity activity, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return fail(activity, R.string.uc_check_password_empty);
        }
        return PASSWORD.matcher(pwd).matches() || fail(activity, R.string.uc_check_password_format);
    }

    public static boolean checkModifyPassword(Activity activity, String oldPwd, String pwd, String rePwd) {
        if (TextUtils.isEmpty(oldPwd)) {
            return fail(activity, R.string.uc_check_old_password_empty);
        }
        if (!checkPasswordNew(activity, pwd)) {
            return false;
        }
        return TextUtils.equals(pwd, rePwd) || fail(activity, R.string.uc_check_password_mismatch);
    }

    /** a new password typed twice, and the verification code it is reset by */
    public static boolean checkVerifyCodeNew(Activity activity, String pwd, String rePwd, String code) {
        if (!checkVerifyCode(activity, code) || !checkPasswordNew(activity, pwd)) {
            return false;
        }
        return TextUtils.equals(pwd, rePwd) || fail(activity, R.string.uc_check_password_mismatch);
    }

    /** the number in the country's pattern (regex, when it has one); a country must be chosen */
    public static boolean checkMobile(Activity activity, String mobile, String areaCode, String regionCode, String regex) {
        if (TextUtils.isEmpty(areaCode)) {
            return fail(activity, R.string.uc_check_country_empty);
        }
        if (TextUtils.isEmpty(mobile)) {
            return fail(activity, R.string.uc_check_mobile_empty);
        }
        boolean valid;
        try {
            valid = TextUtils.isEmpty(regex) ? MOBILE.matcher(mobile).matches() : Pattern.matches(regex, mobile);
        } catch (PatternSyntaxException e) {
            valid = MOBILE.matcher(mobile).matches();
        }
        return valid || fail(activity, R.string.uc_check_mobile_invalid);
    }

    public static boolean checkVerifyCode(Activity activity, String code) {
        return code != null && !code.trim().isEmpty() || fail(activity, R.string.uc_check_code_empty);
    }

    public static int checkVerifySecurityPassword(Activity activity, String pwd) {
        return checkSecurityPassword(activity, pwd) ? 1 : -1;
    }

    public static int checkCloseVerifySecurityPassword(Activity activity, String pwd) {
        return checkSecurityPassword(activity, pwd) ? 1 : -1;
    }

    public static int checkResetSecurityPassword(Activity activity, String pwd) {
        return checkSecurityPassword(activity, pwd) ? 1 : -1;
    }

    public static int checkSecurityPwdVerifyCode(Activity activity, String code) {
        return checkVerifyCode(activity, code) ? 1 : -1;
    }

    /** -1: not a valid security password, -2: typed differently the second time */
    public static int checkSetSecurityPasswordNew(Activity activity, String pwd, String rePwd) {
        if (!checkSecurityPassword(activity, pwd)) {
            return -1;
        }
        return TextUtils.equals(pwd, rePwd) ? 1 : failCode(activity, R.string.uc_check_security_pwd_mismatch, -2);
    }

    /** -1: the old one is not valid, -2: the new one is not, or was typed differently the second time */
    public static int checkModifySecurityPassword(Activity activity, String oldPwd, String pwd, String rePwd) {
        if (!checkSecurityPassword(activity, oldPwd)) {
            return -1;
        }
        return checkSetSecurityPasswordNew(activity, pwd, rePwd) == 1 ? 1 : -2;
    }

    private static boolean checkSecurityPassword(Activity activity, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return fail(activity, R.string.uc_check_security_pwd_empty);
        }
        return SECURITY_PASSWORD.matcher(pwd).matches() || fail(activity, R.string.uc_check_security_pwd_format);
    }

    private static boolean fail(Activity activity, int messageRes) {
        ToastUtil.showToastShort(activity, messageRes);
        return false;
    }

    private static int failCode(Activity activity, int messageRes, int code) {
        fail(activity, messageRes);
        return code;
    }
}

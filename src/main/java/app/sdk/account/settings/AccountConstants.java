/*
 * Six public string constants, each fixed when the class is initialized from the result of
 * StringFog.decrypt and never reassigned afterwards.
 */
package app.sdk.account.settings;

import com.ixriza.sdk.user.base.StringFog;

public class AccountConstants {
    public static final String keyOne = StringFog.decrypt("");

    public static final String keyTwo = StringFog.decrypt("");

    public static final String keyThree = StringFog.decrypt("");

    public static final String keyFour = StringFog.decrypt("");

    public static final String keyFive = StringFog.decrypt("");

    public static final String keySix = StringFog.decrypt("");
}

/*
 * Stand-in for the third-party sign-in SDKs (Facebook, Google, Twitter, WeChat, QQ, Hikitsugi): not
 * rebuilt. Each platform signs the player in as this device's player there, with no screen.
 */
package standin;

import android.app.Activity;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;

public class ThirdPartySignIn extends AbsThirdPartyUserInstance {
    private final String platform;

    public ThirdPartySignIn(String platform) {
        this.platform = platform;
    }

    @Override
    public String getName() {
        return platform;
    }

    @Override
    protected void authorize(Activity activity, AuthorizeCallback callback) {
        String deviceId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId();
        callback.onAuthorized(platform + "-" + deviceId, deviceId);
    }
}

package im.sdk.config;

import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;

/**
 * The SDK's settings and the game's state as the IM sees them
 */
public class SdkConfig {
    public static final SdkConfig config = new SdkConfig();

    public String appId() {
        return IxriZaCore.getGameAppId();
    }

    /** the game's key for signing requests */
    public String secret() {
        return IxriZaDaemonUtil.getOriginAppKey();
    }

    /** the logged-in account's session */
    public String sessionId() {
        return AccountProvider.getSessionId();
    }

    /** the player's id in the game */
    public String gameUid() {
        return IxriZaCore.getGamePlayerId();
    }

    public String serverId() {
        return IxriZaCore.getGameServerId();
    }

    public String gameVersion() {
        return IxriZaCore.getGameVersion();
    }

    public String lang() {
        return IxriZaCore.getGameLanguageStr();
    }
}

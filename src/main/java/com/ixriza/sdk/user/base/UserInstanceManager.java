package com.ixriza.sdk.user.base;

import com.ixriza.sdk.entry.IxriZaAccount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ThirdPartySignIn;

/**
 * The ways into the account by platform name: the third-party platforms' instances (their sign-in
 * SDKs are stand-ins here, see stubs/)
 */
public class UserInstanceManager {
    private static volatile UserInstanceManager instance;
    private final Map<String, Object> instances = new ConcurrentHashMap<>();

    public static UserInstanceManager getInstance() {
        if (instance == null) {
            synchronized (UserInstanceManager.class) {
                if (instance == null) {
                    instance = new UserInstanceManager();
                }
            }
        }
        return instance;
    }

    private UserInstanceManager() {
        for (IxriZaAccount.IxriZaUserPlatform platform : IxriZaAccount.IxriZaUserPlatform.values()) {
            if (platform != IxriZaAccount.IxriZaUserPlatform.EMAIL) {
                instances.put(platform.getName(), new ThirdPartySignIn(platform.getName()));
            }
        }
    }

    /** the instance of the platform: an AbsThirdPartyUserInstance; null when none */
    public Object getUserInstance(String type) {
        return type == null ? null : instances.get(type);
    }
}

package com.ixriza.sdk.user.base;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.util.HashMap;
import java.util.Map;

/** The account screens' events in the SDK's remote log (IxriZaLogger, module "UC") */
public class UserEventReportManager {
    private static final String MODULE = "UC";
    private static final UserEventReportManager INSTANCE = new UserEventReportManager();

    public static UserEventReportManager getInstance() {
        return INSTANCE;
    }

    /** reason: which of the client's checks failed, numbered as the screen's view model numbers them */
    public void logSecurityCodeVerifyByClient(int reason) {
        logReason("securityCodeVerifyByClient", reason);
    }

    public void logSecurityCodeSetByClient(int reason) {
        logReason("securityCodeSetByClient", reason);
    }

    public void logSecurityCodeModifyByClient(int reason) {
        logReason("securityCodeModifyByClient", reason);
    }

    public void logSecurityCodeCloseByClient(int reason) {
        logReason("securityCodeCloseByClient", reason);
    }

    public void logSecurityCodeCloseByMailByClient(int reason) {
        logReason("securityCodeCloseByMailByClient", reason);
    }

    /** a security password button: which, and on which screen */
    public void logSecurityCodeClick(String button, String screen) {
        Map<String, Object> values = new HashMap<>();
        values.put("button", button);
        values.put("screen", screen);
        IxriZaLogger.logInfo(MODULE, "securityCodeClick", values);
    }

    /** a country of the server's list the database could not take (action: insert, update or delete) */
    public void reportAreaCodeUpdateSqlFail(CountryMobileAreaCodeInfo country, String action, Throwable error) {
        Map<String, Object> values = new HashMap<>();
        values.put("regionCode", country.regionCode);
        values.put("areaCode", country.areaCode);
        values.put("action", action);
        values.put("error", String.valueOf(error));
        IxriZaLogger.logInfo(MODULE, "areaCodeUpdateSqlFail", values);
    }

    /** the database could not take the server's whole list */
    public void reportAreaCodeInitSqlFail(Throwable error) {
        Map<String, Object> values = new HashMap<>();
        values.put("error", String.valueOf(error));
        IxriZaLogger.logInfo(MODULE, "areaCodeInitSqlFail", values);
    }

    private static void logReason(String action, int reason) {
        Map<String, Object> values = new HashMap<>();
        values.put("reason", reason);
        IxriZaLogger.logInfo(MODULE, action, values);
    }
}

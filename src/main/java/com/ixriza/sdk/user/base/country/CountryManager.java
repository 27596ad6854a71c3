/*
 * Supplies the country list for mobile-number entry and remembers the user's pick. The first
 * getInstance call starts one background download of the server's list. The list is parsed from
 * the response and written to CountryDBManager's database on the IO scheduler. getDefaultCountry
 * prefers the last pick, saved as JSON, and falls back to the database; each use of the database
 * is bracketed by openDatabase and closeDatabase.
 */
package com.ixriza.sdk.user.base.country;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.user.base.country.db.CountryDBManager;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The countries of mobile numbers: the account server's list in CountryDBManager's database; the one picked last is the default */
public class CountryManager {
    private static final String TAG = "CountryManager";
    private static final String SP_NAME = "ixriza_country";
    private static final String KEY_LAST_SELECT = "lastSelectCountry";
    private static volatile CountryManager instance;
    private final CountryDBManager dbManager = CountryDBManager.getInstance();

    private CountryManager() {
    }

    public static CountryManager getInstance() {
        if (instance == null) {
            synchronized (CountryManager.class) {
                if (instance == null) {
                    instance = new CountryManager();
                    // Runs inside the lock only when the instance is first created, so the
                    // download happens once per process. A failed download is only logged and is
                    // not retried here.
                    instance.syncCountries();
                }
            }
        }
        return instance;
    }

    /** the country picked last, else the database's default; null when none */
    public CountryMobileAreaCodeInfo getDefaultCountry() {
        // A saved pick that is not valid JSON is erased, and the lookup falls through to the
        // database.
        String last = preferences().getString(KEY_LAST_SELECT, "");
        if (!TextUtils.isEmpty(last)) {
            try {
                return new Gson().fromJson(last, CountryMobileAreaCodeInfo.class);
            } catch (JsonSyntaxException e) {
                preferences().remove(KEY_LAST_SELECT);
            }
        }
        // The finally closes the database even if the query throws.
        dbManager.openDatabase();
        try {
            return dbManager.getDefaultCountry();
        } finally {
            dbManager.closeDatabase();
        }
    }

    public void saveLastSelectCountry(CountryMobileAreaCodeInfo country) {
        preferences().putString(KEY_LAST_SELECT, new Gson().toJson(country));
    }

    /** the A-Z letter a country's name is listed under; "" for a name not in Latin letters */
    public String convertInitials(String countryName) {
        // An empty or all-space name returns null, not "".
        if (TextUtils.isEmpty(countryName) || countryName.trim().isEmpty()) {
            return null;
        }
        // NFD splits an accented letter into its base letter plus a combining mark, so the first
        // char is the base letter. Example: "Österreich" gives "O", "éire" is upper-cased to "E",
        // and a name starting with a Cyrillic letter gives "".
        String base = Normalizer.normalize(countryName.trim(), Normalizer.Form.NFD);
        char initial = Character.toUpperCase(base.charAt(0));
        return initial >= 'A' && initial <= 'Z' ? String.valueOf(initial) : "";
    }

    /** the server's list goes into the database: whole when it is empty, else country by country */
    private void syncCountries() {
        IxriZaHttp.execute(() -> UserBaseApiServiceFactory.getUserBaseApiService()
                .countryList(SdkRequestBodyFactory.createRequestBodyForUC(new HashMap<>())), new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String data) {
                List<CountryMobileAreaCodeInfo> countries;
                try {
                    JsonObject answer = JsonParser.parseString(data).getAsJsonObject();
                    // An answer that cannot be read as a countries array throws here and goes to
                    // onFailed, which only logs and leaves the database as it was.
                    countries = Arrays.asList(new Gson().fromJson(answer.get("countries"), CountryMobileAreaCodeInfo[].class));
                } catch (RuntimeException e) {
                    onFailed(e);
                    return;
                }
                // The database work moves to the IO scheduler. An empty database is filled in one
                // pass; otherwise its rows are brought in line with the new list country by
                // country.
                ThreadPool.ioScheduler().execute(() -> {
                    dbManager.openDatabase();
                    try {
                        if (dbManager.isEmpty()) {
                            dbManager.initData(countries);
                        } else {
                            dbManager.maintainCountries(countries);
                        }
                    } finally {
                        dbManager.closeDatabase();
                    }
                });
            }

            @Override
            public void onFailed(Throwable throwable) {
                LogUtil.e(TAG, "country list: " + throwable);
            }
        });
    }

    private SharedPrefUtil preferences() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }
}

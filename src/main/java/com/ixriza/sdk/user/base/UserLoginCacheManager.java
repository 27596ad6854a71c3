/*
 * Keeps two preference files: an ordered JSON list of saved accounts for the account picker, and a
 * name-keyed store of sessions used to log back in. remember updates both together and moves the
 * newest account to the front. getSession and removeSession touch only the session file.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The email and mobile accounts logged in on this device, last first, and the session each can log in with again */
public class UserLoginCacheManager {
    private static final String SP_NAME = "ixriza_user_login_cache";
    private static final String KEY_USERS = "users";
    private static final String SP_SESSIONS = "ixriza_auto_login";
    private static final UserLoginCacheManager INSTANCE = new UserLoginCacheManager();

    public static UserLoginCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Copies only the name, user id and encrypted number; the session never enters the list entry.
     */
    public static UserListInfo parseUserInfo(AccountInfo accountInfo) {
        UserListInfo info = new UserListInfo();
        info.name = accountInfo.getName();
        info.userid = accountInfo.getUserId();
        info.encryptMobile = accountInfo.getEncryptMobile();
        return info;
    }

    public synchronized List<UserListInfo> getCachedUserList() {
        try {
            // An absent entry parses to null and a corrupt one throws, so both give an empty list.
            // The list returned is always mutable.
            UserListInfo[] users = new Gson().fromJson(users().getString(KEY_USERS, ""), UserListInfo[].class);
            return users == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(users));
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    /** the account goes first in the list, with its session */
    synchronized void remember(AccountInfo accountInfo) {
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getName())) {
            return;
        }
        List<UserListInfo> list = getCachedUserList();
        // Walks backward so that removing an entry does not skip the next one. An entry matching
        // either the user id or the name is dropped, which clears duplicates. Example: remembering
        // B in [A, B, C] gives [B, A, C].
        for (int i = list.size() - 1; i >= 0; i--) {
            UserListInfo user = list.get(i);
            if (TextUtils.equals(user.userid, accountInfo.getUserId()) || TextUtils.equals(user.name, accountInfo.getName())) {
                list.remove(i);
            }
        }
        list.add(0, parseUserInfo(accountInfo));
        users().putString(KEY_USERS, new Gson().toJson(list));
        // the login screens split a saved session at this separator (a hidden string)
        sessions().putString(accountInfo.getName(), accountInfo.getUserId() + StringFog.decrypt("") + accountInfo.getSessionId());
    }

    /** null when none is saved */
    String getSession(String name) {
        return TextUtils.isEmpty(name) ? null : sessions().getString(name, null);
    }

    void removeSession(String name) {
        if (!TextUtils.isEmpty(name)) {
            sessions().remove(name);
        }
    }

    /**
     * Builds a new SharedPrefUtil over the application context on each call; the list and the
     * sessions live in separate files.
     */
    private SharedPrefUtil users() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    private SharedPrefUtil sessions() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_SESSIONS);
    }
}

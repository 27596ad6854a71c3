/*
 * Callback given a list of strings on success, or an error code on failure.
 */
package com.ixriza.im.client.remote;

import java.util.List;

public interface GeneralListCallback {
    void onSuccess(List<String> list);

    void onFail(int errorCode);
}

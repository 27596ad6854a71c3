package com.ixriza.sdk.callback.im;

/** told of the IM module's screens by IMProviderService */
public interface IMCallback {
}

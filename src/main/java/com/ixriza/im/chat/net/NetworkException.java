/*
 * Checked exception that carries a string error code and a server-error flag alongside the
 * message.
 */
package com.ixriza.im.chat.net;

public class NetworkException extends Exception {
    public String code;
    public boolean isServerError;
    public NetworkException(String code, String msg,boolean isServerError) {
        super(msg);
        this.code = code;
        this.isServerError = isServerError;
    }
    public String getCode(){
        return code;
    }
    public boolean isServerError(){
        return isServerError;
    }
}

package com.ixriza.im.chat.net.api.result;

/** the IM auth's answer: the IM user id, the long link's token and the line the user is on */
public class ImAuthResult {
    public String uid;
    public String token;
    public int line;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }
}

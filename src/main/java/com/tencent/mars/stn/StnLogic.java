/*
 * Static native bindings for the long-link layer: heartbeat interval and timeout, starting and
 * stopping the heartbeat, client id and version, byte encoding and decoding, and the list of
 * loaded libraries.
 */
package com.tencent.mars.stn;

import com.tencent.mars.Mars;

import java.util.ArrayList;

/**
 * StnLogic 控制长链的配置项
 */

public class StnLogic {
    public static final String TAG = "mars.StnLogic";

    static {
        // Class initialization loads the native library before any native method on this class can
        // be called.
        Mars.loadDefaultMarsLibrary();
    }

    // 设置长链的心跳间隔和超时时间控制
    public static native void setSignallingStrategy(long _keepInv, long _timeout);

    // 获取当前clientId
    public static native String clientId();

    // start heartbeat 开启心跳
    public static native void keepSignalling();

    // stop heartbeat 结束心跳
    public static native void stopSignalling();

    // 设置程序版本号
    public static native void setClientVersion(int _version);

    /* ------------------------------加解密--------------------------------- */
    // 编码
    public static native byte[] encodeData(byte[] _in);

    // 解码
    public static native byte[] decodeData(byte[] _in);

    /* ------------------------------底层库加载--------------------------------- */
    public static native ArrayList<String> getLoadLibraries();
}

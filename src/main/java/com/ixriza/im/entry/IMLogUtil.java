/*
 * Routes IM log messages. Debug, info, warning and error go to an Xlog file appender tagged with
 * the real caller's file, method and line, while verbose goes to LogUtil in chunks. openXlog must
 * run first: until it does, or if it returned early, xlog is null and every non-verbose message is
 * dropped without notice. The subTag arguments are ignored on the Xlog path.
 */
package com.ixriza.im.entry;

import android.app.Application;
import android.text.TextUtils;

import java.io.File;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.tencent.mars.xlog.Xlog;

public class IMLogUtil {

    public static boolean DEBUG = false;
    public static String TAG = "OneMTIM";

    public static Xlog xlog;

    public static void d(String msg){
        d(null , msg);
    }

    public static void e(String msg){
        e(null , msg);
    }

    public static void i(String msg){
        i(null , msg);
    }

    public static void v(String msg){
        v(null , msg);
    }

    public static void w(String msg){
        w(null , msg);
    }

    /**
     * Returns without opening the log if the package name or the external cache directory is
     * missing. Outside the RELEASE HTTP environment the appender opens with a different first
     * argument and console output on. In RELEASE, console output is off.
     */
    public static void openXlog(Application app) {
        String packageName = app.getApplicationInfo().packageName;
        if (packageName == null) {
            return;
        }
        File externalCacheDir = app.getExternalCacheDir();
        if (externalCacheDir == null) {
            return;
        }
        String SDCARD = externalCacheDir.getAbsolutePath();
        String logPath = SDCARD + "/marssample/log";
        final String cachePath = SDCARD + "/marssample/cache";
        OneMTSDKHttpEnvironment oneMTSDKHttpEnvironment = IxriZaCore.getHttpEnvironment();
        if (oneMTSDKHttpEnvironment != OneMTSDKHttpEnvironment.RELEASE) {
            Xlog.appenderOpen(0, 0, cachePath, logPath, "imlog", 7, "");
            Xlog.setConsoleLogOpen(true);
        } else {
            Xlog.appenderOpen(1, 0, cachePath, logPath, "imlog", 7, "");
            Xlog.setConsoleLogOpen(false);
        }
        xlog = new Xlog();
    }

    public static void xlogD(String msg){
        xlogWrite('D', msg);
    }

    private static void xlogWrite(char level, String msg){
        if (xlog != null) {
            // the first frame outside this class is the real caller
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // Frame 0 is xlogWrite itself. Via d(msg) the stack is xlogWrite, xlogD,
            // d(subTag,msg), d(msg), then the caller, so idx stops at 4. The length-1 bound keeps
            // idx inside the array.
            int idx = 1;
            while (idx < stack.length - 1 && IMLogUtil.class.getName().equals(stack[idx].getClassName())) {
                idx++;
            }
            StackTraceElement caller = stack[idx];
            // Any exception from the Xlog call is swallowed, so logging never throws to the
            // caller.
            try{
                if (level == 'E') {
                    xlog.logE("OneMTIM" ,  caller.getFileName() ,caller.getMethodName() , caller.getLineNumber() , android.os.Process.myPid()
                            , android.os.Process.myTid(), 0, msg);
                } else if (level == 'W') {
                    xlog.logW("OneMTIM" ,  caller.getFileName() ,caller.getMethodName() , caller.getLineNumber() , android.os.Process.myPid()
                            , android.os.Process.myTid(), 0, msg);
                } else if (level == 'I') {
                    xlog.logI("OneMTIM" ,  caller.getFileName() ,caller.getMethodName() , caller.getLineNumber() , android.os.Process.myPid()
                            , android.os.Process.myTid(), 0, msg);
                } else {
                    xlog.logD("OneMTIM" ,  caller.getFileName() ,caller.getMethodName() , caller.getLineNumber() , android.os.Process.myPid()
                            , android.os.Process.myTid(), 0, msg);
                }
            }catch (Exception e){
            }
        }
    }

    public static void d(String subTag ,String msg){
        xlogD(msg);
    }

    public static void e(String subTag ,String msg){
        xlogWrite('E', msg);
    }

    public static void i(String subTag ,String msg){
        xlogWrite('I', msg);
    }

    public static void v(String subTag ,String msg){
        // msg must be non-null. Longer messages are split into 3500-character slices: a
        // 7200-character message loops 7200/3500+1 = 3 times, logging [0,3500), [3500,7000) and
        // [7000,7200). An empty subTag logs under TAG alone, otherwise under TAG + " - " + subTag.
        if (msg.length() < 3500){
            LogUtil.v(TextUtils.isEmpty(subTag) ? TAG : TAG + " - "+ subTag , msg);
        }else{
            int index = 0;
            int msgSize = 3500;
            while(index < msg.length()/msgSize+1){
                int endIndex = (index+1)*msgSize;
                if(endIndex > msg.length()){
                    endIndex = msg.length();
                }
                LogUtil.v(TextUtils.isEmpty(subTag) ? TAG : TAG + " - "+ subTag , msg.substring(index*msgSize , endIndex));
                index ++;
            }
        }
    }

    public static void w(String subTag ,String msg){
        xlogWrite('W', msg);
    }
}

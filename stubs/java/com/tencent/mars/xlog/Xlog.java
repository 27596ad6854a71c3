/*
 * Stand-in for Tencent Mars' Xlog (not served by a registry): the IM's log lines go to a plain text
 * file per day in the log dir (prefix_yyyyMMdd.log), and to the console when asked.
 */
package com.tencent.mars.xlog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static String logDir;
    private static String prefix;
    private static boolean consoleLogOpen;

    /** @param level 0 verbose..; mode 0 async, 1 sync; cacheDays and pubKey are kept by the real library only */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays, String pubKey) {
        Xlog.logDir = logDir;
        Xlog.prefix = namePrefix;
        new File(logDir).mkdirs();
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write('D', tag, filename, funcname, line, pid, tid, log);
    }

    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write('I', tag, filename, funcname, line, pid, tid, log);
    }

    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write('W', tag, filename, funcname, line, pid, tid, log);
    }

    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write('E', tag, filename, funcname, line, pid, tid, log);
    }

    private void write(char level, String tag, String filename, String funcname, int line, int pid, long tid, String log) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date())
                + " " + level + "/" + tag + " [" + pid + "," + tid + "] [" + filename + ":" + line + " " + funcname + "] " + log;
        if (consoleLogOpen) {
            Log.println("VDIWE".indexOf(level) + Log.VERBOSE, tag, log);
        }
        if (logDir == null) {
            return;
        }
        File file = new File(logDir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + ".log");
        synchronized (Xlog.class) {
            try (Writer out = new FileWriter(file, true)) {
                out.write(text + "\n");
            } catch (IOException e) {
                Log.e(tag, "xlog: " + e);
            }
        }
    }
}

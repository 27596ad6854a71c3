/*
 * Keeps the offset between the server and device clocks, and throttles a periodic report by
 * storing the last report time and the interval in SpManager. setDiffServerTime records the offset
 * that getTimeStamp applies. isCanReport compares the time elapsed since setLastReportTime against
 * the interval. getIntervalTime loads that interval lazily from preferences and falls back to
 * three minutes.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

public class ServerTimeManager {

    /**
     * Milliseconds added to the local clock; 0 until setDiffServerTime runs in this process.
     */
    public long diffTime = 0L;

    public final static String SP_KEY_LAST_TIME = "last_report_time";
    public final static String SP_KEY_INTERVAL_TIME = "interval_report_time";
    /**
     * -1 marks "not loaded yet"; getIntervalTime reads preferences only while this value is
     * negative.
     */
    public long mReportIntervalTime = -1L;
    public long mReportIntervalTimeDefault = 3 * 60 * 1000;

    private ServerTimeManager() {
    }

    public static ServerTimeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private long getIntervalTime() {
        if (mReportIntervalTime < 0) {
            // getLongValue returns -1 for a missing key, which selects the default below.
            mReportIntervalTime = SpManager.getInstance().getLongValue(SP_KEY_INTERVAL_TIME);
            if (mReportIntervalTime < 0) {
                mReportIntervalTime = mReportIntervalTimeDefault;
            }
        }

        return mReportIntervalTime;
    }

    /**
     * If the server is 1000 ms ahead, diffTime is 1000 and the result is local time plus 1000.
     */
    public long getTimeStamp() {
        long timeStamp = System.currentTimeMillis();
        timeStamp = timeStamp + diffTime;
        return timeStamp;
    }

    public boolean isCanReport() {
        try {
            // The last time is stored as a string. Empty means never reported, so reporting is
            // allowed; a non-numeric value throws, is caught, and also allows it.
            String time = SpManager.getInstance().getValue(SP_KEY_LAST_TIME);
            if (TextUtils.isEmpty(time)) {
                return true;
            }
            long currentTime = System.currentTimeMillis();
            long lastTime = Long.valueOf(time);
            long ff = currentTime - lastTime;
            long reportIntervalTime = getIntervalTime();
            // Elapsed milliseconds are compared against the interval in milliseconds.
            if (ff < reportIntervalTime) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }


    public void setDiffServerTime(long serverTime) {
        long localtime = System.currentTimeMillis();
        long diff = serverTime - localtime;
        diffTime = diff;

        SpManager.getInstance().putLongApply(SpManager.KEY_DIFF_SERVER_TIME, diff);
    }

    public void setLastReportTime(long time) {
        SpManager.getInstance().putStringApply(SP_KEY_LAST_TIME, String.valueOf(time));
    }

    /**
     * A negative interval switches the in-memory value to the default, but the raw negative number
     * is still written. On the next load getIntervalTime maps it to the default again.
     */
    public void setSaveReportIntervalTime(long intervalTime) {

        mReportIntervalTime = intervalTime;

        if (intervalTime < 0) {
            mReportIntervalTime = mReportIntervalTimeDefault;
        }

        SpManager.getInstance().putLongApply(SP_KEY_INTERVAL_TIME, intervalTime);
    }

    public static final class SingletonHolder {
        public static final ServerTimeManager INSTANCE = new ServerTimeManager();
    }
}

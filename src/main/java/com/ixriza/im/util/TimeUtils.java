/*
 * Formats message timestamps for display. getMsgFormatTime serves message rows and
 * getMsgFormatTimeConversationList serves conversation rows. Both pick a style from the gap to now
 * and delegate to getTime, which formats epoch milliseconds in the device time zone with
 * English-locale patterns.
 */
package com.ixriza.im.util;

import androidx.annotation.NonNull;

import com.ixriza.chat.core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class TimeUtils {

  /**
   * 时间展示规则: 今天明确到时间, 昨天显示昨天加时间, 其他明确到日期     2019/01/01 00:00
   *
   * @param MsgTimeMillis 毫秒
   */
  public static String getMsgFormatTime(long MsgTimeMillis) {
    // Zero or negative timestamps show nothing.
    if (MsgTimeMillis <= 0) {
      return "";
    }
    try {
      long currentTimeMillis = System.currentTimeMillis();
      long timeDifferent = currentTimeMillis - MsgTimeMillis;
      if (timeDifferent >= 0) {
        // Integer division by 86,400,000 ms means day <= 1 covers any gap under 48 hours.
        int day = (int) (timeDifferent / (1000 * 3600 * 24));
        if (day <= 1) {//两天内
          DateTime dtNow = new DateTime(); //表示当前实例
          DateTime dtYesterday = new DateTime(MsgTimeMillis);
          // Weekday gap with wrap-around, e.g. now Monday (1) and message Sunday (7): 1 - 7 = -6,
          // plus 7 gives 1, so it shows as yesterday. Two midnights apart within 48 hours gives a
          // full date.
          int k = dtNow.getDayOfWeek() - dtYesterday.getDayOfWeek();
          if (k < 0) {// 跨周
            k += 7;
          }
          if (k <= 0) {// 今天
            return getTime(MsgTimeMillis);
          } else if (k == 1) { // 昨天
            return UIUtils.getString(R.string.sdk_im_message_time_yesterday_info) + " " + getTime(MsgTimeMillis);
          } else {//明确到日期
            return getTime(MsgTimeMillis,"yyyy/MM/dd HH:mm");
          }
        } else {//明确到日期
          return getTime(MsgTimeMillis,"yyyy/MM/dd HH:mm");
        }
      } else {
        // Future timestamps: under 48 hours ahead show only HH:mm, and later ones show the full
        // date.
        int day = (int) ((MsgTimeMillis - currentTimeMillis) / (1000 * 3600 * 24));
        if (day <= 1) {//两天内
          return getTime(MsgTimeMillis);
        } else {
          return getTime(MsgTimeMillis,"yyyy/MM/dd HH:mm");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 时间展示规则: 今天明确到时间, 昨天, 其他明确到日期     2019/01/01
   *
   * @param MsgTimeMillis 毫秒
   */
  public static String getMsgFormatTimeConversationList(long MsgTimeMillis) {
    // Same rules as getMsgFormatTime, except yesterday shows only the label and past dates carry
    // no time. Future timestamps beyond two days still include HH:mm.
    if (MsgTimeMillis <= 0) {
      return "";
    }
    try {
      long currentTimeMillis = System.currentTimeMillis();
      long timeDifferent = currentTimeMillis - MsgTimeMillis;
      if (timeDifferent >= 0) {
        int day = (int) (timeDifferent / (1000 * 3600 * 24));
        if (day <= 1) {//两天内
          DateTime dtNow = new DateTime(); //表示当前实例
          DateTime dtYesterday = new DateTime(MsgTimeMillis);
          int k = dtNow.getDayOfWeek() - dtYesterday.getDayOfWeek();
          if (k < 0) {// 跨周
            k += 7;
          }
          if (k <= 0) {// 今天
            return getTime(MsgTimeMillis);
          } else if (k == 1) { // 昨天
            return UIUtils.getString(R.string.sdk_im_message_time_yesterday_info) ;
          } else {//明确到日期
            return getTime(MsgTimeMillis,"yyyy/MM/dd");
          }
        } else {//明确到日期
          return getTime(MsgTimeMillis,"yyyy/MM/dd");
        }
      } else {
        int day = (int) ((MsgTimeMillis - currentTimeMillis) / (1000 * 3600 * 24));
        if (day <= 1) {//两天内
          return getTime(MsgTimeMillis);
        } else {
          return getTime(MsgTimeMillis,"yyyy/MM/dd HH:mm");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 时间格式化 HH:mm
   */
  @NonNull
  public static String getTime(long msgTime) {
    try {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(msgTime);
      // A new formatter per call, because SimpleDateFormat is not thread-safe and must not be
      // shared.
      SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
      Date date = calendar.getTime();
      return format.format(date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * An invalid dateFormat makes SimpleDateFormat throw; that is caught and returns an empty
   * string.
   */
  public static String getTime(long msgTime,String dateFormat) {
    try {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(msgTime);
      SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
      Date date = calendar.getTime();
      return format.format(date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

}

/*
 * Public static fields that any code can read or overwrite, with no locking or reset, beside two
 * formatters for epoch-millisecond times. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads, and formats in the default time zone.
 */
package com.qs10000.jls.yz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Values shared between the registration, address and settings screens, and date formatting.
 */
public class DataUtil {
    /**
     * Starts at -1; the fields below start at Java defaults (null, 0, 0.0), except isVoice.
     */
    public static int type = -1;
    public static String stageName;
    public static int wTimeType;
    public static String openTime;
    public static String closeTime;
    public static String addrLocate;
    public static String addrDetail;
    public static double latitude;
    public static double longitude;
    public static double high_precision;
    public static String adCode;
    public static String province;
    public static String city;
    public static String shopImg;
    public static String isBusiness;
    public static boolean isVoice = true;

    /**
     * Message times, e.g. "2018-05-20 14:30".
     */
    public static String time2Str(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * Bill times, e.g. "2018-05-20 14:30:05".
     */
    public static String date2time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}

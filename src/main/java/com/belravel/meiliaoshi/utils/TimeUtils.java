/*
 * Formats a Unix time given in seconds as a string into "yyyy/MM/dd--HH:mm" local time, throwing
 * NumberFormatException for non-numeric input.
 */
package com.belravel.meiliaoshi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd--HH:mm");
        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
    }
}

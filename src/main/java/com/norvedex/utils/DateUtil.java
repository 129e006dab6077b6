/*
 * Parses and formats dates with a new SimpleDateFormat on each call, using the default locale and
 * time zone, so calls share no formatter.
 */
package com.norvedex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与文本转换
 */
public class DateUtil {

    public static Date convertStringToDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}

/*
 * Gives each thread its own SimpleDateFormat built from one pattern, because SimpleDateFormat
 * keeps mutable state while it works. An instance can therefore be held in a static field and
 * shared by all threads.
 */
package com.solvoria.android.sdk.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * マルチスレッド対応のDateFormat
 *
 *
 */
public class SafeDateFormat
{
    // ========================================
    // field
    // ========================================

    private final String pattern;
    /**
     * Each thread's formatter is created lazily on its first get().
     */
    private final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>()
    {
        protected DateFormat initialValue()
        {
            return new SimpleDateFormat(pattern);
        }
    };
    // ========================================
    // method
    // ========================================

    public SafeDateFormat(String pattern)
    {
        this.pattern = pattern;
    }

    public String format(Date date)
    {
        return formatter.get().format(date);
    }

    public Date parse(String source)
            throws ParseException
    {
        return formatter.get().parse(source);
    }
    
    /**
     * Only the calling thread's formatter gets the new zone; formatters used by other threads keep
     * their default zone.
     */
    public void setTimeZone(TimeZone zone){
        this.formatter.get().setTimeZone(zone);
    }

}

/*
 * Formats dates with SimpleDateFormat, defaulting to yyyy-MM-dd, and gives the date a number of
 * months, days or years before now.
 */
package com.galtanor.golib.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 日期工具类
 */
object DateUtils {
    /**
     * Parsing and re-formatting with the same pattern normalizes the text, so a single-digit month
     * is padded to two digits. An empty string returns empty, and text that does not match throws
     * ParseException.
     */
    fun format(dateStr: String, pattern: String = "yyyy-MM-dd"): String {
        if (dateStr.length == 0) {
            return ""
        }
        val formatter = SimpleDateFormat(pattern)
        val date = formatter.parse(dateStr)
        return formatter.format(date)
    }

    fun format(date: Date, pattern: String = "yyyy-MM-dd"): String {
        val formatter = SimpleDateFormat(pattern)
        return formatter.format(date)
    }

    fun lastXmonth(num: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Positive and negative num both go backward, so 3 and -3 each subtract three months, and
        // zero gives today. When the target month is shorter, Calendar clamps the day to its last
        // day.
        calendar.add(Calendar.MONTH, if (num > 0) 0 - num else num)
        return format(calendar.time)
    }

    fun lastXday(num: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.DAY_OF_MONTH, if (num > 0) 0 - num else num)
        return format(calendar.time)
    }

    fun lastXyear(num: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.YEAR, if (num > 0) 0 - num else num)
        return format(calendar.time)
    }
}

package com.dalvoza.androidsdk.core.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DSMDateUtils {

    private const val UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /** Formats the API sends dates in, tried in turn. */
    private val API_FORMATS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", UTC_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"
    )

    @get:JvmName("todaysDate")
    val todaysDate: Date
        get() = Date()

    fun getTodaysDate(): Date = Date()

    /** Parses an API date; null when [date] is null or in no known format. */
    fun getDate(date: String?): Date? {
        date ?: return null
        for (pattern in API_FORMATS) {
            try {
                return utcFormat(pattern).parse(date)
            } catch (e: ParseException) {
                // next format
            }
        }
        return null
    }

    fun formatInUTC(date: Date): String = utcFormat(UTC_FORMAT).format(date)

    /** True when [format] is a valid date pattern. */
    fun isValidDateFormat(format: String): Boolean =
        try {
            SimpleDateFormat(format, Locale.US).format(Date())
            format.isNotBlank()
        } catch (e: IllegalArgumentException) {
            false
        }

    private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

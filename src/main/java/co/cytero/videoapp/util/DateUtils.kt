/*
 * Keeps one shared formatter for compact year-month-day strings in the device locale.
 */
package co.cytero.videoapp.util

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {

    val USER_DETAILS_DATE_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
}

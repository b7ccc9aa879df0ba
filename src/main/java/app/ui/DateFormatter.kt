/*
 * Turns numbers and epoch-millisecond times into display text using the default locale and time
 * zone. Month names and AM/PM labels come from app string resources.
 */
package app.ui

import android.content.Context
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import stable.diffusion.aivata.android.R

object DateFormatter {

    /**
     * Uses the default locale's digit grouping, so 1234567 becomes "1,234,567" in English locales.
     */
    fun formatNumber(number: Int): String {
        return NumberFormat.getNumberInstance(Locale.getDefault())
            .format(number)
            .ifEmpty { number.toString() }
    }

    fun formatDateTime(context: Context, timeMillis: Long): Pair<String, String> {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)
        // Calendar.HOUR uses the 12-hour clock (0–11); its 0 is shown as 12 for noon and midnight.
        val hour = calendar.get(Calendar.HOUR).let { if (it == 0) 12 else it }
        val minute = calendar.get(Calendar.MINUTE)

        // Pads minutes below 10, so seven minutes past shows as "07" rather than "7".
        val minuteText = if (minute < 10) "0$minute" else minute.toString()
        val periodRes = if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            R.string.date_am
        } else {
            R.string.date_pm
        }
        val period = context.getString(periodRes)

        // Calendar.MONTH counts from zero, so 0 is January and 11 is December; any other value
        // gives an empty name.
        val monthText = when (month) {
            0 -> context.getString(R.string.date_january)
            1 -> context.getString(R.string.date_february)
            2 -> context.getString(R.string.date_march)
            3 -> context.getString(R.string.date_april)
            4 -> context.getString(R.string.date_may)
            5 -> context.getString(R.string.date_june)
            6 -> context.getString(R.string.date_july)
            7 -> context.getString(R.string.date_august)
            8 -> context.getString(R.string.date_september)
            9 -> context.getString(R.string.date_october)
            10 -> context.getString(R.string.date_november)
            11 -> context.getString(R.string.date_december)
            else -> ""
        }

        // The first string reads day, month name, year; the second reads hour:minutes and the
        // period label, so 14:07 becomes "2:07" followed by the PM string.
        return Pair(
            "$day $monthText $year",
            "$hour:$minuteText $period"
        )
    }
}

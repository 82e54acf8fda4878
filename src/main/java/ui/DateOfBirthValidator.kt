/*
 * Checks birth dates typed as dd.MM.yyyy: the regex fixes the shape and SimpleDateFormat checks
 * the calendar, while repair only reshapes digits for a later isValid.
 */
package ui

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Birth dates are written dd.MM.yyyy. */
object DateOfBirthValidator {
    private val format = Regex("""\d{2}\.\d{2}\.\d{4}""")

    fun matchesFormat(s: String): Boolean = format.matches(s)

    /** A real calendar date, in the past. */
    fun isValid(s: String): Boolean {
        if (!matchesFormat(s)) return false
        // The parser is non-lenient, so day 31 of month 02 fails instead of rolling into March; a
        // new parser for each call shares no state.
        val parser = SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { isLenient = false }
        val date = try {
            parser.parse(s)
        } catch (ex: ParseException) {
            return false
        }
        // The parsed date is midnight of that day, so today passes and any future day fails.
        return date != null && date.before(Date())
    }

    /** Brings a near miss with the eight digits in order, such as ddMMyyyy or dd/MM/yyyy, to dd.MM.yyyy. */
    fun repair(s: String): String? {
        // At most one non-digit may stand between the groups, and the digits are not
        // range-checked, so the result still needs isValid.
        val match = Regex("""(\d{2})\D?(\d{2})\D?(\d{4})""").matchEntire(s.trim()) ?: return null
        val (day, month, year) = match.destructured
        return "$day.$month.$year"
    }
}

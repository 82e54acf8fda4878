/*
 * Regex.matches needs the whole string to match, so spaces or lowercase letters fail.
 */
package ui

/** Document series and number: two Latin capitals and seven digits, e.g. AA1234567. */
object MrzFieldValidator {
    private val format = Regex("[A-Z]{2}[0-9]{7}")

    fun isValid(s: String): Boolean = format.matches(s)
}

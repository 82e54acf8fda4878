/*
 * Checks a two-line TD3 window from MrzAnalyzer and returns the number and birth date from its
 * second line, or null so that MrzAnalyzer tries the next window.
 */
package analyzers

import android.content.Context
import document.MrzResult
import scanner.MrzAnalyzer
import scanner.ScanListener

/** Passport (TD3): two lines of 44; the second holds the number at 0-8 and the birth date at 13-18. */
class PassportAnalyzer(context: Context, listener: ScanListener) : MrzAnalyzer(context, listener) {
    override val lineCount = 2
    override val lineLength = 44

    override fun parse(lines: List<String>): MrzResult? {
        val line = lines[1]
        val number = line.substring(0, 9)
        val birth = line.substring(13, 19)
        // A first line that does not start with 'P', or a failed check digit, rejects the window;
        // the check digits sit at 9 and 19.
        if (!lines[0].startsWith("P") || !checkDigitHolds(number, line[9]) || !checkDigitHolds(birth, line[19])) return null
        return MrzResult(number.trimEnd('<'), birthDate(birth))
    }
}

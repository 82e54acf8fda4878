/*
 * Reads the three 30-character TD1 lines that MrzAnalyzer hands over and returns the document
 * number and birth date, or null so that the next window of lines is tried.
 */
package analyzers

import android.content.Context
import document.MrzResult
import scanner.MrzAnalyzer
import scanner.ScanListener

/** ID card (TD1): three lines of 30; the number at 5-13 of the first, the birth date at 0-5 of the second. */
class IdCardAnalyzer(context: Context, listener: ScanListener) : MrzAnalyzer(context, listener) {
    override val lineCount = 3
    override val lineLength = 30

    override fun parse(lines: List<String>): MrzResult? {
        val number = lines[0].substring(5, 14)
        val birth = lines[1].substring(0, 6)
        if (!checkDigitHolds(number, lines[0][14]) || !checkDigitHolds(birth, lines[1][6])) return null
        // Filler '<' is trimmed from the end of the number, and birthDate turns YYMMDD into
        // dd.MM.yyyy.
        return MrzResult(number.trimEnd('<'), birthDate(birth))
    }
}

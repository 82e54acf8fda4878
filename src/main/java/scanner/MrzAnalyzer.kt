/*
 * Subclasses fix the shape of the lines and parse their fields. This class runs ML Kit on each
 * frame, cleans the recognized text and offers runs of consecutive candidate lines to parse until
 * one passes. Results reach ScanListener on the main thread, and stop ends scanning for good.
 */
package scanner

import android.content.Context
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import document.MrzResult
import java.util.Calendar

/**
 * Reads camera frames with ML Kit's text recognition and looks for the document's machine-readable
 * zone in the recognized text: [lineCount] lines of [lineLength] characters whose check digits hold.
 */
abstract class MrzAnalyzer(private val context: Context, private val listener: ScanListener) {
    protected abstract val lineCount: Int
    protected abstract val lineLength: Int

    // Made on the first frame, so the MRZ reading works without ML Kit.
    private val recognizerDelegate = lazy { TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) }
    private val recognizer by recognizerDelegate
    /**
     * Once stop sets this, process only closes frames and read returns at once.
     */
    private var stopped = false

    /** Takes the fields from the MRZ lines, or null when a check digit fails. */
    protected abstract fun parse(lines: List<String>): MrzResult?

    fun process(imageProxy: ImageProxy) {
        val image = imageProxy.image
        // Every path closes the proxy, because CameraX sends the analyzer no further frames until
        // the current one is closed.
        if (stopped || image == null) {
            imageProxy.close()
            return
        }
        recognizer.process(InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees))
            // On the main thread, so the listener is called there.
            .addOnSuccessListener(ContextCompat.getMainExecutor(context)) { read(it.text) }
            .addOnCompleteListener { imageProxy.close() }
    }

    /** Hands the MRZ found in recognized text, if any, to the listener. */
    fun read(text: String) {
        if (stopped) return
        // Spaces are removed and letters are upper-cased; only lines of exactly lineLength that
        // contain a '<' stay, so the rest of the document's text drops out.
        val lines = text.lines()
            .map { it.replace(" ", "").replace('«', '<').uppercase() }
            .filter { it.length == lineLength && '<' in it }
        lines.windowed(lineCount).firstNotNullOfOrNull { parse(it) }?.let { listener.onMrzRead(it) }
    }

    fun stop() {
        if (stopped) return
        stopped = true
        // The recognizer is closed only if a frame has created it, so stopping never creates a
        // client just to close it.
        if (recognizerDelegate.isInitialized()) recognizer.close()
        listener.onScanFinished()
    }

    /** ICAO 9303 check digit: weights 7, 3, 1; digits count as themselves, A-Z as 10-35, '<' as 0. */
    protected fun checkDigitHolds(field: String, checkDigit: Char): Boolean {
        // Example: '900115' sums 9*7 + 0*3 + 0*1 + 1*7 + 1*3 + 5*1 = 78, so only the check digit
        // '8' holds.
        val sum = field.withIndex().sumOf { (i, c) ->
            val value = when (c) {
                in '0'..'9' -> c - '0'
                in 'A'..'Z' -> c - 'A' + 10
                else -> 0
            }
            value * intArrayOf(7, 3, 1)[i % 3]
        }
        return checkDigit == '0' + sum % 10
    }

    /** YYMMDD to dd.MM.yyyy; a year after this one's last two digits is in the last century. */
    protected fun birthDate(yymmdd: String): String {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val yy = yymmdd.substring(0, 2).toInt()
        // Characters 4-5 become the day and 2-3 the month; a yy equal to the last two digits of
        // this year stays in the 2000s.
        val century = if (yy > currentYear % 100) 1900 else 2000
        return "${yymmdd.substring(4, 6)}.${yymmdd.substring(2, 4)}.${century + yy}"
    }
}

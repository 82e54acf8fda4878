/*
 * MrzAnalyzer calls onMrzRead for each frame that passes and calls onScanFinished once, on stop.
 */
package scanner

import document.MrzResult

interface ScanListener {
    fun onMrzRead(mrz: MrzResult)
    fun onScanReset()
    fun onScanFinished()
    fun onScanError(message: String, cameraState: Int)
}

/*
 * Works out, on each frame of a window insets animation, whether the keyboard covers anything
 * beyond the system bars, reports that to ViewUtils and hands the insets on unchanged.
 */
package ui

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import utils.ViewUtils

// Tells the view whether the keyboard is hidden while the IME animates.
class InsetsAnimationCallback(private val view: View) :
    WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {
    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val diff = Insets.subtract(
            imeInsets,
            systemBarsInsets
        )
        // A negative difference, where the system bars are taller than the IME inset, counts as
        // zero. For example, IME bottom 900 and bars 48 give 852, so the keyboard is shown, while
        // IME 0 and bars 48 give -48, clamped to 0, so it is hidden.
        val clampedDiff = Insets.max(diff, Insets.NONE)
        val keyboardHidden = clampedDiff.bottom <= 0

        ViewUtils.onKeyboardHiddenChanged(view, keyboardHidden)

        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
    }
}

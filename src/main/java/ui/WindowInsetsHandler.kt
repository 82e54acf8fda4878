/*
 * Must be installed both as a view's insets listener and as its animation callback:
 * onApplyWindowInsets records the view, onProgress pads it while the keyboard moves, and onEnd
 * asks for a final pass.
 */
package ui

import android.view.View
import android.view.Window
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view it is set on by the system bars and the keyboard, also on each frame of the
 * keyboard's animation. Children still get the animation (the footer's own callback).
 */
class WindowInsetsHandler(private val window: Window) :
    WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE), OnApplyWindowInsetsListener {
    /**
     * Null until the first insets arrive, so earlier animation frames pad nothing.
     */
    private var view: View? = null

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view = v
        applyPadding(v, insets)
        return insets
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        view?.let { applyPadding(it, insets) }
        return insets
    }

    /** Asks for the final insets once the keyboard has settled. */
    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // Requesting insets on the decor view makes onApplyWindowInsets run again with the settled
        // values.
        ViewCompat.requestApplyInsets(window.decorView)
    }

    private fun applyPadding(v: View, insets: WindowInsetsCompat) {
        // The combined mask gives the larger value on each side: a 48-pixel navigation bar under
        // an 800-pixel keyboard pads the bottom by 800.
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
    }
}

/*
 * Turns dp values into pixel sizes for the SDK's views.
 */
package utils

import android.content.Context
import kotlin.math.roundToInt

/** The one dp-to-pixel conversion; the other names forward to it. */
object DimensionUtils {
    /**
     * Scales by display density and rounds: 10 dp at density 2.75 is 27.5, which rounds to 28.
     */
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}

fun dp(context: Context, dp: Int): Int = DimensionUtils.dpToPx(context, dp)

fun Context.dpToPx(dp: Int): Int = DimensionUtils.dpToPx(this, dp)

package ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import utils.DimensionUtils

/**
 * All sizes are taken in dp and converted to pixels for the current display density.
 */
object LayoutParamsFactory {
    /**
     * Creates [ViewGroup.LayoutParams] scaling dimensions in dp by current device density.
     */
    fun newViewGroupParams(context: Context, width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(resolveSize(context, width), resolveSize(context, height))
    }

    /**
     * Creates [FrameLayout.LayoutParams] scaling dimensions in dp by current device density.
     */
    fun newFrameLayoutParams(context: Context, widthDp: Int = ViewGroup.LayoutParams.MATCH_PARENT, heightDp: Int = ViewGroup.LayoutParams.MATCH_PARENT): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(resolveSize(context, widthDp), resolveSize(context, heightDp))
    }

    /**
     * Creates [LinearLayout.LayoutParams] scaling dimensions in dp by current device density.
     * Left and right margins default to the start and end margins.
     */
    fun newLinearLayoutParams(context: Context, width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, startMargin: Int = 0, topMargin: Int = 0, endMargin: Int = 0, bottomMargin: Int = 0, leftMargin: Int = startMargin, rightMargin: Int = endMargin): LinearLayout.LayoutParams {
        return newLinearLayoutParamsWithMargins(context, width, height, leftMargin, topMargin, rightMargin, bottomMargin)
    }

    /**
     * Creates [ConstraintLayout.LayoutParams] scaling dimensions in dp by current device density.
     */
    fun newConstraintLayoutParams(context: Context, widthDp: Int = ViewGroup.LayoutParams.WRAP_CONTENT, heightDp: Int = ViewGroup.LayoutParams.WRAP_CONTENT, marginStartDp: Int = 0, marginTopDp: Int = 0, marginEndDp: Int = 0, marginBottomDp: Int = 0): ConstraintLayout.LayoutParams {
        val params = ConstraintLayout.LayoutParams(resolveSize(context, widthDp), resolveSize(context, heightDp))
        // Margins always go through dpToPx and never through resolveSize, so they are never read as
        // MATCH_PARENT or WRAP_CONTENT.
        params.setMargins(
            DimensionUtils.dpToPx(context, marginStartDp), DimensionUtils.dpToPx(context, marginTopDp),
            DimensionUtils.dpToPx(context, marginEndDp), DimensionUtils.dpToPx(context, marginBottomDp)
        )
        return params
    }

    fun resolveSize(context: Context, sizeDp: Int): Int {
        // Negative values pass through unchanged so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
        // their meaning; zero and positive values are treated as dp.
        return if (sizeDp >= 0) DimensionUtils.dpToPx(context, sizeDp) else sizeDp
    }

    /**
     * Same width, height and margin handling as newConstraintLayoutParams, but it builds
     * LinearLayout params.
     */
    private fun newLinearLayoutParamsWithMargins(context: Context, widthDp: Int, heightDp: Int, marginStartDp: Int, marginTopDp: Int, marginEndDp: Int, marginBottomDp: Int): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(resolveSize(context, widthDp), resolveSize(context, heightDp))
        params.setMargins(
            DimensionUtils.dpToPx(context, marginStartDp), DimensionUtils.dpToPx(context, marginTopDp),
            DimensionUtils.dpToPx(context, marginEndDp), DimensionUtils.dpToPx(context, marginBottomDp)
        )
        return params
    }
}

/*
 * Paints a centred rounded rectangle, 90% of the view's width, as a stroke-only guide over the
 * preview; nothing is filled.
 */
package uz.myid.android.sdk.capture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import theme.ColorPalette
import utils.dpToPx

/** Draws the ID card's frame, in the card's proportions, over the camera preview. */
class IdCardBackgroundView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 3 dp converted to pixels; the stroke straddles the edge of the rectangle.
        strokeWidth = context.dpToPx(3).toFloat()
        color = ColorPalette.accent()
    }
    /**
     * Reused on every draw, so onDraw allocates no RectF.
     */
    private val frame = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // ID-1 cards measure 85.6 by 54 mm.
        val frameWidth = width * 0.9f
        // Example: a view 1000 pixels wide gives a frame of 900 by about 567.8 pixels, centred
        // both ways.
        val frameHeight = frameWidth * 54f / 85.6f
        frame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2)
        val radius = context.dpToPx(12).toFloat()
        canvas.drawRoundRect(frame, radius, radius, paint)
    }
}

/*
 * Draws a centred footer line in which the localized "Powered by" words are followed by the SDK's
 * logo, set in the SDK's regular font at 12sp with 12dp of padding above and below. The text
 * starts in the palette's secondary text colour, and callers can recolour it through setColor.
 */
package uz.myid.android.sdk.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import theme.ColorPalette
import utils.dpToPx
import utils.setFont
import uz.myid.android.sdk.R

/** The screens' footer: "Powered by" and the SDK's logo. */
class PoweredByView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setPadding(0, context.dpToPx(12), 0, context.dpToPx(12))
        setFont(R.font.myid_regular)
        textSize = 12f
        // The logo follows the words as an image in the text, so both stay centred together.
        text = SpannableString("${context.getString(R.string.myid_powered_by)}  ").apply {
            // The span covers only the final character, from length - 1 to length, so the logo
            // sits on the text's baseline with no span flags.
            setSpan(ImageSpan(context, R.drawable.myid_logo, ImageSpan.ALIGN_BASELINE), length - 1, length, 0)
        }
        setColor(ColorPalette.secondaryText)
    }

    /**
     * Recolours the words only, through setTextColor, so the logo drawable keeps its own colours.
     */
    fun setColor(colour: Int) {
        setTextColor(colour)
    }
}

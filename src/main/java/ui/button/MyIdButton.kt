/*
 * Styled single-line text button whose background and text colors switch between enabled and
 * disabled looks through ColorStateLists built from ColorPalette, with a press scale animator and
 * fixed padding.
 */
package ui.button

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import theme.ColorPalette
import utils.dp
import utils.setFont
import uz.myid.android.sdk.R

internal class MyIdButton(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setBackgroundResource(R.drawable.myid_background_button)
        backgroundTintList = getButtonBackColor()
        ellipsize = TextUtils.TruncateAt.END
        setFont(R.font.myid_bold)
        includeFontPadding = false
        isAllCaps = false
        letterSpacing = 0.05f
        // The line count is fixed at one, and with END ellipsize a long label is cut off with an
        // ellipsis instead of wrapping.
        setLines(1)
        minLines = 1
        maxLines = 1
        this.stateListAnimator = AnimatorInflater.loadStateListAnimator(this.context, R.animator.myid_scale_animator)
        val paddingH = dp(this.context, 20)
        val paddingV = dp(this.context, 16)
        setPadding(paddingH, paddingV, paddingH, paddingV)
        setTextColor(getButtonTextColor())
        textSize = 16f
    }

    private fun getButtonBackColor(): ColorStateList {
        // ColorStateList uses the first matching state set, so the empty set must stay last: it
        // matches anything, so it applies when state_enabled is absent.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled), // enabled
            intArrayOf() // default
        )
        val colors = intArrayOf(
            ColorPalette.primary,
            ColorPalette.primaryDisabled
        )
        return ColorStateList(states, colors)
    }

    private fun getButtonTextColor(): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled), // enabled
            intArrayOf() // default
        )
        // These colors are inverted against the background: an enabled button gets
        // background-colored text on primary, and a disabled one gets primary text on
        // primaryDisabled.
        val colors = intArrayOf(
            ColorPalette.background,
            ColorPalette.primary
        )
        return ColorStateList(states, colors)
    }
}

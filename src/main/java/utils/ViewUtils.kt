/*
 * Small view helpers: ViewUtils chooses between typeface and background by resource type, and the
 * extensions below wrap common View and TextView setters.
 */
package utils

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

object ViewUtils {
    /** A font resource goes to a TextView's typeface, any other resource becomes the background. */
    fun applyResource(view: View, res: Int) {
        // getResourceTypeName gives the type part of the resource, so an R.font id goes to
        // setFont, and drawables or colours become the background.
        if (view is TextView && view.resources.getResourceTypeName(res) == "font") {
            view.setFont(res)
        } else {
            view.setBackgroundDrawableRes(res)
        }
    }

    /** The SDK's body text: a little more space between lines. */
    fun applyTextStyle(textView: TextView) {
        textView.setLineSpacing(0f, 1.2f)
    }

    fun setBackgroundTint(view: View, colour: Int) {
        // valueOf gives one colour for every state and replaces any earlier tint.
        view.backgroundTintList = ColorStateList.valueOf(colour)
    }

    /** The view is shown only while the keyboard is hidden. */
    fun onKeyboardHiddenChanged(view: View, hidden: Boolean) {
        if (hidden) view.visible() else view.gone()
    }
}

fun TextView.setFont(fontRes: Int) {
    typeface = ResourcesCompat.getFont(context, fontRes)
}

fun View.setBackgroundDrawableRes(res: Int) = setBackgroundResource(res)

fun View.setOnClick(listener: View.OnClickListener) = setOnClickListener(listener)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

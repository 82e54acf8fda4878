/*
 * Each call builds a new TextView and loads its font through setFont; createTextView is the
 * Context-receiver form of the same call.
 */
package utils

import android.content.Context
import android.widget.TextView
import theme.ColorPalette
import uz.myid.android.sdk.R

/** Makes the SDK's TextViews, with its default text colour and font. */
object TextViewFactory {
    fun create(context: Context): TextView = TextView(context).apply {
        setTextColor(ColorPalette.primaryText)
        setFont(R.font.myid_regular)
    }
}

fun Context.createTextView(): TextView = TextViewFactory.create(this)

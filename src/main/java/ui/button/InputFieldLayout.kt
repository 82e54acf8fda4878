/*
 * Builds a vertical stack: a title above a row that holds a single-line EditText and an optional
 * icon. Callers set the texts, listeners and errors through this class.
 */
package ui.button

import android.content.Context
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import theme.ColorPalette
import ui.LayoutParamsFactory
import utils.TextViewFactory
import utils.setFont
import utils.setOnClick
import utils.visible
import uz.myid.android.sdk.R

/** A titled text field with an optional end icon, which shows once its listener is set. */
class InputFieldLayout(context: Context) : LinearLayout(context) {
    private val title = TextViewFactory.create(context).apply {
        setFont(R.font.myid_medium)
        setTextColor(ColorPalette.secondaryText)
    }
    /**
     * Public so that callers can set an error or text on it directly; a width of 0 with weight 1
     * makes it fill the row beside the icon.
     */
    val input = EditText(context).apply {
        layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
        setFont(R.font.myid_regular)
        setTextColor(ColorPalette.primaryText)
        setHintTextColor(ColorPalette.secondaryText)
        isSingleLine = true
    }
    /**
     * Sized 48 by 48 by LayoutParamsFactory, centred and tinted; while GONE it takes no room,
     * until setEndIconOnClickListener shows it.
     */
    private val endIcon = ImageView(context).apply {
        layoutParams = LayoutParamsFactory.newLinearLayoutParams(context, 48, 48)
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(android.R.drawable.arrow_down_float)
        setColorFilter(ColorPalette.iconColor)
        visibility = View.GONE
    }

    init {
        orientation = VERTICAL
        addView(title)
        // The inner row is a default horizontal LinearLayout, and CENTER_VERTICAL lines the icon
        // up with the text.
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(input)
            addView(endIcon)
        })
    }

    fun setHintTexts(title: String, hint: String) {
        this.title.text = title
        input.hint = hint
    }

    fun setEndIconOnClickListener(listener: View.OnClickListener) {
        endIcon.setOnClick(listener)
        endIcon.visible()
    }

    fun setOnInputListener(listener: TextWatcher) {
        // This adds a watcher rather than replacing one: each call attaches one more, and all of
        // them run on every edit.
        input.addTextChangedListener(listener)
    }
}

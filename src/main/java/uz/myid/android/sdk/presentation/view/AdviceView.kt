/*
 * Builds a scrollable advice screen entirely in code: an image and a title on top, a rounded,
 * raised card with a description, three advice rows and two buttons, and a rounded call row
 * holding an icon, a thin divider and a message. Each child view is a lazy property, so it is
 * created on first access, and that access happens inside whichever constructor runs. All three
 * constructors run the same build sequence, and each ends by adding one vertical LinearLayout as
 * the scroll view's content. Several views leave their text or image unset here, so they stay
 * empty until other code fills them through these properties.
 */
package uz.myid.android.sdk.presentation.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.setPadding
import androidx.core.widget.NestedScrollView
import ui.button.MyIdButton
import theme.ColorPalette
import ui.LayoutParamsFactory
import utils.ViewUtils
import utils.createTextView
import utils.dpToPx
import uz.myid.android.sdk.R

/**
 * A NestedScrollView holds at most one direct child, so every view below ends up inside the single
 * wrapper LinearLayout that each constructor adds last.
 */
internal class AdviceView : NestedScrollView {
    /**
     * No image resource is set here, so this view shows nothing until one is assigned; the
     * transparent background keeps the screen colour visible around it.
     */
    val imageAdvice by lazy {
        ImageView(context).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT
            )
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * No text is assigned, so the title stays empty until it is set through this property; the top
     * margin of 20 separates it from imageAdvice above.
     */
    val adviceTitle by lazy {
        context.createTextView().apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                topMargin = 20
            )
            ViewUtils.applyResource(this, R.font.myid_medium)
            gravity = Gravity.CENTER_HORIZONTAL

            setTextColor(ColorPalette.primaryText)
            setTextSize(20f)
        }
    }

    /**
     * This is the only text view in the card with preset text; its bottom margin of 28 sets the
     * gap above the first advice row.
     */
    val adviceDescription by lazy {
        context.createTextView().apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                bottomMargin = 28
            )
            ViewUtils.applyResource(this, R.font.myid_bold)
            gravity = Gravity.CENTER_HORIZONTAL

            setTextColor(ColorPalette.primaryText)
            setTextSize(16f)
            text = context.getString(R.string.myid_try_this_steps)
            ViewUtils.applyTextStyle(this)
        }
    }

    /**
     * compoundDrawablePadding only has a visible effect once a compound drawable is attached, and
     * none is attached here; CENTER_VERTICAL aligns the text with the middle of such a drawable.
     */
    val adviceFirst by lazy {
        context.createTextView().apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                topMargin = 20
            )
            compoundDrawablePadding = context.dpToPx(16)
            ViewUtils.applyResource(this, R.font.myid_regular)
            gravity = Gravity.CENTER_VERTICAL

            setTextColor(ColorPalette.primaryText)
            setTextSize(16f)
        }
    }

    /**
     * This row uses 22dp drawable padding against 16dp on the other two rows, and it is the only
     * advice row passed to ViewUtils.applyTextStyle.
     */
    val adviceSecond by lazy {
        context.createTextView().apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                topMargin = 24
            )
            compoundDrawablePadding = context.dpToPx(22)
            ViewUtils.applyResource(this, R.font.myid_regular)
            gravity = Gravity.CENTER_VERTICAL

            setTextColor(ColorPalette.primaryText)
            setTextSize(16f)
            ViewUtils.applyTextStyle(this)
        }
    }

    /**
     * This row is configured like adviceFirst except for its top margin of 24, and its text is
     * likewise left unset.
     */
    val adviceThird by lazy {
        context.createTextView().apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                topMargin = 24
            )
            compoundDrawablePadding = context.dpToPx(16)
            ViewUtils.applyResource(this, R.font.myid_regular)
            gravity = Gravity.CENTER_VERTICAL

            setTextColor(ColorPalette.primaryText)
            setTextSize(16f)
        }
    }

    /**
     * This is the only button given a label here; buttonSecond keeps an empty label until one is
     * assigned.
     */
    val buttonFirst by lazy {
        MyIdButton(context).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                topMargin = 24
            )

            text = context.getString(R.string.myid_try_again)
            ViewUtils.applyTextStyle(this)
        }
    }
    /**
     * Only the background tint is set, using ColorPalette.buttonColor; the text is left for other
     * code to provide.
     */
    val buttonSecond by lazy {
        MyIdButton(context).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                topMargin = 24
            )

            ViewUtils.setBackgroundTint(this, ColorPalette.buttonColor)
        }
    }

    /**
     * This property creates only the empty rounded row; its icon, divider and callMessage are
     * added in the constructor. The background drawable is applied first and then tinted with
     * ColorPalette.surface, and the row has 16dp of padding on every side.
     */
    val callLayout by lazy {
        LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                topMargin = 24
            )
            ViewUtils.applyResource(this, R.drawable.myid_background_round)
            ViewUtils.setBackgroundTint(this, ColorPalette.surface)

            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            setPadding(context.dpToPx(16))
        }
    }

    /**
     * The left margin of 16 spaces the message from the divider before it, and the text colour is
     * secondaryText rather than primaryText.
     */
    val callMessage by lazy {
        context.createTextView().apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                width = WRAP_CONTENT,
                leftMargin = 16
            )

            ViewUtils.applyResource(this, R.font.myid_regular)

            setTextColor(ColorPalette.secondaryText)
            setTextSize(16f)
        }
    }

    /**
     * The steps run in a fixed order: paint the background, clear the children, build the card,
     * fill callLayout, then attach the wrapper. Reading each lazy property along the way is what
     * creates that view.
     */
    constructor(context: Context) : super(context) {
        setBackgroundColor(ColorPalette.background)

        // Clearing first means the wrapper added at the end is the scroll view's only child.
        removeAllViews()

        // The card has 20dp of horizontal and 24dp of vertical padding, and its children stack top
        // to bottom in the order added: description, three advice rows, buttonFirst, buttonSecond.
        val adviceLayout = LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                topMargin = 24
            )
            ViewUtils.applyResource(this, R.drawable.myid_background_round)
            // Elevation is given in raw pixels rather than through dpToPx, so the shadow looks
            // smaller on denser screens.
            elevation = 8f

            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPadding(
                context.dpToPx(20),
                context.dpToPx(24),
                context.dpToPx(20),
                context.dpToPx(24)
            )

            addView(adviceDescription)
            addView(adviceFirst)
            addView(adviceSecond)
            addView(adviceThird)
            addView(buttonFirst)
            addView(buttonSecond)
        }

        // The icon and the divider both take ColorPalette.accent(), so the two share one colour,
        // and callMessage fills the rest of the row.
        callLayout.apply {
            addView(ImageView(context).apply {
                layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                    context = context,
                    width = WRAP_CONTENT
                )
                setBackgroundColor(Color.TRANSPARENT)

                setImageResource(R.drawable.myid_icon_call)
                setColorFilter(ColorPalette.accent())
            })

            // The height of MATCH_PARENT makes the thin divider span the row's height inside its
            // 16dp padding; the left margin of 12 separates it from the icon.
            addView(View(context).apply {
                layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                    context = context,
                    width = 1,
                    height = MATCH_PARENT,
                    leftMargin = 12
                )

                setBackgroundColor(ColorPalette.accent())
            })

            addView(callMessage)
        }

        // clipToPadding set to false lets children draw into the wrapper's 20dp padding, so the
        // card's elevation shadow is not cut off at the padding edge.
        addView(LinearLayout(context).apply {
            layoutParams =
                LayoutParamsFactory.newLinearLayoutParams(context)
            clipToPadding = false

            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPadding(context.dpToPx(20))

            // This order sets the vertical stacking on screen: image, title, advice card, call
            // row.
            addView(imageAdvice)
            addView(adviceTitle)
            addView(adviceLayout)
            addView(callLayout)
        })
    }

    /**
     * attrs is only passed to the superclass; nothing here reads it, so the built layout is
     * identical to the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(ColorPalette.background)

        // As in the first constructor, clearing first leaves the wrapper added below as the only
        // child.
        removeAllViews()

        val adviceLayout = LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                topMargin = 24
            )
            ViewUtils.applyResource(this, R.drawable.myid_background_round)
            elevation = 8f

            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPadding(
                context.dpToPx(20),
                context.dpToPx(24),
                context.dpToPx(20),
                context.dpToPx(24)
            )

            addView(adviceDescription)
            addView(adviceFirst)
            addView(adviceSecond)
            addView(adviceThird)
            addView(buttonFirst)
            addView(buttonSecond)
        }

        // callLayout is first created on this access, so each instance receives exactly one icon,
        // one divider and one message.
        callLayout.apply {
            addView(ImageView(context).apply {
                layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                    context = context,
                    width = WRAP_CONTENT
                )
                setBackgroundColor(Color.TRANSPARENT)

                setImageResource(R.drawable.myid_icon_call)
                setColorFilter(ColorPalette.accent())
            })

            addView(View(context).apply {
                layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                    context = context,
                    width = 1,
                    height = MATCH_PARENT,
                    leftMargin = 12
                )

                setBackgroundColor(ColorPalette.accent())
            })

            addView(callMessage)
        }

        // The wrapper is configured exactly as in the other constructors, so the screen looks the
        // same whichever constructor runs.
        addView(LinearLayout(context).apply {
            layoutParams =
                LayoutParamsFactory.newLinearLayoutParams(context)
            clipToPadding = false

            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPadding(context.dpToPx(20))

            addView(imageAdvice)
            addView(adviceTitle)
            addView(adviceLayout)
            addView(callLayout)
        })
    }

    /**
     * defStyleAttr and attrs go only to the superclass; the body repeats the same build sequence
     * without reading them.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundColor(ColorPalette.background)

        removeAllViews()

        val adviceLayout = LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                context = context,
                topMargin = 24
            )
            ViewUtils.applyResource(this, R.drawable.myid_background_round)
            elevation = 8f

            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPadding(
                context.dpToPx(20),
                context.dpToPx(24),
                context.dpToPx(20),
                context.dpToPx(24)
            )

            addView(adviceDescription)
            addView(adviceFirst)
            addView(adviceSecond)
            addView(adviceThird)
            addView(buttonFirst)
            addView(buttonSecond)
        }

        // Each constructor builds a new divider and a new call icon, so these two views are
        // reachable only as children of callLayout, not through a property.
        callLayout.apply {
            addView(ImageView(context).apply {
                layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                    context = context,
                    width = WRAP_CONTENT
                )
                setBackgroundColor(Color.TRANSPARENT)

                setImageResource(R.drawable.myid_icon_call)
                setColorFilter(ColorPalette.accent())
            })

            addView(View(context).apply {
                layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                    context = context,
                    width = 1,
                    height = MATCH_PARENT,
                    leftMargin = 12
                )

                setBackgroundColor(ColorPalette.accent())
            })

            addView(callMessage)
        }

        // This call attaches all the lazily created views in one step, and the view has no content
        // before it.
        addView(LinearLayout(context).apply {
            layoutParams =
                LayoutParamsFactory.newLinearLayoutParams(context)
            clipToPadding = false

            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPadding(context.dpToPx(20))

            addView(imageAdvice)
            addView(adviceTitle)
            addView(adviceLayout)
            addView(callLayout)
        })
    }
}

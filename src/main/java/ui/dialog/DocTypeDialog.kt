/*
 * Dialog that asks the user to choose ID card or passport, reports the choice through a Listener
 * callback, then dismisses itself. onCreateView builds the whole layout in code, stacking a bold
 * title, the ID card option, a divider and the passport option on a drawable background tinted
 * with the palette background color. onViewCreated makes the window background transparent and
 * wires the two click handlers. The caller must set listener; if it is null, a tap only closes the
 * dialog.
 */
package ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ui.LayoutParamsFactory
import theme.ColorPalette
import utils.TextViewFactory
import utils.dp
import utils.ViewUtils
import utils.setBackgroundDrawableRes
import utils.setFont
import utils.setOnClick
import uz.myid.android.sdk.R

class DocTypeDialog : DialogFragment() {

    interface Listener {
        fun onIdCardSelected()
        fun onPassportSelected()
    }

    /**
     * Not saved with fragment state, so after the fragment is recreated this is null until the
     * host sets it again.
     */
    var listener: Listener? = null

    /**
     * Lazy, so requireContext() runs only on first access, which happens in onCreateView after
     * attachment; reading it before the fragment is attached would throw.
     */
    private val idCardOption: TextView by lazy {
        TextViewFactory.create(requireContext()).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(requireContext())
            gravity = Gravity.CENTER_VERTICAL
            val p = dp(requireContext(), 20)
            val pv = dp(requireContext(), 16)
            setPadding(p, pv, p, pv)
            text = getString(R.string.myid_id_card)
        }
    }

    private val passportOption: TextView by lazy {
        TextViewFactory.create(requireContext()).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(requireContext())
            gravity = Gravity.CENTER_VERTICAL
            val p = dp(requireContext(), 20)
            val pv = dp(requireContext(), 16)
            setPadding(p, pv, p, pv)
            text = getString(R.string.myid_passport)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext()).apply {
            layoutParams = LayoutParamsFactory.newViewGroupParams(requireContext())
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, dp(requireContext(), 12))
            setBackgroundDrawableRes(R.drawable.myid_background_dialog)
            ViewUtils.setBackgroundTint(this, ColorPalette.background)
        }

        val title = TextViewFactory.create(requireContext()).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(requireContext())
            setFont(R.font.myid_bold)
            gravity = Gravity.CENTER_VERTICAL
            val p = dp(requireContext(), 20)
            setPadding(p, p, p, p)
            text = getString(R.string.myid_select_doc_type)
            textSize = 18f
        }

        val divider = View(requireContext()).apply {
            setBackgroundColor(ColorPalette.divider)
            // Thin horizontal rule between the two options, inset on both sides.
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(requireContext(), width = ViewGroup.LayoutParams.MATCH_PARENT, height = 1, leftMargin = 20, rightMargin = 20)
        }

        layout.removeAllViews()
        // The order of addView calls sets the vertical order: title, ID card, divider, passport.
        layout.addView(title)
        layout.addView(idCardOption)
        layout.addView(divider)
        layout.addView(passportOption)

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, the default window background would show around the layout's own
        // background drawable.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        idCardOption.setOnClick {
            listener?.onIdCardSelected()
            // The listener is called before dismissing. dismissAllowingStateLoss avoids the
            // exception that dismiss() throws if the tap arrives after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }

        passportOption.setOnClick {
            listener?.onPassportSelected()
            dismissAllowingStateLoss()
        }
    }

}

/*
 * Builds a sign-in screen in code: a scrolling form with a back icon, logo, title, two input
 * fields and a continue button, and a footer view below the scroll area. The end icon of the
 * serial number field opens a document-type dialog. The dialog's choice is written to
 * SdkState.isPassport, and then MyIdDocumentDetection is started through detectionLauncher. When
 * that activity returns one of five listed result codes, this screen passes the same code and data
 * to its own caller and closes. Text input and the continue click are handled by listener objects
 * that receive this activity.
 */
package uz.myid.android.sdk.presentation

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import base.BaseActivity
import sdk.config.SdkState
import ui.dialog.DocTypeDialog
import ui.InsetsAnimationCallback
import ui.LayoutParamsFactory
import ui.WindowInsetsHandler
import listeners.BackClickListener
import listeners.ContinueClickListener
import listeners.DateOfBirthTextListener
import listeners.SerialNumberTextListener
import theme.ColorPalette
import utils.DimensionUtils
import utils.TextViewFactory
import utils.WindowHelper
import utils.registerForResult
import utils.setFont
import utils.setOnClick
import utils.visible
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.view.PoweredByView
import ui.button.InputFieldLayout
import ui.button.MyIdButton

/**
 * Implements DocTypeDialog.Listener so the dialog opened from the serial number field can report
 * the chosen document type back through onIdCardSelected or onPassportSelected.
 */
class MyIdAuth : BaseActivity(), DocTypeDialog.Listener {

    // region UI Lazies
    val serialNumberLayout: InputFieldLayout by lazy {
        // Created on first access, which happens in onCreate when the form is assembled; the later
        // hint and listener setup in onCreate works on that same instance.
        InputFieldLayout(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth,
                startMargin = 24, topMargin = 24, endMargin = 24,
            )
        }
    }
    val dateOfBirthLayout: InputFieldLayout by lazy {
        InputFieldLayout(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth,
                startMargin = 24, topMargin = 16, endMargin = 24
            )
        }
    }
    /**
     * One instance is shared by the layout assembly, the end-icon click, onResume and its own
     * insets animation callback.
     */
    val poweredByView by lazy {
        PoweredByView(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth
            )
        }
    }
    // endregion

    var serialNumber = ""
    var dateOfBirth = ""

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * activity result API requires. Only the listed codes are forwarded with their data. For
     * example, a refused camera permission in MyIdDocumentDetection returns 102, which is listed,
     * so this screen also closes with 102. A plain finish() there, as its back button does,
     * arrives as RESULT_CANCELED (0) and leaves the user on this form.
     */
    val detectionLauncher = registerForResult { result ->
        when (result.resultCode) {
            100, 102, 101, 120, 103 -> {
                setResult(result.resultCode, result.data)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowHelper.configureWindow(this)
        // create view
        val rootLayout = LinearLayout(this).apply {
            layoutParams = LayoutParamsFactory.newViewGroupParams(
                this@MyIdAuth,
                height = MATCH_PARENT
            )
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ColorPalette.backgroundColor)
        }
        // 1. Back Icon
        val backIcon = ImageButton(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth,
                56, 56
            ).apply {
                // START pins the icon to the leading edge even though the parent centers its
                // children horizontally.
                gravity = Gravity.START
            }
            setBackgroundColor(Color.TRANSPARENT)
            setImageResource(R.drawable.myid_icon_arrow_back)
            setColorFilter(ColorPalette.iconColor)
            setOnClick(BackClickListener(this@MyIdAuth))
        }
        // 2. Logo
        val logo = ImageView(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth,
                240, 60,
                24, 24,
                24, 24
            )
            adjustViewBounds = true
            setBackgroundColor(Color.TRANSPARENT)
            // An organization logo takes precedence; when it is null the bundled default drawable
            // is shown.
            setImageResource(SdkState.organization.logo ?: R.drawable.myid_logo)
        }
        // 3. Title
        val title = TextViewFactory.create(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth,
                startMargin = 24, topMargin = 32, endMargin = 24
            )
            setFont(R.font.myid_bold)
            gravity = Gravity.CENTER_HORIZONTAL
            text = getString(R.string.myid_sign_in_up)
            textSize = 24f
        }
        // 4. Continue Button
        val continueButton = MyIdButton(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth,
                width = WRAP_CONTENT,
                startMargin = 24, topMargin = 24, endMargin = 24, bottomMargin = 24
            )
            text = getString(R.string.myid_continue_title)
            setOnClick(ContinueClickListener(this@MyIdAuth))
        }
        // 5. ScrollView Form
        val scrollView = NestedScrollView(this).apply {
            // Zero height with weight 1 makes the scroll view take only the vertical space left
            // after poweredByView. The footer therefore stays on screen, and the form scrolls when
            // it does not fit.
            layoutParams = LinearLayout.LayoutParams(
                LayoutParamsFactory.resolveSize(this@MyIdAuth, MATCH_PARENT),
                LayoutParamsFactory.resolveSize(this@MyIdAuth, 0),
                1f
            ).apply {
                setMargins(
                    DimensionUtils.dpToPx(this@MyIdAuth, 0),
                    DimensionUtils.dpToPx(this@MyIdAuth, 0),
                    DimensionUtils.dpToPx(this@MyIdAuth, 0),
                    DimensionUtils.dpToPx(this@MyIdAuth, 0)
                )
            }
        }
        // Inner form layout
        val formLayout = LinearLayout(this).apply {
            layoutParams = LayoutParamsFactory.newLinearLayoutParams(
                this@MyIdAuth,
                height = MATCH_PARENT
            )
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            // The explicit indices fix the order from top to bottom, matching the numbered
            // sections above.
            addView(backIcon, 0)
            addView(logo, 1)
            addView(title, 2)
            addView(serialNumberLayout, 3)
            addView(dateOfBirthLayout, 4)
            addView(continueButton, 5)
        }
        scrollView.addView(formLayout, 0)
        // Assembly
        rootLayout.removeAllViews()
        rootLayout.addView(scrollView, 0)
        // Added after the scroll view, so the footer sits below it, outside the scrolling area.
        rootLayout.addView(poweredByView, 1)
        setContentView(rootLayout)

        // post create
        WindowHelper.configureContext(this)
        // set hint and title for serial number
        serialNumberLayout.setHintTexts(
            title = getString(R.string.myid_serial_number_hint),
            hint = getString(R.string.myid_serial_number_hint_ex)
        )
        serialNumberLayout.setEndIconOnClickListener {
            // Any Throwable from creating or showing the dialog is only printed, so the form stays
            // usable; poweredByView is made visible afterwards either way.
            try {
                DocTypeDialog().also {
                    // Setting the listener before show lets the dialog call onIdCardSelected or
                    // onPassportSelected on this activity.
                    it.listener = this
                    it.show(supportFragmentManager, it.tag)
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
            poweredByView.visible()
        }
        dateOfBirthLayout.setHintTexts(
            title = getString(R.string.myid_date_of_birth_hint),
            hint = getString(R.string.myid_date_of_birth_hint_ex)
        )
        // one handler serves both the insets listener and the insets animation
        val insetsHandler = WindowInsetsHandler(window)
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, insetsHandler)
        ViewCompat.setWindowInsetsAnimationCallback(rootLayout, insetsHandler)
        // The footer gets its own animation callback in addition to the handler set on the root.
        ViewCompat.setWindowInsetsAnimationCallback(poweredByView, InsetsAnimationCallback(poweredByView))

        // listeners
        serialNumberLayout.setOnInputListener(
            SerialNumberTextListener(
                this
            )
        )
        dateOfBirthLayout.setOnInputListener(
            DateOfBirthTextListener(
                this
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Every resume shows the footer again, whatever its visibility was left at, including
        // after returning from MyIdDocumentDetection.
        poweredByView.visible()
    }

    override fun onIdCardSelected() {
        // SdkState.isPassport selects the document type: false means ID card, true means passport.
        // MyIdDocumentDetection reads it in onCreate and bindAnalysis, so it must be set before
        // the launch.
        SdkState.isPassport = false
        detectionLauncher.launch(
            Intent(
                this,
                MyIdDocumentDetection::class.java
            )
        )
    }

    override fun onPassportSelected() {
        // Mirrors onIdCardSelected with the flag set to true, so MyIdDocumentDetection shows the
        // passport image and picks PassportAnalyzer.
        SdkState.isPassport = true
        detectionLauncher.launch(
            Intent(
                this,
                MyIdDocumentDetection::class.java
            )
        )
    }
}

/*
 * Tests MyIdAuth, the passport-and-birth-date form that the host opens when its config carries no
 * usable data. The tests check that Continue saves valid fields and starts the face check, and
 * that only a result code of 100 closes the form with that result. They also cover the error shown
 * for an empty date, choosing a passport from the end icon's dialog, leaving with back, and how
 * the footer and padding react to the keyboard's insets. Each test gets a new host and a new form,
 * because JUnit creates a fresh instance for every test.
 */
package uz.myid.android.sdk

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import example.ExampleHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.config.SdkState
import testing.allViews
import testing.openStarted
import testing.returnResult
import ui.InsetsAnimationCallback
import ui.WindowInsetsHandler
import ui.dialog.DocTypeDialog
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdLocale
import uz.myid.android.sdk.presentation.MyIdAuth
import uz.myid.android.sdk.presentation.MyIdDocumentDetection
import uz.myid.android.sdk.presentation.MyIdFaceDetection

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Building the host, starting the check and opening the form all happen in the constructor, so
     * every test begins on a freshly opened form.
     */
    private val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
    private val started: Pair<Intent, MyIdAuth>
    /**
     * Read through a getter so that the tests use the form opened for this instance.
     */
    private val form get() = started.second

    init {
        host.startCheck(MyIdConfig.builder("client-1").withLocale(MyIdLocale.EN).build())
        started = openStarted(host, MyIdAuth::class.java)
    }

    /**
     * Clicks the first TextView whose text equals the given string, then runs the looper so that
     * the click's effects have happened before the next assertion.
     */
    private fun clickText(text: String, root: View = form.window.decorView) {
        root.allViews().first { (it as? TextView)?.text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun continueWithValidFieldsOpensTheFaceCheckAndForwardsItsEndingResults() {
        form.serialNumberLayout.input.setText("AA1234567")
        form.dateOfBirthLayout.input.setText("15.03.1990")
        // Shows that the form's properties read back what was typed into the inputs.
        assertEquals("AA1234567" to "15.03.1990", form.serialNumber to form.dateOfBirth)
        clickText("Continue")
        // Continue copies both fields into the shared SdkState before it starts the face check.
        assertEquals("AA1234567" to "15.03.1990", SdkState.passportData to SdkState.dateOfBirth)
        val faceCheck = shadowOf(form).nextStartedActivity
        assertEquals(MyIdFaceDetection::class.java.name, faceCheck.component?.className)
        // A result code of 42 is not 100, so the form stays open for another try.
        shadowOf(form).receiveResult(faceCheck, 42, Intent())
        assertFalse(form.isFinishing)
        clickText("Continue")
        // Code 100 closes the form, and the test checks that the face check's result intent and
        // its extras are passed on to the form's own result.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivity, 100, Intent().putExtra("answer", "kept"))
        assertTrue(form.isFinishing)
        assertEquals(100, shadowOf(form).resultCode)
        assertEquals("kept", shadowOf(form).resultIntent.getStringExtra("answer"))
    }

    @Test
    fun continueWithAnEmptyBirthDateOpensNothingAndSaysWhy() {
        form.serialNumberLayout.input.setText("AA1234567")
        clickText("Continue")
        // No activity was started, so validation stopped the Continue click before the face check
        // could open.
        assertNull(shadowOf(form).nextStartedActivity)
        // The serial field is valid, so only the date field shows an error.
        assertNull(form.serialNumberLayout.input.error)
        assertEquals("Enter a past date as dd.mm.yyyy", form.dateOfBirthLayout.input.error.toString())
    }

    @Test
    fun endIconThenPassportOpensTheDocumentScanForPassports() {
        // The serial layout contains exactly one ImageView, its end icon, and clicking it opens
        // DocTypeDialog.
        form.serialNumberLayout.allViews().filterIsInstance<ImageView>().single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Set to false first, so that the final assertion proves that choosing Passport is what
        // sets it to true.
        SdkState.isPassport = false
        // The dialog is the form's only fragment, and the search is limited to its view so that
        // the form's own text cannot match.
        clickText("Passport", (form.supportFragmentManager.fragments.single() as DocTypeDialog).requireView())
        assertEquals(MyIdDocumentDetection::class.java.name, shadowOf(form).nextStartedActivity.component?.className)
        assertTrue(SdkState.isPassport)
    }

    @Test
    fun backClosesTheFormAndTheHostSeesTheUserLeave() {
        // The first ImageButton in layout order is the one whose click closes the form.
        form.window.decorView.allViews().filterIsInstance<ImageButton>().first().performClick()
        assertTrue(form.isFinishing)
        // Since the form finished without a result, the host reports that the user exited.
        returnResult(host, started.first, form)
        assertEquals("user exited", host.outcome)
    }

    @Test
    fun footerHidesWhileTheKeyboardIsUpAndTheFormKeepsClearOfIt() {
        // This is the first child of the content frame, which is the view that receives the inset
        // padding.
        val root = form.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) }
        val keyboard = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build()
        val noKeyboard = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build()
        // onProgress hides the footer when the keyboard's insets are present and shows it again
        // when they are gone.
        InsetsAnimationCallback(form.poweredByView).onProgress(keyboard, mutableListOf())
        assertEquals(View.GONE, form.poweredByView.visibility)
        WindowInsetsHandler(form.window).onApplyWindowInsets(root, keyboard)
        // The top padding is the status bar's 24, and the bottom padding takes the keyboard's 300
        // instead of the navigation bar's 48, so the form stays above the keyboard.
        assertEquals(24 to 300, root.paddingTop to root.paddingBottom)
        InsetsAnimationCallback(form.poweredByView).onProgress(noKeyboard, mutableListOf())
        assertEquals(View.VISIBLE, form.poweredByView.visibility)
    }
}

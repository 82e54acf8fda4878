/*
 * Tests two shared widgets. DocTypeDialog reports which option the user picked to its listener and
 * then closes itself, and MyIdButton uses a different background tint when it is disabled.
 */
package uz.myid.android.sdk

import android.os.Looper
import android.widget.TextView
import example.ExampleHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.allViews
import ui.button.MyIdButton
import ui.dialog.DocTypeDialog

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()

    @Test
    fun eachDocumentTypeIsReportedAndTheDialogCloses() {
        // Each option's text is paired with the label its listener callback records.
        for ((option, expected) in listOf("ID card" to "id card", "Passport" to "passport")) {
            val chosen = mutableListOf<String>()
            // A new dialog and a new list are made for each option, so each list should hold only
            // that option's choice.
            val dialog = DocTypeDialog().apply {
                listener = object : DocTypeDialog.Listener {
                    override fun onIdCardSelected() { chosen += "id card" }
                    override fun onPassportSelected() { chosen += "passport" }
                }
            }
            dialog.show(host.supportFragmentManager, "type")
            shadowOf(Looper.getMainLooper()).idle()
            // The search is limited to the dialog's own view, and the first text view with the
            // option's exact text is clicked.
            dialog.requireView().allViews().first { (it as? TextView)?.text == option }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(expected), chosen)
            // After the click, no fragment with the "type" tag remains, which shows the dialog
            // dismissed itself.
            assertNull(host.supportFragmentManager.findFragmentByTag("type"))
        }
    }

    @Test
    fun buttonBackgroundDiffersWhenDisabled() {
        val button = MyIdButton(host)
        // The tint is resolved against the button's current drawable state, which changes once the
        // button is disabled.
        val enabled = button.backgroundTintList!!.getColorForState(button.drawableState, 0)
        button.isEnabled = false
        assertNotEquals(enabled, button.backgroundTintList!!.getColorForState(button.drawableState, 0))
    }
}

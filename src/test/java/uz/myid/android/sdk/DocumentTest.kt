/*
 * Tests the document scan, MyIdDocumentDetection. It shows the ID card layout and message, and it
 * ends with code 102 when the camera is refused. Whether it scans passports or ID cards is decided
 * by SdkState.isPassport. The passport and ID card analyzers pass MRZ text to the scan, and only
 * reads whose check digits hold start the face check. onMrzRead also drops numbers and dates that
 * fail the field rules, while a date written with slashes is rewritten with dots.
 */
package uz.myid.android.sdk

import analyzers.IdCardAnalyzer
import analyzers.PassportAnalyzer
import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import document.MrzResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.config.SdkState
import testing.addCameras
import testing.idleUntil
import testing.shutDownCameras
import uz.myid.android.sdk.capture.MyIdLocale
import uz.myid.android.sdk.presentation.MyIdDocumentDetection
import uz.myid.android.sdk.presentation.MyIdFaceDetection

@RunWith(RobolectricTestRunner::class)
class DocumentTest {
    /**
     * trimIndent strips the common indentation, so the analyzer receives the lines without leading
     * spaces.
     */
    private val passportMrz = """
        REPUBLIC OF UZBEKISTAN
        P<UZBDOE<<JOHN<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        AA12345678UZB9003152M3001019<<<<<<<<<<<<<<08
        0123
    """.trimIndent()
    private val idCardMrz = """
        IDENTITY CARD
        I<UZBAA12345678<<<<<<<<<<<<<<<
        9003152M3001019UZB<<<<<<<<<<<8
        DOE<<JOHN<<<<<<<<<<<<<<<<<<<<<
    """.trimIndent()

    @Before
    fun setUp() {
        // The English locale fixes the scan's message text that the test compares against.
        SdkState.locale = MyIdLocale.EN
        addCameras()
    }

    @After
    fun tearDown() = shutDownCameras()

    /** Opens the scan for passports (true) or ID cards (false) with the camera granted, as MyIdAuth does. */
    private fun openScan(passport: Boolean): MyIdDocumentDetection {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Must be set before the activity is built, because the scan reads it when it sets up its
        // views.
        SdkState.isPassport = passport
        return Robolectric.buildActivity(MyIdDocumentDetection::class.java).setup().get().also {
            // A condition that is already true still gives one 100 ms idle round, which lets the
            // camera setup that was posted to the looper run.
            idleUntil { true }
        }
    }

    /**
     * Reading nextStartedActivity removes it from the queue, so each check sees only what was
     * started since the previous one.
     */
    private fun MyIdDocumentDetection.startedScreen() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun refusedCameraEndsWith102() {
        SdkState.isPassport = false
        // The camera permission is not granted here, so the scan asks for it when it opens.
        val scan = Robolectric.buildActivity(MyIdDocumentDetection::class.java).setup().get()
        assertEquals("Place the back of the ID card in the frame", scan.findViewById<TextView>(R.id.myidDocumentMessage).text)
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.myidIdCardView).visibility)
        assertEquals(View.GONE, scan.findViewById<View>(R.id.myidImageDocument).visibility)
        val request = shadowOf(scan).lastRequestedPermission
        // Refusing the request is passed in directly, as the system would do after the dialog.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(102, shadowOf(scan).resultCode)
    }

    @Test
    fun mrzOfEachDocumentOpensTheFaceCheckOnlyWhenItsCheckDigitsHold() {
        for (passport in listOf(true, false)) {
            val scan = openScan(passport)
            val analyzer = if (passport) PassportAnalyzer(scan, scan) else IdCardAnalyzer(scan, scan)
            val mrz = if (passport) passportMrz else idCardMrz
            // Changing one digit in the MRZ makes its check digits fail, so no screen may open.
            analyzer.read(mrz.replace("2M3", "3M3"))
            assertNull(scan.startedScreen())
            analyzer.read(mrz)
            assertEquals(MyIdFaceDetection::class.java.name, scan.startedScreen())
            // Both document formats must produce the same nine-character number and the date
            // written with dots.
            assertEquals("AA1234567" to "15.03.1990", SdkState.passportData to SdkState.dateOfBirth)
            // Cleared so that the next document's read is what refills it.
            SdkState.passportData = ""
        }
    }

    @Test
    fun readsThatFailTheFieldRulesAreDroppedAndABirthDateNearMissIsRepaired() {
        val scan = openScan(passport = true)
        // Each of these three reads breaks a rule: a number with one letter, an impossible date,
        // and an impossible date with slashes. All three are dropped.
        scan.onMrzRead(MrzResult("A12345678", "15.03.1990"))
        scan.onMrzRead(MrzResult("AA1234567", "31.02.1990"))
        scan.onMrzRead(MrzResult("AA1234567", "31/02/1990"))
        assertNull(scan.startedScreen())
        // A valid date with slashes is accepted, and SdkState saves it with dots instead.
        scan.onMrzRead(MrzResult("AA1234567", "15/03/1990"))
        assertEquals(MyIdFaceDetection::class.java.name, scan.startedScreen())
        assertEquals("15.03.1990", SdkState.dateOfBirth)
    }
}

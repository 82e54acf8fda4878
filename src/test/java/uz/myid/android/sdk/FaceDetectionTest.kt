/*
 * Tests the face check, MyIdFaceDetection, as a host starts it with the FACE entry type. A bright,
 * sharp photo sent to the IdentityServiceStub ends with code 100, a 16-character code and a
 * comparison near 0.86, and the photo is attached only when the config asks for it. A dark photo
 * shows the advice panel, whose first button hides it and whose second button ends with 103. A
 * blurred photo ends with 120, no service ends with 101, and a refused camera ends with 102.
 */
package uz.myid.android.sdk

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import example.ExampleHostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.config.SdkState
import stubs.IdentityServiceStub
import testing.addCameras
import testing.idleUntil
import testing.openStarted
import testing.photo
import testing.returnResult
import testing.shutDownCameras
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdLocale
import uz.myid.android.sdk.capture.model.OrganizationDetails
import uz.myid.android.sdk.presentation.MyIdFaceDetection
import uz.myid.android.sdk.presentation.view.AdviceView

@RunWith(RobolectricTestRunner::class)
class FaceDetectionTest {
    /**
     * Nullable because only some tests start the service; noServiceEndsWith101 depends on no
     * service running.
     */
    private var service: IdentityServiceStub? = null
    private val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()

    @Before
    fun setUp() {
        addCameras()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        // The safe call skips stopping the service in tests that never started it.
        service?.stop()
        shutDownCameras()
    }

    private fun startService() {
        service = IdentityServiceStub(8765).start()
    }

    /** Starts the face check from the host, as FACE, and opens it. */
    private fun openFaceCheck(withPhoto: Boolean = false): Pair<android.content.Intent, MyIdFaceDetection> {
        // The organization's phone number set here is the one the advice panel shows.
        host.startCheck(
            MyIdConfig.builder("client-1").withEntryType(MyIdEntryType.FACE).withPassportData("AA1234567")
                .withBirthDate("15.03.1990").withThreshold(0.5f).withLocale(MyIdLocale.EN).withPhoto(withPhoto)
                .withOrganizationDetails(OrganizationDetails(phoneNumber = "712000000")).build()
        )
        return openStarted(host, MyIdFaceDetection::class.java)
    }

    /**
     * Sets the frame as the current camera frame, then clicks the face button so that this frame
     * is the one sent.
     */
    private fun MyIdFaceDetection.sendPhoto(brightness: Int, blurred: Boolean = false) {
        onFrame(photo(brightness, blurred))
        findViewById<View>(R.id.myidFaceButton).performClick()
    }

    @Test
    fun brightSharpPhotoSucceedsWithTheServiceAnswerAndThePhotoOnlyWhenAsked() {
        startService()
        // Both runs share the same host and service, and every run opens a new face screen.
        for (withPhoto in listOf(true, false)) {
            val (intent, screen) = openFaceCheck(withPhoto)
            screen.sendPhoto(240)
            idleUntil { screen.isFinishing }
            assertEquals(100, shadowOf(screen).resultCode)
            val result = SdkState.lastResult
            // The service's code has 16 characters, and the comparison is checked against 0.86
            // within 0.03.
            assertEquals(16, result.code?.length)
            assertEquals(0.86, result.comparison!!, 0.03)
            assertEquals(withPhoto, result.image != null)
            returnResult(host, intent, screen)
            // The host's outcome has to repeat the exact code and comparison that are stored in
            // SdkState.lastResult.
            assertEquals("success: code ${result.code}, comparison ${result.comparison}, photo $withPhoto", host.outcome)
        }
    }

    @Test
    fun darkPhotoShowsTheAdviceWhoseSecondButtonLeavesWith103() {
        startService()
        val (intent, screen) = openFaceCheck()
        // A frame at brightness 40 alternates pixel levels of 0 and 40.
        screen.sendPhoto(40)
        val advice = screen.findViewById<AdviceView>(R.id.myidFaceAdvice)
        idleUntil { advice.visibility == View.VISIBLE }
        assertEquals("The face does not match the document's photo", advice.adviceTitle.text)
        assertEquals("712000000", advice.callMessage.text)
        // The first button only hides the advice and leaves the screen open, so the same photo can
        // be sent a second time.
        advice.buttonFirst.performClick()
        assertEquals(View.GONE, advice.visibility)
        screen.sendPhoto(40)
        idleUntil { advice.visibility == View.VISIBLE }
        // The second button ends the screen with code 103, and the host reports it as error 3 with
        // the advice's message.
        advice.buttonSecond.performClick()
        assertEquals(103, shadowOf(screen).resultCode)
        returnResult(host, intent, screen)
        assertEquals("error 3: The face does not match the document's photo", host.outcome)
    }

    @Test
    fun blurredPhotoEndsWith120() {
        val (_, screen) = openFaceCheck()
        screen.sendPhoto(240, blurred = true)
        // No looper idling is needed here, because the blurred photo sets the result straight
        // away.
        assertEquals(120, shadowOf(screen).resultCode)
    }

    @Test
    fun noServiceEndsWith101() {
        val (_, screen) = openFaceCheck()
        screen.sendPhoto(240)
        // With nothing listening on the port, the request fails and the screen ends with 101.
        idleUntil { screen.isFinishing }
        assertEquals(101, shadowOf(screen).resultCode)
    }

    @Test
    fun refusedCameraEndsWith102() {
        // Denying the permission makes the screen ask for it, and the refusal is then passed in
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val (_, screen) = openFaceCheck()
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(102, shadowOf(screen).resultCode)
    }
}

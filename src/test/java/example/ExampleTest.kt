/*
 * Runs the host example from start to finish under Robolectric. The IdentityServiceStub answers on
 * port 8765, two fake cameras are added and camera permission is granted. The host starts the
 * check, and the face screen it asked for is opened by hand and given one camera frame and a
 * button click. Once that screen finishes, its result is passed back to the host, and the test
 * asserts that the host saw success. The service and CameraX are shut down after the test so the
 * next test starts clean.
 */
package example

import android.Manifest
import android.view.View
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.IdentityServiceStub
import testing.addCameras
import testing.idleUntil
import testing.openStarted
import testing.photo
import testing.returnResult
import testing.shutDownCameras
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdLocale
import uz.myid.android.sdk.presentation.MyIdFaceDetection

/** The README's example, run under Robolectric with the identity service's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ExampleTest {
    /**
     * Starts when the test instance is built, before any test method runs, so the service is
     * already answering when the face screen sends its photo.
     */
    private val service = IdentityServiceStub(8765).start()

    @After
    fun tearDown() {
        // The service is stopped first, and then CameraX's process-wide provider is shut down so
        // that it does not carry over into the next test.
        service.stop()
        shutDownCameras()
    }

    @Test
    fun exampleHostRunsTheCheckAndGetsItsOutcome() {
        // Cameras and the permission must be in place before the face screen is created, because
        // it looks for them when it opens.
        addCameras()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        host.startCheck(
            MyIdConfig.builder("client-id")
                .withPassportData("AA1234567").withBirthDate("15.03.1990")
                .withLocale(MyIdLocale.EN).withPhoto(true)
                .build()
        )
        // Robolectric only records the started intent, so the face screen is created here from
        // that same intent.
        val (intent, faceCheck) = openStarted(host, MyIdFaceDetection::class.java)
        // The frame has brightness 220, meaning squares of 180 and 220, bright and sharp enough to
        // be sent to the service.
        faceCheck.onFrame(photo(220))
        faceCheck.findViewById<View>(R.id.myidFaceButton).performClick()
        // The face screen finishes only after the service has answered, which happens on
        // background threads, so the looper is run repeatedly until then.
        idleUntil { faceCheck.isFinishing }
        returnResult(host, intent, faceCheck)
        println("The example host got: ${host.outcome}")
        assertTrue(host.outcome, host.outcome.startsWith("success: code "))
    }
}

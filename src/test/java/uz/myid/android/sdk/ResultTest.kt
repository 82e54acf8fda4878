/*
 * Tests how the host's launcher turns each ending code into a listener call, and that SdkState is
 * reset afterwards. Code 100 reports lastResult and code 103 reports lastException. Codes 101, 102
 * and 120 report fixed messages in the chosen language, and RESULT_CANCELED reports that the user
 * exited. A Fragment host registered with takeUserResult gets the same kind of call.
 */
package uz.myid.android.sdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import example.ExampleHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.config.SdkDefaults
import sdk.config.SdkState
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdLocale
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.MyIdResultListener
import uz.myid.android.sdk.capture.takeUserResult

@RunWith(RobolectricTestRunner::class)
class ResultTest {
    /**
     * The FACE entry type makes the intent open the face check straight away, and the external id
     * is there so that the reset can be checked.
     */
    private fun config(locale: MyIdLocale) =
        MyIdConfig.builder("client-1").withEntryType(MyIdEntryType.FACE).withExternalId("ext-1").withLocale(locale).build()

    /** The SDK's screen ends with the code; the host's launcher gets it back. */
    private fun finishWith(host: Activity, resultCode: Int) {
        // Uses the intent the host most recently started, so startCheck must be called before each
        // finishWith.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivity, resultCode, Intent())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun resultCodesBecomeListenerCallsAndTheStateIsReset() {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        // Each case pairs a result code with the exact text the example host is expected to write.
        val cases = listOf(
            100 to "success: code c-1, comparison 0.9, photo false",
            103 to "error 3: no match",
            101 to "error 101: An internal error occurred",
            102 to "error 102: Camera permission is required",
            120 to "error 120: The photo is blurred",
            Activity.RESULT_CANCELED to "user exited"
        )
        for ((code, outcome) in cases) {
            host.startCheck(config(MyIdLocale.EN))
            // Filled in before finishing, because codes 100 and 103 read their data from SdkState,
            // while the other codes ignore it.
            SdkState.lastResult = MyIdResult("c-1", 0.9)
            SdkState.lastException = MyIdException("no match", 3)
            finishWith(host, code)
            assertEquals(outcome, host.outcome)
            // After each ending, the external id is empty, and the result and exception are the
            // exact SdkDefaults objects.
            assertEquals("", SdkState.externalId)
            assertSame(SdkDefaults.emptyResult, SdkState.lastResult)
            assertSame(SdkDefaults.emptyException, SdkState.lastException)
        }
    }

    class HostFragment : Fragment(), MyIdResultListener {
        var outcome = ""
        /**
         * Registered while the fragment is being constructed, before it is added to an activity.
         */
        val launcher = takeUserResult(this)
        override fun onSuccess(result: MyIdResult) { outcome = "success" }
        override fun onError(exception: MyIdException) { outcome = "error ${exception.code}: ${exception.message}" }
        override fun onUserExited() { outcome = "user exited" }
    }

    @Test
    fun fragmentGetsTheResultInTheChosenLanguage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HostFragment()
        // commitNow attaches the fragment at once, so its launcher can be used on the next line.
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        fragment.launcher.launch(MyIdClient().createIntent(activity, config(MyIdLocale.RU)))
        finishWith(activity, 101)
        // Code 101 produces the Russian text for an internal error, because the config asked for
        // RU.
        assertEquals("error 101: Произошла внутренняя ошибка", fragment.outcome)
    }
}

/*
 * Shows how a host app starts the identity check and receives its outcome. startCheck builds the
 * SDK's intent from a MyIdConfig and sends it through the launcher. The launcher hands the ending
 * back to one of the three listener methods, and each of them overwrites outcome with a one-line
 * text that tests compare against exact strings.
 */
package example

import androidx.fragment.app.FragmentActivity
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.MyIdResultListener
import uz.myid.android.sdk.capture.takeUserResult

/** The README's example: a host app that starts the identity check and receives its outcome. */
class ExampleHostActivity : FragmentActivity(), MyIdResultListener {
    /**
     * Starts out empty and holds only the text written by the most recent listener call.
     */
    var outcome = ""

    // Registered while the activity is constructed, as registerForActivityResult requires.
    private val myIdLauncher = takeUserResult(this)

    /**
     * MyIdClient chooses which SDK screen the intent opens, and the launcher delivers that
     * screen's result to this activity's listener methods.
     */
    fun startCheck(config: MyIdConfig) {
        myIdLauncher.launch(MyIdClient().createIntent(this, config))
    }

    override fun onSuccess(result: MyIdResult) {
        // The photo appears here only as true or false, depending on whether result.image is
        // present.
        outcome = "success: code ${result.code}, comparison ${result.comparison}, photo ${result.image != null}"
    }

    override fun onError(exception: MyIdException) {
        outcome = "error ${exception.code}: ${exception.message}"
    }

    override fun onUserExited() {
        outcome = "user exited"
    }
}

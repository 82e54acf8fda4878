/*
 * Registers result launchers on an activity or fragment and turns the finished SDK screen's result
 * code into a listener callback. It reads the success result or exception that was left in
 * SdkState. Any exception while dispatching is reported to Sentry and answered with a fallback
 * callback. Afterwards handle resets the SdkState fields that the client sets and closes the
 * Sentry session, so each new run needs a fresh createIntent.
 */
package uz.myid.android.sdk.capture

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.sentry.Sentry
import sdk.config.SdkDefaults
import sdk.config.SdkState
import uz.myid.android.sdk.R

fun FragmentActivity.takeUserResult(listener: MyIdResultListener): ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.handle(this, listener)
    }
}

fun Fragment.takeUserResult(listener: MyIdResultListener): ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.handle(requireContext(), listener)
    }
}

private fun ActivityResult.handle(context: Context, listener: MyIdResultListener) {
    try {
        // Codes 100 to 103 and 120 are SDK outcomes. Any other code, including RESULT_CANCELED (0)
        // from a back press, counts as the user leaving.
        when (resultCode) {
            102 -> listener.onError(MyIdException(context.getString(R.string.myid_error_permissions), 102))
            101 -> listener.onError(MyIdException(context.getString(R.string.myid_internal_error), 101))
            120 -> listener.onError(MyIdException(context.getString(R.string.myid_blur_fail), 120))
            // Code 103 passes on the exception the SDK stored, not a new one built here.
            103 -> listener.onError(SdkState.lastException)
            100 -> listener.onSuccess(SdkState.lastResult)
            else -> listener.onUserExited()
        }
    } catch (t: Throwable) {
        runCatching {
            Sentry.captureException(Throwable("ActivityResult.getResult.catch(): $t"))
        }.onFailure {
            it.printStackTrace()
        }
        // On code 100 the fallback still reports success, rebuilding a result from code and
        // comparison only and leaving the image null. Every other code becomes internal error 101.
        if (resultCode == 100) {
            listener.onSuccess(
                MyIdResult(
                    code = SdkState.lastResult.code,
                    comparison = SdkState.lastResult.comparison,
                )
            )
        } else {
            listener.onError(MyIdException(context.getString(R.string.myid_internal_error), 101))
        }
    }
    // This runs after either branch, so the shared state is cleared once the listener has been
    // called.
    SdkState.clientId = ""
    SdkState.passportData = ""
    SdkState.dateOfBirth = ""
    SdkState.externalId = ""
    SdkState.threshold = 0.5f
    SdkState.entryType = SdkDefaults.entryType
    SdkState.organization = SdkDefaults.organization
    SdkState.locale = SdkDefaults.locale
    SdkState.buildMode = SdkDefaults.buildMode
    SdkState.withPhoto = false
    SdkState.message = ""
    SdkState.isPassport = true
    SdkState.lastResult = SdkDefaults.emptyResult
    SdkState.lastException = SdkDefaults.emptyException
    // The Sentry calls sit inside runCatching, so a failure there is only printed and never
    // reaches the caller.
    runCatching {
        Sentry.clearBreadcrumbs()
        Sentry.endSession()
        Sentry.close()
    }.onFailure {
        it.printStackTrace()
    }
}

/**
 * Outcome of a successful check. The image is the photo sent to the service, filled only when the
 * config asked for it with withPhoto.
 */
class MyIdResult(val code: String? = null, val comparison: Double? = null, val image: Bitmap? = null)

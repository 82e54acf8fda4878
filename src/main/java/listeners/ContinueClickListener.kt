/*
 * Bound to the sign-in form's continue button, it reads the values that MyIdAuth's text listeners
 * keep in sync and lets the face check start only when both are valid.
 */
package listeners

import android.content.Intent
import android.view.View
import sdk.config.SdkState
import ui.DateOfBirthValidator
import ui.MrzFieldValidator
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.MyIdAuth
import uz.myid.android.sdk.presentation.MyIdFaceDetection

/**
 * With a valid serial number and birth date, stores them where MyIdDocumentDetection does and opens
 * the face check through the form's launcher, which forwards its result. Otherwise the invalid
 * field says why and nothing opens.
 */
class ContinueClickListener(private val activity: MyIdAuth) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both checks run before any return, so both fields show their error at once instead of
        // only the first one.
        val serialValid = MrzFieldValidator.isValid(activity.serialNumber)
        val dateValid = DateOfBirthValidator.isValid(activity.dateOfBirth)
        activity.serialNumberLayout.input.error =
            if (serialValid) null else activity.getString(R.string.myid_serial_number_error)
        activity.dateOfBirthLayout.input.error =
            if (dateValid) null else activity.getString(R.string.myid_date_of_birth_error)
        if (!serialValid || !dateValid) return
        // The values are stored unchanged, e.g. AA1234567, and MyIdFaceDetection sends them as
        // passport_data and birth_date.
        SdkState.passportData = activity.serialNumber
        SdkState.dateOfBirth = activity.dateOfBirth
        activity.detectionLauncher.launch(Intent(activity, MyIdFaceDetection::class.java))
    }
}

/*
 * Starts an SDK run. createIntent copies the config into the shared SdkState and resets the
 * message, passport flag, last result and last exception. It then installs locale hooks on the
 * application and picks the screen to open. The companion keeps the registered activity and
 * component callbacks, so repeated calls leave only the latest pair on the application. Both wrap
 * one LocaleApplier, which is also applied at once and published as LocaleApplier.instance.
 */
package uz.myid.android.sdk.capture

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import bootstrap.ActivityCallbacks
import bootstrap.ActivityLocaleListener
import bootstrap.ComponentCallbacksWrapper
import bootstrap.LocaleApplier
import bootstrap.LocaleComponentCallbacks
import bootstrap.LocaleUpdater
import sdk.config.SdkDefaults
import sdk.config.SdkState
import ui.DateOfBirthValidator
import ui.MrzFieldValidator
import uz.myid.android.sdk.presentation.MyIdAuth
import uz.myid.android.sdk.presentation.MyIdFaceDetection

open class MyIdClient {
    fun createIntent(activity: FragmentActivity, myIdConfig: MyIdConfig): Intent {
        SdkState.clientId = myIdConfig.clientId
        SdkState.passportData = myIdConfig.passportData
        SdkState.dateOfBirth = myIdConfig.dateOfBirth
        SdkState.externalId = myIdConfig.externalId
        SdkState.threshold = myIdConfig.threshold
        SdkState.entryType = myIdConfig.entryType
        SdkState.organization = myIdConfig.organizationDetails
        SdkState.locale = myIdConfig.locale
        SdkState.buildMode = myIdConfig.buildMode
        SdkState.withPhoto = myIdConfig.withPhoto
        // These fields are not in the config, so they are reset here so that values from an
        // earlier run do not carry over.
        SdkState.message = ""
        SdkState.isPassport = true
        SdkState.lastResult = SdkDefaults.emptyResult
        SdkState.lastException = SdkDefaults.emptyException

        val application = activity.application
        val localeApplier = LocaleApplier(LocaleUpdater())

        // Each call replaces the pair of callbacks that the previous call registered. Both share
        // the applier below.
        activityCallbacks?.let { application.unregisterActivityLifecycleCallbacks(it) }
        componentCallbacks?.let { application.unregisterComponentCallbacks(it) }
        application.registerActivityLifecycleCallbacks(
            ActivityCallbacks(ActivityLocaleListener(localeApplier)).also { activityCallbacks = it }
        )

        application.registerComponentCallbacks(
            ComponentCallbacksWrapper(LocaleComponentCallbacks(localeApplier, application)).also { componentCallbacks = it }
        )

        // The activity callbacks only act on later lifecycle events, so the application gets the
        // locale now as well.
        localeApplier.applyLocale(application)
        LocaleApplier.instance = localeApplier

        // The when has no else branch, so a new entry type will not compile until it gets its own
        // branch here.
        return when (myIdConfig.entryType) {
            MyIdEntryType.AUTH -> {
                // AUTH skips the auth screen only when both the birth date and the passport data
                // validate; otherwise MyIdAuth opens.
                if (
                    DateOfBirthValidator.isValid(myIdConfig.dateOfBirth) &&
                    MrzFieldValidator.isValid(myIdConfig.passportData)
                ) {
                    Intent(activity, MyIdFaceDetection::class.java)
                } else {
                    Intent(activity, MyIdAuth::class.java)
                }
            }

            MyIdEntryType.FACE -> {
                Intent(activity, MyIdFaceDetection::class.java)
            }
        }
    }

    private companion object {
        var activityCallbacks: ActivityCallbacks? = null
        var componentCallbacks: ComponentCallbacksWrapper? = null
    }
}

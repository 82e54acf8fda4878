/*
 * Fallback values that SdkState starts from: AUTH entry type, an organization with the bundled
 * logo, UZ locale, production build mode, and shared empty result and exception objects.
 */
package sdk.config

import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdBuildMode
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdLocale
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.model.OrganizationDetails

internal object SdkDefaults {
    val entryType = MyIdEntryType.AUTH
    val organization = OrganizationDetails("900000000", R.drawable.myid_logo)
    val locale = MyIdLocale.UZ
    val buildMode = MyIdBuildMode.PRODUCTION
    /**
     * Single shared instances, so SdkState's lastResult and lastException refer to these same
     * objects until reassigned.
     */
    val emptyResult = MyIdResult()
    val emptyException = MyIdException()
}

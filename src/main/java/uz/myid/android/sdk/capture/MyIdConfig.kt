/*
 * Holds the settings for one SDK run. A nested Builder starts its fields from SdkDefaults or fixed
 * values and changes them through chained with-calls that each return the builder. build then
 * copies them into an immutable config through the private constructor. The threshold and
 * organization setters normalize their input instead of storing it as given.
 */
package uz.myid.android.sdk.capture

import kotlin.math.round
import sdk.config.SdkDefaults
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.model.OrganizationDetails

open class MyIdConfig(
    val clientId: String,
    val passportData: String,
    val dateOfBirth: String,
    val externalId: String,
    val threshold: Float,
    val entryType: MyIdEntryType,
    val organizationDetails: OrganizationDetails,
    val locale: MyIdLocale,
    val buildMode: MyIdBuildMode,
    val withPhoto: Boolean
) {

    open class Builder(val clientId: String) {

        var passportData: String = ""
        var dateOfBirth: String = ""
        var externalId: String = ""
        /**
         * This is the same value withThreshold falls back to when its input is out of range.
         */
        var threshold: Float = 0.5f
        var entryType: MyIdEntryType = SdkDefaults.entryType
        var organizationDetails: OrganizationDetails = SdkDefaults.organization
        var locale: MyIdLocale = SdkDefaults.locale
        var buildMode: MyIdBuildMode = SdkDefaults.buildMode
        var withPhoto: Boolean = false

        fun withPassportData(value: String) = apply { this.passportData = value }
        fun withBirthDate(value: String) = apply { this.dateOfBirth = value }
        fun withExternalId(value: String) = apply { this.externalId = value }
        /**
         * For example, 0.756f becomes 0.756, then round(75.6) is 76, giving 0.76. Both 0.3f and
         * 1.0f fall outside the range and become 0.5.
         */
        fun withThreshold(value: Float) = apply {
            // Through the decimal text, so 0.99f is 0.99 and not 0.99000000953..., which is out of range.
            val threshold = value.toString().toDouble()
            // Values in range are rounded to two decimals, others fall back to 0.5
            this.threshold = if (threshold !in 0.5..0.99) 0.5f else (round(threshold * 100) / 100).toFloat()
        }
        fun withEntryType(value: MyIdEntryType) = apply { this.entryType = value }
        fun withOrganizationDetails(value: OrganizationDetails) = apply {
            // A null or empty phone takes the default organization's phone, and a null logo takes
            // the SDK's own logo resource.
            val organizationPhone = value.phoneNumber ?: ""
            val organizationLogo = value.logo ?: R.drawable.myid_logo
            this.organizationDetails = OrganizationDetails(
                phoneNumber = organizationPhone.ifEmpty { SdkDefaults.organization.phoneNumber },
                logo = organizationLogo
            )
        }
        fun withLocale(value: MyIdLocale) = apply { this.locale = value }
        fun withBuildMode(value: MyIdBuildMode) = apply { this.buildMode = value }
        fun withPhoto(value: Boolean) = apply { this.withPhoto = value }
        /**
         * Each call builds a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        fun build() = MyIdConfig(this)
    }

    private constructor(builder: Builder) : this(
        clientId = builder.clientId,
        passportData = builder.passportData,
        dateOfBirth = builder.dateOfBirth,
        externalId = builder.externalId,
        threshold = builder.threshold,
        entryType = builder.entryType,
        organizationDetails = builder.organizationDetails,
        locale = builder.locale,
        buildMode = builder.buildMode,
        withPhoto = builder.withPhoto
    )

    companion object {
        fun builder(clientId: String) = Builder(clientId)
    }
}

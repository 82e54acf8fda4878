package uz.myid.android.sdk.capture.model

/** The organization's phone shown on the advice screen and its logo (a drawable resource). */
class OrganizationDetails(val phoneNumber: String? = null, val logo: Int? = null)

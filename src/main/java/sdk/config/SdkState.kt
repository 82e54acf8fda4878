package sdk.config

/**
 * Process-wide mutable singleton. Plain vars without synchronization, so values stay until
 * overwritten.
 */
internal object SdkState {
    var languageTag = ""
    var sessionToken = ""
    var phoneNumber = ""
    var callbackUrl = ""
    var scaleFactor = 0.5f

    var entryType = SdkDefaults.entryType
    var organization = SdkDefaults.organization
    var locale = SdkDefaults.locale
    var buildMode = SdkDefaults.buildMode

    var isReady = false
    var message = ""
    var isEnabled = true
    var lastResult = SdkDefaults.emptyResult
    var lastException = SdkDefaults.emptyException
}

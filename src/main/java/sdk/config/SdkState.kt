/*
 * Mutable singleton holding one SDK run's inputs, settings and last outcome, readable and writable
 * from anywhere; typed fields start from SdkDefaults.
 */
package sdk.config

internal object SdkState {
    var clientId = ""
    var passportData = ""
    var dateOfBirth = ""
    var externalId = ""
    var threshold = 0.5f

    var entryType = SdkDefaults.entryType
    var organization = SdkDefaults.organization
    var locale = SdkDefaults.locale
    var buildMode = SdkDefaults.buildMode

    var withPhoto = false
    var message = ""
    var isPassport = true
    /**
     * Replaced by the run's result or error once it ends.
     */
    var lastResult = SdkDefaults.emptyResult
    var lastException = SdkDefaults.emptyException
}

/*
 * code stays null when the service's answer had no integer code.
 */
package uz.myid.android.sdk.capture

class MyIdException(message: String? = null, val code: Int? = null) : Exception(message)

/*
 * MyIdFaceDetection picks the debug address only for DEBUG, and production otherwise.
 */
package uz.myid.android.sdk.capture

/** Selects the identity service's address. */
enum class MyIdBuildMode {
    PRODUCTION,
    DEBUG
}

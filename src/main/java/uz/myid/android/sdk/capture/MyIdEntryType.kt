/*
 * Two constants in declaration order: AUTH has ordinal 0 and FACE ordinal 1.
 */
package uz.myid.android.sdk.capture

/** Where the check starts: the sign-in form (AUTH) or the face check (FACE). */
enum class MyIdEntryType {
    AUTH,
    FACE
}

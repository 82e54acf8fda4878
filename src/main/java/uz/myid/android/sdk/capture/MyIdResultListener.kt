/*
 * The host's three outcomes: a MyIdResult, a MyIdException, or the user leaving.
 */
package uz.myid.android.sdk.capture

interface MyIdResultListener {
    fun onSuccess(result: MyIdResult)
    fun onError(exception: MyIdException)
    fun onUserExited()
}

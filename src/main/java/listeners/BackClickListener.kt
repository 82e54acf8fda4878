/*
 * Finishes the given activity on click and sets no result of its own.
 */
package listeners

import android.app.Activity
import android.view.View

/** Closes the screen; the caller gets RESULT_CANCELED, which the host sees as the user exiting. */
class BackClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}

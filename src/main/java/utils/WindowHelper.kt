/*
 * Window setup for the SDK's screens; MyIdFaceDetection calls these around setContentView.
 */
package utils

import android.app.Activity
import android.view.WindowManager
import androidx.core.view.WindowCompat

object WindowHelper {
    /** Before the content is set: the screen draws behind the bars and handles the keyboard itself. */
    @Suppress("DEPRECATION")
    fun configureWindow(activity: Activity) {
        // false lets the content extend under the status and navigation bars, so the layout must
        // pad for insets itself.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        // ADJUST_RESIZE shrinks the window for the keyboard rather than panning it.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /** Camera screens stay on while the user holds the document or faces the camera. */
    fun configureActivity(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Dark bar icons over the SDK's light screens. */
    fun configureContext(activity: Activity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = true
    }
}

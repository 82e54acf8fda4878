/*
 * Test helpers that imitate what Android and the device would do under Robolectric. They add two
 * cameras, shut CameraX down after a test, run the main looper until a condition holds, open the
 * screen an activity started, and pass its result back. They also draw made-up camera frames and
 * walk a view tree. A typical camera test calls addCameras, then openStarted, feeds frames from
 * photo, calls idleUntil and then returnResult, and finally shutDownCameras in its teardown.
 */
package testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** Device stand-in: Robolectric's camera manager gets a back camera "0" and a front camera "1". */
fun addCameras() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
    // forEachIndexed turns each list position into the camera's id, so the order of this list
    // decides which lens gets id "0" and which gets id "1".
    listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEachIndexed { id, facing ->
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
            )
            // Each of the three listed formats is offered in both 640x480 and 320x240.
            val sizes = StreamConfigurationMapBuilder.newBuilder()
            // Preview sizes are capped by Robolectric's small display, so a small size is offered too.
            for (format in listOf(0x21, 0x22, 0x23)) for (size in listOf(Size(640, 480), Size(320, 240))) sizes.addOutputSize(format, size)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        }
        // Robolectric's shadow camera manager registers the camera under its id as a string.
        shadowOf(manager).addCamera(id.toString(), characteristics)
    }
}

/** CameraX's provider outlives a test: shut it down after each one that used the camera. */
fun shutDownCameras() {
    val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
    // The provider's future completes on other threads, so the looper has to run until it is done
    // before get() is called without blocking.
    idleUntil { future.isDone }
    future.get().shutdownAsync()
    // Runs the shutdown work that was posted to the main looper, so that it finishes before the
    // next test begins.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper (and CameraX's delayed retries) until the condition holds. */
fun idleUntil(condition: () -> Boolean) {
    // Allows up to 300 rounds, each moving the looper clock forward by 100 ms, which is 30 seconds
    // of looper time. The 10 ms real sleep in each round gives background threads time to post
    // their results.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        Thread.sleep(10)
    }
    // Reached only if the condition was still false after all 300 rounds.
    fail("the screen never reached the expected state")
}

/** Opens the screen that the activity started, as Android would, and returns it with the intent. */
fun <T : Activity> openStarted(from: Activity, screen: Class<T>): Pair<Intent, T> {
    // nextStartedActivity removes the intent from the queue, so calling this twice for the same
    // start fails on the second call.
    val intent = shadowOf(from).nextStartedActivity
    // Compares class names as strings, so opening a screen other than the one expected fails with
    // a readable message.
    assertEquals(screen.name, intent?.component?.className)
    return intent to Robolectric.buildActivity(screen, intent).setup().get()
}

/** Hands a finished screen's result back to the activity that started it. */
fun returnResult(from: Activity, intent: Intent, screen: Activity) {
    // The screen's result code and result intent are read after it has finished, so this must run
    // only after the screen has set its result.
    shadowOf(from).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    // Runs the looper so the host's result callback fires before the caller checks it.
    shadowOf(Looper.getMainLooper()).idle()
}

/** A made-up camera frame: a checkerboard of 8-pixel squares, or one flat colour when blurred. */
fun photo(brightness: Int, blurred: Boolean = false): Bitmap {
    val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
    for (y in 0 until 120) for (x in 0 until 160) {
        // A square is darker when the sum of its column and row indices is even. For brightness
        // 220, the frame alternates 180 and 220; when blurred, every pixel is 220.
        val level = if (!blurred && (x / 8 + y / 8) % 2 == 0) brightness - 40 else brightness
        bitmap.setPixel(x, y, Color.rgb(level, level, level))
    }
    return bitmap
}

/** Every view under the root, the root first, in layout order. */
fun View.allViews(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).allViews() } } ?: emptyList())

/*
 * onCreate wires the buttons and the advice panel and observes CameraViewModel. onResume asks for
 * the camera, and both the provider's arrival and a grant lead to bindCamera. The analysis thread
 * keeps replacing frame; the button sends whatever frame is held at that moment off the main
 * thread, and onAnswer then ends the screen or shows the advice. The caller gets only a result
 * code, and the data goes through SdkState.
 */
package uz.myid.android.sdk.presentation

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import base.BaseActivity
import base.CameraViewModel
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import org.json.JSONObject
import permissions.PermissionRequests
import sdk.config.SdkState
import ui.button.MyIdButton
import utils.WindowHelper
import utils.gone
import utils.registerForRequestPermissions
import utils.setOnClick
import utils.visible
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdBuildMode
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.presentation.view.AdviceView

/**
 * Face check: the front camera's latest frame is sent, with the user's data from SdkState, to the
 * identity service. Ends with 100 (SdkState.lastResult), 103 (SdkState.lastException, after the
 * advice screen), 120 (blurred photo), 101 (no answer, or one that cannot be read), 102 (camera refused).
 */
class MyIdFaceDetection : BaseActivity() {

    /**
     * Lazy, so the views are looked up at first use, which comes after setContentView.
     */
    private val previewView by lazy { findViewById<PreviewView>(R.id.myidFacePreview) }
    private val photoButton by lazy { findViewById<MyIdButton>(R.id.myidFaceButton) }
    private val adviceView by lazy { findViewById<AdviceView>(R.id.myidFaceAdvice) }

    private var cameraProvider: ProcessCameraProvider? = null
    // Frames are turned into bitmaps off the main thread; only the latest is kept.
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    /**
     * Written on the analysis thread and read on the main thread by takePhoto.
     */
    @Volatile
    private var frame: Bitmap? = null

    /**
     * Registered during construction, as the Activity Result API requires.
     */
    private val permissionLauncher = registerForRequestPermissions({ isGranted ->
        if (isGranted) {
            bindCamera()
        } else {
            finishWith(102)
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowHelper.configureWindow(this)
        setContentView(R.layout.myid_face_detection)
        WindowHelper.configureActivity(this)
        WindowHelper.configureContext(this)
        photoButton.text = getString(R.string.myid_take_photo)
        photoButton.setOnClick { takePhoto() }
        adviceView.adviceFirst.text = getString(R.string.myid_advice_light)
        adviceView.adviceSecond.text = getString(R.string.myid_advice_face)
        adviceView.adviceThird.text = getString(R.string.myid_advice_glasses)
        // The first advice button hides the panel and turns the photo button back on, which allows
        // another attempt.
        adviceView.buttonFirst.setOnClick {
            adviceView.gone()
            photoButton.isEnabled = true
        }
        adviceView.buttonSecond.text = getString(R.string.myid_close)
        adviceView.buttonSecond.setOnClick { finishWith(103) }
        // If a grant arrived earlier, bindCamera returned for lack of a provider, so this call
        // does the binding.
        ViewModelProvider(this, AndroidViewModelFactory.getInstance(application))
            .get(CameraViewModel::class.java).cameraProviderData()?.observe(this) { cameraProvider = it; bindCamera() }
    }

    override fun onResume() {
        super.onResume()
        // The permission is asked for on every resume; when it is already held, the launcher
        // reports a grant without a dialog, so bindCamera runs again.
        permissionLauncher.launch(PermissionRequests.cameraPermissions)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the analysis thread once the screen is gone.
        analysisExecutor.shutdown()
    }

    /** Where each camera frame arrives; the button sends the latest one. */
    fun onFrame(bitmap: Bitmap) {
        frame = bitmap
    }

    fun bindCamera() {
        val provider = cameraProvider ?: return
        // Unbinding first lets repeated calls, from the provider's arrival and from each resume,
        // rebind without binding the same use cases twice.
        provider.unbindAll()
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        val analysis = ImageAnalysis.Builder().build().apply {
            // use closes each proxy after the conversion, so CameraX keeps delivering frames; each
            // new frame overwrites the last bitmap.
            setAnalyzer(analysisExecutor) { imageProxy ->
                imageProxy.use { onFrame(it.toBitmap()) }
            }
        }
        provider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis)
    }

    private fun takePhoto() {
        // Before the first frame arrives, a press does nothing.
        val photo = frame ?: return
        // A blurred photo ends the screen at once, without contacting the service.
        if (sharpness(photo) < MIN_SHARPNESS) {
            finishWith(120)
            return
        }
        // Stays disabled while the request runs; only the advice panel's first button turns it
        // back on.
        photoButton.isEnabled = false
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val request = JSONObject()
            .put("client_id", SdkState.clientId)
            .put("passport_data", SdkState.passportData)
            .put("birth_date", SdkState.dateOfBirth)
            .put("external_id", SdkState.externalId)
            .put("threshold", SdkState.threshold.toDouble())
            .put("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))
        val address = getString(
            if (SdkState.buildMode == MyIdBuildMode.DEBUG) R.string.myid_service_url_debug
            else R.string.myid_service_url_production
        )
        // The request runs on a new thread because the main thread may not do network I/O; the
        // answer goes back to the main thread to update the views.
        thread {
            val answer = try {
                // Any failure, from the connection to a body that is not a JSON object, becomes
                // null and later 101.
                JSONObject(post(address, request.toString()))
            } catch (ex: Exception) {
                null
            }
            runOnUiThread { onAnswer(answer, photo) }
        }
    }

    private fun post(address: String, body: String): String {
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Allows up to 15 s to connect and 30 s for each read; a timeout throws and ends as
            // 101.
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // A status of 400 or above is read from the error stream, so the service's error JSON
            // still reaches onAnswer.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return stream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** An error with a message shows the advice; a code with a comparison is success; anything else 101. */
    private fun onAnswer(answer: JSONObject?, photo: Bitmap) {
        try {
            when {
                answer == null -> finishWith(101)
                // message is checked first, so an answer that carries both message and code is
                // handled as an error.
                answer.has("message") -> {
                    // The code is kept only when the JSON holds an integer; a code given as a
                    // string becomes null.
                    SdkState.lastException = MyIdException(answer.getString("message"), answer.opt("code") as? Int)
                    showAdvice(answer.getString("message"))
                }
                answer.has("code") && answer.has("comparison") -> {
                    SdkState.lastResult = MyIdResult(
                        code = answer.getString("code"),
                        comparison = answer.getDouble("comparison"),
                        image = photo.takeIf { SdkState.withPhoto }
                    )
                    finishWith(100)
                }
                else -> finishWith(101)
            }
        } catch (ex: Exception) {
            // A comparison that is not a number makes getDouble throw, which ends here as 101.
            finishWith(101)
        }
    }

    private fun showAdvice(message: String) {
        adviceView.adviceTitle.text = message
        // The organization's phone goes under the message, and a null phone leaves the field
        // empty.
        adviceView.callMessage.text = SdkState.organization.phoneNumber
        adviceView.visible()
    }

    private fun finishWith(resultCode: Int) {
        setResult(resultCode, Intent())
        finish()
    }

    /** Variance of the Laplacian of the photo's brightness: low when the photo is blurred. */
    private fun sharpness(photo: Bitmap): Double {
        val width = photo.width
        val height = photo.height
        // Under 3 pixels wide or high there is no interior pixel, so the photo counts as blurred.
        if (width < 3 || height < 3) return 0.0
        val pixels = IntArray(width * height)
        photo.getPixels(pixels, 0, width, 0, 0, width, height)
        // Integer luma with weights per thousand: white gives 255 and pure red gives 76.
        val grey = IntArray(pixels.size) { (Color.red(pixels[it]) * 299 + Color.green(pixels[it]) * 587 + Color.blue(pixels[it]) * 114) / 1000 }
        var sum = 0.0
        var sumOfSquares = 0.0
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val i = y * width + x
                // The four-neighbour Laplacian of each interior pixel: flat areas give 0 and edges
                // give large values.
                val laplacian = (4 * grey[i] - grey[i - 1] - grey[i + 1] - grey[i - width] - grey[i + width]).toDouble()
                sum += laplacian
                sumOfSquares += laplacian * laplacian
            }
        }
        val count = (width - 2) * (height - 2)
        val mean = sum / count
        // Variance is the mean of the squares minus the squared mean: values 0, 0, 10 and -10 give
        // 200/4 - 0 = 50, which is below MIN_SHARPNESS.
        return sumOfSquares / count - mean * mean
    }

    private companion object {
        const val MIN_SHARPNESS = 100.0
    }
}

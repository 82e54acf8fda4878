/*
 * Runs the camera step for the chosen document. It shows a back-camera preview and feeds frames to
 * an analyzer picked by SdkState.isPassport, then hands an accepted reading on to
 * MyIdFaceDetection. The camera provider arrives through CameraViewModel's LiveData. Each
 * delivery, and each granted permission request, calls bindPreview, which rebinds the preview and
 * then calls bindAnalysis. The first reading that passes the validators is written into SdkState,
 * and the resultFound flag stops later frames from starting a second launch.
 */
package uz.myid.android.sdk.presentation

import analyzers.IdCardAnalyzer
import analyzers.PassportAnalyzer
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import base.BaseActivity
import base.CameraViewModel
import com.google.mlkit.common.MlKitException
import sdk.config.SdkState
import document.MrzResult
import ui.DateOfBirthValidator
import ui.MrzFieldValidator
import permissions.PermissionRequests
import scanner.MrzAnalyzer
import scanner.ScanListener
import theme.ColorPalette
import utils.WindowHelper
import utils.gone
import utils.registerForRequestPermissions
import utils.registerForResult
import utils.setOnClick
import utils.visible
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.view.IdCardBackgroundView
import uz.myid.android.sdk.presentation.view.PoweredByView

/**
 * Acts as the ScanListener; only onMrzRead does any work, and the other three callbacks are empty.
 */
class MyIdDocumentDetection : BaseActivity(), ScanListener {

    private val previewView by lazy { findViewById<PreviewView>(R.id.myidDocumentPreview) }
    private val idCardBackgroundView  by lazy { findViewById<IdCardBackgroundView>(R.id.myidIdCardView) }
    private val documentMessage by lazy { findViewById<TextView>(R.id.myidDocumentMessage) }
    private val documentImage by lazy { findViewById<ImageView>(R.id.myidImageDocument) }
    private val backButton by lazy { findViewById<ImageButton>(R.id.myidButtonBack) }
    private val poweredByView by lazy { findViewById<PoweredByView>(R.id.myidPoweredByView) }

    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var analyzer: MrzAnalyzer? = null
    private val cameraSelector: CameraSelector by lazy { CameraSelector.DEFAULT_BACK_CAMERA }
    /**
     * Set to true once and never reset in this class, so after the launch to face detection every
     * further reading is ignored.
     */
    private var resultFound = false

    /**
     * Every result code, including RESULT_CANCELED, is forwarded and this activity closes. A
     * cancel from face detection therefore lands on MyIdAuth, which ignores it and keeps its form
     * open.
     */
    private val faceDetectionLauncher = registerForResult { result ->
        setResult(result.resultCode, result.data)
        finish()
    }

    /**
     * Launched from onResume, so the request runs on every resume. A grant before cameraProvider
     * has arrived binds nothing: bindPreview skips its let block and bindAnalysis returns at once.
     */
    private val permissionLauncher = registerForRequestPermissions({ isGranted ->
        if (isGranted) {
            bindPreview()
        } else {
            // permission refused
            setResult(102, Intent())
            // 102 is one of the codes MyIdAuth forwards, so the refusal reaches MyIdAuth's caller
            // too.
            finish()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowHelper.configureWindow(this)
        // create view
        setContentView(R.layout.myid_document_detection)
        // post create
        WindowHelper.configureActivity(this)
        WindowHelper.configureContext(this)
        // set document type
        if (SdkState.isPassport) {
            // The flag is read only here for the views; bindAnalysis reads it again on each call
            // to choose the analyzer.
            documentMessage.text = getString(R.string.myid_title_passport)
            documentImage.visible()
            idCardBackgroundView.gone()
        } else {
            documentMessage.text = getString(R.string.myid_title_id_card)
            documentImage.gone()
            idCardBackgroundView.visible()
        }
        /*listeners*/
        // clicks
        backButton.setOnClick { finish() }
        poweredByView.setColor(ColorPalette.backgroundColor)
        // Each emission stores the provider and rebinds the camera, and observing with this
        // activity as owner ends deliveries once it is destroyed. If cameraProviderData returns
        // null, nothing is observed and no camera is ever bound.
        ViewModelProvider(this, AndroidViewModelFactory.getInstance(application))
            .get(CameraViewModel::class.java).cameraProviderData()?.observe(this) { cameraProvider = it; bindPreview() }
    }

    override fun onResume() {
        super.onResume()
        permissionLauncher.launch(PermissionRequests.cameraPermissions)
    }

    override fun onPause() {
        super.onPause()
        // Stops frame analysis while paused. The next granted permission result rebinds and
        // creates a new analyzer.
        analyzer?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        analyzer?.stop()
    }

    override fun onMrzRead(mrz: MrzResult) {
        if (!MrzFieldValidator.isValid(mrz.documentNumber))return
        // A birth date already in the expected format is used as is; otherwise a repair is tried,
        // and a null or empty repair drops this reading.
        val birthDate = if (DateOfBirthValidator.matchesFormat(mrz.birthDate)) mrz.birthDate else DateOfBirthValidator.repair(mrz.birthDate)
        if(birthDate.isNullOrEmpty())return
        if(!DateOfBirthValidator.isValid(birthDate))return
        // The flag is checked only after validation, so rejected readings never claim the single
        // launch.
        if (resultFound) return
        resultFound = true
        // Stopping here keeps the analyzer from delivering more readings while face detection
        // starts.
        analyzer?.stop()
        // set data
        SdkState.passportData = mrz.documentNumber
        SdkState.dateOfBirth = birthDate
        faceDetectionLauncher.launch(Intent(this, MyIdFaceDetection::class.java))
    }

    override fun onScanReset() = Unit
    override fun onScanFinished() = Unit
    override fun onScanError(message: String, cameraState: Int) = Unit

    // <editor-fold defaultstate="collapsed" desc="Camera">
    /** Analyser **/
    fun bindAnalysis() {
        // Without a provider nothing can be bound; the call that follows the provider's arrival
        // does the work.
        val cameraProvider = this.cameraProvider ?: return
        // The previous analysis use case and analyzer are released before new ones are made, so
        // repeated calls leave at most one analysis bound.
        imageAnalysis?.let { cameraProvider.unbind(it) }
        analyzer?.stop()
        analyzer = try {
            if(SdkState.isPassport) {
                PassportAnalyzer(this, this)
            } else {
                IdCardAnalyzer(this, this)
            }
        } catch (ex : Throwable){
            // If constructing the analyzer throws, the method ends with no analysis bound while
            // the preview keeps running.
            return
        }
        val analysis = ImageAnalysis.Builder().build().apply {
            // Frames are analyzed on the main-thread executor, so onMrzRead and resultFound are
            // touched only from the main thread. An MlKitException on one frame is printed, and
            // later frames are still processed.
            setAnalyzer(ContextCompat.getMainExecutor(this@MyIdDocumentDetection)) { imageProxy ->
                try {
                    analyzer?.process(imageProxy)
                } catch (ex: MlKitException) {
                    ex.printStackTrace()
                }
            }
        }
        imageAnalysis = analysis
        // Bound in a separate call from the preview, with the same back camera and lifecycle
        // owner.
        cameraProvider.bindToLifecycle(this, cameraSelector, analysis)
    }

    fun bindPreview() {
        // unbindAll clears every use case, a previous analysis included, before the new preview is
        // attached.
        cameraProvider?.unbindAll()
        cameraProvider?.let { provider ->
            preview?.let { provider.unbind(it) }
            val newPreview = Preview.Builder().build()
            preview = newPreview
            newPreview.setSurfaceProvider(previewView.surfaceProvider)
            provider.bindToLifecycle(
                this,
                cameraSelector,
                newPreview
            )
        }
        // Called even when cameraProvider is null, in which case bindAnalysis returns at once.
        bindAnalysis()
    }
    // </editor-fold>
}

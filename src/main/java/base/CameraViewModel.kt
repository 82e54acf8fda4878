/*
 * Requests CameraX's ProcessCameraProvider the first time cameraProviderData is called and
 * publishes it through LiveData; because it is a ViewModel, that one request outlives
 * configuration changes.
 */
package base

import android.app.Application
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Delivers CameraX's camera provider once it is ready. */
class CameraViewModel(application: Application) : AndroidViewModel(application) {
    private val providerData by lazy {
        MutableLiveData<ProcessCameraProvider>().also { data ->
            val future = ProcessCameraProvider.getInstance(application)
            // The listener runs on the main executor, which LiveData's value setter requires;
            // observers that arrive later still receive the stored provider.
            future.addListener({
                try {
                    data.value = future.get()
                } catch (ex: Exception) {
                    // No provider: nothing is bound, the screen stays without camera.
                    ex.printStackTrace()
                }
            }, ContextCompat.getMainExecutor(application))
        }
    }

    fun cameraProviderData(): LiveData<ProcessCameraProvider>? = providerData
}

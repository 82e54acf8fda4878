/*
 * Holds the camera permission name that MyIdFaceDetection requests on every resume.
 */
package permissions

import android.Manifest

object PermissionRequests {
    const val cameraPermissions = Manifest.permission.CAMERA
}

/*
 * Wraps the Activity Result API so that callers pass a lambda and get back a launcher typed for an
 * Intent or for a permission name.
 */
package utils

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** Both must be called while the activity is being constructed, before it is started. */
fun ComponentActivity.registerForResult(callback: (ActivityResult) -> Unit): ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { callback(it) }

/**
 * The callback gets true only when the permission is granted; a denial or a dismissed dialog gives
 * false.
 */
fun ComponentActivity.registerForRequestPermissions(callback: (isGranted: Boolean) -> Unit): ActivityResultLauncher<String> =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { callback(it) }

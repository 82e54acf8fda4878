/*
 * Adapts the platform ComponentCallbacks interface to LocaleComponentCallbacks, forwarding
 * configuration changes unchanged and ignoring low-memory notices.
 */
package bootstrap

import android.content.ComponentCallbacks
import android.content.res.Configuration

/** Hands configuration changes on to the locale callbacks. */
class ComponentCallbacksWrapper(private val callbacks: LocaleComponentCallbacks) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        callbacks.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() = Unit
}

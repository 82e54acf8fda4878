/*
 * newConfig is ignored: after any configuration change the applier sets its own locale on the
 * application again, whatever the system chose.
 */
package bootstrap

import android.app.Application
import android.content.res.Configuration

/** Re-applies the SDK's locale to the application after a configuration change reset it. */
class LocaleComponentCallbacks(private val applier: LocaleApplier, private val application: Application) {
    fun onConfigurationChanged(newConfig: Configuration) {
        applier.applyLocale(application)
    }
}

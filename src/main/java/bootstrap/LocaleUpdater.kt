/*
 * Switches a context to a locale: the process default changes for formatting, and the context's
 * resources are reconfigured so that later lookups use the locale.
 */
package bootstrap

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Sets a locale on a context's resources and as the process default. */
class LocaleUpdater {
    @Suppress("DEPRECATION")
    fun updateLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val resources = context.resources
        // A copy is edited, so the current configuration object stays untouched until
        // updateConfiguration applies the change.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}

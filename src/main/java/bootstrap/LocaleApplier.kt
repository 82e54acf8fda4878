/*
 * Maps the SDK locale in SdkState to a java.util.Locale, with Russian for any other value, and
 * passes it to the updater for the given context and, if different, its application context.
 */
package bootstrap

import android.content.Context
import java.util.Locale
import sdk.config.SdkState
import uz.myid.android.sdk.capture.MyIdLocale

class LocaleApplier(private val delegate: LocaleUpdater) {
    fun applyLocale(context: Context) {
        val targetLocale = when (SdkState.locale) {
            MyIdLocale.UZ -> Locale("uz")
            MyIdLocale.EN -> Locale("en")
            else -> Locale("ru")
        }

        delegate.updateLocale(context, targetLocale)
        val appContext = context.applicationContext
        if (appContext != context) {
            delegate.updateLocale(appContext, targetLocale)
        }
    }

    companion object {
        @JvmStatic
        var instance: LocaleApplier? = null
    }
}

/*
 * Passes each newly created activity from ActivityCallbacks to LocaleApplier, which sets the
 * locale on it.
 */
package bootstrap

import android.app.Activity

/** Applies the SDK's locale to each activity when it is created. */
class ActivityLocaleListener(private val applier: LocaleApplier) {
    fun onActivityCreated(activity: Activity) {
        applier.applyLocale(activity)
    }
}

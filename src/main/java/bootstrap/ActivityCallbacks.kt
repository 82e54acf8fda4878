/*
 * Adapts Application.ActivityLifecycleCallbacks to ActivityLocaleListener: only onActivityCreated
 * is forwarded, so each activity gets the SDK's locale while it is being created.
 */
package bootstrap

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Hands activity creation on to the listener; the other lifecycle events are not needed. */
class ActivityCallbacks(private val listener: ActivityLocaleListener) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        listener.onActivityCreated(activity)
    }

    /**
     * The remaining events are required by the interface and do nothing here.
     */
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}

/*
 * Gives every subclass the configured locale before super.onCreate, so inflated views and
 * getString read it; with no LocaleApplier instance nothing changes.
 */
package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import bootstrap.LocaleApplier

/** Base of the SDK's screens: applies the locale chosen in the config before any view is built. */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleApplier.instance?.applyLocale(this)
        super.onCreate(savedInstanceState)
    }
}

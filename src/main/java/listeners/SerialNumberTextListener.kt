/*
 * Watches the serial-number field for MyIdAuth; only afterTextChanged acts, and it runs after
 * every edit.
 */
package listeners

import android.text.Editable
import android.text.TextWatcher
import uz.myid.android.sdk.presentation.MyIdAuth

/** Keeps MyIdAuth.serialNumber equal to the typed text. */
class SerialNumberTextListener(private val activity: MyIdAuth) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // The text is copied as typed, so lowercase letters and spaces are kept and
        // MrzFieldValidator rejects 'aa1234567'; a null Editable becomes an empty string.
        activity.serialNumber = s?.toString().orEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}

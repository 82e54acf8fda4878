/*
 * Opaque ARGB ints made with Color.rgb and shared by the SDK's views; they are read directly, and
 * nothing here changes them at runtime.
 */
package theme

import android.graphics.Color

/** The SDK's colours: a blue brand, dark text on light surfaces, a paler blue for disabled controls. */
object ColorPalette {
    val primary = Color.rgb(0x1E, 0x5E, 0xD6)
    val primaryDisabled = Color.rgb(0xB7, 0xC9, 0xEE)
    val background = Color.WHITE
    val backgroundColor = Color.rgb(0xF4, 0xF6, 0xFA)
    val divider = Color.rgb(0xDD, 0xE1, 0xE8)
    val iconColor = Color.rgb(0x2B, 0x2F, 0x36)
    val primaryText = Color.rgb(0x1A, 0x1C, 0x20)
    val secondaryText = Color.rgb(0x5F, 0x66, 0x73)
    val buttonColor = Color.rgb(0xC6, 0x28, 0x28)
    val surface = Color.rgb(0xE8, 0xF0, 0xFD)

    /**
     * A function rather than a property, it returns the same value on each call;
     * IdCardBackgroundView draws its frame with it.
     */
    fun accent() = Color.rgb(0x0F, 0x9D, 0x58)
}

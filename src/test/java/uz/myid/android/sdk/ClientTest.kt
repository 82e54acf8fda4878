/*
 * Tests how MyIdClient picks the first screen and sets the language. A FACE entry, or a passport
 * number and birth date that pass validation, opens MyIdFaceDetection directly; anything else
 * opens the MyIdAuth form. Building the intent also copies the config into the shared SdkState.
 * The chosen locale is applied to the application and to each screen, and it is applied again
 * after a configuration change resets it.
 */
package uz.myid.android.sdk

import android.content.res.Configuration
import android.widget.TextView
import example.ExampleHostActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.config.SdkState
import testing.allViews
import testing.openStarted
import uz.myid.android.sdk.capture.MyIdBuildMode
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdLocale
import uz.myid.android.sdk.presentation.MyIdAuth
import uz.myid.android.sdk.presentation.MyIdFaceDetection

@RunWith(RobolectricTestRunner::class)
class ClientTest {
    private val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()

    /**
     * Only builds the intent and returns the class it targets, but building it also writes the
     * config into SdkState, which the next assertions read.
     */
    private fun screenFor(passport: String, birthDate: String, entryType: MyIdEntryType = MyIdEntryType.AUTH): String? {
        val config = MyIdConfig.builder("client-1").withPassportData(passport).withBirthDate(birthDate)
            .withEntryType(entryType).withExternalId("ext-1").withThreshold(0.7f).withBuildMode(MyIdBuildMode.DEBUG).build()
        return MyIdClient().createIntent(host, config).component?.className
    }

    @Test
    fun faceOrValidDataOpensTheFaceCheckAndAnythingElseTheForm() {
        val face = MyIdFaceDetection::class.java.name
        val form = MyIdAuth::class.java.name
        // With the FACE entry type, the face check opens even when both fields are empty.
        assertEquals(face, screenFor("", "", MyIdEntryType.FACE))
        assertEquals(face, screenFor("AA1234567", "15.03.1990"))
        // These values come from the previous call, which was the one given valid data.
        assertEquals(listOf("client-1", "AA1234567", "15.03.1990", "ext-1"),
            listOf(SdkState.clientId, SdkState.passportData, SdkState.dateOfBirth, SdkState.externalId))
        assertEquals(0.7f, SdkState.threshold)
        assertEquals(MyIdBuildMode.DEBUG, SdkState.buildMode)
        assertEquals(form, screenFor("", ""))
        // The number has only one letter before its digits.
        assertEquals(form, screenFor("A1234567", "15.03.1990"))
        // 31 February does not exist, so the date is rejected even though its format is correct.
        assertEquals(form, screenFor("AA1234567", "31.02.1990"))
        // The year 2990 is in the future, so the date is rejected.
        assertEquals(form, screenFor("AA1234567", "15.03.2990"))
    }

    @Test
    fun chosenLanguageReachesTheApplicationAndEachScreen() {
        // Each case holds a locale, its expected language code and the form's title in that
        // language, which must appear in one of the form's text views.
        val cases = listOf(
            Triple(MyIdLocale.RU, "ru", "Вход или регистрация"),
            Triple(MyIdLocale.EN, "en", "Sign in or sign up"),
            Triple(MyIdLocale.UZ, "uz", "Kirish yoki ro‘yxatdan o‘tish")
        )
        for ((locale, language, title) in cases) {
            host.startCheck(MyIdConfig.builder("client-1").withLocale(locale).build())
            // startCheck sets the application's locale before any SDK screen has opened.
            assertEquals(language, host.application.resources.configuration.locales[0].language)
            val (_, form) = openStarted(host, MyIdAuth::class.java)
            assertEquals(language, form.resources.configuration.locales[0].language)
            assertTrue(form.window.decorView.allViews().any { (it as? TextView)?.text == title })
        }
        // A configuration change puts the system's language back; the SDK applies its own again.
        val resources = host.application.resources
        @Suppress("DEPRECATION")
        resources.updateConfiguration(Configuration(resources.configuration).apply { setLocale(Locale.ENGLISH) }, resources.displayMetrics)
        host.application.onConfigurationChanged(resources.configuration)
        // The last case run was UZ, so the SDK restores "uz" even though English was just set.
        assertEquals("uz", resources.configuration.locales[0].language)
    }
}

package uz.myid.android.sdk.capture

/** Language */
enum class MyIdLocale {
    /**
     * Uzbek language
     */
    UZ,

    /**
     * English language
     */
    EN,

    /**
     * Russian language
     */
    RU
}

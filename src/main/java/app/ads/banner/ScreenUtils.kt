package app.ads.banner

/** Screen size for dialogs, and whether an interstitial is on screen (its own activity stops the app's). */
object ScreenUtils {
    private var interstitialShowing = false

    fun getScreenWidth() = IntentKeys.screenWidth()

    fun setInterstitialShowing(showing: Boolean) {
        interstitialShowing = showing
    }

    /** While an interstitial covers the app, the app leaving the foreground is not a real stop. */
    fun shouldSkipStopHandling() = interstitialShowing
}

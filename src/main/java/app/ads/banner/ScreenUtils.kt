/*
 * These are three plain process-wide fields. The sizes read 0 until a setter or
 * setBaseWindowDimensions fills them, and the interstitial flag stays set until it is turned off
 * again.
 */
package app.ads.banner

/** Screen size for dialogs, and whether an interstitial is on screen (its own activity stops the app's). */
object ScreenUtils {
    private var screenWidth = 0
    private var screenHeight = 0
    private var interstitialShowing = false

    fun getScreenWidth() = screenWidth
    fun getScreenHeight() = screenHeight
    fun setScreenWidth(width: Int) { screenWidth = width }
    fun setScreenHeight(height: Int) { screenHeight = height }

    fun setInterstitialShowing(showing: Boolean) {
        interstitialShowing = showing
    }

    /** While an interstitial covers the app, the app leaving the foreground is not a real stop. */
    fun shouldSkipStopHandling() = interstitialShowing
}

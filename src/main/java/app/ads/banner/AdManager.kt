@file:JvmName("AdManager")

package app.ads.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.common.module.storage.AppPref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.lorronia.calendarwidget.R

/**
 * One interstitial shared by every screen in the process. It is filled by a successful load and
 * cleared when it is shown or when a load fails.
 */
private var interstitialAd: InterstitialAd? = null
/**
 * Starts false, so no ad is requested or shown until setAdsEnabled(true) is called.
 */
private var adsEnabled: Boolean = false

fun setInterstitialAd(ad: InterstitialAd?) {
    interstitialAd = ad
}

fun Context.showBanner(adContainer: ViewGroup?) {
    // Check if the app status has changed and we need to show a demo banner or regular ads
    val isStatusChanged = AppPref.getInstance().sharedPreferences.getBoolean("isStatusChanged", false)
    if (isStatusChanged) {
        // Inflate and display the demo banner layout
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_demo_banner, adContainer, false)
        adContainer?.removeAllViews()
        adContainer?.addView(view)
        setDataToDemoBanner(view)
        adContainer?.visibility = View.VISIBLE
    } else {
        // Check if the install source is from the Play Store
        val isFromPlayStore = AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
        // Returns without changing visibility, so the container keeps whatever state it had.
        if (!isFromPlayStore) return

        // Check if ads are disabled
        val isAdsDisabled = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (!isAdsDisabled && adsEnabled) {
            // Ensure the adContainer is empty before adding a new ad view
            if (adContainer != null && adContainer.childCount == 0) {
                val adView = AdView(this)

                // Set the adaptive ad size and ad unit ID
                adView.setAdSize(getAdaptiveBannerSize(this))
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001")

                // Remove any existing ad views and add the new one
                adContainer.removeAllViews()
                adContainer.addView(adView)
                // The container is shown before the load finishes. On failure only its child is
                // removed and the container stays visible.
                adContainer.visibility = View.VISIBLE

                // Load the ad
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)

                // Handle ad load events
                adView.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        // Remove the ad view on load failure
                        adContainer.removeAllViews()
                    }

                    override fun onAdLoaded() {
                        val isDisabled = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
                        // The remove-ads and enabled flags are read again here because they may
                        // have changed while the request was in flight.
                        if (!isDisabled && isAdsEnabled()) {
                            adContainer.visibility = View.VISIBLE
                            super.onAdLoaded()
                        } else {
                            adContainer.visibility = View.GONE
                        }
                    }
                }
            }
        } else {
            // Hide the adContainer if ads are not to be shown
            adContainer?.visibility = View.GONE
        }
    }
}

fun Activity.showInterstitial() {
    // Check if the install source is from the Play Store
    val isFromPlayStore = AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
    if (!isFromPlayStore) return

    // Check if ads are disabled
    val isAdsDisabled = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
    if (isAdsDisabled) return

    // Check if ads are enabled
    if (!adsEnabled) return

    // Show the interstitial ad if it is available
    if (interstitialAd != null) {
        // Showing does not load; if nothing has been loaded yet, this call does nothing.
        interstitialAd?.show(this)
    }
}

fun Context.showMediumRectangleAd(adContainer: RelativeLayout?) {
    // Check if the app status has changed
    val isStatusChanged = AppPref.getInstance().sharedPreferences.getBoolean("isStatusChanged", false)
    if (isStatusChanged) {
        // Inflate and display the demo banner layout
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_demo_banner, adContainer, false)
        adContainer?.removeAllViews()
        adContainer?.addView(view)
        setDataToDemoBanner(view)
        adContainer?.visibility = View.VISIBLE
    } else {
        // Check if the install source is from the Play Store
        val isFromPlayStore = AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
        if (!isFromPlayStore) return

        // Check if ads are disabled
        val isAdsDisabled = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (!isAdsDisabled && adsEnabled) {
            // Ensure the adContainer is empty before adding a new ad view
            if (adContainer != null && adContainer.childCount == 0) {
                val adView = AdView(this)

                // Set the ad size to medium rectangle and ad unit ID
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002")

                // Remove any existing ad views and add the new one
                adContainer.removeAllViews()
                adContainer.addView(adView)

                // Load the ad
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)

                // Handle ad load events
                adView.adListener = object : AdListener() {
                    // Unlike the banner, this container is made visible only once an ad loads, and
                    // a failed load changes nothing.
                    override fun onAdLoaded() {
                        val isDisabled = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
                        if (!isDisabled && isAdsEnabled()) {
                            adContainer.visibility = View.VISIBLE
                            super.onAdLoaded()
                        } else {
                            // Hide container if ads should not be shown
                            adContainer.visibility = View.GONE
                        }
                    }
                }
            }
        } else {
            // Hide the adContainer if ads are not to be shown
            adContainer?.visibility = View.GONE
        }
    }
}

private fun getAdaptiveBannerSize(context: Context): AdSize {
    val displayMetrics = context.resources.displayMetrics
    // Width in dp for the adaptive size, e.g. 1080 px at density 2.625 gives 411.
    val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
}

fun isAdsEnabled(): Boolean {
    return adsEnabled
}

// Loads an interstitial ad and sets the callback if ads are enabled, not removed and the app is from the Play Store
fun Context.loadInterstitial() {
    // Check if the install source is from the Play Store
    val isFromPlayStore = AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
    if (!isFromPlayStore) return

    // Check if ads are disabled
    val isAdsDisabled = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
    if (isAdsDisabled) return

    // Check if ads are enabled
    if (!adsEnabled) return

    // Return if an ad is already loaded
    if (interstitialAd != null) return

    // Create an ad request for the interstitial ad
    val adRequest = AdRequest.Builder().build()
    InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000003", adRequest, object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // Set the interstitial ad and full-screen callback
            setInterstitialAd(interstitialAd)
            // Must run after the slot is set, because setFullScreenCallback attaches to whatever
            // ad the slot holds at that moment.
            this@loadInterstitial.setFullScreenCallback()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Handle ad load failure
            setInterstitialAd(null)
        }
    })
}

private fun openLink(context: Context, link: String) {
    // An empty link is ignored, and a failure to start the activity, such as no app handling the
    // URI, is swallowed.
    if (!TextUtils.isEmpty(link)) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(link)
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}

fun Context.setFullScreenCallback() {
    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Dismissal and show failure both reset the showing flag, so it never stays true after
            // the ad is gone.
            ScreenUtils.setInterstitialShowing(false)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            ScreenUtils.setInterstitialShowing(false)
        }

        // The slot is cleared as soon as the ad shows, so the guard in loadInterstitial lets the
        // next load through. The next ad is then requested straight away.
        override fun onAdShowedFullScreenContent() {
            ScreenUtils.setInterstitialShowing(true)
            setInterstitialAd(null)
            this@setFullScreenCallback.loadInterstitial()
        }
    }
}

fun setAdsEnabled(enabled: Boolean) {
    adsEnabled = enabled
}

private fun Context.setDataToDemoBanner(view: View) {
    val rlMain = view.findViewById<RelativeLayout>(R.id.rlMain)
    val ivLogo = view.findViewById<ImageView>(R.id.ivLogo)
    val tvDescription = view.findViewById<AppCompatTextView>(R.id.tvDescription)
    val tvName = view.findViewById<AppCompatTextView>(R.id.tvName)
    val tvNavigate = view.findViewById<AppCompatTextView>(R.id.tvNavigate)

    val data = readFile()
    val adDataResponse: AdDataResponse = Gson().fromJson(data, AdDataResponse::class.java)
    val changeStatus = adDataResponse.changeStatus
    try {
        Glide.with(this).load(changeStatus?.appLogo).into(ivLogo)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    tvDescription.setText(changeStatus?.description)
    // Button text holds "name##action" when both parts are present
    val parts = changeStatus?.buttonText?.split("##".toRegex())?.dropLastWhile { it.isEmpty() }
        ?.toTypedArray()
    if (parts?.size == 2) {
        tvName.setText(parts[0])
        tvNavigate.setText(parts[1])
    } else {
        tvNavigate.setText(changeStatus?.buttonText)
    }
    rlMain.setOnClickListener {
        adDataResponse.changeStatus?.playStoreUrl?.let { playStoreUrl ->
            openLink(this@setDataToDemoBanner, playStoreUrl)
        }
    }
}

// Stand-in for the ad SDK's app-open ad (ad service, not rebuilt): every load succeeds on the main looper.
package com.google.android.gms.ads.appopen

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError

class AppOpenAd private constructor(val adUnitId: String) : FullScreenAd() {
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(appOpenAd: AppOpenAd) {}
        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            // The load always succeeds and ignores the request, while the SDK's load can fail, for
            // example on no fill, through onAdFailedToLoad.
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(AppOpenAd(adUnitId)) }
        }
    }
}

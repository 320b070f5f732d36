// Stand-in for the ad SDK's banner view (ad service, not rebuilt): loading shows a plain grey "Ad" box of the ad's size.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class AdView(context: Context) : FrameLayout(context) {
    var adListener: AdListener? = null
    var adSize: AdSize? = null
        private set
    var adUnitId: String? = null
        private set

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun loadAd(request: AdRequest) {
        // Without a size this returns silently, and the unit ID is never checked, while the SDK
        // throws IllegalStateException if either is missing.
        val size = adSize ?: return
        val density = resources.displayMetrics.density
        removeAllViews()
        addView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
        }, LayoutParams((size.width * density).toInt(), (size.height * density).toInt()))
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }
}

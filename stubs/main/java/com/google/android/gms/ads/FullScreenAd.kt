// Stand-in for the ad SDK's full-screen ads (ad service, not rebuilt): show() puts a plain "Ad" dialog on the
// activity and reports showed (on the next main-looper turn, as the SDK does) and dismissed to the callback.
package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var dialog: Dialog? = null
        private set

    fun show(activity: Activity) {
        // The ad is shown as a dialog over the activity, while the SDK shows full-screen ads in an
        // activity of its own.
        dialog = Dialog(activity).apply {
            setContentView(TextView(activity).apply {
                text = "Ad"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
            })
            setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
            show()
        }
        Handler(Looper.getMainLooper()).post { fullScreenContentCallback?.onAdShowedFullScreenContent() }
    }
}

// Stand-in for the ad SDK's request (ad service, not rebuilt): it carries nothing and counts the requests made.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest {
            count++
            return AdRequest()
        }
    }

    companion object {
        /** How many ad requests the app has built in this process. */
        var count = 0
    }
}

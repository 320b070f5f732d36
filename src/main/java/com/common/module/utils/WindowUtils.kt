package com.common.module.utils

import android.content.Context
import app.ads.banner.IntentKeys

/** Falls back to the display metrics when the window manager gave no screen size. */
fun setBaseWindowDimensions(context: Context) {
    val metrics = context.resources.displayMetrics
    if (IntentKeys.screenWidth() <= 0) IntentKeys.setScreenWidth(metrics.widthPixels)
    if (IntentKeys.screenHeight() <= 0) IntentKeys.setScreenHeight(metrics.heightPixels)
}

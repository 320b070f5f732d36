/*
 * Width and height are checked separately: a size already above 0 is kept, and only a missing one
 * is taken from the display metrics.
 */
package com.common.module.utils

import android.content.Context
import app.ads.banner.ScreenUtils

/** Falls back to the display metrics when the window manager gave no screen size. */
fun setBaseWindowDimensions(context: Context) {
    val metrics = context.resources.displayMetrics
    if (ScreenUtils.getScreenWidth() <= 0) ScreenUtils.setScreenWidth(metrics.widthPixels)
    if (ScreenUtils.getScreenHeight() <= 0) ScreenUtils.setScreenHeight(metrics.heightPixels)
}

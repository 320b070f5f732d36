/*
 * Initializes the app at launch and reports when the whole process goes to the background.
 * onCreate stores itself in the companion instance, then sets up support loading, preferences and
 * screen dimensions, and finally registers with ProcessLifecycleOwner so onStateChanged receives
 * process-wide events.
 */
package com.lorronia.calendarwidget.application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.common.module.storage.AppPref
import com.common.module.utils.setBaseWindowDimensions
import com.lorronia.calendarwidget.activities.BaseActivity

import app.ads.banner.ScreenUtils
import app.ads.banner.*

import support.app.SupportApplication
import support.app.SupportLoader

import java.util.Date
import java.util.Random

class BaseApplication : SupportApplication(), LifecycleEventObserver {

    companion object {
        lateinit var instance: BaseApplication
        var sessionActive = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                // This ON_STOP is process-wide and fires once no activity is visible; the app is
                // marked stopped unless ScreenUtils asks to skip this stop.
                if (!ScreenUtils.shouldSkipStopHandling()) {
                    BaseActivity.setAppStopped(true)
                }
            }
            else -> {}
        }
    }

    fun generateUniqueId(): Int {
        return try {
            val currentTime = Date().time
            // Example: 1,700,000,000,123 ms gives 1,700,000,000 s, below Int.MAX_VALUE, so the
            // modulo leaves it unchanged; calls within the same second return equal ids, and the
            // fallback yields 10 to 9008.
            val epochSeconds = currentTime / 1000L
            (epochSeconds % Int.MAX_VALUE).toInt()
        } catch (exception: Exception) {
            exception.printStackTrace()
            Random().nextInt(8999) + 10
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        SupportLoader.install(this)
        AppPref.initialize(this)
        saveScreenSize()
        setBaseWindowDimensions(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}

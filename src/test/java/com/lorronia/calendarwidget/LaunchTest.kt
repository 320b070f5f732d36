/*
 * Checks the basic launch: with an ad server answering showAds false, the splash runs through to
 * MainActivity, and the first request the server records is the app's package name.
 */
package com.lorronia.calendarwidget

import android.content.Intent
import com.lorronia.calendarwidget.activities.MainActivity
import com.lorronia.calendarwidget.activities.SplashActivity
import host.AdConfigServer
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashAsksTheAdServerAndOpensMain() {
        AdConfigServer("""{"showAds":false}""").start().use { server ->
            AppHost.install(server)
            val screen = AppHost.launch(Intent(AppHost.app, SplashActivity::class.java))
            assertEquals(MainActivity::class.java, screen.javaClass)
            assertEquals("com.lorronia.calendarwidget", server.requests.first())
        }
    }
}

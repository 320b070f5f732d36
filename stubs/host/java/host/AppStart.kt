// The start command (see README): starts the app as its host would, from the launcher activity, with the
// stand-ins of stubs/ in place, and prints the screen it reaches, its texts, and a screenshot's path.
package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorronia.calendarwidget.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val adData = System.getProperty("adData") ?: """{"showAds":true}"""
        AdConfigServer(adData).start().use { server ->
            AppHost.install(server)
            AppHost.seedCalendars()
            val screen = AppHost.launch(Intent(AppHost.app, SplashActivity::class.java))
            println("Reached: " + screen.javaClass.simpleName)
            texts(screen.window.decorView).forEach { println("  text: $it") }
            println("Screenshot: " + screenshot(screen, File("target/screenshots/${screen.javaClass.simpleName}.png")))
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        fun screenshot(activity: Activity, file: File): String {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file.absolutePath
        }
    }
}

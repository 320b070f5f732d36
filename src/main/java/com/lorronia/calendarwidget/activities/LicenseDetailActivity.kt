/*
 * Shows the bundled HTML license pages in a WebView under a toolbar titled with the license
 * credits string. init sets up the toolbar, gives the WebView 20-pixel side margins, tints the
 * status bar on Lollipop and later, and then loads the pages. The end icon in the toolbar goes
 * back.
 */
package com.lorronia.calendarwidget.activities

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lorronia.calendarwidget.R
import app.calendar.callbacks.CompletionListener
import java.io.IOException

class LicenseDetailActivity : BaseActivity() {

    override fun getCallback(): CompletionListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getLayoutId(): Int? {
        return R.layout.comman_activity_webview_all
    }

    private fun goBack(
        activity: LicenseDetailActivity,
        view: View
    ) {
        // The view argument is not used, so this acts like the system back key.
        activity.onBackPressed()
    }

    private fun init() {
        setUpToolbar()
        val layoutParams = findViewById<WebView?>(R.id.wvAll)?.layoutParams as ViewGroup.MarginLayoutParams
        // These margins are raw pixels, not dp.
        layoutParams.setMargins(20, 0, 20, 0)
        findViewById<WebView?>(R.id.wvAll)?.layoutParams = layoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        }
        loadUrl()
    }

    private fun loadUrl() {
        val webView = findViewById<WebView?>(R.id.wvAll)
        webView?.apply {
            // Passing true also clears disk-cached files, so the asset pages are read fresh.
            clearCache(true)
            settings.builtInZoomControls = true
            setInitialScale(2)
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            try {
                // Every .html name under assets/license is passed to loadUrl in listing order.
                // Each call starts a new load, so the last match is the page that remains.
                for (fileName in assets.list("license")!!) {
                    if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".html")) {
                        this.loadUrl("file:///android_asset/license/$fileName")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView?>(R.id.tvToolbarTitle)?.text = getString(R.string.license_credits)
        findViewById<AppCompatImageView?>(R.id.ivEnd)?.visibility = View.VISIBLE
        findViewById<AppCompatImageView?>(R.id.ivEnd)?.setOnClickListener { view ->
            goBack(
                this@LicenseDetailActivity, view
            )
        }
    }
}

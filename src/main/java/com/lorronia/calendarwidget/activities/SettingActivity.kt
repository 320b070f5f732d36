/*
 * Only wires clicks: the base class sets activity_setting as the content view and runs the ad
 * check, and this screen attaches listeners to the views.
 */
package com.lorronia.calendarwidget.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import app.ads.banner.applyEdgeToEdge
import app.ads.banner.shareText
import app.ads.banner.showUpdateCheckDialog
import com.lorronia.calendarwidget.R

/** Settings: licences, sharing the app and the update check. */
class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int? = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        // This call must come first, because the base onCreate calls setContentView and each
        // findViewById below throws if the layout lacks that id.
        super.onCreate(savedInstanceState)
        applyEdgeToEdge(this, findViewById<Toolbar>(R.id.tbMain))
        findViewById<AppCompatImageView>(R.id.ivBackArrow).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.tvLicense).setOnClickListener {
            startScreen(Intent(this, LicenseDetailActivity::class.java))
        }
        // Shares only the app name string, through the shareText helper.
        findViewById<AppCompatTextView>(R.id.tvShare).setOnClickListener { shareText(getString(R.string.app_name)) }
        findViewById<AppCompatTextView>(R.id.tvCheckUpdate).setOnClickListener { showUpdateCheckDialog() }
    }
}

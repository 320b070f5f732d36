/*
 * Shows one promoted app from an ad description: init parses the string returned by readFile as
 * JSON into an AdDataResponse and fills the logo, description and button labels from its
 * changeStatus part. The parsed response is kept in a field because onClick later reads the store
 * link from it. The navigate label opens that link. The skip label starts MainActivity with a
 * comeFromDemo flag and closes this screen. Back closes the whole task.
 */
package com.lorronia.calendarwidget.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import app.ads.banner.*
import app.calendar.callbacks.CompletionListener

class DemoActivity : BaseActivity(), View.OnClickListener {

    override fun getCallback(): CompletionListener? = null
    /**
     * Set in init before any click listener is attached, so onClick can read it without an
     * uninitialised-property error.
     */
    private lateinit var adDataResponse: AdDataResponse

    private fun openUrl(url: String?) {
        // A null link does nothing and no activity is started.
        url?.let {
            startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
        }
    }
    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("comeFromDemo", true)
        })
        // Finishing here removes this screen from the stack, so back from MainActivity does not
        // return to it.
        finish()
    }

    private fun init() {
        val adDetails = readFile()
        val adData = Gson().fromJson(adDetails, AdDataResponse::class.java)
        adDataResponse = adData
        val promotedApp = adData.changeStatus
        try{
            Glide.with(this).load(promotedApp?.appLogo).into(findViewById<AppCompatImageView?>(R.id.ivLogo)!!)
        }catch(e:Exception){
            e.printStackTrace()
        }
        findViewById<AppCompatTextView?>(R.id.tvDescription)?.text = promotedApp?.description
        // Button text may hold "name##label"; split it into its two parts
        val buttonTextParts = promotedApp?.buttonText?.split("##".toRegex())?.dropLastWhile(String::isEmpty)?.toTypedArray()
        // For example "Foo##Open" splits into "Foo" and "Open". "Foo##" loses its trailing empty
        // part and leaves one item, so it falls to the else branch, which shows the whole raw
        // text.
        if (buttonTextParts?.size == 2) {
            findViewById<AppCompatTextView?>(R.id.tvName)?.text = buttonTextParts[0]
            findViewById<AppCompatTextView?>(R.id.tvNavigate)?.text = buttonTextParts[1]
        } else {
            findViewById<AppCompatTextView?>(R.id.tvNavigate)?.text = promotedApp?.buttonText
        }
        setClickListeners()
    }

    private fun setClickListeners() {
        findViewById<AppCompatTextView>(R.id.tvNavigate).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvSkip).setOnClickListener(this)
    }
    override fun onBackPressed() {
        // Instead of going back, finishAffinity closes this activity and those below it in the
        // task that share its affinity.
        finishAffinity()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvNavigate -> {
                openUrl(adDataResponse.changeStatus?.playStoreUrl)
            }

            R.id.tvSkip -> {
                openMainActivity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_demo
    }
}

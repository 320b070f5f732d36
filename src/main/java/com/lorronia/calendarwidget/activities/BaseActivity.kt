/*
 * The server's answer goes to onAdConfig, which writes the file, the isStatusChanged flag and the
 * ads-enabled flag, then tells OnAdLoaded screens; after that, adConfigDone calls the screen's
 * listener. The purchase helpers write REMOVE_ADS_KEY and IS_PURCHASE_PENDING, which the ad checks
 * read back through AppPref, so AppPref.initialize has to come first. appStopped lives in the
 * companion object, so every screen shares it.
 */
package com.lorronia.calendarwidget.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ads.AppOpenAdManager
import app.ads.banner.IntentKeys
import app.ads.banner.clearTokenIfAdsRemoved
import app.ads.banner.isAdsEnabled
import app.ads.banner.isInternetAvailable
import app.ads.banner.PermissionUtils.requestPermissions
import app.ads.banner.setAdsEnabled
import app.ads.banner.writeFile
import app.calendar.callbacks.CompletionListener
import billing.Billing
import com.common.module.model.AdDataResponse
import com.common.module.storage.AppPref
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.application.BaseApplication
import com.lorronia.calendarwidget.datalayers.retrofit.ApiInterface
import com.lorronia.calendarwidget.datalayers.serverad.OnAdLoaded
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Every screen: sets the layout; online with ads not removed, it asks the ad-configuration server
 * until ads are enabled, and calls the screen's completion listener with the answer; it shows the
 * app-open ad on the first resume after the app came back from the background.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int?

    /** Told when the ad configuration has been answered (or could not be). */
    open fun getCallback(): CompletionListener? = null

    /**
     * requestPermissionsNow uses this, so an override changes what every request asks for.
     */
    open val requiredPermissions: Array<String>
        get() = IntentKeys.calendarPermissions()

    val permissionRequestCode = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLayoutId()?.let { setContentView(it) }
    }

    /** After the screen's own onCreate: a known configuration goes to adLoad, else the server is asked. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // When offline or ad-free, nothing is fetched, and getCallback's listener is not called
        // from here.
        if (!isInternetAvailable() || isAdsRemoved()) return
        // Once showAds true is stored, each later screen skips the server and calls adLoad(true)
        // without calling the listener. While the flag is false, every new screen asks the server
        // again.
        if (isAdsEnabled()) (this as? OnAdLoaded)?.adLoad(true) else loadAdConfig()
    }

    override fun onResume() {
        super.onResume()
        // appStopped is shared, so only the first screen resumed after a stop calls
        // showAdIfAvailable and clears the flag. Every other resume calls loadAd instead, and both
        // calls receive adsAllowed.
        if (appStopped) {
            appStopped = false
            AppOpenAdManager.getInstance(BaseApplication.instance)?.showAdIfAvailable(true, true, adsAllowed())
        } else AppOpenAdManager.getInstance(BaseApplication.instance)?.loadAd(true, true, adsAllowed())
    }

    private fun loadAdConfig() {
        // A URL stored under AD_SERVER_URL_KEY replaces the built-in string resource; the test
        // stores its promo server's address there.
        val baseUrl = AppPref.getInstance().sharedPreferences.getString(AD_SERVER_URL_KEY, null)
            ?: getString(R.string.ad_server_url)
        // Retrofit rejects a base URL that does not end in a slash, so any stored value must keep
        // one. A new client is built for each request.
        val api = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build().create(ApiInterface::class.java)
        api.getServerAdsUsingAppKey(packageName).enqueue(object : Callback<AdDataResponse> {
            override fun onResponse(call: Call<AdDataResponse>, response: Response<AdDataResponse>) {
                // An error status or an empty body skips onAdConfig and keeps the stored answer
                // and flags, but the request still completes.
                response.body()?.takeIf { response.isSuccessful }?.let { onAdConfig(it) }
                adConfigDone()
            }

            override fun onFailure(call: Call<AdDataResponse>, t: Throwable) = adConfigDone()
        })
    }

    private fun onAdConfig(data: AdDataResponse) {
        // The whole answer, including any promoted app, is written before adLoad is told anything.
        writeFile(this, Gson().toJson(data))
        AppPref.getInstance().setValue("isStatusChanged", data.changeStatus != null)
        setAdsEnabled(data.showAds)
        (this as? OnAdLoaded)?.adLoad(data.showAds)
    }

    private fun adConfigDone() {
        // The answer may arrive after the screen has started finishing or been destroyed; in that
        // case the listener is skipped.
        if (!isFinishing && !isDestroyed) getCallback()?.onComplete()
    }

    private fun isAdsRemoved() = AppPref.getInstance().getValue("REMOVE_ADS_KEY", false)!!

    /**
     * All three checks must hold. For example, IS_FROM_PLAY_STORE true with ads enabled still
     * gives false once REMOVE_ADS_KEY is true.
     */
    private fun adsAllowed() = AppPref.getInstance().getValue("IS_FROM_PLAY_STORE", false)!! &&
            isAdsEnabled() && !isAdsRemoved()

    fun showMessage(message: String, isLong: Boolean) {
        Toast.makeText(this, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun startScreen(intent: Intent) {
        startActivity(intent)
    }

    /** No screen's layout holds a loader, so there is nothing to show or hide. */
    fun setLoading(visible: Boolean) {}

    fun requestPermissionsNow() {
        requestPermissions(this, requiredPermissions, permissionRequestCode)
    }

    /** Asks the store for the ad-free purchase and stores its answer. */
    fun checkPurchase() {
        storePurchase(Billing.queryPurchase())
    }

    fun openPurchaseScreen() {
        Billing.launchPurchase(this) { storePurchase(it) }
    }

    private fun storePurchase(purchase: Billing.Purchase) {
        // Only PURCHASED removes ads and only PENDING marks a pending purchase; any other answer
        // sets both flags to false.
        AppPref.getInstance().setValue("REMOVE_ADS_KEY", purchase == Billing.Purchase.PURCHASED)
        AppPref.getInstance().setValue("IS_PURCHASE_PENDING", purchase == Billing.Purchase.PENDING)
        clearTokenIfAdsRemoved()
    }

    companion object {
        const val AD_SERVER_URL_KEY = "AD_SERVER_URL"

        /** Set when the app left the foreground: the next resumed screen shows the app-open ad. */
        private var appStopped = false

        /**
         * Only onResume clears the flag again, right after asking for the app-open ad.
         */
        fun setAppStopped(stopped: Boolean) {
            appStopped = stopped
        }
    }
}

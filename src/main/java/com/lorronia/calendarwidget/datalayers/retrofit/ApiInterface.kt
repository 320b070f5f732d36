/*
 * Retrofit service with one GET call that fetches an AdDataResponse for the appKey query
 * parameter.
 */
package com.lorronia.calendarwidget.datalayers.retrofit

import com.common.module.model.AdDataResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiInterface {
    @GET("/app/getAds")
    fun getServerAdsUsingAppKey(@Query("appKey") appKey: String): Call<AdDataResponse>
}

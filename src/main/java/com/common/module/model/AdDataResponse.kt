/*
 * Every parameter has a default, so Kotlin adds a no-argument constructor that Gson can use; JSON
 * fields that are absent then keep false or null.
 */
package com.common.module.model

/** The ad-configuration server's answer: whether ads are shown, and the promoted app when the status changed. */
data class AdDataResponse(
    val showAds: Boolean = false,
    val changeStatus: ChangeStatus? = null
) {
    data class ChangeStatus(
        val appLogo: String? = null,
        val description: String? = null,
        val buttonText: String? = null,
        val playStoreUrl: String? = null
    )
}

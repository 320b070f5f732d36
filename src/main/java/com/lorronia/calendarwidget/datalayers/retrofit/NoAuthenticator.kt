/*
 * OkHttp treats a null request as "no retry", so a 401 reply goes straight back to the caller
 * without credentials being added.
 */
package com.lorronia.calendarwidget.datalayers.retrofit

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class NoAuthenticator : Authenticator {
    /**
     * Always returns null, whatever route and response are passed.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        return null
    }
}

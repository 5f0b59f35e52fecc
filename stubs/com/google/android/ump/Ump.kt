// Stand-in for Google's consent SDK (User Messaging Platform): no network and no form. An update
// always succeeds, later on the main thread, and from then on ads may be requested; like the real
// one it keeps that in the app's shared preferences.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

class FormError

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor(private val prefs: SharedPreferences) {
    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
                                 success: () -> Unit, failure: (FormError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            prefs.edit().putBoolean("updated", true).apply()
            success()
        }
    }

    fun canRequestAds() = prefs.getBoolean("updated", false)
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) =
        ConsentInformation(context.getSharedPreferences("consent", Context.MODE_PRIVATE))

    /** No form is required: the listener is told at once that there is nothing to dismiss. */
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: (FormError?) -> Unit) {
        Handler(Looper.getMainLooper()).post { listener(null) }
    }
}

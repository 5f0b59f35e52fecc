// Stand-in for Google Mobile Ads, which no reachable registry serves: only the members this app
// calls, with no network. Every call is logged under the tag "Ads"; callbacks come later on the
// main thread, as the real ones do.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** The banner: a plain view; a load always succeeds. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.i("Ads", "load banner")
    }
}

object MobileAds {
    fun initialize(context: Context, listener: (Any?) -> Unit) {
        Log.i("Ads", "initialize")
        Handler(Looper.getMainLooper()).post { listener(null) }
    }
}

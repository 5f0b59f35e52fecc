// Stand-in for Yandex Mobile Ads' common types: no network; calls are logged under the tag
// "YandexAds" and callbacks come later on the main thread.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequestConfiguration(adUnitId)
    }
}

class AdRequestError

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        Log.i("YandexAds", "initialize")
        Handler(Looper.getMainLooper()).post(listener)
    }
}

// Stand-in for Yandex Mobile Ads' banner, which no reachable registry serves: a plain view, no
// network; a load always succeeds, and each load and destroy is logged, with its unit id, under
// the tag "YandexAds".
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.yandex.mobile.ads.common.AdRequest

class BannerAdSize private constructor() {
    companion object {
        fun inlineSize(context: Context, width: Int, maxHeight: Int) = BannerAdSize()
    }
}

class BannerAdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var adUnitId = ""

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdSize(size: BannerAdSize) {}

    fun loadAd(request: AdRequest) {
        Log.i("YandexAds", "load banner $adUnitId")
    }

    fun destroy() {
        Log.i("YandexAds", "destroy banner $adUnitId")
    }
}

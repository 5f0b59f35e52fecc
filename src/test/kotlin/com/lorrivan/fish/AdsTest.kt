/*
 * Checks which ad network each screen uses and how often it loads ads. Ad calls are counted
 * through the log lines that the ad classes write under the tags "Ads" and "YandexAds". In the
 * default locale the tests expect Google banners in adView. Under the "ru" qualifier they expect
 * region 2 and Yandex banners in banner_view. adsCounter counts the interstitials actually shown,
 * which happens only on leaving a lesson.
 */
package com.lorrivan.fish

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {

    /**
     * Only VISIBLE counts as visible, so both INVISIBLE and GONE read as hidden, and the
     * visibility of parent views is not checked.
     */
    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun googleAdsStartOncePerScreenOnceConsentAllows() {
        val main = launch()
        // logs counts exact message matches, so the main screen must initialize the Google SDK
        // exactly once and never initialize Yandex.
        assertEquals(1, logs("Ads", "initialize"))
        assertEquals(0, logs("YandexAds", "initialize"))
        // consent is kept from here on: each screen starts its ads at once, and not again after its update
        val preview = main.open<PreviewActivity>(R.id.lsn1)
        val lesson = preview.open<LesActivity>(R.id.buttonPlay)
        for (screen in listOf(main, preview, lesson)) {
            assertTrue(screen.visible(R.id.adView))
            assertTrue(!screen.visible(R.id.banner_view))
        }
        // Google banner loads are logged without a unit id, so all three screens add to one count:
        // main, preview and lesson give 3.
        assertEquals(3, logs("Ads", "load banner"))
        // Three screens are open, yet only one interstitial load is expected.
        assertEquals(1, logs("Ads", "load interstitial " + main.getString(R.string.ads_interstitial)))
    }

    @Test
    @Config(qualifiers = "ru")
    fun yandexAdsInRegion2() {
        val main = launch()
        // In the default locale adsRegion is 1, so the "ru" qualifier alone is what moves it to 2.
        assertEquals(2, adsRegion)
        assertEquals(1, logs("YandexAds", "initialize"))
        val preview = main.open<PreviewActivity>(R.id.lsn1)
        val lesson = preview.open<LesActivity>(R.id.buttonPlay)
        for (screen in listOf(main, preview, lesson)) {
            assertTrue(!screen.visible(R.id.adView))
        }
        assertTrue(preview.visible(R.id.banner_view) && lesson.visible(R.id.banner_view))
        // Two ya_banner loads match the two screens that are asserted to show banner_view, preview
        // and lesson.
        assertEquals(2, logs("YandexAds", "load banner " + main.getString(R.string.ya_banner)))
        assertEquals(1, logs("YandexAds", "load interstitial " + main.getString(R.string.ya_interstitial)))
        assertEquals(0, logs("Ads", "load banner"))
        // Leaving the lesson by the system back key counts one shown interstitial and still
        // finishes the screen.
        lesson.onBackPressed()
        assertEquals(1, adsCounter)
        assertTrue(lesson.isFinishing)
    }

    @Test
    fun interstitialShowsOnceOnLeavingALesson() {
        val preview = launch().open<PreviewActivity>(R.id.lsn1)
        val first = preview.open<LesActivity>(R.id.buttonPlay)
        // Opening a lesson shows nothing yet; the count rises only when the lesson is left.
        assertEquals(0, adsCounter)
        first.findViewById<View>(R.id.btBack).performClick()
        assertEquals(1, adsCounter)
        assertTrue(first.isFinishing)
        // once one was shown, no lesson loads another
        val second = preview.open<LesActivity>(R.id.buttonPlay)
        // The second lesson still finishes on back, even with no new interstitial to show.
        second.onBackPressed()
        assertTrue(second.isFinishing)
        assertEquals(1, logs("Ads", "load interstitial " + preview.getString(R.string.ads_interstitial)))
    }
}

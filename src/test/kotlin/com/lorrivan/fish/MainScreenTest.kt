/*
 * Checks the main screen: its grid of lesson tiles, and what it does with the answer from the
 * promo server. The field page sets that answer before launch, and null makes the server return a
 * 404. An HTML answer fills the web view, APP_STOP starts the stop screen and APP_VIDEO turns on
 * the lessons' video button. A {ya}-delimited block chooses the Yandex banners under the "ru"
 * qualifier. Exit and share are checked as well.
 */
package com.lorrivan.fish

import android.content.Intent
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    @Test
    fun startShowsOneTilePerLesson() {
        val main = launch()
        val lessons = main.resources.getStringArray(R.array.les_cnt).size
        // There are 30 tile views in all. For example, if les_cnt had 3 entries, lsn4 through
        // lsn30 would be GONE and only the first three would show z_grid_lessN pictures.
        for (n in 1..30) {
            val tile = main.findViewById<ImageView>(resId("lsn$n", "id"))
            assertEquals(if (n <= lessons) View.VISIBLE else View.GONE, tile.visibility)
            if (n <= lessons) assertEquals(resId("z_grid_less$n", "drawable"), tile.picture())
        }
        assertEquals(main.resources.configuration.screenWidthDp, displWidth)
        assertEquals(1, adsRegion)
        // With no promo answer, the Yandex banner id falls back to the ya_banner string resource.
        assertEquals(main.getString(R.string.ya_banner), YA_banner_50)
    }

    @Test
    fun promoPageShowsInWebView() {
        page = "<p>Other apps</p>"
        val main = launch()
        // The fetch sends the app id, region 1 and the language "en" as its query.
        assertEquals("app=com.neoxonika.airplanes&rg=1&language=en", promoQuery)
        // The body is passed to the web view unchanged, through loadDataWithBaseURL.
        assertEquals(page, main.web(R.id.webView).lastLoadDataWithBaseURL.data)
        // An ordinary page starts no other screen.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun failedFetchLeavesWebViewEmpty() {
        val main = launch()
        assertEquals("app=com.neoxonika.airplanes&rg=1&language=en", promoQuery)
        // A 404 leaves the web view with no data loaded at all.
        assertNull(main.web(R.id.webView).lastLoadDataWithBaseURL)
    }

    @Test
    fun appStopOpensStopScreen() {
        page = "APP_STOP"
        assertEquals(StopActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)
    }

    @Test
    fun videoMarkerShowsLessonVideoButtonThatPlaysThisLesson() {
        // The marker works even when it is wrapped in HTML.
        page = "<p>APP_VIDEO</p>"
        val lesson = lesson(2)
        assertEquals(View.VISIBLE, lesson.findViewById<View>(R.id.btLesVideo).visibility)
        val video = lesson.open<VideoActivity>(R.id.btLesVideo)
        // num=2 follows the tile number, not the zero-based lesNum 1 that the same tile carries.
        assertEquals("http://video-host.example/lessons/video.php?id=com.neoxonika.airplanes&num=2",
            video.web(R.id.videoWebView).lastLoadedUrl)
    }

    @Test
    @Config(qualifiers = "ru")
    fun yandexBlockLoadsYandexBannersInRegion2() {
        // Split on {ya}, the fields give type 1, banners R-M-1 and R-M-2, and interstitial R-M-3.
        // The spaces around them are trimmed, as the log lines below show.
        page = "<b>{ya}1{ya} R-M-1 {ya} R-M-2 {ya} R-M-3 {ya}</b>"
        val main = launch()
        assertEquals(1, YA_tp)
        assertEquals("R-M-3", YA_banner_interstitial)
        for (id in listOf(R.id.banner_view, R.id.banner_big)) {
            assertEquals(View.VISIBLE, main.findViewById<View>(id).visibility)
        }
        // Once the Yandex block is used, the Google banner is hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.adView).visibility)
        assertEquals(1, logs("YandexAds", "load banner R-M-1"))
        assertEquals(1, logs("YandexAds", "load banner R-M-2"))
    }

    @Test
    @Config(qualifiers = "ru")
    fun yandexType2LoadsOnlyTheBigBanner() {
        // Type 2 uses only the second id, in banner_big.
        page = "{ya}2{ya}R-M-1{ya}R-M-2{ya}R-M-3{ya}"
        val main = launch()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.banner_big).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.banner_view).visibility)
        // Even under "ru", a main screen showing a type 2 block still reports region 1.
        assertEquals(1, adsRegion)
    }

    @Test
    fun exitClosesTheApp() {
        val main = launch()
        main.findViewById<View>(R.id.btExit).performClick()
        // Exit only finishes this activity; it starts nothing.
        assertTrue(main.isFinishing)
    }

    @Test
    fun shareSendsStoreLinkThroughChooser() {
        val chooser = launch().click(R.id.btShare)
        // The main screen wraps the send intent in a chooser, and the actual text intent travels
        // in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertEquals("Learn to draw step by step!\n" + store(), send.getStringExtra(Intent.EXTRA_TEXT))
    }
}

/*
 * Follows a lesson from its tile on the main screen through the preview to the step player, and
 * checks the buttons shared by several screens. Tiles are numbered from 1 but lesNum counts from
 * 0, so tile lsn2 carries lesNum 1. Each test builds a chain of screens by clicking and then
 * starting the intent that the click produced. screens() turns SHOW_VIDEO on before launch, so the
 * lesson offers a video screen and all four kinds of screen can be checked in one loop.
 */
package com.lorrivan.fish

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LessonTest : AppTest() {

    /**
     * Asserts the whole state of one step. For example, shows(2, 4, 2) expects "2" and " / 4", the
     * drawable z_les2_2, the finish star GONE and the right arrow VISIBLE. On the last step those
     * two buttons swap.
     */
    private fun LesActivity.shows(step: Int, steps: Int, lesson: Int) {
        assertEquals(step.toString(), findViewById<TextView>(R.id.textCount1).text)
        assertEquals(" / $steps", findViewById<TextView>(R.id.textCount2).text)
        // The switcher's current child holds the shown image, and picture() gives the resource id
        // that its drawable was created from.
        val picture = (findViewById<ImageSwitcher>(R.id.imageSwitcher).currentView as ImageView).picture()
        assertEquals(resId("z_les${lesson}_$step", "drawable"), picture)
        val last = step == steps
        assertEquals(if (last) View.VISIBLE else View.GONE, findViewById<View>(R.id.btFinisStar).visibility)
        assertEquals(if (last) View.GONE else View.VISIBLE, findViewById<View>(R.id.btLesRight).visibility)
    }

    @Test
    fun tileOpensPreviewOfThatLesson() {
        val preview = launch().open<PreviewActivity>(resId("lsn2", "id"))
        // Tile lsn2 carries the zero-based lesson number 1.
        assertEquals(1, preview.intent.getIntExtra("lesNum", -1))
        assertEquals(resId("z_prev2", "drawable"), preview.findViewById<ImageView>(R.id.imgPrev).picture())
        assertEquals("Steps: ", preview.findViewById<TextView>(R.id.txtSteps).text)
        assertEquals("4", preview.findViewById<TextView>(R.id.txtCnt).text)
        val play = preview.click(R.id.buttonPlay)
        // The step count shown on the preview, 4, is passed on to the lesson as lesCnt, together
        // with the same lesNum.
        assertEquals(4, play.getIntExtra("lesCnt", 0))
        assertEquals(1, play.getIntExtra("lesNum", -1))
    }

    @Test
    fun playPagesThroughTheSteps() {
        val lesson = lesson(2)
        lesson.shows(1, 4, 2)
        lesson.findViewById<View>(R.id.btLesRight).performClick()
        lesson.shows(2, 4, 2)
        // Reload goes back to step 1 from any step, not one step back.
        lesson.findViewById<View>(R.id.btLesReload).performClick()
        lesson.shows(1, 4, 2)
        // The finish star opens the same store page as the other star buttons, as an ACTION_VIEW
        // intent.
        val store = lesson.click(R.id.btFinisStar)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(store(), store.dataString)
    }

    @Test
    fun stepsWrapAroundAtBothEndsWithFinishOnTheLastOnly() {
        val lesson = lesson(3)
        // Lesson 3 has 5 steps: going left from step 1 wraps to step 5, where the finish star
        // shows, and going right from 5 wraps back to 1.
        lesson.findViewById<View>(R.id.btLesLeft).performClick()
        lesson.shows(5, 5, 3)
        lesson.findViewById<View>(R.id.btLesRight).performClick()
        lesson.shows(1, 5, 3)
    }

    private fun screens(): List<Activity> {
        // This must be set before launch for the lesson to offer btLesVideo; setUp puts it back to
        // 0 for every test.
        SHOW_VIDEO = 1
        val main = launch()
        val preview = main.open<PreviewActivity>(R.id.lsn1)
        val lesson = preview.open<LesActivity>(R.id.buttonPlay)
        // Callers destructure this list by position, so the order main, preview, lesson, video
        // matters.
        return listOf(main, preview, lesson, lesson.open<VideoActivity>(R.id.btLesVideo))
    }

    @Test
    fun starButtonsOpenTheStorePage() {
        val (main, preview, _, video) = screens()
        for ((screen, id) in listOf(main to R.id.btStar, main to R.id.btBtmStar, preview to R.id.btStar, video to R.id.btStar)) {
            val intent = screen.click(id)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(store(), intent.dataString)
        }
    }

    @Test
    fun appsButtonsOpenTheOtherAppsPage() {
        val (main, preview, _, video) = screens()
        for ((screen, id) in listOf(main to R.id.btApps, main to R.id.btAppsBottom, preview to R.id.btApps, video to R.id.btApps)) {
            val apps = screen.open<AppsActivity>(id)
            val url = apps.web(R.id.appsWebView).lastLoadedUrl
            // The address is built on the promo.base property that setUp points at the local
            // server, followed by the app id, rg=1 and the language.
            assertEquals(System.getProperty("promo.base") + "/promo_apps.php?app=com.neoxonika.airplanes&rg=1&language=en", url)
        }
    }

    @Test
    fun shareButtonsSendTheStoreLink() {
        val (_, preview, lesson, video) = screens()
        for (screen in listOf(preview, lesson, video)) {
            val intent = screen.click(R.id.btShare)
            assertEquals(Intent.ACTION_SEND, intent.action)
            assertEquals("text/plain", intent.type)
            // Unlike the main screen's share button, these screens send ACTION_SEND directly,
            // without a chooser around it.
            assertEquals("Learn to draw step by step!\n" + store(), intent.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun backButtonsCloseTheirScreen() {
        val (_, preview, lesson, video) = screens()
        for (screen in listOf(preview, lesson, video)) {
            screen.findViewById<View>(R.id.btBack).performClick()
            assertTrue(screen.isFinishing)
        }
    }
}

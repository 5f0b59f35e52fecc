/*
 * Run as a test, this starts the app the way a launcher does and prints its tree of visible views,
 * with each view's id name and content. It then draws the window into a bitmap and saves it as
 * target/start.png. Native graphics mode makes the drawing produce real pixels.
 */
package com.lorrivan.fish

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: the app as a launcher starts it; prints the screen, saves target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun show(view: View, indent: String) {
        // Hidden views are skipped along with all of their children.
        if (!view.isShown) return
        // Views without an id (NO_ID is -1) print an empty name.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        // The early return for an image with no drawable skips printing that view entirely.
        val what = when (view) {
            is TextView -> view.text
            is WebView -> shadowOf(view).lastLoadDataWithBaseURL?.data ?: ""
            is ImageView -> shadowOf(view.drawable ?: return).createdFromResId.takeIf { it > 0 }
                ?.let { view.resources.getResourceEntryName(it) } ?: ""
            else -> ""
        }
        println("$indent${view.javaClass.simpleName} $name $what")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }

    @Test
    fun start() {
        val screen = launch().window.decorView
        show(screen, "")
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The stream is opened relative to the working directory, and opening it fails if target
        // does not exist there.
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

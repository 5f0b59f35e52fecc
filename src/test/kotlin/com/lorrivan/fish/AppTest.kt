package com.lorrivan.fish

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/** The main screen, started as a launcher does, once its promo fetch has been handled. */
@Suppress("UNCHECKED_CAST")
fun launch(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val main = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<MainActivity>, intent).setup().get()
    // the serial executor runs this after the promo task
    val done = CountDownLatch(1)
    AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
    done.await()
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** The tests' base: the promo page is served on 127.0.0.1, and promo.base points at it. */
abstract class AppTest {
    /** What the promo server answers; null gives a 404. */
    var page: String? = null
    var promoQuery: String? = null
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        SHOW_VIDEO = 0
        server.createContext("/promo_apps.php") { exchange ->
            promoQuery = exchange.requestURI.query
            val body = page?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        System.setProperty("promo.base", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun tearDown() = server.stop(0)

    /** Clicks the view and returns the intent that this started. */
    fun Activity.click(id: Int): Intent {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /** Clicks the view and starts the screen that it asked for. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> Activity.open(id: Int): T {
        val intent = click(id)
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    fun lesson(tile: Int): LesActivity = launch().open<PreviewActivity>(
        resId("lsn$tile", "id")).open(R.id.buttonPlay)

    fun resId(name: String, type: String) =
        RuntimeEnvironment.getApplication().let {
            it.resources.getIdentifier(name, type, it.packageName)
        }

    fun ImageView.picture() = shadowOf(drawable).createdFromResId

    fun Activity.web(id: Int) = shadowOf(findViewById<WebView>(id))

    fun logs(tag: String, msg: String) = ShadowLog.getLogsForTag(tag).count { it.msg == msg }

    fun store() = "https://play.google.com/store/apps/details?id=com.neoxonika.airplanes"
}

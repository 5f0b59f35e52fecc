/*
 * Runs the main screen: a grid of lesson icons, shared ad settings and a remote promo page. The
 * top-level vars, which LesActivity also reads, hold the ad region, Yandex unit ids, display width
 * and interstitial counter; onCreate fills them from resources and display metrics before any
 * lesson opens. Each lesson icon starts PreviewActivity with a zero-based lesson index.
 * GetPromoTask fetches promoUrl in the background, shows the returned HTML in the WebView and
 * reads control markers and "{ya}"-separated fields that can replace the Yandex ids and switch the
 * ad region.
 */
package com.lorrivan.fish

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.MobileAds

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.roundToInt

// define global variables
var SHOW_VIDEO = 0
/**
 * The Yandex unit ids start empty, are filled from string resources in onCreate, and may then be
 * overwritten by the promo response.
 */
var YA_banner_50 = ""
var YA_banner_big = ""
var YA_banner_interstitial = ""
/**
 * Set only from the promo response; values 0 and 2 force adsRegion to 1, and 2 also shows the big
 * Yandex banner first.
 */
var YA_tp = 0
/**
 * Screen width in dp used to size Yandex banners; it stays 300 until onCreate measures the
 * display.
 */
var displWidth = 300
var adsRegion = 1
/**
 * 0 means no interstitial has been shown yet; LesActivity sets it to 1 after showing one, and
 * MainActivity's onCreate resets it.
 */
var adsCounter = 0
/**
 * The promo page, also the other-apps page. Its base is the system property promo.base, so that a
 * run can point it at this machine.
 */
fun promoUrl(context: Context) = System.getProperty("promo.base", "https://promo.example") +
    "/promo_apps.php?app=" + context.packageName + "&rg=" + adsRegion + "&language=" + Locale.getDefault().language

class MainActivity : AppCompatActivity() {

    lateinit var mAdView : AdView
    private lateinit var consentInformation: ConsentInformation
    /**
     * Keeps the Google SDK setup to one run, whether it is reached from the consent callback or
     * from the direct check.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    private var yAdRequest: AdRequest? = null
    private var ya2AdRequest: AdRequest? = null
    private var yAdView: BannerAdView? = null
    private var yAdView2: BannerAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Looked up before the consent calls because initializeMobileAdsSdk uses it and may run
        // synchronously just below.
        mAdView = findViewById(R.id.adView)
        // Google UMP (User Messaging Platform)
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The success callback may show a consent form and starts ads only if requests are then
        // allowed; a failure leaves ads to the direct check that follows.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this
                ){ loadAndShowError ->
                    // Consent has been gathered.
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            {
                // Consent gathering failed.
            })

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // This runs before adsRegion is read from resources further down, so the region check
            // inside sees the value the global held beforehand, which is 1 on a fresh process.
            initializeMobileAdsSdk()
        }

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Converts pixels to dp: 1080 px at density 2.75 gives 392.7, rounded to 393.
        displWidth = (displayMetrics.widthPixels / resources.displayMetrics.density).roundToInt()
        // Resetting the counter lets a later LesActivity preload and show a new interstitial.
        adsCounter = 0

        // The resource must parse as an integer or toInt throws; only region 2 starts the Yandex
        // SDK here.
        adsRegion = getString(R.string.ads_region).toInt()
        if (adsRegion == 2){ // 1 - gg, 2 - ya
            MobileAds.initialize(this) { }
        }
        YA_banner_50 = getString(R.string.ya_banner)
        YA_banner_big = getString(R.string.ya_banner_big)
        YA_banner_interstitial = getString(R.string.ya_interstitial)


        // One icon is shown per entry of les_cnt, whose contents are not used here: entry n uses
        // view id lsn{n} and drawable z_grid_less{n}. The array must not be longer than the number
        // of lsnN views in the layout, or the lookup finds no view.
        val arreys = resources.getStringArray(R.array.les_cnt)
        var ent = 1
        for (arr in arreys) { // Icons pictures
            val ind = "lsn$ent"
            val lesson = findViewById<ImageView>(resources.getIdentifier(ind, "id", packageName))
            lesson.setImageResource(resources.getIdentifier("z_grid_less$ent", "drawable", packageName))
            lesson.visibility = View.VISIBLE
            ent++
        }

        // All thirty views are looked up and given listeners, including ones left hidden because
        // les_cnt is shorter.
        val b1 = findViewById<ImageView>(R.id.lsn1)
        val b2 = findViewById<ImageView>(R.id.lsn2)
        val b3 = findViewById<ImageView>(R.id.lsn3)
        val b4 = findViewById<ImageView>(R.id.lsn4)
        val b5 = findViewById<ImageView>(R.id.lsn5)
        val b6 = findViewById<ImageView>(R.id.lsn6)
        val b7 = findViewById<ImageView>(R.id.lsn7)
        val b8 = findViewById<ImageView>(R.id.lsn8)
        val b9 = findViewById<ImageView>(R.id.lsn9)
        val b10 = findViewById<ImageView>(R.id.lsn10)
        val b11 = findViewById<ImageView>(R.id.lsn11)
        val b12 = findViewById<ImageView>(R.id.lsn12)
        val b13 = findViewById<ImageView>(R.id.lsn13)
        val b14 = findViewById<ImageView>(R.id.lsn14)
        val b15 = findViewById<ImageView>(R.id.lsn15)
        val b16 = findViewById<ImageView>(R.id.lsn16)
        val b17 = findViewById<ImageView>(R.id.lsn17)
        val b18 = findViewById<ImageView>(R.id.lsn18)
        val b19 = findViewById<ImageView>(R.id.lsn19)
        val b20 = findViewById<ImageView>(R.id.lsn20)
        val b21 = findViewById<ImageView>(R.id.lsn21)
        val b22 = findViewById<ImageView>(R.id.lsn22)
        val b23 = findViewById<ImageView>(R.id.lsn23)
        val b24 = findViewById<ImageView>(R.id.lsn24)
        val b25 = findViewById<ImageView>(R.id.lsn25)
        val b26 = findViewById<ImageView>(R.id.lsn26)
        val b27 = findViewById<ImageView>(R.id.lsn27)
        val b28 = findViewById<ImageView>(R.id.lsn28)
        val b29 = findViewById<ImageView>(R.id.lsn29)
        val b30 = findViewById<ImageView>(R.id.lsn30)

        // Each icon passes its one-based number, which goNextActivity turns into a zero-based
        // index.
        b1.setOnClickListener { goNextActivity(1) }
        b2.setOnClickListener { goNextActivity(2) }
        b3.setOnClickListener { goNextActivity(3) }
        b4.setOnClickListener { goNextActivity(4) }
        b5.setOnClickListener { goNextActivity(5) }
        b6.setOnClickListener { goNextActivity(6) }
        b7.setOnClickListener { goNextActivity(7) }
        b8.setOnClickListener { goNextActivity(8) }
        b9.setOnClickListener { goNextActivity(9) }
        b10.setOnClickListener { goNextActivity(10) }
        b11.setOnClickListener { goNextActivity(11) }
        b12.setOnClickListener { goNextActivity(12) }
        b13.setOnClickListener { goNextActivity(13) }
        b14.setOnClickListener { goNextActivity(14) }
        b15.setOnClickListener { goNextActivity(15) }
        b16.setOnClickListener { goNextActivity(16) }
        b17.setOnClickListener { goNextActivity(17) }
        b18.setOnClickListener { goNextActivity(18) }
        b19.setOnClickListener { goNextActivity(19) }
        b20.setOnClickListener { goNextActivity(20) }
        b21.setOnClickListener { goNextActivity(21) }
        b22.setOnClickListener { goNextActivity(22) }
        b23.setOnClickListener { goNextActivity(23) }
        b24.setOnClickListener { goNextActivity(24) }
        b25.setOnClickListener { goNextActivity(25) }
        b26.setOnClickListener { goNextActivity(26) }
        b27.setOnClickListener { goNextActivity(27) }
        b28.setOnClickListener { goNextActivity(28) }
        b29.setOnClickListener { goNextActivity(29) }
        b30.setOnClickListener { goNextActivity(30) }


        val btBotApps = findViewById<ImageButton>(R.id.btAppsBottom)
        val btBotStar = findViewById<ImageButton>(R.id.btBtmStar)
        val btStar = findViewById<ImageButton>(R.id.btStar)
        val btApps = findViewById<ImageButton>(R.id.btApps)
        val btExit = findViewById<ImageButton>(R.id.btExit)
        val btShare = findViewById<ImageButton>(R.id.btShare)
        // Both Apps buttons open the same AppsActivity.
        btApps.setOnClickListener {
            val appPage = Intent(this, AppsActivity::class.java)
            startActivity(appPage)
        }
        btBotApps.setOnClickListener {
            val appPage = Intent(this, AppsActivity::class.java)
            startActivity(appPage)
        }
        // Both star buttons open this app's store page.
        btStar.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        btBotStar.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        btExit.setOnClickListener {
            // Closes this activity and every activity below it in the same task.
            finishAffinity()
        }
        btShare.setOnClickListener {

            val shareText = getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=" + packageName
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareText)
                type = "text/plain"
            }
            // A null title gives the system chooser its default heading.
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }

        // Web Promo
        val myWebView = findViewById<WebView>(R.id.webView)
        myWebView.apply {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            settings.setSupportZoom(false)
            // The layout behind shows through the promo.
            setBackgroundColor(Color.TRANSPARENT)
            // Setting a plain WebViewClient keeps links opened from the promo page inside this
            // WebView instead of handing them to another app.
            webViewClient = object : WebViewClient() {}
        }

        // The fetch runs off the main thread; onPostExecute then handles the result on the main
        // thread.
        GetPromoTask(myWebView, promoUrl(this)).execute()
    }

    /**
     * The Google SDK is initialized for every region, but the Google banner is loaded only when
     * adsRegion is 1 at the moment of the call.
     */
    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK.
        com.google.android.gms.ads.MobileAds.initialize(this) {}

        // Load an ad.
        if(adsRegion == 1){
            mAdView.visibility = View.VISIBLE
            val adGRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            mAdView.loadAd(adGRequest)
        }
    }

    fun goNextActivity(inc: Int) {
        val intent = Intent(this, PreviewActivity::class.java)
        // Converts the grid's one-based number to the zero-based "lesNum": icon lsn1 sends 0.
        intent.putExtra("lesNum", inc-1)
        startActivity(intent)
    }

    /**
     * Async task
     **/
    inner class GetPromoTask(val myWebView: WebView, val pageUrl: String) : AsyncTask<Unit, Unit, String>() {
        /**
         * Returns the page body, or the sentinel "0" when the status is not 200, reading throws,
         * or opening the connection throws IOException; onPostExecute treats "0" as no page.
         */
        override fun doInBackground(vararg params: Unit): String {
            try {
                val url = URL(pageUrl)
                val urlConnection = url.openConnection() as HttpURLConnection
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        val stream = BufferedInputStream(urlConnection.inputStream)
                        return readStream(inputStream = stream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return "0"
                    } finally {
                        urlConnection.disconnect()
                    }
                } else {
                    return "0"
                }
            } catch (e: IOException) {
                return "0"
            }
        }

        /**
         * forEachLine drops line breaks, so lines "a" and "b" become "ab"; it also closes the
         * reader when done.
         */
        fun readStream(inputStream: BufferedInputStream): String {
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            bufferedReader.forEachLine {
                stringBuilder.append(it)
            }
            return stringBuilder.toString()
        }

        // INVISIBLE = 4, VISIBLE = 0
        override fun onPostExecute(result: String?) {
            // Each marker is checked on its own: APP_STOP opens StopActivity but the rest still
            // runs, and APP_VIDEO sets SHOW_VIDEO, which LesActivity reads only when it is created
            // later.
            super.onPostExecute(result)
            val resText = result.toString()
            if(resText.contains("APP_STOP")){
                val pageIntent = Intent(this@MainActivity, StopActivity::class.java)
                startActivity(pageIntent)
            }
            if(resText.contains("APP_VIDEO")){
                SHOW_VIDEO = 1
            }

            if(resText != "0"){ // if found case
                // Any text other than "0" is shown as HTML, including text that also carries the
                // control markers.
                myWebView.loadDataWithBaseURL(null, resText, "text/html", "UTF-8", null)
            }
            // At least five "{ya}" separators are needed, giving six or more parts. Part 1 is the
            // numeric mode and parts 2, 3 and 4 are the small, big and interstitial unit ids,
            // while part 0 and later parts are ignored. For example, "x{ya}1{ya}A{ya}B{ya}C{ya}"
            // splits into six parts with mode 1. A non-numeric part 1 makes toInt throw.
            val yandexArr = resText.split("{ya}")
            if(yandexArr.size > 5){
                YA_tp = yandexArr[1].toInt()
                YA_banner_50 = yandexArr[2].trim() // 50 px
                YA_banner_big = yandexArr[3].trim() // 300px
                YA_banner_interstitial = yandexArr[4].trim()

                // With mode 2 in region 2 only the big banner is loaded, because the next line
                // then switches the region to 1 and the small-banner block is skipped.
                if(YA_tp == 2 && adsRegion == 2) {
                    yAdView2 = findViewById(R.id.banner_big)
                    yAdView2!!.apply {
                        visibility = View.VISIBLE
                        setAdUnitId(YA_banner_big)
                        setAdSize(BannerAdSize.inlineSize(this@MainActivity, displWidth, 300))
                    }
                    ya2AdRequest = AdRequest.Builder().build()
                    yAdView2!!.loadAd(ya2AdRequest!!)
                }

                // This changes the shared region, so lessons opened afterwards use Google ads.
                if(YA_tp == 0 || YA_tp == 2){ adsRegion = 1}
                // Reached only when the region is still 2, so with a mode other than 0 or 2: the
                // Google banner is hidden, and the small Yandex banner (height 100) and the big
                // one (height 300) are both loaded.
                if(adsRegion == 2) {
                    // Yandex Ads banner
                    mAdView.visibility = View.GONE
                    yAdView = findViewById(R.id.banner_view)
                    yAdView!!.apply {
                        visibility = View.VISIBLE
                        setAdUnitId(YA_banner_50)
                        setAdSize(BannerAdSize.inlineSize(this@MainActivity, displWidth, 100))
                    }
                    yAdRequest = AdRequest.Builder().build()
                    yAdView!!.loadAd(yAdRequest!!)

                    yAdView2 = findViewById(R.id.banner_big)
                    yAdView2!!.apply {
                        visibility = View.VISIBLE
                        setAdUnitId(YA_banner_big)
                        setAdSize(BannerAdSize.inlineSize(this@MainActivity, displWidth, 300))
                    }
                    ya2AdRequest = AdRequest.Builder().build()
                    yAdView2!!.loadAd(ya2AdRequest!!)
                }
            }
        }

    }// End GetPromoTask
}

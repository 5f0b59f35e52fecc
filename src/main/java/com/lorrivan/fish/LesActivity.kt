/*
 * Shows one lesson as a series of step images that the user pages through, with a step counter,
 * and serves ads around it. onCreate reads the step count and lesson number from the launching
 * intent and resolves each step's drawable by name into imageIds. It then wires the buttons to
 * nextImage, prewImage and startImage, which move currentItem and call insSteps to refresh the
 * counter and swap the Next and Finish buttons. Ad behaviour depends on the top-level adsRegion
 * and adsCounter set in MainActivity: region 1 loads Google ads after consent, region 2 loads
 * Yandex ads at once, and myInterstitial shows a preloaded interstitial on leaving.
 */
package com.lorrivan.fish

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import java.util.concurrent.atomic.AtomicBoolean

class LesActivity : AppCompatActivity() {
    lateinit var imageSwitcher: ImageSwitcher
    internal var arrSize = 0
    internal var currentItem = 0
    /**
     * Empty at construction because arrSize is still 0; onCreate replaces it once the real step
     * count is known.
     */
    internal var imageIds = IntArray(arrSize)
    private var mInterstitialAd: InterstitialAd? = null
    lateinit var mAdView: AdView
    private var yaInterstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd? = null
    private var yaInterstitialAdLoader: InterstitialAdLoader? = null
    private var yAdView: BannerAdView? = null
    private var yAdRequest: com.yandex.mobile.ads.common.AdRequest? = null
    private lateinit var consentInformation: ConsentInformation
    /**
     * initializeMobileAdsSdk can be reached both from the consent callback and directly from
     * onCreate; getAndSet makes every call after the first return immediately.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_les)

        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The consent update is asynchronous; on success a form may be shown, and ads start only
        // if consent then allows requests. The error callback does nothing, so ads start only if
        // the direct check below already succeeds.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this@LesActivity
                ) {
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            {
                // Обработка ошибки.
            }
        )

        // Consent from an earlier session may already allow ads, so initialization is tried at
        // once as well; the AtomicBoolean stops this and the callback from both loading.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }

        //banner Yandex
        if (adsRegion == 2) {
            // The Yandex path does not wait for consent; the inline banner is sized to displWidth,
            // the dp width measured in MainActivity, with height 50.
            yAdView = findViewById(R.id.banner_view)
            yAdView?.visibility = View.VISIBLE
            yAdView!!.setAdUnitId(YA_banner_50)
            yAdView!!.setAdSize(BannerAdSize.inlineSize(this, displWidth, 50))
            yAdRequest = com.yandex.mobile.ads.common.AdRequest.Builder().build()
            yAdView!!.loadAd(yAdRequest!!)

            // An interstitial is preloaded only while adsCounter is 0, meaning none has been shown
            // since MainActivity last reset it. A failed load leaves yaInterstitialAd null, so
            // myInterstitial skips it.
            if (adsCounter == 0) {
                val adRequestConfiguration = AdRequestConfiguration.Builder(YA_banner_interstitial).build()
                yaInterstitialAdLoader = InterstitialAdLoader(this).apply {
                    setAdLoadListener(object : InterstitialAdLoadListener {
                        override fun onAdLoaded(interstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd) {
                            yaInterstitialAd = interstitialAd
                        }

                        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                        }
                    })
                }
                yaInterstitialAdLoader?.loadAd(adRequestConfiguration)
            }
        }

        val btVideo = findViewById<ImageButton>(R.id.btLesVideo)
        if (SHOW_VIDEO == 1) {
            btVideo.visibility = View.VISIBLE
        }


        // A missing "lesCnt" gives 0 and an empty array. "lesNum" is zero-based, so lesNumbEx is
        // one-based for resource names: lesNum 2 with 3 steps looks up z_les3_1, z_les3_2 and
        // z_les3_3, and getIdentifier yields 0 for a name with no drawable.
        arrSize = intent.getIntExtra("lesCnt", 0)
        imageIds = IntArray(arrSize)
        val lesNumb = intent.getIntExtra("lesNum", 0)
        val lesNumbEx = (lesNumb + 1).toString()
        // Called before imageIds is filled, which works because insSteps reads only arrSize,
        // already set above.
        insSteps(0)
        (0..<arrSize).forEach {
            imageIds[it] = resources.getIdentifier("z_les" + lesNumbEx + "_" + (it + 1), "drawable", this.packageName)
        }


        // setFactory builds the switcher's child views right away, each starting on the image at
        // currentItem, which is the first step here; any exception while doing so is caught and
        // ignored.
        try {
            imageSwitcher = findViewById(R.id.imageSwitcher)
            imageSwitcher.setFactory {
                val imageView = ImageView(applicationContext)
                imageView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                imageView.setImageResource(imageIds[currentItem])
                imageView
            }
        }
        catch (e: Exception) {
        }

        // navigation buttons
        val btEnd = findViewById<ImageButton>(R.id.btFinisStar)
        val btNext = findViewById<ImageButton>(R.id.btLesRight)
        val btPrew = findViewById<ImageButton>(R.id.btLesLeft)
        val btReload = findViewById<ImageButton>(R.id.btLesReload)
        val btBack = findViewById<ImageButton>(R.id.btBack)
        val btShare = findViewById<ImageButton>(R.id.btShare)

        btVideo.setOnClickListener {
            val intent1 = Intent(this, VideoActivity::class.java)
            // VideoActivity receives the one-based lesson number, while MainActivity passes the
            // zero-based one to lessons.
            intent1.putExtra("lesNum", lesNumbEx.toInt())
            startActivity(intent1)
        }

        btPrew.setOnClickListener {
            prewImage()
        }
        btNext.setOnClickListener {
            nextImage()
        }
        btReload.setOnClickListener {
            startImage()
        }
        // The Finish button opens this app's store page through ACTION_VIEW.
        btEnd.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        // Shows the interstitial if one is ready, then runs the default back handling, which
        // closes this screen.
        btBack.setOnClickListener {
            myInterstitial()
            super.onBackPressed()
        }

        btShare.setOnClickListener {
            val appurl = getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=" + packageName
            val i = Intent()
            i.action = Intent.ACTION_SEND
            i.putExtra(Intent.EXTRA_TEXT, appurl)
            i.type = "text/plain"
            startActivity(i)
        }
    }

    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        //banner Google
        if (adsRegion == 1) {
            mAdView = findViewById(R.id.adView)
            mAdView.visibility = View.VISIBLE
            var adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)

            if (adsCounter == 0) {
                adRequest = AdRequest.Builder().build()
                InterstitialAd.load(this, getString(R.string.ads_interstitial), adRequest, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd
                        }
                    })
            }
        }
    }

    /**
     * Shows at most one interstitial, and only while adsCounter is 0 and the current region's ad
     * has loaded. Setting adsCounter to 1 blocks later shows and stops new LesActivity instances
     * from preloading. If no ad has loaded, nothing happens and the counter stays 0.
     */
    fun myInterstitial() {
        if (adsCounter == 0) {
            if (adsRegion == 1 && mInterstitialAd != null) {
                mInterstitialAd!!.show(this@LesActivity)
                adsCounter = 1
            }
            if (adsRegion == 2 && yaInterstitialAd != null) {
                yaInterstitialAd!!.show(this@LesActivity)
                adsCounter = 1
            }
        }
    }

    /**
     * The system back action takes the same path as the on-screen back button.
     */
    public override fun onBackPressed() {
        myInterstitial()
        super.onBackPressed()
    }

    /**
     * Slides the images leftwards and wraps past the last step: with 3 steps, index 2 becomes 3,
     * which equals the size, so it resets to 0.
     */
    fun nextImage() {
        imageSwitcher.outAnimation = AnimationUtils.makeOutAnimation(this, false)
        imageSwitcher.inAnimation = AnimationUtils.makeInAnimation(this, false)

        currentItem++
        if (currentItem == imageIds.size) {
            currentItem = 0
        }
        imageSwitcher.setImageResource(imageIds[currentItem])
        insSteps(currentItem)
    }

    /**
     * Slides the images the other way and wraps below the first step: index 0 becomes -1 and is
     * set to size - 1, which is 2 for 3 steps.
     */
    fun prewImage() {
        imageSwitcher.outAnimation = AnimationUtils.makeOutAnimation(this, true)
        imageSwitcher.inAnimation = AnimationUtils.makeInAnimation(this, true)

        currentItem--
        if (currentItem < 0) {
            currentItem = imageIds.size - 1
        }
        imageSwitcher.setImageResource(imageIds[currentItem])
        insSteps(currentItem)
    }

    fun startImage() {
        currentItem = 0
        imageSwitcher.setImageResource(imageIds[currentItem])
        insSteps(currentItem)
    }

    /**
     * stp is zero-based and is shown one-based. For example, stp 2 with arrSize 3 shows "3" and "
     * / 3", and since that is the last step, Finish is shown and Next is hidden. The views are
     * looked up afresh on each call.
     */
    fun insSteps(stp: Int) {
        val st_tmp = stp + 1
        val textView1 = findViewById<TextView>(R.id.textCount1)
        val textView2 = findViewById<TextView>(R.id.textCount2)

        val button_end = findViewById<ImageButton>(R.id.btFinisStar)
        val button_next = findViewById<ImageButton>(R.id.btLesRight)
        textView1.text = st_tmp.toString()
        textView2.text= " / $arrSize"

        if(st_tmp == arrSize) {
            button_end.visibility = View.VISIBLE
            button_next.visibility = View.GONE
        }
        else {
            button_end.visibility = View.GONE
            button_next.visibility = View.VISIBLE
        }
    }
}

/*
 * Shows a preview of one lesson, picked by the "lesNum" extra, with its picture and step count,
 * and a play button that opens LesActivity for that lesson. Before any ads, onCreate asks the User
 * Messaging Platform for consent. initializeMobileAdsSdk runs either from the consent callback or
 * right away if ads are already allowed, and an AtomicBoolean makes it act only once. The
 * adsRegion value picks the banner: 1 loads a Google AdView through that method, 2 loads a Yandex
 * banner directly, and onDestroy releases the Yandex banner.
 */
package com.lorrivan.fish

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import java.util.concurrent.atomic.AtomicBoolean

class PreviewActivity : AppCompatActivity() {

    lateinit var mAdView: AdView
    private var yAdView: BannerAdView? = null
    private var yAdRequest: AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        // The consent update runs asynchronously. On success it shows a form only if one is
        // required. The error callback is empty, so after a failure ads can start only through the
        // stored-consent check below.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this
                ) { _ ->
                    // Consent has been gathered.
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            { _ ->
            })
        // Consent saved from an earlier session lets ads start without waiting for the update. If
        // the callback later succeeds too, the once-only guard stops a second load.
        if(consentInformation.canRequestAds()){
            initializeMobileAdsSdk()
        }

        if (adsRegion == 2) {
            // This banner is set up here rather than in initializeMobileAdsSdk, and its view is
            // kept in yAdView so onDestroy can release it.
            yAdView = findViewById(R.id.banner_view)
            fun getAdSize(): BannerAdSize {
                // Inline banner as wide as the screen, 50 dp high.
                return BannerAdSize.inlineSize(this, displWidth, 50)
            }

            yAdView!!.setVisibility(View.VISIBLE)
            yAdView!!.setAdUnitId(YA_banner_50)
            yAdView!!.setAdSize(getAdSize())
            yAdRequest = AdRequest.Builder().build()
            yAdView!!.loadAd(yAdRequest!!)
        }

        val imgPrev = findViewById<ImageView>(R.id.imgPrev)
        val txtSteps = findViewById<TextView>(R.id.txtSteps)
        val txtCnt = findViewById<TextView>(R.id.txtCnt)
        val buttonPlay = findViewById<Button>(R.id.buttonPlay)
        val btStar = findViewById<ImageButton>(R.id.btStar)
        val btApps = findViewById<ImageButton>(R.id.btApps)
        val btBack = findViewById<ImageButton>(R.id.btBack)
        val btShare = findViewById<ImageButton>(R.id.btShare)

        // Defaults to 0. It must be a valid index into les_cnt and have a matching drawable. For
        // example, lesNum 0 shows drawable "z_prev1" and count les_cnt[0].
        val lesNum = intent.getIntExtra("lesNum", 0)

        imgPrev.setImageResource(resources.getIdentifier("z_prev"+(lesNum+1), "drawable", packageName))
        val lesCnt = resources.getStringArray(R.array.les_cnt)
        txtSteps.text = getString(R.string.txt_steps)+" "
        txtCnt.text = lesCnt[lesNum]

        buttonPlay.setOnClickListener {
            val intent = Intent(this, LesActivity::class.java)
            // The count is sent as an Int, so each les_cnt entry must be numeric text such as
            // "12".
            intent.putExtra("lesCnt", lesCnt[lesNum].toInt())
            intent.putExtra("lesNum", lesNum)
            startActivity(intent)
        }

        btApps.setOnClickListener{ startActivity(Intent(this, AppsActivity::class.java)) }
        btStar.setOnClickListener {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        btBack.setOnClickListener {
            onBackPressed()
        }
        btShare.setOnClickListener {
            val message = getString(R.string.share_text)+"\nhttps://play.google.com/store/apps/details?id=$packageName"
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, message)
                type = "text/plain"
            }
            startActivity(intent)
        }
    }

    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private lateinit var consentInformation: ConsentInformation

    /**
     * Only the adsRegion 1 case does anything here. The flag is set before the region check, so
     * later calls return early even when no ad was loaded.
     */
    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.get()) {
            return
        }
        isMobileAdsInitializeCalled.set(true)

        if (adsRegion == 1) {
            mAdView = findViewById(R.id.adView)
            mAdView.visibility = View.VISIBLE
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
    }

    override fun onDestroy() {
        // yAdView is null unless adsRegion was 2, so this call does nothing in the other cases.
        yAdView?.destroy()
        super.onDestroy()
    }
}

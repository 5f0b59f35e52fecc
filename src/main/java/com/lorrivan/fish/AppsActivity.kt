/*
 * Loads the page from promoUrl into appsWebView and lets btBack run the normal back handling,
 * which closes this screen.
 */
package com.lorrivan.fish

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity

class AppsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps)

        // The page loads on every onCreate, so a recreated screen fetches it again.
        findViewById<WebView>(R.id.appsWebView).loadUrl(promoUrl(this))
        findViewById<ImageButton>(R.id.btBack).setOnClickListener {
            onBackPressed()
        }
    }
}

/*
 * Plays one lesson's video in a WebView by loading a remote page. The query holds the package name
 * and the "lesNum" extra. The screen also has the same rate, apps, back and share buttons as the
 * preview screen.
 */
package com.lorrivan.fish

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity

class VideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        val lesNum = intent.getIntExtra("lesNum", 0)
        val player = findViewById<WebView>(R.id.videoWebView)

        player.isVerticalScrollBarEnabled = false
        player.isHorizontalScrollBarEnabled = false
        player.settings.setSupportZoom(false)
        // JavaScript is enabled so scripts in the loaded page can run, while zoom and scroll bars
        // are turned off.
        player.settings.javaScriptEnabled = true
        // A missing extra loads lesson 0. For example, lesNum 3 makes the query end with "&num=3".
        player.loadUrl("http://video-host.example/lessons/video.php?id="+packageName+"&num="+lesNum)

        val btStar = findViewById<ImageButton>(R.id.btStar)
        val btApps = findViewById<ImageButton>(R.id.btApps)
        val btBack = findViewById<ImageButton>(R.id.btBack)
        val btShare = findViewById<ImageButton>(R.id.btShare)

        btApps.setOnClickListener{ startActivity(Intent(this, AppsActivity::class.java)) }
        btStar.setOnClickListener {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        // Кнопка <Назад>
        btBack.setOnClickListener {
            onBackPressed()
        }
        btShare.setOnClickListener {
            // The shared text is the share_text string, a line break, then the store page link for
            // this app's package.
            val message = getString(R.string.share_text)+"\nhttps://play.google.com/store/apps/details?id=$packageName"
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, message)
                type = "text/plain"
            }
            startActivity(intent)
        }
    }

}

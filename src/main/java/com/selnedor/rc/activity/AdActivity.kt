/*
 * Shows a full-screen native ad at launch and then hands off to MainFrameActivity. onCreate builds
 * a listener that fills the layout from the first loaded campaign and passes it to
 * AdManager.loadNative. If the ad fails to load, the user goes straight to the main screen. A
 * countdown is started in onResume and cancelled in onPause; it drives the skip label, and when it
 * ends the close image appears. Both the close image and the skip handler open MainFrameActivity
 * and finish this activity.
 */
package com.selnedor.rc.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selnedor.rc.R
import com.selnedor.rc.core.AdManager
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.util.Analytics
import com.mintegral.msdk.nativex.view.MTGMediaView
import com.mintegral.msdk.out.Campaign
import com.mintegral.msdk.out.Frame
import com.mintegral.msdk.out.NativeListener
import com.mintegral.msdk.widget.MTGAdChoice
import com.yandex.metrica.YandexMetrica
import java.lang.ref.SoftReference

class AdActivity: AppCompatActivity() {

    /**
     * Remaining countdown time in milliseconds. It is updated on every tick, so a restart in
     * onResume continues from where onPause stopped instead of from the full 5000.
     */
    private var countdownMillis = 5000
    private var countDownTimer : CountDownTimer? = null
    private val closeListener = View.OnClickListener(::startToMainFrame)
    /**
     * Kept in a field so the listener stays strongly reachable while the activity lives, because
     * AdManager only receives it through a SoftReference.
     */
    private lateinit var nativeAdListener : NativeListener.NativeAdListener

    /**
     * Counts down from millis in one-second steps. The new timer is stored in countDownTimer and
     * also returned.
     */
    private fun startCountdown(millis: Int): CountDownTimer {
        countDownTimer = object : CountDownTimer(millis.toLong(), 1000) {
            override fun onFinish() {
                // 倒數結束要做的事
                if(findViewById<TextView>(R.id.skipBtn)!=null){
                    // When the count ends, the skip label is cleared and hidden and the close
                    // image is shown in its place, so the close image becomes the way out.
                    findViewById<TextView>(R.id.skipBtn).setText("");
                    findViewById<TextView>(R.id.skipBtn).setOnClickListener(skipListener)
                    findViewById<TextView>(R.id.skipBtn).visibility = View.GONE
                    findViewById<ImageView>(R.id.adCloseBtn).visibility = View.VISIBLE
                }
            }
            override fun onTick(millisUntilFinished: Long) {
                // 每次倒數時要做的事
                countdownMillis = millisUntilFinished.toInt()
                if(findViewById<TextView>(R.id.skipBtn)!=null){
                    findViewById<TextView>(R.id.skipBtn).setText(String.format(getString(R.string.uiAdAppCountDown), countdownMillis/1000))
                }
            }
        }.start()
        return countDownTimer as CountDownTimer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_layout)
        // The close image is wired here but only becomes visible once the countdown finishes.
        findViewById<ImageView>(R.id.adCloseBtn).setOnClickListener(closeListener)
        Analytics.logScreen("廣告_啟動頁廣告",this)
        nativeAdListener=object: NativeListener.NativeAdListener {
            override fun onAdClick(p0: Campaign?) {
                Log.d("gw","onAdClick:"+p0)
            }

            override fun onAdFramesLoaded(p0: MutableList<Frame>?) {
                Log.d("gw","onAdFramesLoaded:"+p0)
            }

            override fun onAdLoadError(p0: String?) {
                Log.d("gw","onAdLoadError:"+p0)
                // With no ad to show, the user is sent straight to the main screen and this
                // activity is removed from the back stack.
                startActivity(Intent(this@AdActivity, MainFrameActivity::class.java))
                finish()
            }

            override fun onAdLoaded(campaigns: MutableList<Campaign>?, p1: Int) {
                Log.d("gw","onAdLoaded:"+campaigns+" ,p1"+p1)
                // Only the first campaign is shown. A null or empty list leaves the layout
                // unfilled, and the user waits for the countdown to reveal the close image.
                if (campaigns != null && campaigns.size > 0) {
                    var campaign:Campaign = campaigns[0]
                    findViewById<TextView>(R.id.adAppTitle).setText(campaign?.appName);
                    findViewById<RatingBar>(R.id.adRatingBar).rating = campaign?.rating!!.toFloat()
                    findViewById<TextView>(R.id.adDescription).setText(campaign?.appDesc)
                    findViewById<TextView>(R.id.adDownloadBtn).setText(campaign?.adCall)
                    GlideUtils.with(findViewById<ImageView>(R.id.adAppIcon))
                        .load(campaign?.iconUrl).circleCrop().into(findViewById<ImageView>(R.id.adAppIcon))
                    findViewById<MTGMediaView>(R.id.adMainBg).visibility = View.VISIBLE
                    findViewById<MTGMediaView>(R.id.adMainBg).setNativeAd(campaign)
                    findViewById<MTGAdChoice>(R.id.adChoise).setCampaign(campaign)

                    // These views are registered with the ad handler below, with the title view
                    // passed as the main view. The ?. call skips registration entirely when
                    // AdManager.nativeHandler is null.
                    val bindList = ArrayList<View>()
                    bindList.add(findViewById<TextView>(R.id.adAppTitle))
                    bindList.add(findViewById<RatingBar>(R.id.adRatingBar))
                    bindList.add(findViewById<TextView>(R.id.adDescription))
                    bindList.add(findViewById<TextView>(R.id.adDownloadBtn))
                    bindList.add(findViewById<ImageView>(R.id.adAppIcon))
                    bindList.add(findViewById<MTGMediaView>(R.id.adMainBg))
                    bindList.add(findViewById<MTGAdChoice>(R.id.adChoise))

                    AdManager.nativeHandler?.registerView(
                        findViewById<TextView>(R.id.adAppTitle),
                        bindList,
                        campaign
                    )
                }
            }

            override fun onLoggingImpression(p0: Int) {
                Log.d("gw","onLoggingImpression:"+p0)
            }
        }

        AdManager.loadNative(SoftReference<NativeListener.NativeAdListener>(nativeAdListener))
    }

    override fun onPause() {
        super.onPause()
        YandexMetrica.pauseSession(this)
        // Stops ticks while the screen is hidden. countdownMillis keeps the last remaining time
        // for onResume.
        if(countDownTimer!==null)
            countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        YandexMetrica.resumeSession(this)
        // Each resume starts a fresh timer from the remaining time. For example, pausing with 3200
        // ms left restarts a 3200 ms countdown.
        countDownTimer =startCountdown(countdownMillis)
    }

    private val skipListener = object :View.OnClickListener{
        override fun onClick(v: View?) {
            startActivity(Intent(this@AdActivity, MainFrameActivity::class.java))
            finish()
        }
    }

    /**
     * Reached through closeListener. It opens MainFrameActivity and finishes this activity, so
     * pressing back does not return to the ad.
     */
    private fun startToMainFrame(view: View){
        startActivity(Intent(this@AdActivity, MainFrameActivity::class.java))
        finish()
    }
}

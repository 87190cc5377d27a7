/*
 * Drives the launch-screen ad and the reward-video unlock through the real activities, with the ad
 * SDK's offers set by the test and the server's ad config switched on within each test. The server
 * is started through AppDriver when the test instance is built; stop shuts it and clears the SDK's
 * offers so none carry over to the next test.
 */
package com.selnedor.rc.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.mintegral.msdk.MIntegralSDK
import com.mintegral.msdk.nativex.view.MTGMediaView
import com.mintegral.msdk.out.Campaign
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.AdActivity
import com.selnedor.rc.activity.ComicReaderActivity
import com.selnedor.rc.activity.MainFrameActivity
import com.selnedor.rc.core.PreferenceHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Issue 18: the launch-screen ad and the reward-video unlock, on the Mintegral stand-in with the config switches on. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val server = AppDriver.startServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        MIntegralSDK.clearOffers()
    }

    @Test
    fun launchAdShowsTheOfferedAdWithItsCountdownAndClosesToTheMainScreen() {
        // The config is changed before launch, so the app's config request already sees the launch
        // ad enabled.
        server.config().getAsJsonObject("ad").addProperty("launch_screen_enable", true)
        PreferenceHolder.putBoolean("UserPerfSet", true)
        assertEquals(MainFrameActivity::class.java, AppDriver.startApp().get().javaClass) // no ad on offer: straight on
        // The icon URL is derived from the api URL, so the icon loads from the local server.
        val icon = server.apiUrl().replace("api/", "pages/1.png")
        // The campaign is offered under the app's own native unit id, so the launch picks it up
        // and stops at AdActivity.
        MIntegralSDK.offerNative(app.getString(R.string.mtg_native_id), Campaign("星際農場", "種田也能環遊宇宙", "免費下載", icon, 4.5))
        val ad = AppDriver.startApp().get()
        assertEquals(AdActivity::class.java, ad.javaClass)
        fun text(id: Int) = ad.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("星際農場", "種田也能環遊宇宙", "免費下載"), listOf(text(R.id.adAppTitle), text(R.id.adDescription), text(R.id.adDownloadBtn)))
        assertEquals(4.5f, ad.findViewById<RatingBar>(R.id.adRatingBar).rating)
        assertNotNull(ad.findViewById<ImageView>(R.id.adAppIcon).drawable)
        assertEquals("星際農場", ad.findViewById<MTGMediaView>(R.id.adMainBg).campaign?.appName)
        // Skip starts visible with its countdown text while close stays hidden.
        assertTrue(text(R.id.skipBtn).startsWith("跳過 "))
        assertEquals(View.GONE, ad.findViewById<View>(R.id.adCloseBtn).visibility)
        // After 5 s of looper time the skip is gone; close then starts the main screen and
        // finishes the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.GONE, ad.findViewById<View>(R.id.skipBtn).visibility)
        ad.findViewById<View>(R.id.adCloseBtn).performClick()
        assertEquals(MainFrameActivity::class.java.name, shadowOf(ad).nextStartedActivity.component?.className)
        assertTrue(ad.isFinishing)
    }

    @Test
    fun unlockDialogGatesTheReaderUntilARewardVideoIsWatched() {
        server.config().getAsJsonObject("ad").apply { addProperty("unlock_reward_video_enable", true); addProperty("unlock_reward_video_hours", 24) }
        PreferenceHolder.putBoolean("UserPerfSet", true)
        // Seconds, not millis: 25 hours ago, past the 24-hour window set in config, so the reader
        // must be gated.
        val old = System.currentTimeMillis() / 1000 - 25 * 3600
        PreferenceHolder.putLong("LastRewardTimestamp", old)
        MIntegralSDK.offerRewardVideo(app.getString(R.string.mtg_reward_id))
        val read = Intent(AppDriver.startApp().get(), ComicReaderActivity::class.java).putExtra("ComicInfoId", 101L)
        // Each open launches a fresh reader for comic 101 and settles 500 ms so the dialog tagged
        // adUnlock can appear.
        fun open() = AppDriver.launch<ComicReaderActivity>(read).get().also { AppDriver.settle(500) }
        fun tap(r: ComicReaderActivity, id: Int) {
            // The dialog is found by its tag and clicked through its own view, then the looper
            // settles.
            r.supportFragmentManager.findFragmentByTag("adUnlock")!!.requireView().findViewById<View>(id).performClick()
            AppDriver.settle(500)
        }
        // The first visit finds no video loaded yet and loads one; the next ones are gated.
        assertNull(open().supportFragmentManager.findFragmentByTag("adUnlock"))
        val closed = open()
        tap(closed, R.id.adUnlockCloseImg)
        // Closing the dialog finishes the reader.
        assertTrue(closed.isFinishing)
        val watched = open()
        tap(watched, R.id.adUnlockBtn)
        // Watching the video stores a newer reward timestamp, keeps the reader open and removes
        // the dialog.
        assertTrue(PreferenceHolder.getLong("LastRewardTimestamp", 0L) > old)
        assertFalse(watched.isFinishing)
        assertNull(watched.supportFragmentManager.findFragmentByTag("adUnlock"))
    }
}

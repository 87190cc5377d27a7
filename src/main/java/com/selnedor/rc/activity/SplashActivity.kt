/*
 * Shows the splash screen and decides from the server config where to go next. On each resume it
 * registers for bus events, enqueues a ConfigTask and asks for storage permission if that
 * permission is missing. The ConfigResponse handler stores a valid config and then routes from
 * whatever config is held. It either shows an upgrade dialog or moves on to the user-preference,
 * ad or main screen, finishing this activity.
 */
package com.selnedor.rc.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.selnedor.rc.R
import com.selnedor.rc.core.AppConfigHolder
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.dialog.AppUpgradeDialog
import com.selnedor.rc.data.api.ConfigTask
import com.selnedor.rc.data.event.ConfigResponse
import com.selnedor.rc.util.Analytics
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_splash.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        appVer.text = getString(R.string.app_ver, "1.0.6")
        Analytics.logScreen("起始頁_進入app:" + getString(R.string.app_ver, "1.0.6"), this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetConfigResult(result: ConfigResponse) {
        // A config is stored only if the response is valid, but navigation then uses whatever
        // config is held. That can be one stored earlier, also when the request failed and
        // brought no config.
        result.config.run {
            if (result.isValid() && this != null) {
                AppConfigHolder.setConfig(this)
            }
            // If no config is held at all, nothing happens and the splash stays until a later
            // resume enqueues another ConfigTask.
            AppConfigHolder.getConfig()?.run {
                // A newer version is required: offer the upgrade instead of continuing
                if (7 < appUpgradeVer.toInt()) {
                    AppUpgradeDialog()
                            .withUrl(appDownloadUrl)
                            .show(supportFragmentManager, "upgrade")
                    // This returns from the run block only, so finish() is skipped and the splash
                    // stays behind the dialog.
                    return@run
                }
                // Preference setup comes first: until the UserPerfSet flag is true, the ad and
                // main screens are not reached from here.
                if (!PreferenceHolder.getBoolean("UserPerfSet", false)) {
                    startActivity(Intent(this@SplashActivity, UserPerfActivity::class.java))
                } else if (ad.launchScreenEnable) {
                    startActivity(Intent(this@SplashActivity, AdActivity::class.java))
                } else {
                    startActivity(Intent(this@SplashActivity, MainFrameActivity::class.java))
                }
                // Finishing removes the splash from the back stack for all three destinations.
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Registration spans only resume to pause, and each resume enqueues a fresh ConfigTask.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        ConfigTask().enqueue()
        YandexMetrica.resumeSession(this)
        // The permission request repeats on every resume while the permission is missing,
        // alongside the config request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
        }
    }
}

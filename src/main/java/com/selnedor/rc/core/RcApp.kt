/*
 * Sets up the process at startup. The order is: record the instance, load the native library, give
 * non-main processes their own WebView data directory, then start YandexMetrica, FileDownloader,
 * Fresco, Firebase analytics and the MIntegral SDK, and last AdManager. It also offers a helper
 * that formats a digest of the app's first signing certificate as colon-separated hex.
 */
package com.selnedor.rc.core

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.stetho.Stetho
import com.selnedor.rc.R
import com.selnedor.rc.config.ApiConfig
import com.selnedor.rc.util.Analytics
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.mintegral.msdk.out.MIntegralSDKFactory
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class RcApp : androidx.multidex.MultiDexApplication() {
    companion object {
        /**
         * This is set at the start of onCreate, and reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: RcApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Touching the object loads the native library early
        AESEncrypt

        // From Android P, processes may not share one WebView data directory, so every process
        // whose name differs from the package name gets a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getCurrentProcessName(this)
            val packageName = "com.selnedor.rc"
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        val config = YandexMetricaConfig.newConfigBuilder(
            resources.getString(R.string.yandexAPiKey)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)

        // Connect and read timeouts are 15000 ms each, and these settings apply only once commit
        // is called.
        val downloadManager = FileDownloader.setupOnApplicationOnCreate(this)
        val connectionConfig = FileDownloadUrlConnection.Configuration()
        connectionConfig.connectTimeout(15000)
        connectionConfig.readTimeout(15000)
        downloadManager.connectionCreator(FileDownloadUrlConnection.Creator(connectionConfig))
        downloadManager.commit()

        if (ApiConfig.isDevMode()) {
            Stetho.initializeWithDefaults(this)
        }

        Fresco.initialize(this)

        if (ApiConfig.isDevMode()) {
            Stetho.initializeWithDefaults(this)
        }

        FirebaseApp.initializeApp(this)
        Analytics.initialize(FirebaseAnalytics.getInstance(this))

        val mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
        val mConfigurationMap = mIntegralSDK.getMTGConfigurationMap(
            this.resources.getString(R.string.mtg_app_id),
            this.resources.getString(R.string.mtg_app_key))
        mIntegralSDK.init(mConfigurationMap, this);
        // Preloads one ad for the launch screen unit id.
        mIntegralSDK.preload(HashMap<String, Any>().apply {
            put("layout_type", 0)
            put("unit_id",
                this@RcApp.resources.getString(R.string.LaunchScreenADUnitID))
            put("ad_num", 1)
        });

        AdManager.initialize()
    }

    /**
     * Finds the running process whose pid matches this one and returns its name. It returns null
     * if the context is null or no entry matches.
     */
    private fun getCurrentProcessName(context: Context?): String? {
        if (context == null) return null
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (process in am.runningAppProcesses) {
            if (process.pid == Process.myPid()) {
                return process.processName
            }
        }
        return null
    }

    /**
     * Digests the first certificate with the given algorithm and writes each byte as two uppercase
     * hex digits joined by colons, so bytes 0x0A and 0xFF give "0A:FF". With no signatures or on
     * any caught exception it returns "".
     */
    fun getSignatureHash(algorithm: String): String {
        var encodedCert: String = ""
        try {
            val info = this.packageManager.getPackageInfo(
                "com.selnedor.rc",
                PackageManager.GET_SIGNATURES)
            val certificates = info.signatures
            if (certificates.isNotEmpty()) {
                val cert = certificates[0]
                val digest = MessageDigest.getInstance(algorithm)
                digest.update(cert.toByteArray())
                val publicKey: ByteArray = digest.digest()
                val stringBuilder = StringBuilder()
                var i = 0
                for (b in publicKey) {
                    if (i++ != 0) stringBuilder.append(":")
                    // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes "ff" and
                    // not "ffffffff".
                    val appendString = Integer.toHexString(0xFF and b.toInt())
                    // Adds a leading zero to single digits so that 0x0A prints as "0a".
                    if (appendString.length == 1) stringBuilder.append("0")
                    stringBuilder.append(appendString)
                }
                encodedCert = stringBuilder.toString().toUpperCase(Locale.TAIWAN)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("name not found", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }
        return encodedCert
    }
}

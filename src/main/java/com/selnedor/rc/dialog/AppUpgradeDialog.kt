/*
 * Downloads an APK from a URL kept in the fragment arguments and opens the system package
 * installer when the download finishes. withUrl builds a fresh instance with that URL.
 * onViewCreated fixes the target path under the external cache directory and wires the upgrade
 * button to UpgradeClickListener, which starts a FileDownloader task reporting to
 * UpgradeDownloadListener. That listener swaps the button for the progress bar while pending, sets
 * the bar's maximum on connection, fills it as bytes arrive, restores the button on error and
 * calls startInstall on completion.
 */
package com.selnedor.rc.dialog

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.selnedor.rc.R
import com.selnedor.rc.util.Analytics
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

class AppUpgradeDialog : DialogFragment() {

    // Kept in the arguments, which a dialog recreated after a configuration change gets back.
    private val url: String get() = arguments?.getString("url") ?: ""

    /**
     * Returns a new instance rather than changing this one, so the caller shows the returned
     * dialog.
     */
    fun withUrl(url: String): AppUpgradeDialog {
        val dialog = AppUpgradeDialog()
        dialog.arguments = Bundle().apply { putString("url", url) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.let {
            it.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setCanceledOnTouchOutside(false)
        }
        return inflater.inflate(R.layout.dialog_app_upgrade, container, false)
    }

    override fun onResume() {
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawable(BitmapDrawable())
        }
        super.onResume()
        Analytics.logScreen("app更新dialog", activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bar = view.findViewById<ProgressBar>(R.id.appUpgradeProgress)
        // The same path is handed to both the download task and startInstall, so the installer
        // opens exactly the file the downloader wrote.
        val apkPath = "${context?.externalCacheDir?.absolutePath}${File.separator}17mh${File.separator}17mh.apk"
        // Setup has to happen before FileDownloader.getImpl() is used in the click listener.
        FileDownloader.setup(context)

        val btn = view.findViewById<TextView>(R.id.appUpgradeBtn)
        val clickListener = UpgradeClickListener(apkPath, bar)
        btn.setOnClickListener(clickListener)

        val closeImg = view.findViewById<ImageView>(R.id.appUpgradeCloseImg)
        closeImg.setOnClickListener { dialog?.dismiss() }
    }

    fun startInstall(apkPath: String) {
        // Does nothing once the fragment no longer has a context.
        val context = context ?: return

        val install = Intent(Intent.ACTION_VIEW)
        install.setDataAndType(getApkUri(File(apkPath)), "application/vnd.android.package-archive")
        // NEW_TASK lets the installer start from a non-Activity context; the read grant lets it
        // open the content URI from FileProvider.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(install)
    }

    private fun getApkUri(file: File): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context!!, "com.selnedor.rc.provider", file)
        }
        return Uri.fromFile(file)
    }

    inner class UpgradeClickListener(private val apkPath: String, private val bar: ProgressBar) : View.OnClickListener {

        override fun onClick(v: View) {
            // Each click creates and starts a new task for the same URL and path; the library
            // retries up to three times before calling error.
            FileDownloader.getImpl().create(url)
                    .setPath(apkPath)
                    .setListener(UpgradeDownloadListener())
                    .setAutoRetryTimes(3)
                    .start()
        }

        inner class UpgradeDownloadListener : FileDownloadListener() {

            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                bar.visibility = View.VISIBLE
                // The button turns INVISIBLE rather than GONE, so the layout keeps its place, and
                // it can't be tapped again while the task runs.
                val btn = requireView().findViewById<TextView>(R.id.appUpgradeBtn)
                btn.visibility = View.INVISIBLE
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                // Progress is in bytes against the max set in connected: 5,000,000 of 20,000,000
                // bytes fills a quarter of the bar.
                bar.progress = soFarBytes
            }

            override fun completed(task: BaseDownloadTask) {
                // Starts the installer from the completion callback, using the path the task wrote
                // to.
                startInstall(apkPath)
            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

            override fun error(task: BaseDownloadTask, e: Throwable) {
                // The upgrade button comes back, so the download can be started again.
                bar.visibility = View.GONE
                view?.findViewById<TextView>(R.id.appUpgradeBtn)?.visibility = View.VISIBLE
            }

            override fun warn(task: BaseDownloadTask) {}

            override fun connected(task: BaseDownloadTask, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                bar.max = totalBytes
            }

            override fun retry(task: BaseDownloadTask, ex: Throwable, retryingTimes: Int, soFarBytes: Int) {}

            override fun blockComplete(task: BaseDownloadTask) {}
        }
    }
}

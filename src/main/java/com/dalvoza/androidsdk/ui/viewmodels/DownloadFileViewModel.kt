/*
 * checkPermissionsAndDownloadFile either starts the download at once or, on Android below 10
 * without storage permission, parks the request in pending and asks for the permission. The
 * hosting activity must pass its permission result to onRequestPermissionsResult, which then runs
 * the parked request or posts an error. download posts LOADING and records the DownloadManager id.
 * downloadReceiver, once the caller registers it for completion broadcasts, matches that id and
 * posts SUCCESS with the file URI or ERROR.
 */
package com.dalvoza.androidsdk.ui.viewmodels

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.ui.livedata.LiveDataWrapper
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus

/**
 * Downloads a document the signing page offers through the system's DownloadManager, with the
 * page's cookies and user agent.
 */
class DownloadFileViewModel : ViewModel() {

    /**
     * mimeType is used both to pick the file name and as the download's type. userAgent is sent as
     * a request header.
     */
    class DownloadUrl(val url: String, val mimeType: String, val userAgent: String)

    companion object {
        /**
         * Tags this view model's permission request so onRequestPermissionsResult can ignore
         * results for other request codes.
         */
        private const val REQUEST_STORAGE = 3001
    }

    val downloadFileLiveDataWrapper = MutableLiveData<LiveDataWrapper<Uri, DSSigningException>>()

    /**
     * Holds one parked request. A second call made before the permission answer replaces the
     * first.
     */
    private var pending: DownloadUrl? = null
    /**
     * Stays -1 until the first download is queued. Each new download overwrites it, so only the
     * latest download is tracked.
     */
    private var downloadId = -1L

    val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Completion broadcasts for any other download are ignored, including an earlier
            // download from this view model that finishes after a newer one was queued.
            if (id != downloadId) return
            // DownloadManager gives a null URI when the download did not succeed, and that case is
            // reported as "Download failed".
            val uri = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).getUriForDownloadedFile(id)
            downloadFileLiveDataWrapper.value = if (uri != null) LiveDataWrapper(ResourceStatus.SUCCESS, uri)
            else LiveDataWrapper(ResourceStatus.ERROR, exception = DSSigningException("Download failed"))
        }
    }

    fun checkPermissionsAndDownloadFile(activity: FragmentActivity, downloadUrl: DownloadUrl) {
        // On Android 10 and later the permission check is skipped, and the download starts
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pending = downloadUrl
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
            return
        }
        download(activity, downloadUrl)
    }

    fun onRequestPermissionsResult(context: Context, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_STORAGE) return
        // A result with no parked request is ignored. pending is cleared before acting on it, so a
        // parked request runs at most once.
        val downloadUrl = pending ?: return
        pending = null
        // An empty result array, which comes from an interrupted request, is treated the same as a
        // denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download(context, downloadUrl)
        } else {
            downloadFileLiveDataWrapper.value = LiveDataWrapper(ResourceStatus.ERROR, exception = DSSigningException("Storage permission denied"))
        }
    }

    private fun download(context: Context, downloadUrl: DownloadUrl) {
        downloadFileLiveDataWrapper.value = LiveDataWrapper(ResourceStatus.LOADING)
        // The file name is worked out from the URL and the MIME type. For example,
        // ".../files/doc.pdf" with "application/pdf" gives "doc.pdf".
        val fileName = URLUtil.guessFileName(downloadUrl.url, null, downloadUrl.mimeType)
        // The request carries the WebView's cookies for this URL and the page's user agent, so the
        // server sees the same session as the signing page.
        val request = DownloadManager.Request(Uri.parse(downloadUrl.url))
            .setMimeType(downloadUrl.mimeType)
            .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(downloadUrl.url))
            .addRequestHeader("User-Agent", downloadUrl.userAgent)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        // enqueue returns the id that downloadReceiver compares against.
        downloadId = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}

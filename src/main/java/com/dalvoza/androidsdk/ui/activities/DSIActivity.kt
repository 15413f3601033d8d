/*
 * Base activity for the SDK's screens. On create it sets FLAG_SECURE on the window unless the
 * stored preference allows screen capture. It also wraps the runtime requests for fine location
 * and camera permission. A caller checks the matching isXxxAlreadyGranted method first, then calls
 * requestXxxAccess with a listener. That listener is kept in a field and called from
 * onRequestPermissionsResult, chosen by request code.
 */
package com.dalvoza.androidsdk.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.dalvoza.androidsdk.core.util.DSISharedPreferences

/**
 * Base of the SDK's screens: applies the screen-capture policy and asks for the location and
 * camera permissions the signing page uses.
 */
open class DSIActivity : AppCompatActivity() {

    interface ILocationAccess {
        fun onLocationAccessGranted(granted: Boolean)
    }

    interface ICameraAccess {
        fun onCameraAccessGranted(isCameraAccessGranted: Boolean)
    }

    companion object {
        private const val REQUEST_LOCATION = 2001
        private const val REQUEST_CAMERA = 2002
    }

    /**
     * Only one listener of each kind is kept. A second request made before the first result
     * replaces the earlier listener, so that listener is never called back.
     */
    private var locationAccess: ILocationAccess? = null
    private var cameraAccess: ICameraAccess? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preference is read on each create, so a change applies to screens created
        // afterwards, not to one already showing.
        if (!DSISharedPreferences(applicationContext).allowScreenCapture) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    private fun granted(permission: String) = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun isLocationPermissionAlreadyGranted(): Boolean = granted(Manifest.permission.ACCESS_FINE_LOCATION)

    fun requestLocationAccess(listener: ILocationAccess) {
        locationAccess = listener
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
    }

    fun isCameraPermissionAlreadyGranted(): Boolean = granted(Manifest.permission.CAMERA)

    fun requestCameraAccess(listener: ICameraAccess) {
        cameraAccess = listener
        requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array counts as refused. Each request asks for one permission, so all()
        // comes down to that single result.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // Request codes other than these two pass through with no callback.
        when (requestCode) {
            REQUEST_LOCATION -> locationAccess?.onLocationAccessGranted(granted)
            REQUEST_CAMERA -> cameraAccess?.onCameraAccessGranted(granted)
        }
    }
}

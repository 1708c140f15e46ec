/*
 * Checks and requests runtime permissions for storage and camera through the AndroidX compat
 * helpers. The has* checks compare ContextCompat.checkSelfPermission with PERMISSION_GRANTED and
 * return false for a null context. The request methods pass the rationale message to
 * Logger.echoText when the platform says a rationale should be shown. They then always issue the
 * request, and the outcome arrives later in the activity's permission result callback under the
 * caller's request code.
 */
package com.tellavio.instafake.funsta.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tellavio.instafake.funsta.utils.Logger

class PermissionHelper {

    fun hasStoragePermissions(context: Context?): Boolean {
        // Both write and read storage must be granted; a null context gives false.
        return context != null && hasWriteStoragePermission(context) && hasReadStoragePermission(context)
    }

    fun hasReadStoragePermission(context: Context?): Boolean {
        context ?: return false
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasWriteStoragePermission(context: Context?): Boolean {
        context ?: return false
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for camera and read storage together, but only the camera permission decides whether
     * the rationale is shown. A null activity makes this a no-op.
     */
    fun requestCameraPermissions(activity: FragmentActivity?, permissionRationaleMessage: String, bitmojiPermisRequestCode: kotlin.Int) {
        activity ?: return
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.CAMERA
            )
        ) {
            Logger.echoText(
                activity.applicationContext,
                permissionRationaleMessage
            )
        }
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            bitmojiPermisRequestCode
        )
    }

    fun requestStoragePermissions(fragmentActivity: FragmentActivity, permissionRationaleMessage: String, storagePermisRequestCode: kotlin.Int) {
        // Only READ_EXTERNAL_STORAGE decides whether the rationale is shown, although read and
        // write are both requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                fragmentActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            Logger.echoText(
                fragmentActivity.applicationContext,
                permissionRationaleMessage
            )
        }
        ActivityCompat.requestPermissions(
            fragmentActivity, arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), storagePermisRequestCode
        )
    }

    fun hasCameraPermission(context: Context?): Boolean {
        context ?: return false
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * hasAll true needs read storage and camera both granted; false needs either one. With read
     * granted and camera denied, the result is false with hasAll and true without it.
     */
    fun hasPermissions(context: Context?, hasAll: Boolean): Boolean {
        context ?: return false

        return if (hasAll)
            hasReadStoragePermission(context) && hasCameraPermission(context)
        else
            hasReadStoragePermission(context) || hasCameraPermission(context)
    }

    companion object {

        @Volatile
        private var instance: PermissionHelper? = null

        /**
         * The second null check inside synchronized stops two threads from each creating an
         * instance.
         */
        fun getInstance(): PermissionHelper {
            return instance ?: synchronized(this) {
                instance ?: createInstance().also { instance = it }
            }
        }

        private fun createInstance(): PermissionHelper {
            return PermissionHelper()
        }
    }
}

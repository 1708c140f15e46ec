/*
 * Builds Android intents that share a store link to this app, open a store listing, or send the
 * share text to one chosen app. It also captures the activity window into a JPEG in the public
 * Pictures folder. The store methods try a market: URI first and fall back to an http Play URL
 * when no activity handles it. captureWindow uses PixelCopy through captureView on API 26 and
 * above, and the drawing cache below that. It then passes the bitmap to saveBitmapToFile, which
 * writes and scans the file and reports the path, or null, to the callback. Errors are printed and
 * swallowed throughout, so a null path is the only failure signal callers get.
 */
package com.tellavio.instafake.funsta.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.PixelCopy
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tellavio.instafake.funsta.pro.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ShareHelper {

    /*==============================================================================================
    * Common method
    *============================================================================================*/
    private fun buildShareText(context: Context): String {

        val shareBuilder = StringBuilder()

        shareBuilder
                .append(context.getString(R.string
                        .checkout_this_app))
                .append("https://play.google.com/store/apps/details?id=")
                .append(context.packageName).append("\n")

        return shareBuilder.toString()
    }

    /*==============================================================================================
    * Share (through chooser)
    *============================================================================================*/
    fun shareApp(context: Context?) {
        if (context == null)
            return

        try {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            share.putExtra(Intent.EXTRA_TEXT, buildShareText(context))

            context.startActivity(Intent.createChooser(share, "Share"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*==============================================================================================
    * Rate app
    *============================================================================================*/
    fun rateApp(context: Context?) {
        if (context == null)
            return

        val rateIntent: Intent

        try {
            // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
            // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
            rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                    .apply {
                        addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY or
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        )
                    }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            context.startActivity(rateIntent)
        } catch (e: Exception) {
            // This runs when starting the market: intent throws, for example when no store app
            // handles it. The http URL can then open in a browser. This fallback intent carries
            // none of the flags above.
            try {
                context.startActivity(Intent(Intent
                        .ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
            } catch (e1: Exception) {
                try {
                    e1.printStackTrace()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }

        }

    }


    /**
     * Works like rateApp but for any package. An empty packageName returns before any intent is
     * built, so nothing opens.
     */
    fun openPlayStore(context: Context?, packageName: String) {

        if (context == null)
            return

        val rateIntent: Intent

        try {

            if(TextUtils.isEmpty(packageName))
                return

            rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .apply {
                        addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY or
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        )
                    }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            context.startActivity(rateIntent)
        } catch (e: Exception) {
            try {
                context.startActivity(Intent(Intent
                        .ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
            } catch (e1: Exception) {
                try {
                    e1.printStackTrace()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }

        }

    }

    /**
     * onBitmapSaved receives the saved file's absolute path, or null if saving failed. On API 26
     * and above the capture is asynchronous, so the callback runs later, and only if PixelCopy
     * succeeds. Below API 26 it runs before captureWindow returns.
     */
    fun captureWindow(activity: Activity, onBitmapSaved: (String?) -> Unit) {
        try {
            val window = activity.window
            val rootView = window.decorView.rootView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                captureView(rootView, activity) {
                    onBitmapSaved(this.saveBitmapToFile(activity, it))
                }
            } else {
                // Enabling the cache makes drawingCache render the view. The bitmap is copied with
                // createBitmap before the cache is disabled, because disabling it can release the
                // cached bitmap.
                rootView.isDrawingCacheEnabled = true
                val bitmap = Bitmap.createBitmap(rootView.drawingCache)
                rootView.isDrawingCacheEnabled = false
                onBitmapSaved(this.saveBitmapToFile(activity, bitmap))
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * The file goes to Pictures/Funsta, which is created when missing. MediaFiles' exported-image
     * directory is used only when the public Pictures directory is null. In the name pattern, hh
     * is the 12-hour clock with no AM/PM marker, so 15:05:09 formats as 03_05_09.
     */
    private fun saveBitmapToFile(activity:Activity,bm:Bitmap?):String?{
        var mPath:String? = null
        try {
            val now = Date()
            val sdf = SimpleDateFormat("yyyy-MM-dd_hh_mm_ss", Locale.getDefault())
            val currentDateandTime = sdf.format(now)

            var dir:File? = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            if (dir != null) {
                dir = File(dir, "Funsta");
            }
            if (dir != null) {
                if(!dir.isDirectory) {
                    dir.mkdirs()
                }
            } else {
                dir =
                    MediaFiles.getTypeDirectory(MediaFiles.MediaCache.ImageType.EXPORTED);
            }

            // The path is assigned before the file is written; a failure in the steps below
            // clears it so null is returned.
            mPath = File(dir, "Screenshot_$currentDateandTime.jpg").absolutePath;
            val imageFile = File(mPath)
            imageFile.createNewFile()

            val outputStream = FileOutputStream(imageFile)
            // Quality 100 is the highest JPEG setting. The compressed bytes go into the stream,
            // which is flushed and closed before the media scan.
            bm?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            if(mPath != null) {
                // Make it available in the gallery
                FormatUtils.scanMediaFile(activity, mPath);
            }
        } catch (th: Throwable) {
            th.printStackTrace()
            mPath = null
        }
        return mPath
    }

    /**
     * Get a bitmap from the given view. Only the visible area of the view will be included in the bitmap
     * @param view the view to capture
     * @param activity the activity that's rendering the view. The activity's window will be used to get
     * a bitmap from the view
     * @param callback callback to be notified after we get the bitmap
     */
    fun captureView(view: View, activity: Activity, callback: (Bitmap) -> Unit) {
        // With a null window nothing happens and callback never runs. The bitmap matches the
        // view's full size, and the rect places it in window coordinates. For example, a 1080x1920
        // view at window offset (0,120) copies Rect(0,120,1080,2040).
        activity.window?.let { window ->
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // Get the view's location in the window so we know the region of the window to capture
            val viewLocation = IntArray(2)
            view.getLocationInWindow(viewLocation)

            try {
                PixelCopy.request(window, Rect(viewLocation[0], viewLocation[1],
                    viewLocation[0] + view.width, viewLocation[1] + view.height),
                    bitmap, { copyResult ->
                        if (copyResult == PixelCopy.SUCCESS) {
                            // Only a SUCCESS result reaches callback. Any other result drops the
                            // bitmap without notice.
                            callback(bitmap)
                        }
                    }, Handler())
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }/*==============================================================================================
    * Sharing with  package
    *============================================================================================*/


    fun shareToPackage(activity: FragmentActivity, packageName: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT,
                    ShareHelper.buildShareText(activity))
            intent.type = "text/plain"
            intent.setPackage(packageName)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.showToast(activity.applicationContext, "App not installed")
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}

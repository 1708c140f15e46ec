/*
 * Holds view helpers: dp to pixel conversion, millisecond durations as minutes and seconds, image
 * tinting, profile image loading, and HTML text. Each method is independent and shares no state.
 */
package com.tellavio.instafake.funsta.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale

object ViewUtils {
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels



    fun dpToPx(context: Context, dp: Float) : Float {
        // DENSITY_DEFAULT is 160 dpi, so on a 480 dpi screen 16 dp gives 48 px.
        return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

    }

    /**
     * Input is in milliseconds. 125000 gives "02:05", minutes are not capped at 59, and anything
     * under one second or not positive gives "00:00".
     */
    fun formatShortDuration(duration: Long): String {
        val seconds = (duration / 1000)
        return if (duration > 0 && seconds > 0) {
            String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
        } else "00:00"
    }


    fun setTint(view: ImageView?, color: Int) {
        if(view != null)
        try {
            // SRC_IN replaces the drawable's colours with the given colour and keeps its alpha
            // shape.
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } catch (ex : Exception) {
            ex.printStackTrace()
        }

    }




    fun loadProfileImage(imageView: ImageView, profileUrl: String?, drawableId: Int) {
        try {
            // The fallback drawable is set first, so the view still shows it if the loader throws,
            // because exceptions here are ignored.
            imageView.setImageResource(drawableId)
            if (!TextUtils.isEmpty(profileUrl)) {
                MediaFiles.loadImage(profileUrl, null, MediaFiles.MediaCache.ImageType.PROFILE, drawableId, imageView, true)
            } else {
                imageView.setImageResource(drawableId)
            }
        } catch (ignore: Exception) {
        }

    }

    fun setHtmlText(text: String, view: TextView): Boolean {
        try {
            // From API 24 the mode-flag overload is used. Older versions use the single-argument
            // form, and any parse failure returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                view.text = Html.fromHtml(text)
            }
            return true
        } catch (ex: Exception) {
            return false
        }
    }

}

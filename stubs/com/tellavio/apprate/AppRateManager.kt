// Stand-in for the maker's own rate-dialog library (com.tellavio.apprate), which is not served,
// written from its caller (ProfileActivity): showRateDialog asks the user to rate the app. "Rate
// now" opens the app's store page and records the rating (GeneralPreferences.isAppRated), "Not now"
// only closes. The listener, when given, hears which way the dialog of that mode was closed.
package com.tellavio.apprate

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.ShareHelper

object AppRateManager {

    interface RateListener {
        fun onRateResult(mode: Int, rated: Boolean)
    }

    fun showRateDialog(activity: Activity, mode: Int, listener: RateListener?) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.menu_rate_app)
            .setMessage(R.string.rate_dialog_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                GeneralPreferences.getInstance().setAppRated(true)
                ShareHelper.rateApp(activity)
                listener?.onRateResult(mode, true)
            }
            .setNegativeButton(R.string.l1_not_now) { _, _ -> listener?.onRateResult(mode, false) }
            .show()
    }
}

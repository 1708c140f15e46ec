/*
 * Formats dates, times, durations and counts into display strings, and also holds small Android
 * helpers for opening links, hiding the keyboard, checking connectivity, scanning media and saving
 * group members. The date and number formatters are built once when the object is first used and
 * are then shared by every call. Most methods accept null input or catch exceptions and return a
 * fixed fallback string rather than throwing. Whether times use the 24-hour or 12-hour pattern
 * depends on AppSettings.getLockedFlag(), which is read on each call.
 */
package com.tellavio.instafake.funsta.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

object FormatUtils {

    /**
     * Read from the system resources on every access, so the value follows rotation and is not
     * cached.
     */
    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    /**
     * These patterns use the default locale captured at initialisation, so later locale changes do
     * not affect them.
     */
    private val longDateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
    private val shortDateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    private val longDateTimeFormat12 = SimpleDateFormat("MMMM dd, hh:mm a", Locale.getDefault())
    private val longDateTimeFormat24 = SimpleDateFormat("MMMM dd, HH:mm", Locale.getDefault())
    private val timeFormat24 = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val timeFormat12 = SimpleDateFormat("hh:mm a", Locale.getDefault())
    private val shortDateTimeFormat = SimpleDateFormat("EEE", Locale.getDefault())
    private val dayFormat = SimpleDateFormat("MMM", Locale.getDefault())
    private val commentDateFormat = SimpleDateFormat("MMM dd yy, hh:mm", Locale.getDefault())
    private val postDateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())

    private val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
    private val decimalFormat: DecimalFormat

    /**
     * The cast assumes the default locale yields a DecimalFormat. numberFormat and decimalFormat
     * are the same object, so this setup applies to both.
     */
    init {
        val format = numberFormat as DecimalFormat
        format.maximumFractionDigits = 1
        // Rounding DOWN truncates the one kept decimal, so 1.29 is shown as "1.2" rather than
        // "1.3".
        format.roundingMode = RoundingMode.DOWN
        decimalFormat = format
    }

    fun getShortRelativeTime(context: Context?, date: Date?): String {
        var dateString = ""
        try {
            if (date != null && context != null) {
                val currentDate = Date()
                // This is simply the elapsed milliseconds converted to whole seconds. A future
                // date gives a negative value, which is then clamped to 1 second.
                var timeDiff = Date(currentDate.time - date.time).time / 1000
                if (timeDiff < 0) {
                    timeDiff = 1
                }
                // Every threshold uses a strict greater-than, so exactly 3600 s gives "60 m" and
                // 90000 s gives "1 d". The result is truncated, not rounded.
                dateString = if (timeDiff > 604800) {
                    (timeDiff / 604800).toString() + " w"
                } else if (timeDiff > 86400) {
                    (timeDiff / 86400).toString() + " d"
                } else if (timeDiff > 60 * 60) {
                    (timeDiff / (60 * 60)).toString() + " h"
                } else if (timeDiff > 60) {
                    (timeDiff / 60).toString() + " m"
                } else {
                    timeDiff.toString() + " s"
                }
            } else return "13 minutes ago"
        } catch (ex: Exception) {
            ex.printStackTrace()
            dateString = "13 m"
        }

        return dateString
    }

    fun openUrl(activity: Activity?, url: String) {
        if (activity != null) {
            try {
                if (!TextUtils.isEmpty(url)) {

                    val browseIntent = Intent(Intent.ACTION_VIEW)
                    browseIntent.data = Uri.parse(url)
                    activity.startActivity(browseIntent)
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }

        }
    }

    fun formatRelativeDay(context: Context?, date: Date?, showDate: Boolean): String {

        // English defaults are used when there is no context to load the localised strings.
        var dateString = "Today"
        var yesterdayString = "Yesterday"
        if (context != null) {
            dateString = context.getString(R.string.today)
            yesterdayString = context.getString(R.string.yesterday)
        }

        if (date == null) return dateString
        try {
            val messageDate = Calendar.getInstance()
            messageDate.time = date

            val currentDate = Calendar.getInstance()
            val yesterdayDate = Calendar.getInstance()
            // Subtracting a day through Calendar handles year boundaries, so 31 December counts as
            // yesterday on 1 January.
            yesterdayDate.add(Calendar.DATE, -1)


            if (messageDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || messageDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR)) {
                if (messageDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR) && messageDate.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR)) {
                    dateString = yesterdayString
                } else if (showDate) {
                    dateString = longDateFormat.format(date)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return dateString
    }

    fun getDensity(context: Context?): Int {
        // The density is truncated to an integer, so 1.5 gives 1 and 0.75 gives 0.
        return if (context == null) 1 else context.resources.displayMetrics.density.toInt()
    }

    fun getRelativeTime(context: Context?, date: Date?): String {
        var dateString = ""
        try {
            if (date != null && context != null) {
                val currentDate = Date()
                var timeDiff = Date(currentDate.time - date.time).time / 1000
                if (timeDiff < 0) {
                    timeDiff = 1
                }
                dateString = if (timeDiff > 7 * 24 * 3600) {
                    postDateFormat.format(date)
                } else if (timeDiff > 24 * 3600) {
                    // The day count is passed both as the plural quantity and as the format
                    // argument. For example, 172800 s selects the plural form for 2 and prints 2.
                    context.resources.getQuantityString(R.plurals.x_days_ago, (timeDiff / (24 * 3600)).toInt(), (timeDiff / (24 * 3600)).toInt())
                } else if (timeDiff > 60 * 60) {
                    context.resources.getQuantityString(R.plurals.x_hours_ago, (timeDiff / (60 * 60)).toInt(), (timeDiff / (60 * 60)).toInt())
                } else if (timeDiff > 60) {
                    context.resources.getQuantityString(R.plurals.x_minutes_ago, (timeDiff / 60).toInt(), (timeDiff / 60).toInt())
                } else {
                    context.resources.getQuantityString(R.plurals.x_seconds_ago, timeDiff.toInt(), timeDiff.toInt())
                }
            } else return "13 minutes ago"
        } catch (ex: Exception) {
            ex.printStackTrace()
            dateString = "July 20"
        }

        return dateString
    }

    fun hideKeyboard(activity: Activity?, view: View?) {
        if (activity != null && view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun formatDateTime(context: Context?, date: Date?): String {
        var dateString = "Today"
        var yesterdayString = "Yesterday"
        if (context != null) {
            dateString = context.getString(R.string.today)
            yesterdayString = context.getString(R.string.yesterday)
        }

        // A null date leaves this calendar at the current moment, so it takes the "today" branch.
        // formatTime(null) then falls back to its fixed default.
        val messageDate = Calendar.getInstance()
        if (date != null) {
            messageDate.time = date
        }

        val currentDate = Calendar.getInstance()
        val yesterdayDate = Calendar.getInstance()
        yesterdayDate.add(Calendar.DATE, -1)


        if (messageDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || messageDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR)) {
            if (messageDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR) && messageDate.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR)) {
                dateString = yesterdayString + ", " + formatTime(date)
            } else {

                // Dates older than yesterday show month, day and time, but no year.
                dateString = if (AppSettings.getInstance().getLockedFlag()) {
                    longDateTimeFormat24.format(date)
                } else {
                    longDateTimeFormat12.format(date)
                }

            }
        } else {
            dateString = dateString + ", " + formatTime(date)
        }

        return dateString
    }

    fun formatDate(date: Date?): String {
        var dateString = "Jul 20, 90"
        try {
            // Any exception, including one from a null date, keeps the fixed default string.
            dateString = shortDateFormat.format(date)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return dateString
    }

    fun formatTime(date: Date?): String {
        var dateString = "10:10"
        try {

            dateString = if (AppSettings.getInstance().getLockedFlag()) {
                timeFormat24.format(date)
            } else {
                timeFormat12.format(date)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return dateString
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        try {
            val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only checks that a default network exists. It does not check whether that network is
            // actually connected.
            return conMgr.activeNetworkInfo != null
        } catch (ignore: Exception) {
            ignore.printStackTrace()
            return false
        }

    }

    // Index of the first entry not yet seen (skipping missing entries); equals the size when all are seen
    fun getFirstUnreadIndex(status: Status?): Int {
        // A null status or null entry list returns 0 and leaves position untouched.
        var firstUnRead = 0
        if (status?.entries != null) {
            while (firstUnRead < (status.entries?.size ?: 0)) {
                val statusEntry = status.entries?.get(firstUnRead)
                if (statusEntry != null && !statusEntry.isSeen) {
                    break
                }
                firstUnRead++
            }
            // Side effect: the computed index is also stored on the status.
            status.position = firstUnRead
        }
        return firstUnRead
    }

    fun getSecondsOfDay(calendar: Calendar): Long {
        // Counts seconds since local midnight. For example, 14:30:15 gives 50400 + 1800 + 15 =
        // 52215.
        return (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)).toLong()
    }

    fun formatDuration(duration: Long?): String {
        // Input is in seconds. Hours are not capped at 24, so 3725 gives "01:02:05" and 90000
        // gives "25:00:00".
        if (duration == null) return "00:00:00"
        val seconds = (duration % 60).toInt()
        val minutes = (duration % 3600).toInt() / 60
        val hours = (duration / 3600).toInt()

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)

    }

    fun scanMediaFile(context: Context, filePath: String) {
        try {
            // A null MIME type makes the scanner infer the type from the file extension. No
            // completion callback is registered.
            MediaScannerConnection.scanFile(context, arrayOf(filePath), null,
                    null)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun formatNumber(number: Int): String {
        // Grouping separators come from the default locale. In an English locale, 1234567 becomes
        // "1,234,567".
        return String.format("%,d", number)
    }

    fun formatNumber(number: Long): String {
        return String.format("%,d", number)
    }

    /**
     * Null context returns a fixed string.
     */
    fun formatCompactCount(context: Context?, number: Long): String {
        if (context == null) return "47236"
        // Values below 10000 are shown in full. For example, 12345 becomes 12.345, which is
        // truncated to "12.3" and placed into the thousand template. 2500000 fills the million
        // template with "2.5".
        if (number >= 1000000000) {
            return String.format(context.getString(R.string.n_billion), decimalFormat.format(number.toDouble() / 1000000000))
        } else if (number >= 1_000_000) {
            return String.format(context.getString(R.string.n_million), decimalFormat.format(number.toDouble() / 1_000_000))
        } else if (number >= 10000) {
            return String.format(context.getString(R.string.n_thousand), decimalFormat.format(number.toDouble() / 1000))
        } else {
            return formatNumber(number)
        }
    }

    /**
     * A null groupId does nothing. Every failure, including a database error, is swallowed
     * silently.
     */
    fun addMembersToGroup(context: Context, groupId: Long?, selectedContacts: ArrayList<ContactEntity>) {
        if (groupId == null) return
        try {
            val newGroupMembers = ArrayList<GroupMemberEntity>()
            for (contactEntity in selectedContacts) {
                // Each contact is mapped onto a new member entity field by field, exactly as
                // assigned below.
                val groupMemberEntity = GroupMemberEntity()
                groupMemberEntity.displayName = contactEntity.name
                groupMemberEntity.userId = groupId
                groupMemberEntity.nickname = contactEntity.statusText
                groupMemberEntity.role = Color.RED
                groupMemberEntity.lastSeen = contactEntity.contactId

                newGroupMembers.add(groupMemberEntity)
            }
            // No database call is made for an empty selection.
            if (!newGroupMembers.isEmpty()) {
                DbOperations.GroupMemberOps.insertGroupMembers(context, newGroupMembers)
            }
        } catch (ignore: Exception) {
        }

    }
}

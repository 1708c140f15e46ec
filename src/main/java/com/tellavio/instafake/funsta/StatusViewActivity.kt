/*
 * Plays a stored status full screen, one entry at a time, paced by a StatusProgressView. onCreate
 * reads the status id, an already-viewed count and an own-status flag from the intent, wires the
 * listeners, then observes the status in the database. The first emitted value fills the header
 * and sets the progress bar's total and start position. Each tick calls onProgress, which either
 * closes the screen after the last entry or renders the entry at that 1-based index and saves it
 * as seen. Pausing, resuming and pressing on the content stop and restart ticking, and tapping the
 * profile area closes the screen.
 */
package com.tellavio.instafake.funsta

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.views.StatusProgressView
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.util.Calendar
import java.util.Date

class StatusViewActivity : BaseActivity(), StatusProgressView.ProgressListener, View.OnClickListener, View.OnTouchListener {

    private var status: Status? = null
    /**
     * -1 is both the initial id and the value that makes onCreate finish. The id is passed
     * unchanged as the key of the database query in loadStatus.
     */
    private var statusId: Long? = -1
    private var isMyStatus: Boolean = false
    /**
     * Count of entries already viewed, passed in by the caller, or -1 when the intent has none.
     * updateStatusViews uses it to choose where the progress bar starts.
     */
    private var viewedCount: Int = -1
    /**
     * Re-read from UserProfileManager on every access and used as the image name of the user's own
     * profile picture.
     */
    private val profilePicName get() = UserProfileManager.getInstance().getUserId()

    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a hold.
     */
    private var lastTouchTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Both flags let the layout extend over the whole screen. A failure to add them is
            // only logged, and the activity still opens.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_view)

        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("STATUS_ID")) {
                // The default passed here is the current -1, so an extra that is present but not a
                // Long also leaves -1 and closes the screen.
                statusId = intent.getLongExtra("STATUS_ID", statusId ?: 0L)
                if (statusId == -1L) {
                    finish()
                }
            }
            if (intent.hasExtra("STATUS_VIEWED_COUNT")) {
                viewedCount = intent.getIntExtra("STATUS_VIEWED_COUNT", viewedCount)
            }

            if (intent.hasExtra("IS_MY_STATUS")) {
                isMyStatus = intent.getBooleanExtra("IS_MY_STATUS", isMyStatus)
            }
        }

        setupListeners()
        loadStatus()
    }

    override fun onPause() {
        super.onPause()
        // Stops the progress view while the activity is in the background; onResume starts it
        // again.
        var statusProgressView: StatusProgressView = findViewById(R.id.statusProgress)
        statusProgressView.stopTicking()
    }

    /**
     * On resume
     */
    override fun onResume() {
        super.onResume()

        try {
            val decorView = window.decorView
            // The fullscreen flag is set before the action bar call. So when actionBar is null and
            // !! throws, the catch still leaves that flag applied.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            actionBar!!.hide()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // status stays null until the first database emission; in that case updateStatusViews
        // starts ticking itself once the data arrives.
        if (status != null) {
            var statusProgressView: StatusProgressView = findViewById(R.id.statusProgress)
            statusProgressView.startTicking()
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Holding a finger on the content pauses the progress, and releasing it resumes.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                var statusProgressView: StatusProgressView = findViewById(R.id.statusProgress)
                statusProgressView.stopTicking()
                lastTouchTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                var statusProgressView: StatusProgressView = findViewById(R.id.statusProgress)
                statusProgressView.startTicking()
                // A release within 200 ms of the press counts as a tap. For example, a press at
                // 1,000 and a release at 1,150 take this branch, while a release at 1,250 does
                // not.
                if ((lastTouchTime + 200) > System.currentTimeMillis()) {
                    var statusProgressView: StatusProgressView = findViewById(R.id.statusProgress)
                    statusProgressView.current = statusProgressView.current
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false
    }

    /**
     * Observe the status object
     *
     * @param statusLive live data
     */
    private fun observeStatus(statusLive: LiveData<com.tellavio.instafake.funsta.models.Status>?) {
        // The observer is bound to this activity as lifecycle owner, so LiveData drops it on
        // destroy even if no value ever arrived.
        statusLive?.observe(this, object : Observer<com.tellavio.instafake.funsta.models.Status> {
            override fun onChanged(s: com.tellavio.instafake.funsta.models.Status?) {
                // Only the first value is used. Later emissions, such as those caused by marking
                // entries seen, do not re-run updateStatusViews and reset progress.
                statusLive.removeObserver(this)
                status = s

                updateStatusViews()
            }
        })
    }

    /**
     * Setup listeners for views of the activity
     */
    private fun setupListeners() {
        var statusProgressView: StatusProgressView = findViewById(R.id.statusProgress)
        // This activity receives the ticks through onProgress.
        statusProgressView.progressListener = this

        var rlProfilePicContainer: RelativeLayout = findViewById(R.id.rlProfilePicContainer)
        rlProfilePicContainer?.setOnClickListener(this)

        var rlImageTextContainer: RelativeLayout = findViewById(R.id.rlImageTextContainer)
        rlImageTextContainer?.setOnTouchListener(this)
    }

    /**
     * Called when status progress ticks
     *
     * @param current : current status/entry
     * @param total   : total entries
     */
    override fun onProgress(current: Int, total: Int) {
        // Entries are numbered from 1, so with a total of 3 the values 1 to 3 show entries and 4
        // closes the screen. Ticks that arrive before the status has loaded are ignored.
        if (current > total) {
            finish()
        } else if (status != null) {
            showStatusEntry(current)
        }
    }

    private fun setBottomContainerVisible(visible: Boolean) {
        if (visible) {
            var rlBottomContainer: RelativeLayout = findViewById(R.id.rlBottomContainer)
            rlBottomContainer.visibility = View.VISIBLE
        } else {
            var rlBottomContainer: RelativeLayout = findViewById(R.id.rlBottomContainer)
            rlBottomContainer.visibility = View.GONE
        }
    }

    /**
     * Show the status entry
     *
     * @param current : current status
     */
    private fun showStatusEntry(current: Int) {
        val entryList = status?.entries
        // The 1-based index maps to entryList[current - 1]; zero, negative or too-large values
        // render nothing. For example, current 2 with two entries shows entries[1], and current 3
        // shows nothing.
        if (current > 0 && entryList != null && entryList.size > (current - 1)) {
            val entry = entryList[current - 1]
            if (entry != null) {
                var tvStatusDate: TextView = findViewById(R.id.tvStatusDate)
                tvStatusDate.text = formatTimeAgo(entry.time)

                entry.isSeen = true
                // An entry is stored as seen as soon as it is shown.
                DbOperations.StatusOps.updateStatusEntry(applicationContext, entry)

                // The bottom container is hidden on one's own status and shown on anyone else's.
                setBottomContainerVisible(!isMyStatus)
                if (entry.type == StatusEntryEntity.EntryType.IMAGE) {
                    val imageName = entry.imageUrl
                    if (imageName != null && !TextUtils.isEmpty(imageName)) {
                        // The image file is looked up by its stored name under the status id in
                        // the status media cache, then decoded at full size.
                        val myBitmap = BitmapFactory.decodeFile(MediaFiles.getImagePath(imageName, statusId.toString(), MediaFiles.MediaCache.ImageType.STATUS, false))
                        var ivStatus: ImageView = findViewById(R.id.ivStatus)
                        ivStatus.setImageBitmap(myBitmap)
                    }
                    // An image entry's data field serves as its caption.
                    setCaption(entry.data)

                    var ivStatus: ImageView = findViewById(R.id.ivStatus)
                    ivStatus.visibility = View.VISIBLE

                    var tvStatus: TextView = findViewById(R.id.tvStatus)
                    tvStatus.visibility = View.GONE

                    var rlRoot: RelativeLayout = findViewById(R.id.rlRoot)
                    // Image entries always sit on black, whatever bgColor the entry holds.
                    rlRoot.setBackgroundColor(Color.BLACK)

                    var rlBottomButtonBG: RelativeLayout = findViewById(R.id.rlBottomButtonBG)
                    // The same views are reused from one entry to the next, so each branch sets
                    // every shared view. Here the image branch puts the reply gradient behind the
                    // bottom buttons, and the text branch below clears it.
                    rlBottomButtonBG.setBackgroundResource(R.drawable.gradient_story_reply_bg)
                } else {
                    val fontPath = entry.fontPath
                    try {
                        // An empty font path, or one whose file does not exist, falls back to
                        // sans-serif. A font file that fails to load is only logged, and the
                        // previous typeface stays.
                        if (!TextUtils.isEmpty(fontPath)) {
                            val file = File(fontPath!!)
                            if (file.exists()) {
                                var tvStatus: TextView = findViewById(R.id.tvStatus)
                                tvStatus.typeface = Typeface.createFromFile(file)
                            } else {
                                var tvStatus: TextView = findViewById(R.id.tvStatus)
                                tvStatus.typeface = Typeface.SANS_SERIF
                            }
                        } else {
                            var tvStatus: TextView = findViewById(R.id.tvStatus)
                            tvStatus.typeface = Typeface.SANS_SERIF
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    var tvStatus: TextView = findViewById(R.id.tvStatus)
                    tvStatus.text = entry.data

                    var ivStatus: ImageView = findViewById(R.id.ivStatus)
                    ivStatus.visibility = View.GONE

                    var tvStatus1: TextView = findViewById(R.id.tvStatus)
                    tvStatus1.visibility = View.VISIBLE

                    var rlBottomButtonBG: RelativeLayout = findViewById(R.id.rlBottomButtonBG)
                    rlBottomButtonBG.setBackgroundResource(0)
                    rlBottomButtonBG.setBackgroundColor(Color.TRANSPARENT)

                    // Transparent means no colour was chosen, and it gives a black background.
                    if (entry.bgColor != Color.TRANSPARENT) {
                        try {
                            var rlRoot: RelativeLayout = findViewById(R.id.rlRoot)
                            rlRoot.setBackgroundColor(entry.bgColor)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        var rlRoot: RelativeLayout = findViewById(R.id.rlRoot)
                        rlRoot.setBackgroundColor(Color.BLACK)
                    }

                    // Text entries carry no caption, so any caption left over from a previous
                    // image entry is cleared.
                    setCaption(null)
                }
            }
        }
    }

    private fun setCaption(caption: String?) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the caption view.
        if (!TextUtils.isEmpty(caption)) {
            var tvCaption: TextView = findViewById(R.id.tvCaption)
            tvCaption.text = caption

            var tvCaption1: TextView = findViewById(R.id.tvCaption)
            tvCaption1.visibility = View.VISIBLE
        } else {
            var tvCaption: TextView = findViewById(R.id.tvCaption)
            tvCaption.text = ""

            var tvCaption1: TextView = findViewById(R.id.tvCaption)
            tvCaption1.visibility = View.GONE
        }
    }

    /**
     * Format the status time in AGO fashion
     *
     * @param date : date of status creation
     * @return time ago
     */
    private fun formatTimeAgo(date: Date?): String {
        var time = ""
        if (date != null) {
            val now = Calendar.getInstance().timeInMillis
            val dateInMillis = date.time
            if (now > dateInMillis) {
                // Some worked values for the gap between now and date: 30,000 ms gives "now",
                // 90,000 gives "1m", exactly 3,600,000 gives "60m", and 7,200,000 gives "2h". A
                // gap of 86,400,000 or more gives "23h". A null date, or one not before now, gives
                // an empty string.
                val diff = now - dateInMillis
                if (diff < 60000L) {
                    time = "now"
                } else if (diff <= 3600000L) {
                    time = (diff / 60000L).toString() + "m"
                } else if (diff < 86400000L) {
                    time = (diff / 3600000L).toString() + "h"
                } else {
                    time = "23h"
                }
            }
        }

        return time
    }

    /**
     * Update the status views with status data
     * Update the profile pic
     * Username
     * Status text of Image
     */
    private fun updateStatusViews() {
        // A missing status, or one without entries, closes the screen instead of starting an empty
        // progress bar.
        if (status == null || status?.entries == null || (status?.entries?.size ?: 0) <= 0) {
            finish()
            return
        }
        val entryList = status?.entries
        var statusProgressView: StatusProgressView = findViewById(R.id.statusProgress)
        // The total equals the entry count, which onProgress compares against to decide when to
        // finish.
        statusProgressView.total = entryList?.size ?: 0
        // Past the check above, status and its entries are non-null. The condition therefore
        // reduces to viewedCount being at least -1 and not equal to the entry count. For example,
        // with 4 entries a viewedCount of 2 sets current to 2, while 4 leaves current as the view
        // already had it.
        if (viewedCount >= -1 && (status == null || (status != null && (status?.entries == null || viewedCount != status?.entries!!.size)))) {
            statusProgressView.current = viewedCount
        }
        // Ticking starts here on the first load, since onResume skipped it while status was still
        // null.
        statusProgressView.startTicking()

        if (isMyStatus) {
            var tvName: TextView = findViewById(R.id.tvName)
            tvName.text = getString(R.string.my_status)
            // Without storage permission, the profile picture is left unchanged.
            if (PermissionHelper.getInstance().hasStoragePermissions(this)) {
                val imagePath = MediaFiles.getImagePath(profilePicName, null, MediaFiles.MediaCache.ImageType.PROFILE, false)
                if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                    var imageFile = File(imagePath)
                    // Files of 50 bytes or less are skipped. Otherwise the bitmap is decoded with
                    // sampling against a 150 by 150 target.
                    if (imageFile.exists() && imageFile.length() > 50) {
                        var civProfilePic: CircleImageView = findViewById(R.id.civProfilePic)
                        civProfilePic.setImageBitmap(MediaFiles.decodeSampledBitmap(imagePath, 150, 150))
                    }
                }
            }
        } else {
            var tvName: TextView = findViewById(R.id.tvName)
            // For another user's status, the title is shown as the name and the caption field is
            // used as the profile picture source, with default_user as placeholder and fallback.
            tvName.text = status?.title


            val url = status?.caption
            if (!TextUtils.isEmpty(url)) {
                var civProfilePic: CircleImageView = findViewById(R.id.civProfilePic)
                MediaFiles.loadImage(url!!, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, civProfilePic, true)
            } else {
                var civProfilePic: CircleImageView = findViewById(R.id.civProfilePic)
                civProfilePic.setImageResource(R.drawable.default_user)
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the profile picture container is registered with this listener, and clicking it
        // closes the screen.
        when (v?.id) {
            R.id.rlProfilePicContainer -> {
                finish()
            }
        }
    }

    /**
     * Load the status
     */
    private fun loadStatus() {
        // The query is keyed by statusId as read in onCreate, which stays -1 when the intent
        // carries no id.
        observeStatus(DbOperations.StatusOps.observeStatus(applicationContext, statusId))
    }
}

/*
 * Plays one video full screen, either the video attached to a conversation message or one given
 * directly by path. onCreate reads the contact, conversation, path and optional group member from
 * the intent. setUpInfo then picks the source and fills the header, and setUpVideo starts playback
 * once the player is prepared. Two Handler loops run side by side: one refreshes the play time and
 * seek bar every second, and the other hides the controls two seconds after the last interaction.
 * Seek bar callbacks pause the refresh while seeking and keep the controls visible during a drag.
 */
package com.tellavio.instafake.funsta

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.VideoView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.utils.ViewUtils
import com.tellavio.instafake.funsta.views.AudioSeekBar
import java.text.SimpleDateFormat
import java.util.Locale

class FullScreenVideoActivity : BaseActivity(), View.OnClickListener, AudioSeekBar.SeekBarUpdateListener {
    private var contact: ContactEntity? = null
    private var conversation: ConversationEntity? = null
    private var groupMember: String? = null
    private var videoUri: String? = null
    /**
     * Separate handlers are needed because each stop or cancel call clears every pending message
     * on its handler with removeCallbacksAndMessages(null). With one shared handler, hiding the
     * controls would also stop the progress refresh. Both are created on the main thread, so their
     * runnables touch views there.
     */
    private val hideHandler = Handler()
    private val hideRunnable = Runnable { setTaskBarVisibility(View.GONE) }
    private val updateHandler = Handler()
    // Refreshes the play time and seek bar, then schedules itself again
    private val updateRunnable = object : Runnable {
        override fun run() {
            updateTimeDisplay()
            updateHandler.postDelayed(this, updateDelay)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // FLAG_LAYOUT_IN_SCREEN and FLAG_LAYOUT_NO_LIMITS let the window lay out over the
            // whole screen, beyond the usual system bar insets. A failure is logged and setup
            // continues.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_video)
        try {
            window.decorView.systemUiVisibility = 4
            // If there is no platform action bar, the !! throws and the catch logs it, so the
            // screen still opens.
            actionBar!!.hide()
        } catch (ignored2: Throwable) {
            ignored2.printStackTrace()
        }

        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) {
                this.contact = intent.getParcelableExtra("CONTACT")
            }
            if (intent.hasExtra("CONVERSATION")) {
                this.conversation = intent.getParcelableExtra("CONVERSATION")
            }
            if (intent.hasExtra("VIDEO_URI")) {
                this.videoUri = intent.getStringExtra("VIDEO_URI")
            }
        }
        // With none of the three extras there is nothing to play, so the activity closes.
        // setUpInfo uses the conversation video only when both contact and conversation are
        // present, and otherwise falls back to the path.
        if (this.contact == null && this.conversation == null && this.videoUri == null) {
            finish()
            return
        }
        // The group member name is read only for a verified contact, which matches setUpInfo: it
        // shows that name as the sender in this case.
        if (this.contact != null && this.contact!!.isVerified && intent != null && intent.hasExtra("GROUP_MEMBER")) {
            this.groupMember = intent.getStringExtra("GROUP_MEMBER")
        }
        setupListeners()
        setUpInfo()
    }

    private fun updateTimeDisplay() {
        (findViewById<View>(R.id.tvPlayTime) as TextView).text = ViewUtils.formatShortDuration(findViewById<VideoView>(R.id.vvVideo).currentPosition.toLong())
        (findViewById<View>(R.id.seekVideo) as AudioSeekBar).currentTimeInMS = findViewById<VideoView>(R.id.vvVideo).currentPosition.toLong()
    }

    private fun setUpInfo() {
        // Labels and the seek bar start at zero with a placeholder maximum of 100 ms. onPrepared
        // replaces these with the real duration.
        try {
            (findViewById<View>(R.id.tvDuration) as TextView).text = ViewUtils.formatShortDuration(0)
            (findViewById<View>(R.id.tvPlayTime) as TextView).text = ViewUtils.formatShortDuration(0)
            (findViewById<View>(R.id.seekVideo) as AudioSeekBar).currentTimeInMS = 0
            (findViewById<View>(R.id.seekVideo) as AudioSeekBar).maxTimeInMS = 100
            if (this.contact != null && this.conversation != null) {
                // The conversation's avatarUrl field holds the video path here. When it is empty
                // no video is loaded, but the header is still filled.
                if (!TextUtils.isEmpty(this.conversation?.avatarUrl)) {
                    setUpVideo(this.conversation?.avatarUrl)
                }
                // Sender name: outgoing messages show "You", a verified contact shows the group
                // member name, and anyone else shows the contact name. The group member name stays
                // null when the intent had none.
                if (this.conversation?.direction === ConversationEntity.MessageDirection.OUTGOING) {
                    (findViewById<View>(R.id.tvContactName) as TextView).text = "You"
                } else if (this.contact?.isVerified == true) {
                    (findViewById<View>(R.id.tvContactName) as TextView).text = this.groupMember
                } else {
                    (findViewById<View>(R.id.tvContactName) as TextView).text = this.contact?.name
                }
                val conversationTimestamp = this.conversation?.timestamp
                if (conversationTimestamp != null) {
                    val videoSentDateString = SimpleDateFormat("dd MMM, hh:mm", Locale.getDefault()).format(conversationTimestamp)
                    (findViewById<View>(R.id.tvDate) as TextView).visibility = View.VISIBLE
                    (findViewById<View>(R.id.tvDate) as TextView).text = videoSentDateString
                }
            } else {
                val videoUri = this.videoUri
                if (videoUri != null) {
                    setUpVideo(videoUri)
                    // A direct path comes without contact or conversation details, so rlTaskBar is
                    // hidden from the start.
                    findViewById<View>(R.id.rlTaskBar).visibility = View.GONE
                }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

    }

    /**
     * The task bar and the seek container share one visibility here, so the controls show and hide
     * as a unit.
     */
    private fun setTaskBarVisibility(visibility: Int) {
        findViewById<View>(R.id.rlTaskBar).visibility = visibility
        findViewById<View>(R.id.rlSeekContainer).visibility = visibility
    }

    private fun setupListeners() {
        findViewById<View>(R.id.rlVideoPlay).setOnClickListener(this)
        findViewById<View>(R.id.rlClick).setOnClickListener(this)
        (findViewById<View>(R.id.seekVideo) as AudioSeekBar).seekBarUpdateListener = this
    }

    private fun startProgressUpdates() {
        // Clearing first keeps at most one refresh chain pending. Without it, each call would
        // start another self-rescheduling loop.
        stopProgressUpdates()
        this.updateHandler.postDelayed(this.updateRunnable, updateDelay)
    }

    private fun stopProgressUpdates() {
        this.updateHandler.removeCallbacksAndMessages(null)
    }

    private fun scheduleControlsHide() {
        // Restarting the timer means the controls hide two seconds after the latest interaction,
        // not the first one.
        cancelControlsHide()
        this.hideHandler.postDelayed(this.hideRunnable, hideDelay)
    }

    private fun cancelControlsHide() {
        this.hideHandler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        findViewById<View>(R.id.rlTaskBar).visibility = View.GONE
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Pending runnables are removed so neither loop keeps running against the views of a
        // destroyed activity.
        stopProgressUpdates()
        cancelControlsHide()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlClick -> {
                scheduleControlsHide()
                setTaskBarVisibility(View.VISIBLE)
                return
            }
            R.id.rlVideoPlay -> {
                // Resumes playback from the play overlay, which onCompletion shows again when the
                // video ends.
                findViewById<VideoView>(R.id.vvVideo).start()
                findViewById<View>(R.id.rlVideoPlay).visibility = View.GONE
                return
            }
            else -> return
        }
    }

    override fun onStartTracking() {
        // Cancelling the hide timer keeps the controls on screen for the whole drag, and
        // onStopTracking starts the timer again.
        cancelControlsHide()
    }

    override fun onProgressChanged(currentValueInMS: Long, totalValueInMS: Long) {
        // The refresh loop is stopped while seeking so it cannot overwrite the dragged position.
        // Restarting it schedules the next refresh a full second later. VideoView.seekTo takes an
        // Int of milliseconds.
        stopProgressUpdates()
        findViewById<VideoView>(R.id.vvVideo).seekTo(currentValueInMS.toInt())
        (findViewById<View>(R.id.tvPlayTime) as TextView).text = ViewUtils.formatShortDuration(currentValueInMS)
        startProgressUpdates()
    }

    override fun onStopTracking() {
        scheduleControlsHide()
    }

    private fun setUpVideo(videoUri: String?) {
        findViewById<VideoView>(R.id.vvVideo).setVideoPath(videoUri)
        findViewById<VideoView>(R.id.vvVideo).setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                val vvVideo = findViewById<VideoView>(R.id.vvVideo)
                // Playback starts as soon as the player is prepared, and only then are the real
                // duration and the two loops set up.
                vvVideo.start()
                (findViewById<View>(R.id.tvDuration) as TextView).text = ViewUtils.formatShortDuration(vvVideo.duration.toLong())
                (findViewById<View>(R.id.tvPlayTime) as TextView).text = ViewUtils.formatShortDuration(vvVideo.currentPosition.toLong())
                (findViewById<View>(R.id.seekVideo) as AudioSeekBar).currentTimeInMS = vvVideo.currentPosition.toLong()
                (findViewById<View>(R.id.seekVideo) as AudioSeekBar).maxTimeInMS = vvVideo.duration.toLong()
                startProgressUpdates()
                scheduleControlsHide()
                // Stores the video length on the conversation when it is not known yet
                try {
                    if (conversation != null) {
                        // A null or non-positive stored duration counts as unknown.
                        if ((conversation?.getMediaDuration() ?: 0L) <= 0) {
                            // Seconds are truncated and minutes are not wrapped into hours. For
                            // example, 125400 ms gives 125 s and "02:05", 3725 s gives "62:05",
                            // and a video under one second gives 0, so nothing is saved.
                            val differenceInSeconds = (vvVideo.duration.toLong() / 1000)
                            if (differenceInSeconds > 0) {
                                val formattedString = String.format(Locale.getDefault(), "%02d:%02d", *arrayOf<Any>(java.lang.Long.valueOf(differenceInSeconds / 60), java.lang.Long.valueOf(differenceInSeconds % 60)))
                                conversation?.mediaLength = formattedString
                                // The updated copy of the conversation read from the intent is
                                // passed to DbOperations.sendConversation.
                                DbOperations.sendConversation(applicationContext, conversation)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        findViewById<VideoView>(R.id.vvVideo).setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                findViewById<View>(R.id.rlVideoPlay).visibility = View.VISIBLE
            }
        })
    }

    companion object {
        // Delay before the controls are hidden, in milliseconds
        private val hideDelay = 2000L
        // Interval between play time refreshes, in milliseconds
        private val updateDelay = 1000L
    }
}

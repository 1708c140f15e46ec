/*
 * Simulates a voice or video call screen for one stored contact, set up from intent extras that
 * choose the contact, the call direction, video mode and a looping receiver video. Startup reads
 * the extras, wires the buttons and observes the contact, so the name, picture and a background
 * gradient fill in once the row arrives. A Handler-driven runnable moves the screen from
 * contacting to ringing to a running clock, and its first counting tick switches to the connected
 * layout and starts the video. The local camera preview is opened or closed to follow the video
 * toggle and the lifecycle: onStop closes it, and onStart reopens it only if onStop did the
 * closing.
 */
package com.tellavio.instafake.funsta

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.Observer
import androidx.palette.graphics.Palette
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.ViewUtils
import com.tellavio.instafake.funsta.views.CallProfileImageView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Locale

class CallActivity : BaseActivity(), View.OnClickListener {

    private var callerName: String? = null
    private var contactId: Long = 0
    private var isVideoCall: Boolean = false
    private var isIncomingCall: Boolean = false
    private var profilePicPath: String? = null
    private var videoUri: String? = null
    /**
     * Looked up lazily on first use, so it must not be touched before setContentView in onCreate;
     * updateVideoState does its own lookup of the same id.
     */
    private val cameraView: CameraView by lazy { findViewById<CameraView>(R.id.cameraView) }


    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // These flags are set before super.onCreate, and any failure is only printed so the
            // screen still opens.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        try {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            actionBar?.hide()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        intent?.let {
            // Extracting CONTACT_ID
            if (it.hasExtra("CONTACT_ID")) {
                // A -1 value ends the activity at the check below; when the extra is absent,
                // contactId stays 0 and that check does not end it.
                contactId = it.getLongExtra("CONTACT_ID", -1L)
            }

            // Extracting IS_VIDEO_CALL
            if (it.hasExtra("IS_VIDEO_CALL")) {
                isVideoCall = it.getBooleanExtra("IS_VIDEO_CALL", isVideoCall)
            }

            // Extracting IS_INCOMMING_CALL
            if (it.hasExtra("IS_INCOMMING_CALL")) {
                isIncomingCall = it.getBooleanExtra("IS_INCOMMING_CALL", isIncomingCall)
            }
            // Extracting VIDEO_URI
            if (it.hasExtra("VIDEO_URI")) {
                videoUri = it.getStringExtra("VIDEO_URI")
            }
            // A schedule code other than -1 deletes stored conversations of that type, the same
            // step onNewIntent repeats for a later intent.
            if (it.hasExtra("SCHEDULE_CODE")) {
                val scheduleCode = it.getIntExtra("SCHEDULE_CODE", -1)
                if (scheduleCode != -1) {
                    DbOperations.ConversationStateOps.deleteConversationsByType(applicationContext,scheduleCode)
                }
            }
        }


        // finish does not stop onCreate, so the return keeps the listeners, timer and observer
        // from starting.
        if (contactId == -1L) {
            finish()
            return
        }
        setupClickListeners()
        observeContact()
        // Shows the default picture until updateCallerInfo sets the contact's bitmap on ivImage.
        findViewById<CallProfileImageView>(R.id.cpivImage).setImage(R.drawable.default_user)
    }

    override fun onStart() {
        super.onStart()
        // Reopens the camera only when cleanup closed it in onStop, so a call with video off stays
        // closed after coming back.
        if (cameraClosedOnStop) {
            cameraClosedOnStop = false
            if (!cameraView.isOpened) {
                cameraView.open()
            }
        }
    }

    private fun observeContact() {
        // The observer is bound to this activity's lifecycle; each non-null emission refreshes the
        // caller info and writes a divider message, and a null contact ends the activity.
        DbOperations.observeContactById(applicationContext,contactId).observe(this, Observer { contactEntity: ContactEntity? ->
            if (contactEntity != null) {
                contactId = contactEntity.contactId
                callerName = contactEntity.name
                // The picture file name is taken from the contact's statusText field and resolved
                // through MediaFiles in updateCallerInfo.
                profilePicPath = contactEntity.statusText
                updateCallerInfo()
                var callType = getString(R.string.you_started_a_video_chat)
                logCallMessage(callType)
            } else {
                finish()
            }
        })
    }

    private fun startRingTimer(delay: Long) {
        // Each call creates a new Handler on the current thread's looper and replaces
        // timerHandler; onDestroy removes callbacks only from the latest one.
        timerHandler = Handler()
        timerHandler?.postDelayed(timerRunnable, delay)
    }

    private var timerHandler: Handler? = null
    /**
     * Starts true so an outgoing call shows ringing for 3 seconds before counting; acceptCall
     * clears it to skip that phase.
     */
    private var isRinging = true
    // Shows "ringing" once, then advances the call timer every second
    private val timerRunnable = object : Runnable {
        override fun run() {
            // An exception in a tick is caught before the re-post, so the loop stops there.
            try {
                if (isRinging) {
                    findViewById<TextView>(R.id.tvCallTime).text = getString(R.string.ringing)
                    timerHandler?.postDelayed(this, 3000) // 3 seconds delay
                    isRinging = false
                } else {
                    // The time is still all zero only on the first tick after ringing, because
                    // incrementTime follows, so the connected UI switches in once.
                    if (!timeCounted) {
                        showConnectedUi()
                    }
                    // Worked example: the first counting tick shows 00:00 and then sets seconds to
                    // 1, so the tick one second later shows 00:01.
                    updateTimeDisplay()
                    incrementTime()
                    timerHandler?.postDelayed(this, 1000) // 1 second for regular updates
                }
            }
            catch (ex:Exception)
            {

            }
        }
    }

    /**
     * Swaps the ringing layout for the in-call layout: buttons shown, rotation stopped, profile
     * container hidden, receiver video shown and playing; civProfilePic appears only for voice
     * calls.
     */
    private fun showConnectedUi() {
        if (!isVideoCall) {
            findViewById<ImageView>(R.id.civProfilePic).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.llBottomButtonContainer).visibility = View.VISIBLE
        findViewById<CallProfileImageView>(R.id.cpivImage).setRotating(false)
        findViewById<RelativeLayout>(R.id.rlProfilePicContainer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlReceiverVideo).visibility = View.VISIBLE
        setVideoPlayback(true)
    }

    private fun logCallMessage(callString: String) {
        // Writes a divider-direction text entry stamped with the current time, with the contact id
        // in lastActivityTime and the given text in lastMessage.
        val message = ConversationEntity()
        message.direction = ConversationEntity.MessageDirection.DIVIDER
        message.type = ConversationEntity.MessageType.TEXT
        val cal = Calendar.getInstance()
        message.timestamp = cal.time
        message.lastActivityTime = contactId
        message.lastMessage = callString

        DbOperations.sendConversation(applicationContext,message)
    }

    private var hours = 0
    private var minutes = 0
    private var seconds = 0
    // False until the timer's first tick after ringing has counted a second.
    private val timeCounted: Boolean
        get() = seconds > 0 || minutes > 0 || hours > 0

    private fun updateTimeDisplay() {
        // Hours are shown only once nonzero: 0h 5m 7s gives 05:07, and 1h 2m 3s gives 01:02:03.
        val hourText = if (hours > 0) String.format(Locale.getDefault(), "%02d:", hours) else ""
        val minuteText = String.format(Locale.getDefault(), "%02d:", minutes)
        val secondText = String.format(Locale.getDefault(), "%02d", seconds)
        val totalTimeString = hourText + minuteText + secondText
        findViewById<TextView>(R.id.tvCallTime).text = totalTimeString
    }

    private fun updateCallerInfo() {
        if (!TextUtils.isEmpty(callerName)) {
            findViewById<TextView>(R.id.tvCallerName).text = callerName
        }
        profilePicPath?.let {
            // A null path or a file that decodeFile cannot read leaves the default images in
            // place.
            MediaFiles.getImagePath(it,
                null,
                MediaFiles.MediaCache.ImageType.PROFILE, false)?.let { profilePath ->
                val bitmap = BitmapFactory.decodeFile(profilePath)
                bitmap?.let { bmp ->
                    findViewById<CircleImageView>(R.id.civProfilePic).setImageBitmap(bmp)
                    findViewById<CallProfileImageView>(R.id.cpivImage).ivImage.setImageBitmap(bmp)
                    // Palette generates asynchronously and calls back on the main thread; the
                    // gradient is applied only when the dominant color is not white, running
                    // radially from the muted color at the center to the dominant color at half
                    // the screen width.
                    Palette.from(bmp).generate { palette: Palette? ->
                        val dominantColor = palette?.getDominantColor(Color.WHITE) ?: Color.WHITE
                        val mutedColor = palette?.getMutedColor(Color.WHITE) ?: Color.WHITE
                        val lightMutedColor = palette?.getLightMutedColor(Color.WHITE) ?: Color.WHITE
                        when {
                            dominantColor != Color.WHITE -> {
                                val gradientDrawable = GradientDrawable(
                                    GradientDrawable.Orientation.TL_BR,
                                    intArrayOf(mutedColor,  dominantColor)
                                )
                                gradientDrawable.gradientType = GradientDrawable.RADIAL_GRADIENT
                                gradientDrawable.gradientRadius = ViewUtils.screenWidth.toFloat() / 2
                                findViewById<View>(R.id.fullScreenGradient).background = gradientDrawable
                            }
                        }
                    }
                }
            }
        }
    }

    private fun incrementTime() {
        // Carries into minutes at 60 seconds and into hours at 60 minutes: 0:59:59 becomes
        // 1:00:00.
        seconds++
        if (seconds >= 60) {
            minutes++
            seconds = 0
        }
        if (minutes >= 60) {
            hours++
            minutes = 0
        }
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.ivEndCall).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivVideoToggle).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSwitchCamera).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAcceptCall).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlRejectCall).setOnClickListener(this)
        // An incoming call starts no timer here: it rings until it is accepted or rejected.
        if (!isIncomingCall) {
            findViewById<TextView>(R.id.tvCallTime).text = getString(R.string.contacting)
            // The first tick, after 3 seconds, shows ringing and waits 3 more, so the clock starts
            // about 6 seconds after launch; outgoing video calls open the camera right away.
            startRingTimer(3000)
            if(isVideoCall)
            {
                updateVideoState()
            }
        } else {
            findViewById<TextView>(R.id.tvCallTime).text = getString(R.string.ringing)
            findViewById<RelativeLayout>(R.id.rlAcceptCall).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlRejectCall).visibility = View.VISIBLE
        }
    }

    private fun acceptCall() {
        findViewById<RelativeLayout>(R.id.rlAcceptCall).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlRejectCall).visibility = View.GONE
        // Already answered: the first tick connects and starts the timer.
        isRinging = false
        // Zero delay with isRinging false makes the first tick show the connected layout and 00:00
        // at once.
        startRingTimer(0)
        if (isVideoCall) {
            updateVideoState()
        }
    }

    private fun rejectCall() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEndCall -> {
                // Logs the ended-call message before finishing; rejecting an incoming call
                // finishes without logging.
                val callType = getString(R.string.video_chat_ended);
                logCallMessage(callType)
                finish()
            }
            R.id.ivVideoToggle -> {
                // Flips between the camera preview and the profile-picture layout for the rest of
                // the call.
                isVideoCall = !isVideoCall
                updateVideoState()
            }
            R.id.rlSwitchCamera -> {
                switchCamera()
            }
            R.id.rlAcceptCall -> {
                acceptCall()
            }
            R.id.rlRejectCall -> {
                rejectCall()
            }
        }
    }

    private fun setVideoPlayback(play: Boolean) {
        val videoView = findViewById<VideoView>(R.id.vvReceiverVideo)
        if (play) {
            // Without a VIDEO_URI nothing plays; when the video completes it seeks to the start
            // and plays again, so it loops until stopPlayback.
            videoUri?.let { uri ->
                videoView.post {
                    videoView.setVideoPath(uri)
                    videoView.setOnPreparedListener {
                        videoView.start()
                    }
                    videoView.setOnCompletionListener {
                        videoView.seekTo(0)
                        videoView.start()
                    }
                    // Moves the local camera preview to the top of its parent's drawing order so
                    // the receiver video does not cover it.
                    cameraView.post { cameraView.bringToFront() }
                }
            }
        } else {
            videoView.stopPlayback()
        }
    }

    /**
     * Opens or closes only on a change of state, so repeated calls with the same flag do nothing
     * more.
     */
    private fun setCameraActive(cameraView: CameraView, active: Boolean) {
        if (active) {
            cameraView.visibility = View.VISIBLE
            if (!cameraView.isOpened) {
                cameraView.open()
            }
        } else {
            if (cameraView.isOpened) {
                cameraView.close()
            }
            cameraView.visibility = View.GONE
        }
    }

    private fun updateVideoState() {
        val cameraView = findViewById<CameraView>(R.id.cameraView)
        // Runs later on the UI thread; before the call connects only the camera and buttons
        // change, while after it the profile container is hidden and the receiver video is set up
        // again.
        cameraView.post {
            if (isVideoCall) {
                setCameraActive(cameraView, true)
                findViewById<ImageView>(R.id.ivVideoToggle).setImageResource(R.drawable.video_call_white)
                findViewById<RelativeLayout>(R.id.rlSwitchCamera).visibility = View.VISIBLE
                findViewById<CircleImageView>(R.id.civProfilePic).visibility = View.GONE
            } else {
                setCameraActive(cameraView, false)
                findViewById<ImageView>(R.id.ivVideoToggle).setImageResource(R.drawable.video_call_off_white)
                findViewById<RelativeLayout>(R.id.rlProfilePicContainer).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwitchCamera).visibility = View.GONE
                // civProfilePic is shown for voice only once connected, matching showConnectedUi.
                if(timeCounted) {
                    findViewById<CircleImageView>(R.id.civProfilePic).visibility = View.VISIBLE;
                }
            }
            if (timeCounted) {
                findViewById<RelativeLayout>(R.id.rlProfilePicContainer).visibility = View.GONE
                setVideoPlayback(true)
            }
        }
    }

    private fun switchCamera() {
        // Has no effect while the camera is closed, so the facing cannot change during a voice
        // call.
        if (cameraView.isOpened) {
            if (cameraView.facing == Facing.BACK) {
                cameraView.facing = Facing.FRONT
            } else {
                cameraView.facing = Facing.BACK
            }
        }
    }

    companion object {
    }

    override fun onStop() {
        super.onStop()
        // Closes the camera when the screen is left and records that, so onStart reopens it.
        cleanup()
    }

    private var cameraClosedOnStop = false

    private fun cleanup() {
        if (cameraView.isOpened) {
            cameraView.close()
            cameraClosedOnStop = true
        }
    }

    override fun onDestroy() {
        try {
            // Camera errors during teardown are ignored so the timer callbacks below are still
            // removed, which keeps the runnable from touching views after destroy.
            if (cameraView.isOpened) {
                cameraView.close()
            }
            cameraView.destroy()
        } catch (ex: java.lang.Exception) {
        }
        try {
            timerHandler?.removeCallbacksAndMessages(null)
            timerHandler=null
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Only the schedule-code deletion is repeated for a new intent; the contact, call type and
        // screen keep their current state.
        intent?.let { newIntent ->
            if (newIntent.hasExtra("SCHEDULE_CODE")) {
                val scheduleCode = newIntent.getIntExtra("SCHEDULE_CODE", -1)
                if (scheduleCode != -1) {
                    DbOperations.ConversationStateOps.deleteConversationsByType(applicationContext,scheduleCode)
                }
            }
        }
    }
}

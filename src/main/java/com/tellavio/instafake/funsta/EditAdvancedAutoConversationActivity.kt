/*
 * Edits one stored advanced automatic reply: it loads the record by the id passed in the launching
 * intent, fills a form, and writes the changed record back. onCreate reads the intent extras and
 * tutorial flags, then loadConversation waits for the record and runs setClickListeners,
 * populateViews and showNextTutorial in that order. Dialog and picker callbacks update the shared
 * fields (autoConversation, triggerWords, mediaName, triggerCalendar) and the labels.
 * saveConversation reads those labels and radio buttons back into the entity, deletes removed
 * trigger words, and inserts the record. Media picked but not saved is deleted from the cache when
 * the user presses back.
 */
package com.tellavio.instafake.funsta

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.dialogs.CustomTimePickerDialog
import com.tellavio.instafake.funsta.dialogs.EditTextDialog
import com.tellavio.instafake.funsta.dialogs.GroupMembersDialog
import com.tellavio.instafake.funsta.models.AutoConversationConfig
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity.TriggerType
import com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageDirection
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import java.util.Calendar

/**
 * The activity is its own listener for clicks, radio changes, dialog results and tutorial targets.
 * onCheckedChanged is overloaded: the RadioGroup version handles the media-type group, and the
 * CompoundButton version handles the six trigger buttons. onTimeSet is also overloaded: one
 * version for the platform time picker and one for the custom picker, which also carries seconds.
 */
class EditAdvancedAutoConversationActivity : BaseAdActivity(), View.OnClickListener,
    TimePickerDialog.OnTimeSetListener, RadioGroup.OnCheckedChangeListener,
    GroupMembersDialog.GroupMemberListener, CompoundButton.OnCheckedChangeListener,
    EditTextDialog.EditTextListener, CustomTimePickerDialog.TimeSetListener,
    TapTargetHelper.Listener {

    /**
     * Null until the LiveData in loadConversation delivers the record, so methods that run earlier
     * reach it through ?. and do nothing.
     */
    private var autoConversation: AdvancedAutoConversationEntity? = null
    /**
     * Comes from the intent extra. populateViews builds one row per entry, onTextEdited appends to
     * it, and the remove click takes entries out. saveConversation passes the list itself to the
     * config.
     */
    private var triggerWords: ArrayList<AutoConversationTriggerWordEntity>? = null

    /**
     * Name of a media file picked on this screen but not yet saved. setMediaName deletes the
     * previous unsaved file when a new one arrives, a back press deletes it, and saving moves it
     * into body.
     */
    private var mediaName: String? = null
    /**
     * Read from the intent only when isGroup is true. It is replaced by the member picker and
     * shown by updateSelectedGroupMember.
     */
    private var selectedGroupMember: GroupMemberEntity? = null
    private var isGroup = false

    /**
     * When true, setClickListeners hides rlTimeContainer.
     */
    private var isAutoConversation = false

    /**
     * Each show*Tutorial flag is true while that tutorial step is still pending. The flags start
     * as the inverse of the stored preference flags, showNextTutorial clears them one at a time,
     * and resetTutorials sets them all again.
     */
    private var showMessageDelayTutorial = false

    private var showTypingDelayTutorial = false

    private var showAddTextTutorial = false

    private var showTriggerTimeTutorial = false
    /**
     * Holds only words that already have a stored id (wordId > 0); saveConversation deletes them.
     * Words added and then removed on this screen never enter this list.
     */
    private val removedTriggerWords = ArrayList<AutoConversationTriggerWordEntity>()
    /**
     * Holds the chosen trigger time. Only the hour, minute and second fields are used. Saving
     * turns them into seconds of the day, and populateViews fills them from the stored seconds.
     */
    private val triggerCalendar: Calendar = Calendar.getInstance()
    /**
     * The tutorial flags are read before the record loads, so that showNextTutorial, which runs
     * after loading, knows which steps are pending.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_advanced_auto_conversation)
        var touchConversationid = -1L
        showMessageDelayTutorial = !GeneralPreferences.getInstance()
            .getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY")
        showTypingDelayTutorial = !GeneralPreferences.getInstance()
            .getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION")
        showAddTextTutorial = !GeneralPreferences.getInstance()
            .getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT")
        showTriggerTimeTutorial = !GeneralPreferences.getInstance()
            .getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME")
        try {
            // Colours the status bar on API 21 and higher. Any error here is swallowed, so the
            // screen still opens.
            if (Build.VERSION.SDK_INT >= 21) {
                with(window) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = ContextCompat.getColor(
                        applicationContext,
                        R.color.dark_red
                    )
                }
            } else Unit
        } catch (ignored: Throwable) {
        }
        val intent = getIntent()
        if (intent != null) {
            // Without CONVERSATION_ID the id stays -1, which is handled below.
            if (intent.hasExtra("CONVERSATION_ID")) touchConversationid = intent.getLongExtra(
                "CONVERSATION_ID", -1L
            )
            if (intent.hasExtra("TRIGGER_WORDS_LIST")) triggerWords = intent.getParcelableArrayListExtra("TRIGGER_WORDS_LIST")
            if (intent.hasExtra("IS_GROUP")) isGroup = intent.getBooleanExtra("IS_GROUP", false)
            if (intent.hasExtra("IS_AUTO_CONVERSATION")) isAutoConversation = intent.getBooleanExtra("IS_AUTO_CONVERSATION", false)
            // IS_GROUP is read on the line above, so the member extra is looked at only for
            // groups.
            if (isGroup && intent.hasExtra("GROUP_MEMBER")) selectedGroupMember = intent.getParcelableExtra(
                "GROUP_MEMBER"
            )
        }
        // A missing id shows a message and closes the screen.
        if (touchConversationid == -1L) {
            Logger.echoText(
                applicationContext,
                "Cannot edit empty conversationEntity..."
            )
            finish()
        }
        // The views get their listeners and values only once the record arrives, in the observer.
        loadConversation(touchConversationid)
    }

    /**
     * Receives media from the in-activity picker started by launchMediaPicker. A null result is
     * ignored; otherwise its image name becomes the pending media.
     */
    override fun onMediaCleared(mediaData: MediaData?) {
        handleMediaPicked(mediaData)
        super.onMediaCleared(mediaData)
    }

    /**
     * reqCode and conversation are not used. The chosen member replaces the current one, and the
     * label is refreshed.
     */
    override fun onMemberSelected(
        reqCode: Int,
        selectedMember: GroupMemberEntity?,
        conversation: ConversationEntity?
    ) {
        selectedGroupMember = selectedMember
        updateSelectedGroupMember()
    }

    /**
     * Only the add-trigger-word request code is handled. The list is created on first use, because
     * the intent may not have supplied one. The new entity has no stored id, so removing it later
     * does not queue a deletion.
     */
    override fun onTextEdited(reqCode: Int, text: String?, extra: Any?) {
        if (reqCode == triggerWordRequestCode) {
            val entity = AutoConversationTriggerWordEntity()
            entity.phrase = text
            if (triggerWords == null) triggerWords = ArrayList()
            triggerWords?.add(entity)
            addTriggerWordView(entity)
        }
    }

    override fun onCancelled(reqCode: Int) {}
    /**
     * The unsaved file lives in the MEDIA cache under the sub-directory named by lastActivityTime,
     * the same path used when it was picked.
     */
    override fun onBackPressed() {
        val name = mediaName
        if (name != null) MediaFiles
            .deleteFile(name, autoConversation?.lastActivityTime.toString(), MediaFiles.MediaCache.ImageType.MEDIA)
        super.onBackPressed()
    }

    /**
     * Only the media-type group is handled; the video play icon follows the video button.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (group === findViewById<View>(R.id.rgMediaType)) {
            updateVideoPlayIcon()
        }
    }

    /**
     * The keyboard is hidden for every click before dispatching on the view id.
     */
    override fun onClick(v: View?) {
        FormatUtils.hideKeyboard(this, v)
        when (v?.id) {
            R.id.ibDelete -> confirmRemoveConversation()
            R.id.ibSave -> saveConversation()
            // With the AppSettings flag set, media comes from the in-activity picker (camera or
            // gallery, image type). Otherwise a separate picker opens with only the sub-directory
            // bundle.
            R.id.ivImagePreview -> if (AppSettings.getInstance().hasFlag()) {
                val mediaPickerRequest = createMediaPickerRequest()
                mediaPickerRequest.pickerType = MediaData.PickerType.CAMERA_GALLERY
                launchMediaPicker(mediaPickerRequest)
            } else {
                IntentNavigator.openMediaPicker(this, createMediaBundle())
            }
            // Tapping the sender name opens the picker only for group conversations.
            R.id.tvSelectedGroupMemberName -> if (isGroup) {
                showGroupMemberPicker()
            }
            R.id.rlMessageDelay -> {
                showMessageDelayPicker()
            }
            R.id.rlTypingDelay -> {
                showTypingDelayPicker()
            }
            R.id.rlTriggerTimeContainer -> {
                // The dialog starts at the current clock time, not at the stored trigger time. Its
                // result arrives in the four-argument onTimeSet.
                val calendar = Calendar.getInstance()
                val dialog = CustomTimePickerDialog(
                    this,
                    this,
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.MINUTE],
                    calendar[Calendar.SECOND], true
                )
                dialog.show()
            }
            R.id.addTriggerWord -> {
                val dialogTitle = getString(R.string.add_trigger_word)
                val dialogHint = getString(R.string.trigger_word)
                // The dialog opens empty. Its text returns to onTextEdited under
                // triggerWordRequestCode.
                EditTextDialog
                    .create(triggerWordRequestCode, dialogTitle, "", dialogHint, false, this)
                    .show(supportFragmentManager, "AddTriggerWordDialog")
            }
            R.id.ivRemoveTriggerWord -> {
                // addTriggerWordView sets two tags on the remove icon: its row as the plain tag,
                // and the word entity under R.id.trigger_word. The row leaves the layout first,
                // then the entity leaves the list.
                val row = v?.tag as View
                findViewById<LinearLayout>(R.id.llTriggerWords).removeView(row)
                if (v.getTag(R.id.trigger_word) is AutoConversationTriggerWordEntity) {
                    val triggerWord = v.getTag(R.id.trigger_word) as AutoConversationTriggerWordEntity
                    if (triggerWord.wordId > 0) removedTriggerWords.add(triggerWord)
                    triggerWords?.remove(triggerWord)
                }
                // The add icon is hidden once the row count reaches getDefaultTriggerCount. For
                // example, with a limit of 3, removing one of three rows leaves two, so the icon
                // shows again.
                if (findViewById<LinearLayout>(R.id.llTriggerWords).childCount >= AdvancedAutoConversationEntity.getDefaultTriggerCount()) findViewById<ImageView>(
                    R.id.addTriggerWord
                ).visibility =
                    View.GONE else findViewById<ImageView>(
                    R.id.addTriggerWord
                ).visibility = View.VISIBLE
            }
            R.id.ibMore -> {
                showOptionsMenu(v)
                return
            }
        }
    }

    /**
     * The config holds the same entity and list objects, so every change made below is included
     * when the insert runs at the end.
     */
    private fun saveConversation() {
        val config = AutoConversationConfig()
        config.advancedEntity = autoConversation
        config.triggerWords = triggerWords
        // A text message whose text is empty is deleted instead of saved.
        if (autoConversation?.type == MessageType.TEXT) {
            if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.etMessage).text.toString())) {
                deleteConversation()
                return
            }
        }
        val rbTriggerByTime: RadioButton = findViewById(R.id.rbTriggerByTime)
        val rbTriggerByWord: RadioButton = findViewById(R.id.rbTriggerByWord)
        val rbTriggerByImage: RadioButton = findViewById(R.id.rbTriggerByImage)
        val rbTriggerByVideo: RadioButton = findViewById(R.id.rbTriggerByVideo)
        val rbTriggerByAudio: RadioButton = findViewById(R.id.rbTriggerByAudio)
        val rbTriggerByMusic: RadioButton = findViewById(R.id.rbTriggerByMusic)

        // The first checked button in this order wins. If none is checked, the trigger type is
        // UNDEFINED.
        if (rbTriggerByTime.isChecked) autoConversation?.triggerType = TriggerType.TIME else if (rbTriggerByWord.isChecked) autoConversation?.triggerType = TriggerType.WORD else if (rbTriggerByImage.isChecked) autoConversation?.triggerType = TriggerType.IMAGE else if (rbTriggerByVideo.isChecked) autoConversation?.triggerType = TriggerType.VIDEO else if (rbTriggerByMusic.isChecked) autoConversation?.triggerType = TriggerType.MUSIC else if (rbTriggerByAudio.isChecked) autoConversation?.triggerType = TriggerType.AUDIO else autoConversation?.triggerType = TriggerType.UNDEFINED
        // A word trigger needs at least one row, and a time trigger needs a filled time label. If
        // either check fails, a toast is shown and nothing is written.
        if (autoConversation?.triggerType == TriggerType.WORD) {
            if (findViewById<LinearLayout>(R.id.llTriggerWords).childCount <= 0) {
                Logger.showToast(applicationContext, getString(R.string.alert_add_atleast_one_trigger_word))
                return
            }
        } else if (autoConversation?.triggerType == TriggerType.TIME) {
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tvTriggerTime).text)) {
                Logger.showToast(applicationContext, getString(R.string.alert_set_trigger_time))
                return
            }
            // The trigger time is stored as seconds of the day; populateViews splits it back
            // apart. For example, 08:30:00 becomes 30600.
            autoConversation?.maxDelay = FormatUtils.getSecondsOfDay(triggerCalendar)
        }
        autoConversation?.lastMessage = findViewById<TextInputEditText>(R.id.etMessage).text.toString()
        // MUSIC, AUDIO and FAVOURITE types are kept. Any other type takes the media radio choice:
        // TEXT, IMAGE or VIDEO.
        if (autoConversation?.type != MessageType.MUSIC && autoConversation?.type != MessageType.AUDIO && autoConversation?.type != MessageType.FAVOURITE) autoConversation?.type =
            selectedMediaType
        // For video, the play-time text is stored exactly as typed.
        if (autoConversation?.type == MessageType.VIDEO) autoConversation?.mediaLength = findViewById<EditText>(R.id.etPlayTime).text.toString()
        // Only when new media was picked: the file named by the old body is deleted from the
        // cache, and the new name takes its place.
        if ((autoConversation?.type == MessageType.VIDEO
                    || autoConversation?.type == MessageType.IMAGE) && mediaName != null
        ) {
            MediaFiles.deleteFile(
                autoConversation?.body,
                autoConversation?.lastActivityTime.toString(),
                MediaFiles.MediaCache.ImageType.MEDIA
            )
            autoConversation?.body = mediaName
        }
        // The delay labels read like "15 s", so the first space-separated token is parsed as the
        // number, giving 15. The message delay goes into wordLimit and the typing delay into
        // timeDelay.
        if (!TextUtils.isEmpty(findViewById<TextView>(R.id.tvMessageDelay).text)) {
            autoConversation?.wordLimit = findViewById<TextView>(R.id.tvMessageDelay).text.toString().split(" ".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt().toLong()
        }
        if (!TextUtils.isEmpty(findViewById<TextView>(R.id.tvTypingDelay).text)) {
            autoConversation?.timeDelay = findViewById<TextView>(R.id.tvTypingDelay).text.toString().split(" ".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt().toLong()
        }
        // For groups, an incoming message stores the chosen member's groupId in expiresAt, or 0 if
        // that id is null, and leaves expiresAt unchanged when no member is chosen. An outgoing
        // message stores -1.
        if (isGroup) {
            if (autoConversation?.direction == MessageDirection.INCOMING) {
                if (selectedGroupMember != null) autoConversation?.expiresAt = selectedGroupMember?.groupId ?: 0L
            } else {
                autoConversation?.expiresAt = -1L
            }
        }
        // Only removed words with a positive id are collected. These are deleted. Words that were
        // added and removed on this screen are only dropped from the list.
        if (removedTriggerWords.isNotEmpty()) {
            DbOperations.AutoConversationTriggerWordOps
                .deleteTriggerWords(applicationContext, removedTriggerWords)
        }
        // The insert writes the whole config (entity and trigger words) before the screen closes.
        DbOperations.AdvancedAutoConversationOps
            .insertAdvancedConversationModel(applicationContext, config)
        finish()
    }

    /**
     * Handles the platform time picker. It sets only the hour and minute, leaving seconds as they
     * were, and shows the time in clock format instead of as a duration.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        triggerCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
        triggerCalendar[Calendar.MINUTE] = minute
        findViewById<TextView>(R.id.tvTriggerTime).text =
            FormatUtils.formatTime(triggerCalendar.time)
    }

    /**
     * Image and video show the preview, and show the caption container only when there is saved
     * text. FAVOURITE shows its icon and hides both. Other types leave the layout as inflated.
     */
    private fun updateMediaLayout() {
        when (autoConversation?.type) {
            MessageType.TEXT -> {
                findViewById<RelativeLayout>(R.id.rlImagePreview).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlMessageContainer).visibility = (View.VISIBLE)
            }
            MessageType.IMAGE, MessageType.VIDEO -> {
                findViewById<RelativeLayout>(R.id.rlImagePreview).visibility = View.VISIBLE
                if (!TextUtils.isEmpty(autoConversation?.lastMessage)) findViewById<RelativeLayout>(
                    R.id.rlMessageContainer
                ).visibility = View.VISIBLE else findViewById<RelativeLayout>(R.id.rlMessageContainer).visibility =
                    View.GONE
                loadImagePreview(autoConversation?.body)
            }
            MessageType.FAVOURITE -> {
                findViewById<ImageView>(R.id.ivFavourite).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlImagePreview).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlMessageContainer).visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * A null name is ignored, so the earlier selection stays. Any earlier unsaved file is deleted
     * first, so at most one unsaved file exists at a time.
     */
    private fun setMediaName(name: String?) {
        if (name != null) {
            loadImagePreview(name)
            val previousName = mediaName
            if (previousName != null) MediaFiles.deleteFile(
                previousName, autoConversation?.lastActivityTime.toString(),
                MediaFiles.MediaCache.ImageType.MEDIA
            )
            mediaName = name
        }
    }

    /**
     * Loads from the MEDIA cache under the lastActivityTime sub-directory, with a placeholder
     * image.
     */
    private fun loadImagePreview(path: String?) {
        MediaFiles.loadImage(
            path, autoConversation?.lastActivityTime
                .toString(), MediaFiles.MediaCache.ImageType.MEDIA, R.drawable.conversation_placeholder,
            findViewById<ImageView>(R.id.ivImagePreview), true, false
        )
    }

    /**
     * Shows at most one tutorial step per call. The next step starts from the tap-target callbacks
     * below. The order is message delay, typing delay, then adding words (only if the word trigger
     * is checked), then trigger time (only if the time trigger is checked). Each stored flag is
     * set before its target appears, so a step is not repeated on later launches.
     */
    private fun showNextTutorial() {
        if (showMessageDelayTutorial) {
            showMessageDelayTutorial = false
            GeneralPreferences.getInstance().setFlag(
                applicationContext,
                "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY",
                true
            )
            val message = getString(R.string.click_here_to_set_message_delay)
            showTutorialTarget(message, findViewById(R.id.tvMessageDelay), 30)
        } else if (showTypingDelayTutorial) {
            showTypingDelayTutorial = false
            GeneralPreferences.getInstance().setFlag(
                applicationContext,
                "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION",
                true
            )
            val message = getString(R.string.click_here_to_set_typing_duration)
            showTutorialTarget(message, findViewById(R.id.tvTypingDelay), 30)
        } else {
            if (showAddTextTutorial) {
                val rbTriggerByWord = findViewById<RadioButton>(R.id.rbTriggerByWord)
                if (rbTriggerByWord.isChecked) {
                    showAddTextTutorial = false
                    GeneralPreferences.getInstance().setFlag(
                        applicationContext,
                        "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT",
                        true
                    )
                    // "$1" in the string is replaced with the trigger-word limit. For example, a
                    // limit of 3 gives "…3…".
                    val message = getString(R.string.click_here_to_add_trigger_texts)
                        .replace(
                            "$1", AdvancedAutoConversationEntity.getDefaultTriggerCount().toString(),
                            false
                        )
                    showTutorialTarget(message, findViewById(R.id.addTriggerWord), 30)
                    // Returning here keeps the time step from showing in the same call.
                    return
                }
            }
            if (showTriggerTimeTutorial) {
                val rbTriggerByTime = findViewById<RadioButton>(R.id.rbTriggerByTime)
                if (rbTriggerByTime.isChecked) {
                    showTriggerTimeTutorial = false
                    GeneralPreferences.getInstance().setFlag(
                        applicationContext,
                        "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME",
                        true
                    )
                    val message = getString(R.string.click_here_to_set_trigger_time)
                    showTutorialTarget(message, findViewById(R.id.tvTriggerTime), 50)
                }
            }
        }
    }

    /**
     * Deletes the record and closes the screen. Trigger words are not touched here.
     */
    private fun deleteConversation() {
        DbOperations.AdvancedAutoConversationOps
            .deleteAdvancedConversation(applicationContext, autoConversation)
        finish()
    }

    private fun loadConversation(touchConversationId: Long) {
        val liveData = DbOperations.AdvancedAutoConversationOps
            .observeAdvancedConversation(touchConversationId, applicationContext)
        // The observer removes itself after the first non-null value, so later database writes do
        // not refill the form. A null value closes the screen.
        liveData.observe(this, object : Observer<AdvancedAutoConversationEntity?> {
            override fun onChanged(autoConversation: AdvancedAutoConversationEntity?) {
                if (autoConversation == null) finish() else {
                    this@EditAdvancedAutoConversationActivity.autoConversation = autoConversation
                    liveData.removeObserver(this)
                    runOnUiThread {
                        setClickListeners()
                        populateViews()
                        showNextTutorial()
                    }
                }
            }
        })
    }

    /**
     * append places the saved text after any existing text and leaves the cursor at the end.
     */
    private fun populateViews() {
        if (!TextUtils.isEmpty(autoConversation?.lastMessage)) findViewById<TextInputEditText>(
            R.id.etMessage
        ).append(autoConversation?.lastMessage)
        // The preview becomes clickable only for image and video records.
        if (autoConversation?.type == MessageType.IMAGE) {
            findViewById<View>(R.id.ivImagePreview).setOnClickListener(this)
            findViewById<RadioButton>(R.id.rbImage).isChecked = true
        } else if (autoConversation?.type == MessageType.VIDEO) {
            findViewById<View>(R.id.ivImagePreview).setOnClickListener(this)
            findViewById<RadioButton>(R.id.rbVideo).isChecked = true
        }
        // The stored seconds are shown as a duration, and fill triggerCalendar so that saving
        // without picking again keeps them. The ?: fallback applies only if the second
        // getMaxDelay call returns null.
        if (autoConversation?.maxDelay != null) {
            findViewById<TextView>(R.id.tvTriggerTime).text = FormatUtils.formatDuration(
                autoConversation?.maxDelay ?: triggerCalendar.timeInMillis
            )
            // For example, 3723 seconds gives 1 hour, 2 minutes and 3 seconds.
            val seconds = autoConversation!!.maxDelay
            triggerCalendar[Calendar.HOUR_OF_DAY] = (seconds / 3600).toInt()
            triggerCalendar[Calendar.MINUTE] = (seconds % 3600 / 60).toInt()
            triggerCalendar[Calendar.SECOND] = (seconds % 60).toInt()
        }
        findViewById<ImageView>(R.id.ivImagePreview)
            .post(Runnable {
                if (autoConversation?.type != MessageType.VIDEO && autoConversation?.type != MessageType.IMAGE) return@Runnable
                updateVideoPlayIcon()
                findViewById<RelativeLayout>(R.id.rlMediaContainer).visibility = View.VISIBLE
            })
        // The listener is attached after rbImage or rbVideo was checked above, so that
        // programmatic check does not call onCheckedChanged.
        findViewById<RadioGroup>(R.id.rgMediaType).setOnCheckedChangeListener(this)
        // setClickListeners has already attached the trigger listeners, so each check here runs
        // onCheckedChanged. That shows the word or time container, clears the other group, may
        // start a tutorial, and shows a toast for image, video, audio or music.
        if (autoConversation?.triggerType == TriggerType.TIME) findViewById<RadioButton>(R.id.rbTriggerByTime).isChecked = true else if (autoConversation?.triggerType == TriggerType.WORD) findViewById<RadioButton>(
            R.id.rbTriggerByWord
        ).isChecked = true else if (autoConversation?.triggerType == TriggerType.IMAGE) findViewById<RadioButton>(
            R.id.rbTriggerByImage
        ).isChecked = true else if (autoConversation?.triggerType == TriggerType.VIDEO) findViewById<RadioButton>(
            R.id.rbTriggerByVideo
        ).isChecked = true else if (autoConversation?.triggerType == TriggerType.MUSIC) findViewById<RadioButton>(
            R.id.rbTriggerByMusic
        ).isChecked = true else if (autoConversation?.triggerType == TriggerType.AUDIO) findViewById<RadioButton>(
            R.id.rbTriggerByAudio
        ).isChecked = true
        if (triggerWords != null) {
            for (triggerWord in triggerWords!!) {
                addTriggerWordView(triggerWord)
            }
        }
        if (isGroup) updateSelectedGroupMember()
        // Writes the labels in the "N s" form that saveConversation and the delay pickers parse.
        findViewById<TextView>(R.id.tvTypingDelay).text =
            autoConversation?.timeDelay.toString() + " s"
        findViewById<TextView>(R.id.tvMessageDelay).text =
            autoConversation?.wordLimit.toString() + " s"
        updateMediaLayout()
    }

    /**
     * TEXT when neither image nor video is checked.
     */
    private val selectedMediaType: MessageType
        private get() {
            var selectedMediaType = MessageType.TEXT
            if (findViewById<RadioButton>(R.id.rbImage).isChecked) selectedMediaType =
                MessageType.IMAGE else if (findViewById<RadioButton>(R.id.rbVideo).isChecked) selectedMediaType =
                MessageType.VIDEO
            return selectedMediaType
        }

    /**
     * Both media requests use lastActivityTime as the sub-directory, the same path used for
     * deleting and loading media.
     */
    private fun createMediaBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("SUB_DIR", autoConversation?.lastActivityTime.toString())
        return bundle
    }

    private fun createMediaPickerRequest(): MediaData {
        val mediaData = MediaData(subDir = autoConversation?.lastActivityTime.toString())
        mediaData.mediaType = MediaPickerActivity.MediaType.IMAGE
        return mediaData
    }

    /**
     * The member's role value is used as the text colour, and black when it is null. Nothing
     * changes when no member is set.
     */
    private fun updateSelectedGroupMember() {
        if (selectedGroupMember != null) {
            val tvSelectedGroupMemberName =
                findViewById<TextView>(R.id.tvSelectedGroupMemberName)
            tvSelectedGroupMemberName.text = selectedGroupMember?.displayName
            tvSelectedGroupMemberName.setTextColor(selectedGroupMember?.role ?: Color.BLACK)
            tvSelectedGroupMemberName.visibility = View.VISIBLE
        }
    }

    private fun updateVideoPlayIcon() {
        val radioButton = findViewById<RadioButton>(R.id.rbVideo)
        if (radioButton.isChecked) findViewById<ImageView>(R.id.ibPlayVideo).visibility =
            View.VISIBLE else findViewById<ImageView>(R.id.ibPlayVideo).visibility = View.GONE
    }

    // The trigger options are split over two radio groups; checking one clears the other.
    private fun clearTriggerTypeSelection(isFirst: Boolean) {
        // Word, image and audio clear rgTriggerType2, while time, video and music clear
        // rgTriggerType.
        if (isFirst) findViewById<RadioGroup>(R.id.rgTriggerType).clearCheck() else findViewById<RadioGroup>(
            R.id.rgTriggerType2
        ).clearCheck()
    }

    /**
     * Calls here pass text size 30, except the trigger-time step, which passes 50.
     */
    private fun showTutorialTarget(
        description: String,
        targetView: View,
        textSize: Int
    ) {
        TapTargetHelper.getInstance()
            .showTargetWithDuration(
                this,
                targetView,
                description,
                "",
                true,
                false,
                true,
                textSize,
                this
            )
    }

    /**
     * Tapping the target, tapping its outer circle, or cancelling all move on to the next tutorial
     * step.
     */
    override fun onOuterCircleClick(view: View?) {
        showNextTutorial()
    }

    override fun onTargetCancel(view: View?) {
        showNextTutorial()
    }

    override fun onTargetClick(view: View?) {
        showNextTutorial()
    }

    override fun onTargetLongClick(view: View?) {}
    /**
     * Unchecking is ignored; this includes buttons unchecked by clearTriggerTypeSelection. Both
     * containers are hidden first, so at most one is visible afterwards.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            findViewById<RelativeLayout>(R.id.rlTriggerWordContainer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlTriggerTimeContainer).visibility = View.GONE
            if (buttonView.id == R.id.rbTriggerByWord) {
                findViewById<RelativeLayout>(R.id.rlTriggerWordContainer).visibility = View.VISIBLE
                clearTriggerTypeSelection(false)
                if (showAddTextTutorial) showNextTutorial()
            } else if (buttonView.id == R.id.rbTriggerByTime) {
                findViewById<RelativeLayout>(R.id.rlTriggerTimeContainer).visibility = View.VISIBLE
                clearTriggerTypeSelection(true)
                if (showTriggerTimeTutorial) showNextTutorial()
            } else if (buttonView.id == R.id.rbTriggerByImage) {
                clearTriggerTypeSelection(false)
                Logger.showToast(
                    applicationContext, getString(R.string.message_will_be_triggered_by_an_image)
                )
            } else if (buttonView.id == R.id.rbTriggerByVideo) {
                clearTriggerTypeSelection(true)
                Logger.showToast(
                    applicationContext, getString(R.string.message_will_be_triggered_by_a_video)
                )
            } else if (buttonView.id == R.id.rbTriggerByAudio) {
                clearTriggerTypeSelection(false)
                Logger.showToast(
                    applicationContext, getString(R.string.message_will_be_triggered_by_an_audio)
                )
            } else if (buttonView.id == R.id.rbTriggerByMusic) {
                clearTriggerTypeSelection(true)
                Logger.showToast(
                    applicationContext, getString(R.string.message_will_be_triggered_by_a_music)
                )
            }
        }
    }

    /**
     * A null word is ignored. The row is inflated without a parent and appended to llTriggerWords.
     * The add icon is then hidden or shown by the same limit check used when a row is removed.
     */
    private fun addTriggerWordView(triggerWord: AutoConversationTriggerWordEntity?) {
        if (triggerWord != null) {
            val inflater = LayoutInflater.from(this)
            val row = inflater.inflate(R.layout.layout_trigger_word, null)
            val tvWord = row.findViewById<TextView>(R.id.tvWord)
            val ivRemoveWord = row.findViewById<ImageView>(R.id.ivRemoveTriggerWord)
            tvWord.text = triggerWord.phrase
            ivRemoveWord.tag = row
            ivRemoveWord.setTag(R.id.trigger_word, triggerWord)
            ivRemoveWord.setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llTriggerWords).addView(row)
            if (findViewById<LinearLayout>(R.id.llTriggerWords).childCount >= AdvancedAutoConversationEntity.getDefaultTriggerCount()) findViewById<ImageView>(
                R.id.addTriggerWord
            ).visibility =
                View.GONE else findViewById<ImageView>(R.id.addTriggerWord).visibility =
                View.VISIBLE
        }
    }

    /**
     * The preview click is not attached here; populateViews attaches it only for image and video
     * records.
     */
    private fun setClickListeners() {
        findViewById<View>(R.id.rlTriggerTimeContainer).setOnClickListener(this)
        findViewById<View>(R.id.rlMessageDelay).setOnClickListener(this)
        findViewById<View>(R.id.rlTypingDelay).setOnClickListener(this)
        findViewById<View>(R.id.ibDelete).setOnClickListener(this)
        findViewById<View>(R.id.ibSave).setOnClickListener(this)
        findViewById<View>(R.id.addTriggerWord).setOnClickListener(this)
        findViewById<View>(R.id.tvSelectedGroupMemberName).setOnClickListener(this)
        findViewById<View>(R.id.ibMore).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rbTriggerByWord).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rbTriggerByTime).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rbTriggerByImage).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rbTriggerByVideo).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rbTriggerByAudio).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rbTriggerByMusic).setOnCheckedChangeListener(this)
        if (isAutoConversation) findViewById<RelativeLayout>(R.id.rlTimeContainer).visibility =
            View.GONE
        if (!isGroup) findViewById<LinearLayout>(R.id.llMessageFromContainer).visibility = View.GONE
    }

    /**
     * Uses request code 1, and the dialog cannot be dismissed by cancelling. Nothing opens while
     * the record is still null.
     */
    private fun showGroupMemberPicker() {
        val conversation = autoConversation
        val dialog: DialogFragment? = if (conversation != null) GroupMembersDialog
            .create(
                1, conversation, false,
                this
            ) else null
        if (dialog != null) {
            dialog.isCancelable = false
            dialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
        }
    }

    private fun handleMediaResult(data: Intent?) {
        setMediaName(data?.getStringExtra("IMAGE_NAME"))
    }

    /**
     * Code 6003 brings a picked image name. Code 5013 brings contacts, which are added to the
     * group keyed by lastActivityTime; any error from that step is ignored. Results that are not
     * RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6003) {
            if (resultCode == RESULT_OK) {
                handleMediaResult(data)
            }
        } else if (requestCode == 5013) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    val contacts = data.getParcelableArrayListExtra<ContactEntity>("CONTACTS")
                    if (contacts != null) FormatUtils.addMembersToGroup(
                        applicationContext, autoConversation?.lastActivityTime, contacts
                    )
                } catch (ignored: Exception) {
                }
            }
        }
    }

    private fun handleMediaPicked(result: MediaData?) {
        if (result == null) return
        setMediaName(result.imageName)
    }

    /**
     * Any failure building or showing the menu is swallowed. Only optShowTut is handled: it
     * restarts the tutorials from the first step.
     */
    private fun showOptionsMenu(v: View?) {
        try {
            val popupMenu: MenuBuilder = MenuBuilder(this)
            val mMenuInflater = MenuInflater(this)
            mMenuInflater.inflate(R.menu.edit_advanced_auto_conversation_options_menu, popupMenu)
            val menuHelper = MenuPopupHelper(
                this, popupMenu, v!!
            )
            menuHelper.setForceShowIcon(true)
            popupMenu.setCallback(object : MenuBuilder.Callback {
                override fun onMenuItemSelected(
                    menu: MenuBuilder,
                    item: MenuItem
                ): Boolean {
                    return when (item.itemId) {
                        R.id.optShowTut -> {
                            resetTutorials()
                            showNextTutorial()
                            true
                        }
                        else -> false
                    }
                }

                override fun onMenuModeChange(menu: MenuBuilder) {}
            })
            menuHelper.show()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Clears the stored flags as well, so the steps also show again on the next launch.
     */
    private fun resetTutorials() {
        showMessageDelayTutorial = true
        showTypingDelayTutorial = true
        showAddTextTutorial = true
        showTriggerTimeTutorial = true
        GeneralPreferences.getInstance().setFlag(
            applicationContext,
            "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY",
            false
        )
        GeneralPreferences.getInstance().setFlag(
            applicationContext,
            "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION",
            false
        )
        GeneralPreferences.getInstance().setFlag(
            applicationContext,
            "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT",
            false
        )
        GeneralPreferences.getInstance().setFlag(
            applicationContext,
            "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME",
            false
        )
    }

    /**
     * Handles the custom picker, which includes seconds. The label shows the time as a duration of
     * seconds of the day, the same format populateViews uses.
     */
    override fun onTimeSet(
        view: com.tellavio.instafake.funsta.dialogs.TimePicker?,
        hourOfDay: Int,
        minute: Int,
        second: Int
    ) {
        triggerCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
        triggerCalendar[Calendar.MINUTE] = minute
        triggerCalendar[Calendar.SECOND] = second
        findViewById<TextView>(R.id.tvTriggerTime).text =
            FormatUtils.formatDuration(FormatUtils.getSecondsOfDay(triggerCalendar))
    }

    /**
     * The record is deleted only on "yes"; "no" and cancelling leave it as it is.
     */
    private fun confirmRemoveConversation() {
        AlertDialog.Builder(this).setCancelable(true).setTitle(R.string.remove_conversation)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(R.string.yes) { dialog, which -> deleteConversation() }
            .setNegativeButton(R.string.no) { _, _ -> }.show()
    }

    /**
     * Offers 1 to 100, starting from the number in the label. OK only rewrites the label; the
     * value is stored when saveConversation runs.
     */
    private fun showMessageDelayPicker() {
        val dialog = AlertDialog.Builder(this)
        val timePicker = NumberPicker(this)
        dialog.setTitle(R.string.message_delay)
        timePicker.minValue = 1
        timePicker.maxValue = 100
        val items = findViewById<TextView>(R.id.tvMessageDelay).text.toString()
        timePicker.value =
            Integer.valueOf(items.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
        dialog.setView(timePicker)
        dialog.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                findViewById<TextView>(R.id.tvMessageDelay).text =
                    timePicker.value.toString() + " s"
            }
        })
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.show()
    }

    /**
     * Works like the message-delay picker, but for the typing-delay label.
     */
    private fun showTypingDelayPicker() {
        val dialog = AlertDialog.Builder(this)
        val timePicker = NumberPicker(this)
        dialog.setTitle(R.string.typing_delay)
        timePicker.minValue = 1
        timePicker.maxValue = 100
        val items = findViewById<TextView>(R.id.tvTypingDelay).text.toString()
        timePicker.value =
            Integer.valueOf(items.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
        dialog.setView(timePicker)
        dialog.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                findViewById<TextView>(R.id.tvTypingDelay).text =
                    timePicker.value.toString() + " s"
            }
        })
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.show()
    }

    companion object {
        // Request code of the add-trigger-word dialog.
        private var triggerWordRequestCode = 203
    }
}

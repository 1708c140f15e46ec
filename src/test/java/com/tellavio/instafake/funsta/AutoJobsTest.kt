package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.ConversationAdapter
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.dialogs.CustomTimePickerDialog
import com.tellavio.instafake.funsta.dialogs.EditTextDialog
import com.tellavio.instafake.funsta.dialogs.TimePicker
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.status.ContactsFragment
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Calendar
import javax.imageio.ImageIO

/**
 * The jobs of the auto-replies, each from MainActivity: Direct -> the contact's inbox row
 * -> its chat -> the chat's auto-conversation option (the script) -> its advanced option (the
 * advanced replies) -> the reply editor. Scripts and replies play in the chat's own list.
 */
@RunWith(RobolectricTestRunner::class)
class AutoJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // a returning user: the tutorials were seen
        for (flag in listOf("TUTORIAL_AUTO_CONVERSATION", "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY",
                "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION", "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT",
                "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME")) {
            GeneralPreferences.getInstance().setFlag(context, flag, true)
        }
    }

    @After
    fun tearDown() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        drainDb()
        resetRepository()
    }

    private fun addContact(name: String) {
        DbOperations.insertContact(context, ContactEntity(name = name, username = name.lowercase()))
        drainDb()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        intent?.let { assertEquals(cls.name, it.component?.className) }
        return buildActivityAndIdle(controllers, cls, intent)
    }

    private fun <T> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            idleMain()
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /** Lays the list out, as a frame would, and gives its rows top to bottom. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        val end = System.currentTimeMillis() + 5000
        while (list.adapter?.itemCount != count && System.currentTimeMillis() < end) {
            runConversationService()
            Thread.sleep(5)
        }
        return list.laidOutRows(1080, 8000)
    }

    /**
     * The chat's [count] messages as the user sees them: their texts (null for a picture), TYPING for
     * the typing row, HEART for a heart; the new contact's "today" date row is left out.
     */
    private fun chatShows(chat: ConversationActivity, count: Int): List<String?> {
        val list = chat.findViewById<RecyclerView>(R.id.rvConversation)
        return rows(list, count + 1).filter { list.getChildViewHolder(it) !is ConversationAdapter.ConversationViewHolder }
            .map {
                when (list.getChildViewHolder(it)) {
                    is ConversationAdapter.TypingViewHolder -> TYPING
                    is ConversationAdapter.FavouriteViewHolder -> HEART
                    else -> it.text(R.id.tvMessage)
                }
            }
    }

    /** The screen [from] started for a result, with its request code checked. */
    private fun startedForResult(from: Activity, request: Int): Intent {
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(request, started.requestCode)
        shadowOf(from).nextStartedActivity // the same start, in the plain queue
        return started.intent
    }

    /** Lets virtual time pass in small steps, running the chat's writes and giving the database real time. */
    private fun pass(millis: Long, until: () -> Boolean = { false }) {
        var left = millis
        while (left > 0 && !until()) {
            Thread.sleep(3)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            runConversationService()
            left -= 100
        }
    }

    /** MainActivity -> Direct -> the contact's row -> its chat. */
    private fun openChat(name: String, main: MainActivity = open(MainActivity::class.java)): ConversationActivity {
        main.tapDirect()
        val inbox = main.pageView<ContactsFragment>().findViewById<RecyclerView>(R.id.rvContact)
        waitFor { rows(inbox, inbox.adapter?.itemCount ?: -1).firstOrNull { it.text(R.id.tvName) == name } }.performClick()
        return open(ConversationActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    private fun write(chat: ConversationActivity, text: String) {
        chat.findViewById<EditText>(R.id.etMessage1).setText(text)
        chat.findViewById<View>(R.id.ibSendOutGoing1).performClick()
        runConversationService()
    }

    /** The chat's options menu -> auto conversation: the script screen, started for result 6014. */
    private fun openScript(chat: ConversationActivity): AddAutoConversationActivity {
        chat.findViewById<View>(R.id.ibMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.optAutoConversation))
        return open(AddAutoConversationActivity::class.java, startedForResult(chat, 6014))
    }

    /** Back from a screen started for a result, handing its result to the caller. */
    private fun back(screen: Activity, caller: Activity) {
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun writeScript(screen: AddAutoConversationActivity, vararg texts: String) {
        for (text in texts) {
            screen.findViewById<EditText>(R.id.etMessage).setText(text)
            screen.findViewById<View>(R.id.ibSendOutGoing).performClick()
        }
        drainDb()
    }

    /** Picks an item of the script screen's options menu (a popup list with icons). */
    private fun scriptOption(screen: AddAutoConversationActivity, id: Int) {
        screen.findViewById<View>(R.id.ibMore).performClick()
        idleMain()
        tapPopupItem(id)
    }

    /** Chat -> script -> its menu's advanced auto-reply: the advanced list, started for result 5014. */
    private fun openAdvanced(chat: ConversationActivity): AdvancedAutoConversationActivity {
        val script = openScript(chat)
        scriptOption(script, R.id.optAdvanced)
        return open(AdvancedAutoConversationActivity::class.java, startedForResult(script, 5014))
    }

    /** Opens the editor that a list click starts, once the reply has loaded into it. */
    private fun editorStartedBy(list: AdvancedAutoConversationActivity): EditAdvancedAutoConversationActivity {
        drainDb()
        val edit = open(EditAdvancedAutoConversationActivity::class.java, waitFor { shadowOf(list).nextStartedActivity })
        waitFor { edit.findViewById<TextView>(R.id.tvTypingDelay).text.toString().ifEmpty { null } }
        return edit
    }

    private fun addReply(list: AdvancedAutoConversationActivity): EditAdvancedAutoConversationActivity {
        list.findViewById<View>(R.id.ivAdd).performClick()
        return editorStartedBy(list)
    }

    private fun addTriggerWord(edit: EditAdvancedAutoConversationActivity, word: String) {
        edit.findViewById<View>(R.id.addTriggerWord).performClick()
        idleMain()
        val dialog = edit.supportFragmentManager.findFragmentByTag("AddTriggerWordDialog") as EditTextDialog
        dialog.requireView().findViewById<EditText>(R.id.etAppName).setText(word)
        dialog.requireView().findViewById<View>(R.id.tvOk).performClick()
        idleMain()
    }

    private fun save(edit: EditAdvancedAutoConversationActivity, reply: String? = null) {
        reply?.let { edit.findViewById<EditText>(R.id.etMessage).setText(it) }
        edit.findViewById<View>(R.id.ibSave).performClick()
        drainDb()
        assertTrue(edit.isFinishing)
    }

    /** Checks the advanced list's rows (each reply's trigger words as its row shows them) once they have loaded. */
    private fun assertListed(expected: List<String?>, list: AdvancedAutoConversationActivity) {
        val end = System.currentTimeMillis() + 5000
        var shown: List<String?>
        do {
            idleMain()
            shown = rows(list.findViewById(R.id.rvConversation), expected.size).map { it.text(R.id.tvTriggerWords) }
        } while (shown != expected && System.currentTimeMillis() < end)
        assertEquals(expected, shown)
    }

    /** Gives the reply [edit] a trigger word and saves it; the chat plays it once [word] is written. */
    private fun triggerByWord(edit: EditAdvancedAutoConversationActivity, word: String) {
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        addTriggerWord(edit, word)
        save(edit)
    }

    private fun storedReplies(contactId: Long, until: (Int) -> Boolean) =
        DbOperations.AdvancedAutoConversationOps.observeAdvancedConversations(contactId, context).await { it != null && until(it.size) }!!

    @Test
    fun scriptedMessagesComeInOrderInTheChat_andStartOverWithRepeat() {
        addContact("Ann")
        val chat = openChat("Ann")
        var script = openScript(chat)
        writeScript(script, "one", "two", "three")
        assertEquals(listOf("one", "two", "three"), rows(script.findViewById(R.id.rvConversation), 3).map { it.text(R.id.tvText) })
        scriptOption(script, R.id.optRepeat)
        assertEquals(false, AppSettings.getInstance().getPinnedFlag())
        back(script, chat)

        for (text in listOf("hi", "how are you", "and?", "hello?")) write(chat, text)
        assertEquals(listOf("hi", "one", "how are you", "two", "and?", "three", "hello?"), chatShows(chat, 7))

        script = openScript(chat)
        scriptOption(script, R.id.optRepeat)
        back(script, chat)
        write(chat, "again")
        assertEquals(listOf("hello?", "again", "one"), chatShows(chat, 9).takeLast(3))
    }

    @Test
    fun wordReplyComesAfterItsDelaysWithTheTypingRow_andNotWithoutTheWord() {
        addContact("Bo")
        val chat = openChat("Bo")
        val edit = addReply(openAdvanced(chat))
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        addTriggerWord(edit, "hello")
        save(edit, "hi back")

        write(chat, "good night")
        pass(8000)
        assertEquals(listOf("good night"), chatShows(chat, 1))

        val written = SystemClock.uptimeMillis()
        write(chat, "Hello there")
        pass(8000) { chat.findViewById<RecyclerView>(R.id.rvConversation).adapter!!.itemCount == 4 }
        // the 3 s message delay, then the typing row for the 3 s typing delay
        assertTrue(SystemClock.uptimeMillis() - written >= 3000)
        assertEquals(listOf("good night", "Hello there", TYPING), chatShows(chat, 3))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800))
        assertEquals(listOf("good night", "Hello there", TYPING), chatShows(chat, 3))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("good night", "Hello there", "hi back"), chatShows(chat, 3))
    }

    @Test
    fun fiveTriggerWordsHideTheAddButton() {
        addContact("Cy")
        val edit = addReply(openAdvanced(openChat("Cy")))
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        val add = edit.findViewById<View>(R.id.addTriggerWord)
        for (word in listOf("a", "b", "c", "d")) addTriggerWord(edit, word)
        assertEquals(View.VISIBLE, add.visibility)
        addTriggerWord(edit, "e")
        assertEquals(View.GONE, add.visibility)
        val words = edit.findViewById<LinearLayout>(R.id.llTriggerWords)
        words.getChildAt(0).findViewById<View>(R.id.ivRemoveTriggerWord).performClick()
        assertEquals(4, words.childCount)
        assertEquals(View.VISIBLE, add.visibility)
    }

    @Test
    fun imageReplyFiresWhenAnImageIsWritten() {
        addContact("Di")
        val chat = openChat("Di")
        val edit = addReply(openAdvanced(chat))
        edit.findViewById<RadioButton>(R.id.rbTriggerByImage).performClick()
        save(edit, "nice picture")

        write(chat, "a text")
        pass(8000)
        assertEquals(listOf("a text"), chatShows(chat, 1))
        // a picture from the chat's media button (the picker answers 6003)
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        chat.findViewById<View>(R.id.btAttach).performClick()
        shadowOf(chat).receiveResult(startedForResult(chat, 6003), Activity.RESULT_OK,
            Intent().putExtra("IMAGE_NAME", "cat.jpg").putExtra("MEDIA_TYPE", MediaPickerActivity.MediaType.IMAGE))
        pass(8000)
        assertEquals(listOf("a text", null, "nice picture"), chatShows(chat, 3))
    }

    @Test
    fun deletingScriptedRowsAndAnAdvancedReplyRemovesThem() {
        addContact("Ed")
        val chat = openChat("Ed")
        val script = openScript(chat)
        writeScript(script, "keep", "drop", "edit me")
        val scriptList = script.findViewById<RecyclerView>(R.id.rvConversation)
        rows(scriptList, 3)[1].findViewById<View>(R.id.ibDeleteConversation).performClick()
        drainDb()
        // the other through its editor (EditConversationActivity, request 6011)
        rows(scriptList, 2)[1].performClick()
        val editor = open(EditConversationActivity::class.java, startedForResult(script, 6011))
        waitFor { editor.findViewById<EditText>(R.id.etMessage).text.toString().ifEmpty { null } }
        editor.findViewById<View>(R.id.ibDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        assertEquals(listOf("keep"), rows(scriptList, 1).map { it.text(R.id.tvText) })

        val list = openAdvanced(chat)
        val edit = addReply(list)
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        addTriggerWord(edit, "bye")
        save(edit, "see you")
        rows(list.findViewById(R.id.rvConversation), 1)[0].findViewById<View>(R.id.ibDeleteConversation).performClick()
        drainDb()
        assertListed(emptyList(), list)

        // in the chat: the script's one row comes, the deleted reply does not
        write(chat, "bye")
        pass(8000)
        assertEquals(listOf("bye", "keep"), chatShows(chat, 2))
    }

    @Test
    fun removingAWordOfASavedReplyDeletesIt() {
        addContact("Gus")
        val list = openAdvanced(openChat("Gus"))
        var edit = addReply(list)
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        addTriggerWord(edit, "hello")
        addTriggerWord(edit, "bye")
        save(edit, "hi")
        assertListed(listOf("hello, bye, "), list)

        rows(list.findViewById(R.id.rvConversation), 1)[0].performClick()
        edit = editorStartedBy(list)
        val words = edit.findViewById<LinearLayout>(R.id.llTriggerWords)
        (0 until words.childCount).map { words.getChildAt(it) }.single { it.text(R.id.tvWord) == "bye" }
            .findViewById<View>(R.id.ivRemoveTriggerWord).performClick()
        save(edit)
        val contactId = list.intent.getParcelableExtra<ContactEntity>("CONTACT")!!.contactId
        assertEquals(listOf("hello"), storedReplies(contactId) { true }.single().triggerWords!!.map { it.phrase })
        assertListed(listOf("hello, "), list)
    }

    @Test
    fun timeReplyKeepsItsTimeWhenEdited_andFiresAtItInTheChat() {
        addContact("Fay")
        val main = open(MainActivity::class.java)
        val list = openAdvanced(openChat("Fay", main))
        var edit = addReply(list)
        edit.findViewById<RadioButton>(R.id.rbTriggerByTime).performClick()
        edit.findViewById<View>(R.id.rlTriggerTimeContainer).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CustomTimePickerDialog
        val at = Calendar.getInstance().apply { add(Calendar.SECOND, 20) }
        val picker = dialog.findViewById<TimePicker>(R.id.timePicker)
        picker.currentHour = at[Calendar.HOUR_OF_DAY]
        picker.currentMinute = at[Calendar.MINUTE]
        picker.setCurrentSecond(at[Calendar.SECOND])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        save(edit, "on time")
        val seconds = at[Calendar.HOUR_OF_DAY] * 3600L + at[Calendar.MINUTE] * 60 + at[Calendar.SECOND]
        val contactId = list.intent.getParcelableExtra<ContactEntity>("CONTACT")!!.contactId
        assertEquals(seconds, storedReplies(contactId) { it == 1 }.single().advancedEntity!!.maxDelay)

        // opened again and saved without picking: the time stays
        rows(list.findViewById(R.id.rvConversation), 1)[0].performClick()
        edit = editorStartedBy(list)
        assertEquals(String.format("%02d:%02d:%02d", at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE], at[Calendar.SECOND]),
            edit.findViewById<TextView>(R.id.tvTriggerTime).text.toString())
        save(edit)
        assertEquals(seconds, storedReplies(contactId) { true }.single().advancedEntity!!.maxDelay)

        // the chat opened again from the inbox: due in about 20 s, then its 3 s and 3 s delays
        val chat = openChat("Fay", main)
        pass(15_000)
        assertEquals(emptyList<String?>(), chatShows(chat, 0))
        pass(15_000)
        assertEquals(listOf("on time"), chatShows(chat, 1))
    }

    @Test
    fun heartReplyIsListedWithItsIcon_opensInTheEditor_andPlaysInTheChat() {
        addContact("Hal")
        val chat = openChat("Hal")
        val list = openAdvanced(chat)
        list.findViewById<View>(R.id.btFavourite).performClick()
        val edit = editorStartedBy(list)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.ivFavourite).visibility)
        triggerByWord(edit, "love")
        val row = rows(list.findViewById(R.id.rvConversation), 1).single()
        assertEquals(R.drawable.direct_heart, shadowOf(row.findViewById<ImageView>(R.id.ivImage).drawable).createdFromResId)

        write(chat, "love you")
        pass(8000)
        assertEquals(listOf("love you", HEART), chatShows(chat, 2))
    }

    @Test
    fun pictureReplyIsListedWithItsPicture_opensInTheEditorWithItsMedia_andPlaysInTheChat() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        addContact("Ivy")
        val chat = openChat("Ivy")
        val list = openAdvanced(chat)
        list.findViewById<View>(R.id.btAttach).performClick()
        val pick = startedForResult(list, 6003)
        assertEquals(MediaPickerActivity::class.java.name, pick.component?.className)
        // the picker saves the picture in the contact's folder and returns its name
        val file = File(MediaFiles.getImagePath("pic.png", pick.getStringExtra("SUB_DIR"), MediaFiles.MediaCache.ImageType.MEDIA, true)!!)
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file)
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
            Intent().putExtra("IMAGE_NAME", "pic.png").putExtra("MEDIA_TYPE", MediaPickerActivity.MediaType.IMAGE))
        val edit = editorStartedBy(list)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.rlMediaContainer).visibility)
        assertTrue(edit.findViewById<RadioButton>(R.id.rbImage).isChecked)
        triggerByWord(edit, "pic")
        val row = rows(list.findViewById(R.id.rvConversation), 1).single()
        assertEquals(context.getString(R.string.image), row.text(R.id.tvText))
        // the picture's thumbnail in place of the text icon
        assertNotEquals(R.drawable.text_icon, shadowOf(row.findViewById<ImageView>(R.id.ivImage).drawable).createdFromResId)

        write(chat, "a pic please")
        pass(8000)
        assertEquals(listOf("a pic please", null), chatShows(chat, 2))
    }

    private companion object {
        const val TYPING = "(typing)"
        const val HEART = "(heart)"
    }
}

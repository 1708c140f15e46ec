package com.tellavio.instafake.funsta

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.dialogs.CustomTimePickerDialog
import com.tellavio.instafake.funsta.dialogs.EditTextDialog
import com.tellavio.instafake.funsta.dialogs.TimePicker
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity.TriggerType
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageDirection
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AutoJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The chat screen's side of the player: it shows the typing rows it is given. */
    private class Chat : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        val typing = ArrayList<ConversationEntity>()
        val listener = object : AutoReplyPlayer.TypingListener {
            override fun onTypingStarted(typing: ConversationEntity) { this@Chat.typing.add(typing) }
            override fun onTypingEnded(typing: ConversationEntity) { this@Chat.typing.remove(typing) }
        }
        override fun getLifecycle(): Lifecycle = registry
    }

    @Before
    fun setUp() {
        GeneralPreferences.getInstance().initPreferences(context)
        AppSettings.getInstance().initialize(context)
        // a returning user: the tutorials were seen
        for (flag in listOf("TUTORIAL_AUTO_CONVERSATION", "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY",
                "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION", "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT",
                "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME")) {
            GeneralPreferences.getInstance().setFlag(context, flag, true)
        }
    }

    @After
    fun tearDown() = resetRepository()

    private fun addContact(name: String): ContactEntity {
        DbOperations.insertContact(context, ContactEntity(name = name, username = name.lowercase()))
        drainDb()
        return DbOperations.observeContacts(context).await { it?.any { c -> c.name == name } == true }!!.first { it.name == name }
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

    /** The chat's messages (not its dividers) once the conversation service has stored what was sent. */
    private fun chatTexts(contactId: Long, until: (List<String?>) -> Boolean = { true }): List<String?> {
        val live = DbOperations.observeConversationsByContact(contactId, context)
        var texts: List<String?>? = null
        val observer = Observer<List<ConversationEntity>> { list -> texts = list?.filter { it.direction != MessageDirection.DIVIDER }?.map { it.lastMessage } }
        live.observeForever(observer)
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            runConversationService()
            if (texts?.let(until) == true) break
            Thread.sleep(5)
        }
        live.removeObserver(observer)
        return texts ?: emptyList()
    }

    /** Lets virtual time pass in small steps, giving the database real time to answer between them. */
    private fun pass(millis: Long, until: () -> Boolean = { false }) {
        var left = millis
        while (left > 0 && !until()) {
            Thread.sleep(3)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            left -= 100
        }
    }

    private fun userMessage(contactId: Long, text: String?, type: MessageType = MessageType.TEXT) =
        ConversationEntity(lastMessage = text, type = type, direction = MessageDirection.OUTGOING, timestamp = Date(), lastActivityTime = contactId)

    private fun openAutoConversation(contact: ContactEntity) = Robolectric.buildActivity(AddAutoConversationActivity::class.java,
        Intent(context, AddAutoConversationActivity::class.java).putExtra("CONTACT", contact)).setup().get()

    private fun openAdvanced(contact: ContactEntity) = Robolectric.buildActivity(AdvancedAutoConversationActivity::class.java,
        Intent(context, AdvancedAutoConversationActivity::class.java).putExtra("CONTACT", contact)).setup().get()

    /** Adds a reply on the list screen and returns the editor it opens, loaded. */
    private fun addAdvancedReply(contact: ContactEntity): EditAdvancedAutoConversationActivity {
        val list = openAdvanced(contact)
        list.findViewById<View>(R.id.ivAdd).performClick()
        drainDb()
        val intent = waitFor { shadowOf(list).nextStartedActivity }
        assertEquals(EditAdvancedAutoConversationActivity::class.java.name, intent.component?.className)
        val edit = Robolectric.buildActivity(EditAdvancedAutoConversationActivity::class.java, intent).setup().get()
        waitFor { edit.findViewById<TextView>(R.id.tvTypingDelay).text.toString().ifEmpty { null } }
        return edit
    }

    private fun addTriggerWord(edit: EditAdvancedAutoConversationActivity, word: String) {
        edit.findViewById<View>(R.id.addTriggerWord).performClick()
        idleMain()
        val dialog = edit.supportFragmentManager.findFragmentByTag("AddTriggerWordDialog") as EditTextDialog
        dialog.requireView().findViewById<EditText>(R.id.etAppName).setText(word)
        dialog.requireView().findViewById<View>(R.id.tvOk).performClick()
        idleMain()
    }

    private fun save(edit: EditAdvancedAutoConversationActivity, reply: String) {
        edit.findViewById<EditText>(R.id.etMessage).setText(reply)
        edit.findViewById<View>(R.id.ibSave).performClick()
        drainDb()
        assertTrue(edit.isFinishing)
    }

    @Test
    fun scriptedMessagesComeInOrder_andStartOverWithRepeat() {
        val contact = addContact("Ann")
        val screen = openAutoConversation(contact)
        for (text in listOf("one", "two", "three")) {
            screen.findViewById<EditText>(R.id.etMessage).setText(text)
            screen.findViewById<View>(R.id.ibSendOutGoing).performClick()
        }
        drainDb()
        val script = DbOperations.AutoConversationOps.observeAutoConversations(contact.contactId, context).await { it?.size == 3 }!!
        assertEquals(listOf("one", "two", "three"), script.map { it.lastMessage })
        assertTrue(script.all { it.direction == MessageDirection.INCOMING })

        AppSettings.getInstance().setBooleanSetting(context, false)
        val player = AutoReplyPlayer(context, Chat(), contact.contactId)
        repeat(4) { player.onMessageWritten(userMessage(contact.contactId, "hi")) }
        assertEquals(listOf("one", "two", "three"), chatTexts(contact.contactId) { it.size == 3 })
        // the user's own messages belong to the chat screen; only their steps count here
        assertEquals(3, chatTexts(contact.contactId).size)

        AppSettings.getInstance().setBooleanSetting(context, true)
        player.onMessageWritten(userMessage(contact.contactId, "again"))
        assertEquals(listOf("one", "two", "three", "one"), chatTexts(contact.contactId) { it.size == 4 })
    }

    @Test
    fun wordReplyComesAfterItsDelays_withTypingMeanwhile() {
        val contact = addContact("Bo")
        val edit = addAdvancedReply(contact)
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        addTriggerWord(edit, "hello")
        save(edit, "hi back")
        val stored = DbOperations.AdvancedAutoConversationOps.observeAdvancedConversations(contact.contactId, context)
            .await { it?.singleOrNull()?.advancedEntity?.triggerType == TriggerType.WORD }!!.single()
        assertEquals("hi back", stored.advancedEntity!!.lastMessage)
        assertEquals(listOf("hello"), stored.triggerWords!!.map { it.phrase })
        // the defaults of a new reply: 3 s message delay, 3 s typing delay
        assertEquals(3L, stored.advancedEntity!!.wordLimit)
        assertEquals(3L, stored.advancedEntity!!.timeDelay)

        val chat = Chat()
        val player = AutoReplyPlayer(context, chat, contact.contactId, chat.listener)
        player.onMessageWritten(userMessage(contact.contactId, "good night"))
        pass(8000)
        assertTrue(chat.typing.isEmpty())
        assertEquals(emptyList<String?>(), chatTexts(contact.contactId))

        val written = SystemClock.uptimeMillis()
        player.onMessageWritten(userMessage(contact.contactId, "Hello there"))
        pass(8000) { chat.typing.isNotEmpty() }
        assertTrue(SystemClock.uptimeMillis() - written >= 3000)
        assertEquals(MessageType.TYPING, chat.typing.single().type)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(emptyList<String?>(), chatTexts(contact.contactId))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(chat.typing.isEmpty())
        assertEquals(listOf("hi back"), chatTexts(contact.contactId) { it.isNotEmpty() })
    }

    @Test
    fun fiveTriggerWordsHideTheAddButton() {
        val edit = addAdvancedReply(addContact("Cy"))
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        val add = edit.findViewById<View>(R.id.addTriggerWord)
        for (word in listOf("a", "b", "c", "d")) addTriggerWord(edit, word)
        assertEquals(View.VISIBLE, add.visibility)
        addTriggerWord(edit, "e")
        assertEquals(View.GONE, add.visibility)
        val words = edit.findViewById<LinearLayout>(R.id.llTriggerWords)
        assertEquals(5, words.childCount)
        words.getChildAt(0).findViewById<View>(R.id.ivRemoveTriggerWord).performClick()
        assertEquals(4, words.childCount)
        assertEquals(View.VISIBLE, add.visibility)
    }

    @Test
    fun imageReplyFiresWhenAnImageIsWritten() {
        val contact = addContact("Di")
        val edit = addAdvancedReply(contact)
        edit.findViewById<RadioButton>(R.id.rbTriggerByImage).performClick()
        save(edit, "nice picture")
        DbOperations.AdvancedAutoConversationOps.observeAdvancedConversations(contact.contactId, context)
            .await { it?.singleOrNull()?.advancedEntity?.triggerType == TriggerType.IMAGE }

        val player = AutoReplyPlayer(context, Chat(), contact.contactId)
        player.onMessageWritten(userMessage(contact.contactId, "a text"))
        pass(8000)
        assertEquals(emptyList<String?>(), chatTexts(contact.contactId))
        player.onMessageWritten(userMessage(contact.contactId, null, MessageType.IMAGE))
        pass(8000)
        assertEquals(listOf("nice picture"), chatTexts(contact.contactId) { it.isNotEmpty() })
    }

    @Test
    fun timeReplyFiresAtItsTimeOfDay() {
        val contact = addContact("Fay")
        val edit = addAdvancedReply(contact)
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
        assertEquals(String.format("%02d:%02d:%02d", at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE], at[Calendar.SECOND]),
            edit.findViewById<TextView>(R.id.tvTriggerTime).text.toString())
        save(edit, "on time")
        val seconds = at[Calendar.HOUR_OF_DAY] * 3600L + at[Calendar.MINUTE] * 60 + at[Calendar.SECOND]
        assertEquals(seconds, DbOperations.AdvancedAutoConversationOps.observeAdvancedConversations(contact.contactId, context)
            .await { it?.singleOrNull()?.advancedEntity?.maxDelay == seconds }!!.single().advancedEntity!!.maxDelay)

        // due in about 20 s, then its 3 s message delay and 3 s typing delay
        AutoReplyPlayer(context, Chat(), contact.contactId)
        pass(15_000)
        assertEquals(emptyList<String?>(), chatTexts(contact.contactId))
        pass(15_000)
        assertEquals(listOf("on time"), chatTexts(contact.contactId) { it.isNotEmpty() })
    }

    @Test
    fun deletingAScriptedRowAndAnAdvancedReplyRemovesThem() {
        val contact = addContact("Ed")
        val screen = openAutoConversation(contact)
        for (text in listOf("keep", "drop")) {
            screen.findViewById<EditText>(R.id.etMessage).setText(text)
            screen.findViewById<View>(R.id.ibSendOutGoing).performClick()
        }
        drainDb()
        val rows = screen.findViewById<RecyclerView>(R.id.rvConversation)
        waitFor { rows.findViewHolderForAdapterPosition(1) }.itemView
            .findViewById<View>(R.id.ibDeleteConversation).performClick()
        drainDb()
        assertEquals(listOf("keep"), DbOperations.AutoConversationOps.observeAutoConversations(contact.contactId, context)
            .await { it?.size == 1 }!!.map { it.lastMessage })

        val edit = addAdvancedReply(contact)
        edit.findViewById<RadioButton>(R.id.rbTriggerByWord).performClick()
        addTriggerWord(edit, "bye")
        save(edit, "see you")
        val list = openAdvanced(contact)
        val replies = list.findViewById<RecyclerView>(R.id.rvConversation)
        waitFor { replies.findViewHolderForAdapterPosition(0) }.itemView
            .findViewById<View>(R.id.ibDeleteConversation).performClick()
        drainDb()
        assertTrue(DbOperations.AdvancedAutoConversationOps.observeAdvancedConversations(contact.contactId, context)
            .await { it?.isEmpty() == true }!!.isEmpty())
        assertTrue(DbOperations.AdvancedAutoConversationOps.observeAdvancedConversationsByWord(contact.contactId, "bye", context)
            .await { it != null }!!.isEmpty())
    }
}

/*
 * Exercises chat features end to end: each test adds contacts, starts MainActivity, opens the chat
 * through the inbox row's intent, acts on chat views, dialogs and menus, then checks both the
 * stored thread and the laid-out rows. Screens move the way the system would move them: the screen
 * underneath is paused and stopped when another opens, and back destroys the top screen and
 * restarts the one below. Database effects are awaited by polling queries and layouts for up to 5
 * s, and settle runs posted clicks and then the conversation service that writes messages.
 * tearDown closes controllers newest first and then drains and resets the data layer.
 */
package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.ConversationAdapter
import com.tellavio.instafake.funsta.dialogs.AddGroupMemberDialog
import com.tellavio.instafake.funsta.dialogs.GroupMembersDialog
import com.tellavio.instafake.funsta.dialogs.LikedByDialog
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageDirection
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.status.ContactsFragment
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.util.Calendar
import java.util.Date

/** The jobs of the chat, each from MainActivity: Direct -> a contact's inbox row -> the chat. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every activity built through build, in order; controllerOf and tearDown look them up here.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun tearDown() {
        // Closing newest first lets screens opened on top go away before the screens beneath them.
        controllers.reversed().forEach { it.close() }
        drainDb()
        resetRepository()
    }

    private fun <T : Activity> build(cls: Class<T>, intent: Intent? = null): T = buildActivityAndIdle(controllers, cls, intent)

    /**
     * Drains queued database work and idles the looper once, so the home screen has loaded before
     * the test acts on it.
     */
    private fun start(): MainActivity = build(MainActivity::class.java).also { drainDb(); idleMain() }

    /** The inbox page's row of [name], once the list shows it as [shows] wants. */
    private fun inboxRow(main: MainActivity, name: String, shows: (View) -> Boolean = { true }): View {
        val list = main.pageView<ContactsFragment>().findViewById<RecyclerView>(R.id.rvContact)
        // Polls the inbox until a row named name also passes shows; if that never happens, the
        // last layout is used.
        val row = rows(list) { rows -> rows.any { it.text(R.id.tvName) == name && shows(it) } }.firstOrNull { it.text(R.id.tvName) == name }
        // The failure message includes the row's last-message text, so a wrong or missing row is
        // visible in the report.
        assertTrue("inbox row of $name: ${row?.text(R.id.tvLastMessage)}", row != null && shows(row))
        return row!!
    }

    /** Home's Direct button, then the contact's inbox row; the chat is built from the intent the row started. */
    private fun openChat(main: MainActivity, contact: ContactEntity): ConversationActivity {
        main.tapDirect()
        idleMain()
        inboxRow(main, contact.name!!).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, intent.component?.className)
        // Pausing and stopping the home screen, as the system does when the chat covers it, lets
        // back later run its restart path.
        controllerOf(main).pause().stop()
        return build(ConversationActivity::class.java, intent)
    }

    /**
     * first throws for an activity that was not built through build.
     */
    private fun controllerOf(activity: Activity) = controllers.first { it.get() === activity }

    /** Back from [top] (unless it finished itself): it closes and [below] comes to the front again. */
    private fun back(top: Activity, below: Activity) {
        // A screen that finished itself, such as the editor after save or delete, is not pressed
        // back a second time.
        if (!top.isFinishing) top.onBackPressed()
        controllerOf(top).pause().stop().destroy()
        // Restart and resume let the screen below refresh on return, which is where the inbox
        // picks up new last messages and unread state.
        controllerOf(below).restart().resume()
        idleMain()
    }

    private fun openChat(contact: ContactEntity) = openChat(start(), contact)

    /**
     * ibSendOutGoing1 stores an OUTGOING message and ibSendIncoming1 an INCOMING one, as the first
     * test's stored directions show.
     */
    private fun write(chat: ConversationActivity, text: String, button: Int) {
        chat.findViewById<EditText>(R.id.etMessage1).setText(text)
        chat.findViewById<View>(button).performClick()
        settle()
    }

    private fun thread(contact: ContactEntity, until: (List<ConversationEntity>) -> Boolean) =
        DbOperations.observeConversationsByContact(contact.contactId, context).await { it != null && until(it) }!!

    /** Lays the list out, as a frame would, until its rows (top to bottom) satisfy [until] (5 s at most). */
    private fun rows(list: RecyclerView, until: (List<View>) -> Boolean): List<View> {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idleMain()
            val rows = list.laidOutRows(1080, 5000)
            // On timeout the last rows are returned rather than thrown, so the caller's own
            // assertion reports what was actually shown.
            if (until(rows) || System.currentTimeMillis() > end) return rows
            Thread.sleep(5)
        }
    }

    private fun rows(list: RecyclerView, count: Int) = rows(list) { it.size == count }

    private fun rows(chat: ConversationActivity, count: Int) = rows(chat.findViewById(R.id.rvConversation), count)

    /** Runs what a click queued (dialog buttons post theirs), then the messages it wrote. */
    private fun settle() {
        idleMain()
        // The looper must run first, because the click handler is only posted; then the service
        // can write the message it queued.
        runConversationService()
    }

    private fun clickOption(chat: ConversationActivity, id: Int) {
        chat.findViewById<View>(R.id.ibMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the item found by id, which is the same path a
        // user's choice takes.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        idleMain()
    }

    /** Opens the row's message in EditConversationActivity with the extras the chat sends. */
    private fun openEditor(chat: ConversationActivity, row: View): EditConversationActivity {
        row.performClick()
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(EditConversationActivity::class.java.name, intent.component?.className)
        // The chat goes into the background while the editor is in front, matching what back
        // expects.
        controllerOf(chat).pause().stop()
        return build(EditConversationActivity::class.java, intent)
    }

    @Test
    fun writeASentAndAReceivedMessage_bothShowInOrderAndTheInboxShowsTheLast() {
        val ann = addContact("Ann")
        val main = start()
        val chat = openChat(main, ann)

        write(chat, "hi Ann", R.id.ibSendOutGoing1)
        write(chat, "hello you", R.id.ibSendIncoming1)

        // The thread opens with a DIVIDER before the two written messages, so three entries are
        // stored.
        val stored = thread(ann) { it.size == 3 }
        assertEquals(listOf(MessageDirection.DIVIDER, MessageDirection.OUTGOING, MessageDirection.INCOMING), stored.map { it.direction })
        // The divider row has no tvMessage, so mapNotNull drops it and only the two texts remain,
        // in order.
        assertEquals(listOf("hi Ann", "hello you"), rows(chat, 3).mapNotNull { it.text(R.id.tvMessage) })
        back(chat, main)
        inboxRow(main, "Ann") { it.text(R.id.tvLastMessage) == "hello you" }
    }

    @Test
    fun addADateDivider() {
        val bo = addContact("Bo")
        val chat = openChat(bo)

        clickOption(chat, R.id.optAddDateDivider)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2020, Calendar.MARCH, 14)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // Index 1 is the new divider, the entry after the thread's first one.
        val divider = thread(bo) { it.size == 2 }[1]
        assertEquals(MessageDirection.DIVIDER, divider.direction)
        assertEquals(MessageType.DATE, divider.type)
        // Only the year, month and day are compared, so whatever time of day the picker stored
        // does not matter.
        val day = Calendar.getInstance().apply { time = divider.timestamp!! }
        assertEquals(listOf(2020, Calendar.MARCH, 14), listOf(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH]))
        assertTrue(rows(chat, 2)[1].text(R.id.tvDate)!!.startsWith("March 14"))
    }

    @Test
    fun editAMessagesTextAndLikedState() {
        val cy = addContact("Cy")
        val chat = openChat(cy)
        write(chat, "typo", R.id.ibSendIncoming1)
        thread(cy) { it.size == 2 }
        val editor = openEditor(chat, rows(chat, 2)[1])

        editor.findViewById<EditText>(R.id.etMessage).setText("fixed")
        editor.findViewById<View>(R.id.rlEditLike).performClick()
        idleMain()
        val likes = editor.supportFragmentManager.fragments.filterIsInstance<LikedByDialog>().single().requireView()
        // Ticking the YOU-liked box in LikedByDialog is what the stored isHidden flag records, as
        // the check below shows.
        likes.findViewById<CheckBox>(R.id.cbYouLiked).isChecked = true
        likes.findViewById<View>(R.id.tvOk).performClick()
        editor.findViewById<View>(R.id.ibSave).performClick()
        settle()

        // Waits until both the new text and the flag are stored, since either could land first.
        val edited = thread(cy) { it.getOrNull(1)?.lastMessage == "fixed" && it[1].isHidden }[1]
        assertEquals("fixed", edited.lastMessage)
        assertTrue(edited.isHidden)
        // Saving finishes the editor itself, so back skips the back press.
        assertTrue(editor.isFinishing)
        back(editor, chat)
        val row = rows(chat.findViewById(R.id.rvConversation)) { it.getOrNull(1)?.text(R.id.tvMessage) == "fixed" }[1]
        assertEquals("fixed", row.text(R.id.tvMessage))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.llLikeContainer).visibility)
    }

    @Test
    fun deleteAMessage() {
        val dee = addContact("Dee")
        val chat = openChat(dee)
        write(chat, "keep", R.id.ibSendOutGoing1)
        write(chat, "drop", R.id.ibSendOutGoing1)
        thread(dee) { it.size == 3 }
        val editor = openEditor(chat, rows(chat, 3)[2])

        editor.findViewById<View>(R.id.ibDelete).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(editor.isFinishing)
        back(editor, chat)

        // Divider entries are mapped to null, so the expected list shows the surviving message
        // after the divider.
        assertEquals(listOf(null, "keep"), thread(dee) { it.size == 2 }.map { if (it.direction == MessageDirection.DIVIDER) null else it.lastMessage })
        assertEquals(listOf("keep"), rows(chat, 2).mapNotNull { it.text(R.id.tvMessage) })
    }

    @Test
    fun inAGroupChatAReceivedMessageNamesItsMember() {
        val group = addContact("Crew", isGroup = true)
        // The member's userId is the group contact's id, which ties Mia to this group.
        DbOperations.GroupMemberOps.insertGroupMember(context, GroupMemberEntity().apply { userId = group.contactId; displayName = "Mia" })
        drainDb()
        val chat = openChat(group)

        chat.findViewById<EditText>(R.id.etMessage1).setText("hey all")
        // An incoming message in a group first opens GroupMembersDialog to pick the sender, so the
        // message is not written yet.
        chat.findViewById<View>(R.id.ibSendIncoming1).performClick()
        idleMain()
        val members = chat.supportFragmentManager.fragments.filterIsInstance<GroupMembersDialog>().single()
        // Tapping the only member names the sender; settle then writes the message.
        rows(members.requireView().findViewById(R.id.rvGroupMembers), 1)[0].performClick()
        settle()

        val message = thread(group) { it.size == 2 }[1]
        assertEquals(MessageDirection.INCOMING, message.direction)
        val row = rows(chat, 2)[1]
        assertEquals("hey all", row.text(R.id.tvMessage))
        assertEquals("Mia", row.text(R.id.tvGroupMemberName))
        // The member's name is shown on the received row only in group chats.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvGroupMemberName).visibility)
    }

    @Test
    fun aSentHeartAndAPictureShowAsRows_andThePictureOpensFullScreen() {
        // The picture flow reads and writes storage, which this grant makes available.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val eve = addContact("Eve")
        val chat = openChat(eve)

        chat.findViewById<View>(R.id.btFavourite).performClick()
        chat.findViewById<View>(R.id.btAttach).performClick()
        // the picker saves the picture under the contact's id and answers with its name (6003)
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(6003, pick.requestCode)
        assertEquals(MediaPickerActivity::class.java.name, pick.intent.component?.className)
        // SUB_DIR is the contact's id as a string.
        assertEquals(eve.contactId.toString(), pick.intent.getStringExtra("SUB_DIR"))
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("IMAGE_NAME", "beach.jpg").putExtra("MEDIA_TYPE", MediaPickerActivity.MediaType.IMAGE))
        settle()

        val stored = thread(eve) { it.size == 3 }
        // drop(1) skips the opening divider: the heart is stored first, then the picture.
        assertEquals(listOf(MessageType.FAVOURITE, MessageType.IMAGE), stored.drop(1).map { it.type })
        assertEquals(listOf(MessageDirection.OUTGOING, MessageDirection.OUTGOING), stored.drop(1).map { it.direction })
        val list = chat.findViewById<RecyclerView>(R.id.rvConversation)
        val rows = rows(list, 3)
        // The heart row is bound by FavouriteViewHolder, not by a text-message holder.
        assertTrue(list.getChildViewHolder(rows[1]) is ConversationAdapter.FavouriteViewHolder)
        rows[2].findViewById<View>(R.id.ivImage).performClick()

        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(FullScreenImageActivity::class.java.name, intent.component?.className)
        assertEquals("beach.jpg", intent.getStringExtra("FULLSCREEN_IMAGE_NAME"))
        // getLongExtra defaults to -1, so a missing CONTACT_ID fails this assertion.
        assertEquals(eve.contactId, intent.getLongExtra("CONTACT_ID", -1))
        val full = build(FullScreenImageActivity::class.java, intent)
        assertFalse(full.isFinishing)
        assertNotNull(full.findViewById<View>(R.id.ivImage))
    }

    @Test
    fun inAGroupChatMembersChosenFromContactsJoinTheGroup() {
        val dana = addContact("Dana")
        val group = addContact("Crew", isGroup = true)
        val chat = openChat(group)
        chat.findViewById<EditText>(R.id.etMessage1).setText("hey all")
        chat.findViewById<View>(R.id.ibSendIncoming1).performClick()
        idleMain()
        val members = chat.supportFragmentManager.fragments.filterIsInstance<GroupMembersDialog>().single()
        // With no members yet, tapping the empty-members text opens AddGroupMemberDialog.
        members.requireView().findViewById<View>(R.id.tvNoMembers).performClick()
        idleMain()
        chat.supportFragmentManager.fragments.filterIsInstance<AddGroupMemberDialog>().single()
            .requireView().findViewById<View>(R.id.tvSelectFromContact).performClick()

        val request = shadowOf(chat).nextStartedActivityForResult
        // The chooser is started for a result, and its chosen contacts come back under this
        // request.
        assertEquals(5013, request.requestCode)
        val chooser = build(ContactsChooserActivity::class.java, request.intent)
        rows(chooser.findViewById(R.id.rvContact)) { rows -> rows.any { it.text(R.id.tvName) == "Dana" } }
            .first { it.text(R.id.tvName) == "Dana" }.performClick()
        chooser.findViewById<View>(R.id.ivSend).performClick()
        // ivSend sets the chooser's result, which is delivered to the chat by hand here.
        shadowOf(chat).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        drainDb()

        val stored = DbOperations.GroupMemberOps.observeGroupMembers(context, group.contactId).await { it?.size == 1 }!!
        // The added member's lastSeen field stores the chosen contact's contactId.
        assertEquals(dana.contactId, stored.single().lastSeen)
        // The open members dialog updates in place to show the new member.
        assertEquals(listOf("Dana"), rows(members.requireView().findViewById(R.id.rvGroupMembers), 1).map { it.text(R.id.tvMemberName) })
    }

    @Test
    fun theSnapshotWritesAnImageFileOfTheChat() {
        val fay = addContact("Fay")
        val chat = openChat(fay)
        write(chat, "say cheese", R.id.ibSendOutGoing1)
        thread(fay) { it.size == 2 }
        // The rows are laid out first, so the snapshot has a drawn message to capture.
        rows(chat, 2)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Funsta")

        clickOption(chat, R.id.optTakeSnapshot)
        idleMain()

        val shots = dir.listFiles { f -> f.name.startsWith("Screenshot_") && f.name.endsWith(".jpg") }
        // listFiles returns null when the folder is missing, so a null count also fails here.
        assertEquals(1, shots?.size)
        assertTrue(shots!![0].length() > 0)
    }

    @Test
    fun setUnreadBoldsTheInboxRowAndOpeningTheChatReadsIt() {
        val gus = addContact("Gus")
        val main = start()
        val chat = openChat(main, gus)
        clickOption(chat, R.id.optSetUnread)
        drainDb()
        back(chat, main)
        val unread = inboxRow(main, "Gus") { it.findViewById<View>(R.id.rlUnreadIndicator).visibility == View.VISIBLE }
        // Masking with BOLD accepts any style that includes bold, bold italic too.
        assertEquals(Typeface.BOLD, unread.findViewById<TextView>(R.id.tvName).typeface.style and Typeface.BOLD)

        // Opening the chat again and going back marks it read.
        back(openChat(main, gus), main)

        inboxRow(main, "Gus") { it.findViewById<View>(R.id.rlUnreadIndicator).visibility == View.GONE }
        // single() holds because Gus is the only contact this test added.
        assertEquals(0, DbOperations.observeContacts(context).await { it?.single()?.unreadCount == 0 }!!.single().unreadCount)
    }

    @Test
    fun deletingTheConversationEmptiesTheChatAndTheInboxOffersToChat() {
        val hal = addContact("Hal")
        val main = start()
        val chat = openChat(main, hal)
        write(chat, "bye", R.id.ibSendOutGoing1)
        thread(hal) { it.size == 2 }

        clickOption(chat, R.id.optDeleteConversation)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()

        // Deleting the conversation removes every row, the opening divider included.
        assertEquals(0, rows(chat, 0).size)
        back(chat, main)
        // The contact remains, and its inbox row falls back to the tap-to-chat text.
        inboxRow(main, "Hal") { it.text(R.id.tvLastMessage) == context.getString(R.string.tap_to_chat) }
        assertEquals("Hal", DbOperations.observeContacts(context).await()!!.single().name)
    }
}

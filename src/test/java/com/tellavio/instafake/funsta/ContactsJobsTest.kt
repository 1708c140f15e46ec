package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.dialogs.AddGroupMemberDialog
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.theartofdev.edmodo.cropper.CropImageView
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactsJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        GeneralPreferences.getInstance().initPreferences(app)
        // the first-visit showcases have been seen
        GeneralPreferences.getInstance().setFlag(app, AddContactActivity::class.java.simpleName, true)
        GeneralPreferences.getInstance().setFlag(app, AddGroupActivity::class.java.simpleName, true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() {
        Glide.tearDown()
        resetRepository()
    }

    // --- driving the screens ---

    private fun <T : Activity> open(cls: Class<T>, extra: ContactEntity? = null): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply { if (extra != null) putExtra("CONTACT", extra) }).setup().get()

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idleMain()
            Thread.sleep(5)
        }
    }

    /** A gallery app that answers the picker's GET_CONTENT, and a 300x200 picture it returns. */
    private fun galleryPicture(): Uri {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), info)
        val file = File(app.cacheDir, "picked.png")
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Taps the screen's avatar [avatarId], runs the ProfileImagePickerActivity it starts (request 6004):
     * the gallery returns a picture, Save crops and stores it, and the picker's result goes back to [screen].
     * Returns the picked image's name.
     */
    private fun pickAvatar(screen: Activity, avatarId: Int): String {
        val picture = galleryPicture()
        screen.findViewById<View>(avatarId).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(6004, request.requestCode)
        assertEquals(ProfileImagePickerActivity::class.java.name, request.intent.component!!.className)

        val picker = Robolectric.buildActivity(ProfileImagePickerActivity::class.java, request.intent).setup().get()
        val chooser = shadowOf(picker).nextStartedActivityForResult
        assertEquals(6003, chooser.requestCode)
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picture))
        waitFor("the picture in the cropper") { picker.findViewById<CropImageView>(R.id.cropImageView).croppedImage != null }
        picker.findViewById<View>(R.id.tvSave).performClick()
        waitFor("the cropped image saved") { picker.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result)
        return result.getStringExtra(ProfileImagePickerActivity.imageNameKey)!!
    }

    private fun isBlue(pixel: Int) = Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50

    private fun profileFile(name: String?) = File(MediaFiles.getTypeDirectory(MediaFiles.MediaCache.ImageType.PROFILE), name!!)

    private fun inbox() = DbOperations.observeConversations(app)

    private fun AddGroupMemberDialog.field(id: Int): EditText = requireView().findViewById(id)

    private fun memberDialog(screen: AppCompatActivity): AddGroupMemberDialog {
        idleMain()
        return screen.supportFragmentManager.findFragmentByTag(AddGroupMemberDialog::class.java.simpleName) as AddGroupMemberDialog
    }

    /** Lays out a list so that its rows exist, and returns row [position]. */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    // --- the jobs ---

    @Test
    fun addContactWithPickedAvatar_editIt_thenRemoveItWithItsMessages() {
        val add = open(AddContactActivity::class.java)
        add.view<EditText>(R.id.etUserName).setText("Mia")
        val avatar = pickAvatar(add, R.id.civProfilePic)
        add.view<View>(R.id.tvSave).performClick()
        assertTrue(add.isFinishing)
        drainDb()
        val added = inbox().await { it?.any { i -> i.contact?.name == "Mia" } == true }!!.single().contact!!
        assertEquals(avatar, added.statusText)
        assertEquals("Mia", shadowOf(add).resultIntent.getParcelableExtra<ContactEntity>("CONTACT")!!.name)

        // edit: the inbox's edit item opens the screen with the stored contact under CONTACT
        val edit = open(AddContactActivity::class.java, added)
        assertEquals("Mia", edit.view<EditText>(R.id.etUserName).text.toString())
        edit.view<EditText>(R.id.etUserName).setText("Mia K")
        edit.view<View>(R.id.cbOnline).performClick()
        edit.view<View>(R.id.tvSave).performClick()
        drainDb()
        val edited = inbox().await { it?.singleOrNull()?.contact?.name == "Mia K" }!!.single().contact!!
        assertEquals(added.contactId, edited.contactId)
        assertEquals(ContactEntity.PresenceStatus.ACTIVE_NOW, edited.presence)
        assertEquals(avatar, edited.statusText)

        // remove, as the inbox's remove item does: the contact's media, then the contact with its messages
        DbOperations.sendConversation(app, ConversationEntity(lastMessage = "hello", direction = ConversationEntity.MessageDirection.OUTGOING, timestamp = Date(), lastActivityTime = edited.contactId))
        runConversationService()
        assertEquals(2, DbOperations.observeConversationsByContact(edited.contactId, app).await { it?.size == 2 }!!.size)
        MediaFiles.deleteContact(edited)
        DbOperations.deleteContact(app, edited)
        drainDb()
        assertTrue(inbox().await { it?.isEmpty() == true }!!.isEmpty())
        assertTrue(DbOperations.observeConversationsByContact(edited.contactId, app).await { it?.isEmpty() == true }!!.isEmpty())
        waitFor("the avatar file deleted") { !profileFile(avatar).exists() }
    }

    @Test
    fun emptyUserNameOrGroupName_showsTheMessage_andStoresNothing() {
        val add = open(AddContactActivity::class.java)
        add.view<EditText>(R.id.etUserName).setText("")
        add.view<View>(R.id.tvSave).performClick()
        assertEquals(app.getString(R.string.username_required), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        val group = open(AddGroupActivity::class.java)
        group.view<EditText>(R.id.etGroupName).setText("")
        group.view<View>(R.id.tvSave).performClick()
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast())
        assertFalse(group.isFinishing)

        assertTrue(DbOperations.observeContacts(app).await { it != null }!!.isEmpty())
    }

    @Test
    fun groupWithATypedAndAChosenMember_thenEditAMember() {
        DbOperations.insertContact(app, ContactEntity(name = "Dana"))
        drainDb()
        val dana = DbOperations.observeContacts(app).await { it?.isNotEmpty() == true }!!.single()

        val group = open(AddGroupActivity::class.java)
        group.view<EditText>(R.id.etGroupName).setText("Friends")
        // a typed member
        group.view<View>(R.id.tvAddMembers).performClick()
        memberDialog(group).apply {
            field(R.id.etMemberName).setText("Eve")
            requireView().findViewById<View>(R.id.tvOk).performClick()
        }
        // a member chosen from contacts: the dialog opens the chooser for the screen (5013)
        group.view<View>(R.id.tvAddMembers).performClick()
        memberDialog(group).requireView().findViewById<View>(R.id.tvSelectFromContact).performClick()
        val request = shadowOf(group).nextStartedActivityForResult
        assertEquals(5013, request.requestCode)
        val chooser = Robolectric.buildActivity(ContactsChooserActivity::class.java, request.intent).setup().get()
        val list = chooser.view<RecyclerView>(R.id.rvContact)
        waitFor("the contacts listed") { list.adapter!!.itemCount == 1 }
        list.row(0).performClick()
        assertEquals("Dana", chooser.view<android.widget.TextView>(R.id.tvSelectedContacts).text.toString())
        chooser.view<View>(R.id.ivSend).performClick()
        assertTrue(chooser.isFinishing)
        shadowOf(group).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals(2, group.view<RecyclerView>(R.id.rvGroupMembers).adapter!!.itemCount)

        group.view<View>(R.id.tvSave).performClick()
        assertTrue(group.isFinishing)
        drainDb()
        val stored = inbox().await { it?.any { i -> i.contact?.name == "Friends" } == true }!!.first { it.contact?.name == "Friends" }.contact!!
        assertTrue(stored.isVerified)
        val members = DbOperations.GroupMemberOps.observeGroupMembers(app, stored.contactId).await { it?.size == 2 }!!
        assertEquals(setOf("Eve", "Dana"), members.map { it.displayName }.toSet())
        assertEquals(dana.contactId, members.first { it.displayName == "Dana" }.lastSeen)
        assertNull(members.first { it.displayName == "Eve" }.lastSeen)

        // edit a member of the stored group
        val edit = open(AddGroupActivity::class.java, stored)
        val rows = edit.view<RecyclerView>(R.id.rvGroupMembers)
        waitFor("the members listed") { rows.adapter!!.itemCount == 2 }
        val eve = members.indexOfFirst { it.displayName == "Eve" }
        rows.row(eve).findViewById<View>(R.id.ibEditMember).performClick()
        memberDialog(edit).apply {
            assertEquals("Eve", field(R.id.etMemberName).text.toString())
            field(R.id.etMemberName).setText("Eve R")
            requireView().findViewById<View>(R.id.tvOk).performClick()
        }
        edit.view<View>(R.id.tvSave).performClick()
        drainDb()
        val after = DbOperations.GroupMemberOps.observeGroupMembers(app, stored.contactId).await { it?.any { m -> m.displayName == "Eve R" } == true }!!
        assertEquals(setOf("Eve R", "Dana"), after.map { it.displayName }.toSet())
        assertEquals(1, inbox().await()!!.count { it.contact?.name == "Friends" })
    }

    @Test
    fun storedGroup_memberAddedIsStoredWithTheGroup_memberRemovedGoesWithItsMessages() {
        DbOperations.insertContactWithMembers(app, ContactEntity(name = "Team", isVerified = true),
            listOf(GroupMemberEntity().apply { displayName = "Ann" }, GroupMemberEntity().apply { displayName = "Bob" }))
        drainDb()
        val team = DbOperations.observeContacts(app).await { it?.isNotEmpty() == true }!!.single()
        val bob = DbOperations.GroupMemberOps.observeGroupMembers(app, team.contactId).await { it?.size == 2 }!!.first { it.displayName == "Bob" }
        DbOperations.sendConversation(app, ConversationEntity(lastMessage = "from Bob", direction = ConversationEntity.MessageDirection.INCOMING,
            timestamp = Date(), lastActivityTime = team.contactId, expiresAt = bob.groupId))
        runConversationService()
        DbOperations.observeConversationsByContact(team.contactId, app).await { it?.any { c -> c.lastMessage == "from Bob" } == true }

        val edit = open(AddGroupActivity::class.java, team)
        val rows = edit.view<RecyclerView>(R.id.rvGroupMembers)
        waitFor("the members listed") { rows.adapter!!.itemCount == 2 }
        (0 until 2).map { rows.row(it) }.first { it.findViewById<android.widget.TextView>(R.id.tvMemberName).text == "Bob" }
            .findViewById<View>(R.id.ibDeleteMember).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        edit.view<View>(R.id.tvAddMembers).performClick()
        memberDialog(edit).apply {
            field(R.id.etMemberName).setText("Cy")
            requireView().findViewById<View>(R.id.tvOk).performClick()
        }
        edit.view<View>(R.id.tvSave).performClick()
        drainDb()

        val members = DbOperations.GroupMemberOps.observeGroupMembers(app, team.contactId).await { it?.any { m -> m.displayName == "Cy" } == true }!!
        assertEquals(setOf("Ann", "Cy"), members.map { it.displayName }.toSet())
        val thread = DbOperations.observeConversationsByContact(team.contactId, app).await { it?.none { c -> c.lastMessage == "from Bob" } == true }!!
        assertTrue(thread.none { it.lastMessage == "from Bob" })
    }

    @Test
    fun avatarPicker_returnsASquareImageFile_thatTheContactShows() {
        val add = open(AddContactActivity::class.java)
        val avatar = pickAvatar(add, R.id.civProfilePic)

        val saved = profileFile(avatar).inputStream().use { BitmapFactory.decodeStream(it) }
        assertNotNull(saved)
        assertEquals(200, saved.width)
        assertEquals(saved.width, saved.height)

        val shown = add.view<CircleImageView>(R.id.civProfilePic)
        waitFor("the avatar shown") { (shown.drawable as? BitmapDrawable)?.bitmap?.let { it.width == it.height && isBlue(it.getPixel(it.width / 2, it.height / 2)) } == true }
    }
}

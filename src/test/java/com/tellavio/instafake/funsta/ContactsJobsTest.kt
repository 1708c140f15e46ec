/*
 * Drives the contact and group screens the way a user would, starting from the inbox page of
 * MainActivity under Robolectric, and checks both what the screens show and what the database
 * stores. Each test builds screens from the intents the app itself sent and collects their
 * controllers in a shared list, which tearDown destroys newest first before the stored data is
 * reset. Asynchronous work, such as database writes, file deletion and image loading, is awaited
 * by polling helpers that idle the main looper until a condition holds or five seconds pass.
 * Results that one screen returns to another are handed over by hand with receiveResult, because
 * each screen is built separately.
 */
package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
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
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import com.tellavio.instafake.funsta.status.ContactsFragment
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.theartofdev.edmodo.cropper.CropImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date

/** The jobs of contacts and groups, each from the inbox page of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactsJobsTest {
    /**
     * The application Robolectric creates for each test; preferences, permissions and the package
     * manager are all set up on it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller the helpers build is added here so tearDown can pause, stop and destroy it,
     * and a test that opens several screens leaves several entries.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    /**
     * Runs before each test, so every test starts with storage mounted, both storage permissions
     * granted and the add screens' first-visit showcases marked as seen.
     */
    @Before
    fun setUp() {
        // the first-visit showcases have been seen
        GeneralPreferences.getInstance().setFlag(app, AddContactActivity::class.java.simpleName, true)
        // Both flags are keyed by the screen's simple class name;
        // onTheFirstVisit_backPointsAtSaveOnce_thenLeaves clears the AddContactActivity one again
        // to reach the first-visit path.
        GeneralPreferences.getInstance().setFlag(app, AddGroupActivity::class.java.simpleName, true)
        // The avatar and message pictures live under MediaFiles directories on external storage,
        // so the tests grant these permissions and mount storage before creating and checking
        // those files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() {
        // Screens are torn down in reverse order of opening, so a screen opened from another is
        // destroyed before the one beneath it.
        controllers.reversed().forEach { it.pause().stop().destroy() }
        // Glide is reset only after the screens are gone, so image loads from one test do not
        // carry into the next.
        Glide.tearDown()
        // drainDb comes before resetRepository, so database work the destroyed screens left queued
        // is handled before the stored data is reset.
        drainDb()
        resetRepository()
    }

    // --- driving the screens ---

    /** Starts the app and goes to the inbox with the feed's direct button. */
    private fun openInbox(): MainActivity {
        // startMain registers the MainActivity controller in the shared list, so tearDown destroys
        // it too.
        val main = startMain(controllers)
        // The direct button moves from the feed to the inbox page; idling afterwards lets the page
        // switch settle before callers look up the ContactsFragment view.
        main.tapDirect()
        idleMain()
        return main
    }

    /**
     * The root view of the ContactsFragment page, holding the contact list, the add button and the
     * empty-state text.
     */
    private fun MainActivity.inbox(): View = pageView<ContactsFragment>()

    /** Builds the screen the app started, from exactly the intent it sent. */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent?): T = launchStarted(controllers, cls, intent)

    /**
     * The type comes from the caller, as in view<EditText>(...), so a wrong type fails with a
     * ClassCastException at the call.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls done until it returns true, idling the main looper before each new check and sleeping
     * 5 ms so work on other threads can advance. After 5000 ms it fails the test with an
     * AssertionError that names what. Because done is checked first, a condition that already
     * holds returns at once without idling.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idleMain()
            Thread.sleep(5)
        }
    }

    /** Lays out a list so that its rows exist, and returns them, top to bottom. */
    private fun RecyclerView.rows(): List<View> = laidOutRows(1080, 2400)

    /** The inbox rows once [until] holds for their names. */
    private fun inboxRows(main: MainActivity, until: (List<String>) -> Boolean): List<View> {
        // The list is looked up once, and each poll lays it out again so rows bound after a
        // database change are seen.
        val list = main.inbox().findViewById<RecyclerView>(R.id.rvContact)
        waitFor("the inbox") { until(list.rows().map { it.text(R.id.tvName) }) }
        // The rows are laid out again after the wait, so the caller gets views bound to the state
        // that satisfied until.
        return list.rows()
    }

    /**
     * Waits until some row carries name, then returns the first such row; with duplicate names the
     * topmost row is used.
     */
    private fun inboxRow(main: MainActivity, name: String) = inboxRows(main) { name in it }.first { it.text(R.id.tvName) == name }

    /** Picks [id] in the popup menu now showing (the newest window holding a list). */
    private fun chooseMenuItem(id: Int) {
        // Idling first lets the popup that the previous click opened appear before tapPopupItem
        // searches for it.
        idleMain()
        tapPopupItem(id)
    }

    /** The inbox's add button, then menu item [id]; gives the intent it started. */
    private fun fromInboxMenu(main: MainActivity, id: Int): Intent? {
        // ibAdd opens a popup menu, and the chosen item's screen is then read from the activity's
        // started intents.
        main.inbox().findViewById<View>(R.id.ibAdd).performClick()
        chooseMenuItem(id)
        // nextStartedActivity removes the intent from Robolectric's queue and gives null when
        // nothing was started.
        return shadowOf(main).nextStartedActivity
    }

    /** A long press on the inbox row of [name], as a finger does it, then its menu item [id]; gives the intent it started. */
    private fun fromRowMenu(main: MainActivity, name: String, id: Int): Intent? {
        // Finding the row first also waits for the inbox to list name.
        val row = inboxRow(main, name)
        // sets aside what earlier screens started
        while (shadowOf(main).nextStartedActivity != null) continue
        // The loop above empties the started-intent queue one intent at a time, so the check after
        // the press sees only what the press itself started. The touch lands at the row's centre,
        // for example (540, 60) for a row 1080 wide and 120 high.
        val x = row.width / 2f
        val y = row.height / 2f
        // ACTION_DOWN at time 0 starts the view's long-press timer; no other event follows until
        // the looper has run past the timeout.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // Advancing the main looper by the long-press timeout plus 500 ms runs the pending
        // long-press callback, which shows the row's menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500L))
        // The matching ACTION_UP is stamped after the timeout, so it ends the gesture without
        // counting as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 500L, MotionEvent.ACTION_UP, x, y, 0))
        idleMain()
        // peekNextStartedActivity leaves the queue as it is, so a menu item that does start a
        // screen is still returned below.
        assertNull("the long press itself opens nothing", shadowOf(main).peekNextStartedActivity())
        chooseMenuItem(id)
        return shadowOf(main).nextStartedActivity
    }

    /** A gallery app that answers the picker's GET_CONTENT, and a 300x200 picture it returns. */
    private fun galleryPicture(): Uri {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), info)
        val file = File(app.cacheDir, "picked.png")
        // A 300 by 200 solid blue picture; the avatar test expects the saved crop to be 200 by
        // 200, the shorter side, and checks for blue pixels to tell this picture apart from other
        // images.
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
        // The gallery is registered before the avatar tap because the picker starts its chooser as
        // soon as it is built, as the check right after launch shows.
        val picture = galleryPicture()
        screen.findViewById<View>(avatarId).performClick()
        // The avatar tap starts the picker for a result, and the asserted request code is the one
        // the result must come back under.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(6004, request.requestCode)
        val picker = launch(ProfileImagePickerActivity::class.java, request.intent)
        val chooser = shadowOf(picker).nextStartedActivityForResult
        assertEquals(6003, chooser.requestCode)
        // Returns the picture's file uri to the picker, as if the gallery had answered its chooser
        // request.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picture))
        // The cropper loads the picture asynchronously, so Save is pressed only once croppedImage
        // is non-null.
        waitFor("the picture in the cropper") { picker.findViewById<CropImageView>(R.id.cropImageView).croppedImage != null }
        picker.findViewById<View>(R.id.tvSave).performClick()
        // The picker finishes once the crop is saved, so isFinishing marks the file as written.
        waitFor("the cropped image saved") { picker.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        // The picker's result is passed back by hand to the screen that asked for it, under the
        // same request intent.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result)
        // The image name comes from the result extra, and the !! fails the test when the picker
        // returns none.
        return result.getStringExtra(ProfileImagePickerActivity.imageNameKey)!!
    }

    /**
     * The thresholds leave room for small colour shifts from compression and scaling while still
     * rejecting red, green and gray pixels.
     */
    private fun isBlue(pixel: Int) = Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50

    /** The picture [image] shows once loaded: a blue square. */
    private fun showsBlueSquare(image: ImageView) =
        (image.drawable as? BitmapDrawable)?.bitmap?.let { it.width == it.height && isBlue(it.getPixel(it.width / 2, it.height / 2)) } == true

    /**
     * The avatar's file, by name, in the PROFILE directory; a null name throws before any file
     * check.
     */
    private fun profileFile(name: String?) = File(MediaFiles.getTypeDirectory(MediaFiles.MediaCache.ImageType.PROFILE), name!!)

    /**
     * Waits on the group's observed members until the list is non-null and until holds, then
     * returns that list.
     */
    private fun members(group: ContactEntity, until: (List<GroupMemberEntity>) -> Boolean) =
        DbOperations.GroupMemberOps.observeGroupMembers(app, group.contactId).await { it != null && until(it) }!!

    /**
     * Reads a field from the dialog's own view, which requireView only gives while the dialog
     * fragment has a view.
     */
    private fun AddGroupMemberDialog.field(id: Int): EditText = requireView().findViewById(id)

    private fun memberDialog(screen: AppCompatActivity): AddGroupMemberDialog {
        // Idling lets the fragment transaction that shows the dialog commit, so the lookup by its
        // simple-class-name tag finds it.
        idleMain()
        return screen.supportFragmentManager.findFragmentByTag(AddGroupMemberDialog::class.java.simpleName) as AddGroupMemberDialog
    }

    /** The add-member button, a name typed, OK. */
    private fun addTypedMember(group: AddGroupActivity, name: String) {
        // tvAddMembers opens AddGroupMemberDialog, and OK with a typed name adds a member with no
        // contact behind it.
        group.view<View>(R.id.tvAddMembers).performClick()
        memberDialog(group).apply {
            field(R.id.etMemberName).setText(name)
            requireView().findViewById<View>(R.id.tvOk).performClick()
        }
    }

    private fun save(screen: Activity) {
        screen.findViewById<View>(R.id.tvSave).performClick()
        // A save the screen rejects leaves it open, so this assertion fails at the save itself
        // rather than at a later lookup.
        assertTrue(screen.isFinishing)
        // drainDb follows the save, so the write is handled before the caller reads the inbox or
        // the database.
        drainDb()
    }

    // --- the jobs ---

    @Test
    fun addAContactWithAPickedAvatar_editIt_thenRemoveItWithItsMessages() {
        val main = openInbox()
        // fromInboxMenu gives the intent the menu started, so AddContactActivity is built with
        // exactly the extras the app sent.
        val add = launch(AddContactActivity::class.java, fromInboxMenu(main, R.id.optCreateContact))
        add.view<EditText>(R.id.etUserName).setText("Mia")
        val avatar = pickAvatar(add, R.id.civProfilePic)
        save(add)
        // A new contact with no messages shows the tap_to_chat text in its last-message line.
        assertEquals(app.getString(R.string.tap_to_chat), inboxRow(main, "Mia").text(R.id.tvLastMessage))
        // The picked image's name is what the stored contact holds in statusText.
        assertEquals(avatar, storedContact("Mia").statusText)

        // a message, written in the chat that tapping the row opens
        inboxRow(main, "Mia").performClick()
        // Tapping the row starts ConversationActivity, which is built from that intent so the chat
        // opens for Mia.
        val chat = launch(ConversationActivity::class.java, shadowOf(main).nextStartedActivity)
        chat.view<EditText>(R.id.etMessage1).setText("hello Mia")
        chat.view<View>(R.id.ibSendOutGoing1).performClick()
        // runConversationService handles the sent message; the inbox row is then polled until the
        // message becomes its last message.
        runConversationService()
        waitFor("the message in the inbox") { inboxRow(main, "Mia").text(R.id.tvLastMessage) == "hello Mia" }
        // a picture kept with Mia's messages, where the chat stores them
        val picture = File(MediaFiles.getImagePath("photo.jpg", storedContact("Mia").contactId.toString(), MediaFiles.MediaCache.ImageType.MEDIA, true)!!)

        // edit: the row's menu opens the contact; a new name, online and the verified badge
        val edit = launch(AddContactActivity::class.java, fromRowMenu(main, "Mia", R.id.optEditContact))
        // Editing opens the same screen, filled from the stored contact.
        assertEquals("Mia", edit.view<EditText>(R.id.etUserName).text.toString())
        edit.view<EditText>(R.id.etUserName).setText("Mia K")
        // Ticking online and verified is read back below as ACTIVE_NOW presence and isStarred.
        edit.view<View>(R.id.cbOnline).performClick()
        edit.view<View>(R.id.cbVerified).performClick()
        save(edit)
        // The old name must be gone from the list, so the wait holds only when Mia K is the single
        // row.
        val row = inboxRows(main) { it == listOf("Mia K") }.single()
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the badge drawn
        // after the name.
        assertNotNull(row.findViewById<TextView>(R.id.tvName).compoundDrawables[2])
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.onlineIndicator).visibility)
        val edited = storedContact("Mia K")
        assertTrue(edited.isStarred)
        assertEquals(ContactEntity.PresenceStatus.ACTIVE_NOW, edited.presence)
        // The avatar name from the first save survives the edit.
        assertEquals(avatar, edited.statusText)
        // editing it again keeps its subtitle as it is
        val again = launch(AddContactActivity::class.java, fromRowMenu(main, "Mia K", R.id.optEditContact))
        // etName on the edit screen holds the presence text, here the active_now string set by the
        // online tick.
        assertEquals(app.getString(R.string.active_now), again.view<EditText>(R.id.etName).text.toString())

        // remove: the row's menu asks, yes deletes the contact, its messages and its pictures
        assertNull(fromRowMenu(main, "Mia K", R.id.optRemoveContact))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The remove item opens a confirm dialog rather than a screen, as the assertNull above
        // checks; yes deletes, and draining handles the delete before the inbox and database are
        // read.
        drainDb()
        // The wait returns once no rows are bound, so the list it returns is empty too.
        assertTrue(inboxRows(main) { it.isEmpty() }.isEmpty())
        assertEquals(View.VISIBLE, main.inbox().findViewById<View>(R.id.tvNoContacts).visibility)
        // The contacts table and Mia's messages must both be empty, each awaited on its observed
        // query.
        assertTrue(DbOperations.observeContacts(app).await { it?.isEmpty() == true }!!.isEmpty())
        assertTrue(DbOperations.observeConversationsByContact(edited.contactId, app).await { it?.isEmpty() == true }!!.isEmpty())
        // The files are deleted apart from the rows, so this polls until neither the avatar nor
        // the message picture exists.
        waitFor("the avatar and the message picture deleted") { !profileFile(avatar).exists() && !picture.exists() }
    }

    @Test
    fun emptyUserNameOrGroupName_showsTheMessage_andStoresNothing() {
        val main = openInbox()
        val add = launch(AddContactActivity::class.java, fromInboxMenu(main, R.id.optCreateContact))
        // An empty user name must fail validation when Save is tapped.
        add.view<EditText>(R.id.etUserName).setText("")
        add.view<View>(R.id.tvSave).performClick()
        // The toast carries the username_required string and the screen stays open.
        assertEquals(app.getString(R.string.username_required), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        val group = launch(AddGroupActivity::class.java, fromInboxMenu(main, R.id.optCreateGroup))
        group.view<EditText>(R.id.etGroupName).setText("")
        group.view<View>(R.id.tvSave).performClick()
        // The group screen's message is checked against literal English text, not a string
        // resource.
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast())
        assertFalse(group.isFinishing)

        drainDb()
        // Nothing was stored: the awaited contact list is non-null and empty, and the inbox still
        // shows its empty-state text.
        assertTrue(DbOperations.observeContacts(app).await { it != null }!!.isEmpty())
        assertEquals(View.VISIBLE, main.inbox().findViewById<View>(R.id.tvNoContacts).visibility)
    }

    @Test
    fun onTheFirstVisit_backPointsAtSaveOnce_thenLeaves() {
        // Clearing the flag that setUp set puts AddContactActivity on its first-visit path.
        GeneralPreferences.getInstance().setFlag(app, AddContactActivity::class.java.simpleName, false)
        val main = openInbox()
        val add = launch(AddContactActivity::class.java, fromInboxMenu(main, R.id.optCreateContact))
        // The first back is taken by the showcase pointing at Save, so the screen stays open.
        add.onBackPressed()
        idleMain()
        assertFalse(add.isFinishing)
        // The second back leaves normally.
        add.onBackPressed()
        assertTrue(add.isFinishing)
    }

    @Test
    fun addAGroupWithATypedAndAChosenMember_editAMember_theInboxListsTheGroup() {
        // Dana is stored before the inbox opens, so the chooser has exactly one contact to list.
        DbOperations.insertContact(app, ContactEntity(name = "Dana"))
        drainDb()
        val dana = storedContact("Dana")
        val main = openInbox()

        val group = launch(AddGroupActivity::class.java, fromInboxMenu(main, R.id.optCreateGroup))
        group.view<EditText>(R.id.etGroupName).setText("Friends")
        // Eve is typed, so she is a member with no contact.
        addTypedMember(group, "Eve")
        // a member chosen from contacts: the member dialog opens the chooser for the screen (5013)
        group.view<View>(R.id.tvAddMembers).performClick()
        memberDialog(group).requireView().findViewById<View>(R.id.tvSelectFromContact).performClick()
        // The chooser is started for the group screen, not for the dialog, so its result comes
        // back to AddGroupActivity under the asserted code.
        val request = shadowOf(group).nextStartedActivityForResult
        assertEquals(5013, request.requestCode)
        val chooser = launch(ContactsChooserActivity::class.java, request.intent)
        val list = chooser.view<RecyclerView>(R.id.rvContact)
        // The group is not stored yet, so Dana is the only row.
        waitFor("the contacts listed") { list.adapter!!.itemCount == 1 }
        list.rows()[0].performClick()
        assertEquals("Dana", chooser.view<TextView>(R.id.tvSelectedContacts).text.toString())
        chooser.view<View>(R.id.ivSend).performClick()
        assertTrue(chooser.isFinishing)
        // The chooser's own result code and intent are forwarded unchanged to the group screen.
        shadowOf(group).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        // Eve, typed, plus Dana, chosen, make two members.
        assertEquals(2, group.view<RecyclerView>(R.id.rvGroupMembers).adapter!!.itemCount)
        save(group)

        val row = inboxRow(main, "Friends")
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.rlGroupProfilePicContainer).visibility)
        val friends = storedContact("Friends")
        // The saved group is stored with isVerified true, although no verified box was ticked
        // here.
        assertTrue(friends.isVerified)
        val stored = members(friends) { it.size == 2 }
        assertEquals(setOf("Eve", "Dana"), stored.map { it.displayName }.toSet())
        // A member chosen from contacts keeps that contact's id in lastSeen, while Eve, typed,
        // keeps null.
        assertEquals(dana.contactId, stored.first { it.displayName == "Dana" }.lastSeen)
        assertNull(stored.first { it.displayName == "Eve" }.lastSeen)

        // edit a member: the row's menu opens the group
        val edit = launch(AddGroupActivity::class.java, fromRowMenu(main, "Friends", R.id.optEditContact))
        val rows = edit.view<RecyclerView>(R.id.rvGroupMembers)
        waitFor("the members listed") { rows.adapter!!.itemCount == 2 }
        // Eve's row is found by its member name, and its edit button opens the member dialog
        // filled with her name.
        rows.rows().first { it.text(R.id.tvMemberName) == "Eve" }.findViewById<View>(R.id.ibEditMember).performClick()
        memberDialog(edit).apply {
            assertEquals("Eve", field(R.id.etMemberName).text.toString())
            field(R.id.etMemberName).setText("Eve R")
            requireView().findViewById<View>(R.id.tvOk).performClick()
        }
        save(edit)
        // Waits until Eve R is stored, then checks that Dana stays as she was.
        assertEquals(setOf("Eve R", "Dana"), members(friends) { m -> m.any { it.displayName == "Eve R" } }.map { it.displayName }.toSet())
        // The inbox lists the group above Dana, as two separate rows.
        assertEquals(listOf("Friends", "Dana"), inboxRows(main) { it.size == 2 }.map { it.text(R.id.tvName) })
    }

    @Test
    fun storedGroup_memberAddedIsStoredWithTheGroup_memberRemovedGoesWithItsMessages() {
        // The group and its two members are stored in one call, before any screen opens.
        DbOperations.insertContactWithMembers(app, ContactEntity(name = "Team", isVerified = true),
            listOf(GroupMemberEntity().apply { displayName = "Ann" }, GroupMemberEntity().apply { displayName = "Bob" }))
        drainDb()
        val team = storedContact("Team")
        // Bob is read back to get his stored groupId.
        val bob = members(team) { it.size == 2 }.first { it.displayName == "Bob" }
        // An incoming message in Team's thread, with lastActivityTime and expiresAt set from
        // team.contactId and bob.groupId; the checks at the end expect it to go once Bob is
        // removed.
        DbOperations.sendConversation(app, ConversationEntity(lastMessage = "from Bob", direction = ConversationEntity.MessageDirection.INCOMING,
            timestamp = Date(), lastActivityTime = team.contactId, expiresAt = bob.groupId))
        runConversationService()
        val main = openInbox()
        waitFor("Bob's message in the inbox") { inboxRow(main, "Team").text(R.id.tvLastMessage) == "from Bob" }

        val edit = launch(AddGroupActivity::class.java, fromRowMenu(main, "Team", R.id.optEditContact))
        val rows = edit.view<RecyclerView>(R.id.rvGroupMembers)
        waitFor("the members listed") { rows.adapter!!.itemCount == 2 }
        // Deleting Bob asks for confirmation, and the next line answers yes on the AppCompat
        // dialog.
        rows.rows().first { it.text(R.id.tvMemberName) == "Bob" }.findViewById<View>(R.id.ibDeleteMember).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Cy is added on the same screen, before the single save.
        addTypedMember(edit, "Cy")
        save(edit)

        assertEquals(setOf("Ann", "Cy"), members(team) { m -> m.any { it.displayName == "Cy" } }.map { it.displayName }.toSet())
        // Waits until Bob's message is no longer in the thread.
        val thread = DbOperations.observeConversationsByContact(team.contactId, app).await { it?.none { c -> c.lastMessage == "from Bob" } == true }!!
        assertTrue(thread.none { it.lastMessage == "from Bob" })
        // Once his messages are gone, the row's last message changes away from Bob's.
        waitFor("Bob's message gone from the inbox") { inboxRow(main, "Team").text(R.id.tvLastMessage) != "from Bob" }
    }

    @Test
    fun avatarPicker_returnsASquareImageFile_thatTheContactShows() {
        val main = openInbox()
        val add = launch(AddContactActivity::class.java, fromInboxMenu(main, R.id.optCreateContact))
        // The picked 300 by 200 picture is cropped and saved before any contact exists.
        val avatar = pickAvatar(add, R.id.civProfilePic)

        val saved = profileFile(avatar).inputStream().use { BitmapFactory.decodeStream(it) }
        assertNotNull(saved)
        // 300 by 200 is cropped to a 200 by 200 square, the shorter side.
        assertEquals(200, saved.width)
        assertEquals(saved.width, saved.height)
        // The screen's avatar loads asynchronously, so the check polls until a blue square is
        // drawn.
        waitFor("the avatar shown on the screen") { showsBlueSquare(add.view(R.id.civProfilePic)) }

        add.view<EditText>(R.id.etUserName).setText("Lu")
        save(add)
        // The contact stored with this avatar shows the same blue square in its inbox row.
        waitFor("the avatar shown in the inbox") { showsBlueSquare(inboxRow(main, "Lu").findViewById(R.id.civProfilePic)) }
    }
}

/*
 * Drives the post screens from MainActivity's home feed under Robolectric: adding, liking, editing
 * and deleting posts, adding and editing comments, and picking and rotating an image with
 * MediaPickerActivity. Screens are built from the intents the app started, and their controllers
 * are collected in a list that tearDown destroys newest first. Results that one screen returns to
 * another are handed over by hand with receiveResult, and stored data is read through observed
 * queries after drainDb. The eventually helper polls, idling the main looper, until a block yields
 * a non-null value or five seconds pass.
 */
package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.dialogs.ContactListDialog
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.status.PostsFragment
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.MediaFiles.MediaCache.ImageType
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
import java.io.FileOutputStream

/** The jobs of the posts, each from MainActivity's home feed. */
@RunWith(RobolectricTestRunner::class)
class PostsJobsTest {
    /**
     * The application Robolectric creates for each test; permissions and the package manager are
     * set up on it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by build and opened, so tearDown can destroy every screen a test built.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        // Both storage permissions are granted because the tests write and read picture files
        // through MediaFiles.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the device's shared storage, where MediaFiles keeps pictures
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() {
        // Each controller is torn down inside runCatching, so a screen that throws while pausing,
        // stopping or destroying does not keep the rest from being destroyed.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Queued database work is drained before the repository is reset.
        drainDb()
        resetRepository()
    }

    // ---- getting around the app ----

    private fun <T : Activity> build(cls: Class<T>, intent: Intent): T = buildActivity(controllers, cls, intent)

    /**
     * Builds MainActivity on a plain launch intent, then drains the database and idles so the feed
     * has loaded before a test taps it.
     */
    private fun start(): MainActivity = build(MainActivity::class.java, Intent(app, MainActivity::class.java))
        .also { drainDb(); idleMain() }

    /** Builds the screen [from] just started, with exactly the intent it sent. */
    private fun <T : Activity> opened(from: Activity, cls: Class<T>): T = launchStarted(controllers, cls, shadowOf(from).nextStartedActivity)

    /**
     * Repeats block until it returns non-null, idling before each try. The deadline is checked
     * only after a miss, so block always gets at least one try, and a timeout throws
     * IllegalStateException from check rather than an AssertionError.
     */
    private fun <T> eventually(what: String, block: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idleMain()
            block()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(5)
        }
    }

    /** Lays the list out, as a frame would, and gives its bound rows. */
    private fun rows(list: RecyclerView): List<View> = list.laidOutRows(720, 4000)

    /** The feed's post rows (row 0 is the stories strip) once [until] holds for them. */
    private fun feedPosts(main: MainActivity, until: (List<View>) -> Boolean): List<View> {
        // The feed list is looked up on the PostsFragment page each time feedPosts is called.
        val list = main.pageView<PostsFragment>().findViewById<RecyclerView>(R.id.rvPosts)
        // Adapter position 0 is the stories strip, so only rows above position 0 count; takeIf
        // gives null, which keeps eventually waiting, until until holds.
        return eventually("the feed") { rows(list).filter { list.getChildAdapterPosition(it) > 0 }.takeIf(until) }
    }

    /**
     * Holds only when exactly one post row is bound, so a leftover or duplicate post keeps the
     * wait going.
     */
    private fun feedPost(main: MainActivity, until: (View) -> Boolean) = feedPosts(main) { it.size == 1 && until(it[0]) }[0]

    /**
     * Looks a view up on the feed page, such as the add button or the empty-state text.
     */
    private fun feedButton(main: MainActivity, id: Int) = main.pageView<PostsFragment>().findViewById<View>(id)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Sets an EditText's text as typing would leave it, before Save reads it.
     */
    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /**
     * Drawables loaded from the same resource share one ConstantState, so identity of the constant
     * states tells which resource the image shows.
     */
    private fun ImageView.shows(drawable: Int) = this.drawable.constantState === app.getDrawable(drawable)!!.constantState

    // ---- data the user brings ----

    private fun storedPosts() = run { drainDb(); DbOperations.PostOps.observePosts(app).await()!! }

    /**
     * Drains first, so comments just saved are in the queried table.
     */
    private fun storedComments(postId: Long) = run { drainDb(); DbOperations.PostCommentOps.observePostComments(app, postId).await()!! }

    /** Taps the author row and then the named contact in ContactListDialog. */
    private fun pickContact(activity: FragmentActivity, name: String) {
        // The author row opens ContactListDialog, which is then found by its simple-class-name tag
        // after idling.
        activity.findViewById<View>(R.id.rlSelectContact).performClick()
        idleMain()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ContactListDialog::class.java.simpleName) as ContactListDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rvContact)
        // Searches the dialog list's attached children and returns the matching row once it is
        // bound; the wait covers the list loading its contacts.
        eventually("contact rows") { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.text(R.id.tvName) == name } }
            .performClick()
        idleMain()
    }

    /** A picture file in the app's post folder, as the media picker leaves it. */
    private fun savedPostImage(name: String, width: Int, height: Int): String {
        // The path comes from MediaFiles for the POST type with no contact part, the same place
        // the deletion test later checks the file in.
        val path = MediaFiles.getImagePath(name, null, ImageType.POST, true)!!
        // A blank JPEG of the given size; only its name and size matter to the callers.
        FileOutputStream(path).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return name
    }

    /** Feed's add button -> AddPostActivity, with the author picked (when given). */
    private fun openAddPost(main: MainActivity, author: String?): AddPostActivity {
        // The add button starts AddPostActivity, which is built from the started intent.
        feedButton(main, R.id.rlAdd).performClick()
        // The author is picked on the new screen only when a name is given.
        return opened(main, AddPostActivity::class.java).also { screen -> author?.let { pickContact(screen, it) } }
    }

    /** Taps the image box; gives the picker's intent (request 6003). */
    private fun openPicker(screen: AddPostActivity): Intent {
        screen.findViewById<View>(R.id.ivImage).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The image box must start MediaPickerActivity for a result, and the request code asserted
        // next is the one the result goes back under.
        assertEquals(MediaPickerActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(6003, pick.requestCode)
        return pick.intent
    }

    /**
     * Adds a post from the feed: author (a new contact, or the user's own row when null), picked image (400 x 500),
     * caption and likes; returns it as stored.
     */
    private fun addPost(main: MainActivity, author: String?, caption: String, likes: String): PostEntity {
        // A named author is first stored as a contact so ContactListDialog can list it; with no
        // name, the user's own entry is picked by the user name.
        author?.let { addContact(it) }
        val screen = openAddPost(main, author ?: UserProfileManager.getInstance().getUserName())
        val pick = openPicker(screen)
        // Hands the screen the picker's answer: the saved file's name and its 400 by 500 size,
        // which the post stores as the height ratio 500 / 400 = 1.25.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent()
            .putExtra("IMAGE_NAME", savedPostImage("picked.jpg", 400, 500)).putExtra("IMAGE_WIDTH", 400).putExtra("IMAGE_HEIGHT", 500))
        screen.type(R.id.tvCaption, caption)
        screen.type(R.id.etLikesCount, likes)
        screen.findViewById<View>(R.id.tvSave).performClick()
        // A rejected save would leave the screen open and fail here.
        assertTrue(screen.isFinishing)
        // The stored post is matched by caption, and single fails when there is none or more than
        // one.
        return storedPosts().single { it.entity!!.description == caption }.entity!!
    }

    /** The feed row's comments link -> PostCommentsActivity. */
    private fun openComments(main: MainActivity, row: View): PostCommentsActivity {
        // The comments icon on a feed row starts PostCommentsActivity.
        row.findViewById<View>(R.id.ivComment).performClick()
        return opened(main, PostCommentsActivity::class.java)
    }

    /** Fills AddCommentsActivity (author when given, text) and taps save. */
    private fun saveComment(screen: AddCommentsActivity, author: String?, comment: String) {
        // Save stays disabled until the screen has loaded its post, so the form is filled only
        // after that.
        eventually("the post") { screen.findViewById<View>(R.id.tvSave).isEnabled.takeIf { it } }
        author?.let { pickContact(screen, it) }
        screen.type(R.id.etComment, comment)
        screen.findViewById<View>(R.id.tvSave).performClick()
    }

    // ---- the jobs ----

    @Test
    fun addPost_fromTheFeed_showsItWithItsCounts_andADoubleTapLikesIt() {
        val main = start()
        // Ann is stored as a contact inside addPost before the screen opens.
        val stored = addPost(main, "Ann", "Sunny day", "120")
        assertEquals("Sunny day", stored.description)
        assertEquals(120L, stored.likes)
        assertEquals("picked.jpg", stored.image)
        // 500 high over 400 wide gives 1.25.
        assertEquals(1.25f, stored.imageHeightRatio)
        assertEquals(PostEntity.PostType.IMAGE, stored.postType)

        val row = feedPost(main) { it.text(R.id.tvCaption) == "Sunny day" }
        assertEquals("Ann", row.text(R.id.tvContactName))
        assertEquals("120 likes", row.text(R.id.tvLikes))
        // With no comments, the comments link is hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvComments).visibility)
        assertTrue(row.findViewById<ImageView>(R.id.ivFavourite).shows(R.drawable.instagram_heart_outline_243))

        // Two clicks on the image count as a double tap, which likes the post.
        row.findViewById<View>(R.id.pivImage).apply { performClick(); performClick() }
        assertTrue(storedPosts().single().entity!!.isYouLiked)
        // the feed redraws the heart filled
        feedPost(main) { it.findViewById<ImageView>(R.id.ivFavourite).shows(R.drawable.direct_heart) }
    }

    @Test
    fun aPostByTheUser_isStoredWithoutAContact_andTheFeedShowsTheUsersName() {
        val main = start()
        // With no author, the stored post has no contact id.
        assertNull(addPost(main, null, "My own", "0").refContactId)

        val row = feedPost(main) { it.text(R.id.tvCaption) == "My own" }
        assertEquals(UserProfileManager.getInstance().getUserName(), row.text(R.id.tvContactName))
        // A likes count of zero hides the likes line.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvLikes).visibility)
    }

    @Test
    fun theFeedsHeart_flipsTheLike() {
        val main = start()
        addPost(main, "Ann", "Sunny day", "120")
        // Takes the only post row, whatever it shows.
        val heart = feedPost(main) { true }.findViewById<ImageView>(R.id.ivFavourite)

        // One click fills the heart and stores the like; the second click below reverses both.
        heart.performClick()
        assertTrue(heart.shows(R.drawable.direct_heart))
        assertTrue(storedPosts().single().entity!!.isYouLiked)

        heart.performClick()
        assertTrue(heart.shows(R.drawable.instagram_heart_outline_243))
        assertFalse(storedPosts().single().entity!!.isYouLiked)
    }

    @Test
    fun editFromThePostMenu_changesTheCaptionInTheFeedAndKeepsTheRest() {
        val main = start()
        val stored = addPost(main, "Ann", "Sunny day", "120")

        // The options button opens a popup whose edit item starts AddPostActivity.
        feedPost(main) { true }.findViewById<View>(R.id.ivOptions).performClick()
        tapPopupItem(R.id.optEdit)
        val screen = opened(main, AddPostActivity::class.java)
        // Idling lets the screen fill its fields from the stored post.
        idleMain()
        assertEquals("Sunny day", screen.findViewById<EditText>(R.id.tvCaption).text.toString())
        assertEquals("120", screen.findViewById<EditText>(R.id.etLikesCount).text.toString())
        screen.type(R.id.tvCaption, "Rainy day")
        screen.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(screen.isFinishing)

        val row = feedPost(main) { it.text(R.id.tvCaption) == "Rainy day" }
        assertEquals("Ann", row.text(R.id.tvContactName))
        assertEquals("120 likes", row.text(R.id.tvLikes))
        val post = storedPosts().single().entity!!
        // The postId is unchanged, so the save updated the post rather than adding one.
        assertEquals(stored.postId, post.postId)
        // The edit keeps the image picked at creation.
        assertEquals("picked.jpg", post.image)
    }

    @Test
    fun deleteFromThePostMenu_afterConfirming_emptiesTheFeed() {
        val main = start()
        addPost(main, "Ann", "Sunny day", "120")

        feedPost(main) { true }.findViewById<View>(R.id.ivOptions).performClick()
        // The delete item asks first, and the next line answers yes on the platform dialog.
        tapPopupItem(R.id.optDelete)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()

        assertTrue(storedPosts().isEmpty())
        // Waits until the feed has no post rows left.
        feedPosts(main) { it.isEmpty() }
        assertEquals(View.VISIBLE, feedButton(main, R.id.tvNoPosts).visibility)
    }

    @Test
    fun deleteOnTheEditScreen_removesThePostAndItsImage() {
        val main = start()
        val stored = addPost(main, "Ann", "Sunny day", "120")
        // The image file is resolved from the stored name, so its removal can be checked after the
        // delete.
        val imageFile = File(MediaFiles.getImagePath(stored.image, null, ImageType.POST, false)!!)
        assertTrue(imageFile.exists())

        feedPost(main) { true }.findViewById<View>(R.id.ivOptions).performClick()
        tapPopupItem(R.id.optEdit)
        val screen = opened(main, AddPostActivity::class.java)
        screen.findViewById<View>(R.id.ivDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()

        // Deleting from the edit screen also closes it.
        assertTrue(screen.isFinishing)
        assertTrue(storedPosts().isEmpty())
        // Removing the post also removes its picture file.
        assertFalse(imageFile.exists())
        feedPosts(main) { it.isEmpty() }
    }

    @Test
    fun savingAPostWithoutAnImageOrACommentWithoutContactOrText_showsTheMessageAndStoresNothing() {
        val main = start()
        addContact("Bo")
        val postScreen = openAddPost(main, "Bo")
        postScreen.type(R.id.tvCaption, "No picture")
        // A post with an author and a caption but no image is refused.
        postScreen.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(app.getString(R.string.select_an_image), ShadowToast.getTextOfLatestToast())
        assertFalse(postScreen.isFinishing)
        // The refused post left nothing in the table.
        assertTrue(storedPosts().isEmpty())

        // A real post is needed for the comment checks that follow.
        val postId = addPost(main, "Ann", "Hello", "1").postId
        val comments = openComments(main, feedPost(main) { true })
        // ivDirect on the comments screen opens AddCommentsActivity for a new comment.
        comments.findViewById<View>(R.id.ivDirect).performClick()
        val commentScreen = opened(comments, AddCommentsActivity::class.java)
        // No author picked gives select_a_contact.
        saveComment(commentScreen, null, "Nice")
        assertEquals(app.getString(R.string.select_a_contact), ShadowToast.getTextOfLatestToast())

        // The same screen, now with an author but empty text, gives add_a_comment.
        saveComment(commentScreen, "Ann", "")
        assertEquals(app.getString(R.string.add_a_comment), ShadowToast.getTextOfLatestToast())
        assertFalse(commentScreen.isFinishing)
        // Neither attempt stored a comment.
        assertTrue(storedComments(postId).isEmpty())
    }

    @Test
    fun twoCommentsAddedAndOneEdited_areListedUnderTheCaption_andTheFeedsCountFollows() {
        val main = start()
        val postId = addPost(main, "Ann", "Sunny day", "120").postId
        addContact("Bo")
        val comments = openComments(main, feedPost(main) { true })
        // Adds one comment per call through its own AddCommentsActivity, then checks the
        // comment_added toast and that the screen closed.
        fun add(author: String, comment: String, likes: String) {
            comments.findViewById<View>(R.id.ivDirect).performClick()
            val screen = opened(comments, AddCommentsActivity::class.java)
            screen.type(R.id.etLikesCount, likes)
            saveComment(screen, author, comment)
            assertEquals(app.getString(R.string.comment_added), ShadowToast.getTextOfLatestToast())
            assertTrue(screen.isFinishing)
        }
        add("Bo", "Lovely", "3")
        add("Ann", "Thanks", "0")

        val list = comments.findViewById<RecyclerView>(R.id.rvComments)
        // Comment rows show the author's name, a space and the text, so Bo's comment reads Bo
        // Lovely; tapping it opens it for editing.
        eventually("the new comments") { rows(list).firstOrNull { it.text(R.id.tvComment) == "Bo Lovely" } }.performClick()
        val edit = opened(comments, AddCommentsActivity::class.java)
        idleMain()
        assertEquals("Lovely", edit.findViewById<EditText>(R.id.etComment).text.toString())
        // The author is kept, so only the text changes.
        saveComment(edit, null, "Lovely light")
        assertTrue(edit.isFinishing)

        val shown = eventually("the edited comment") { rows(list).takeIf { r -> r.any { it.text(R.id.tvComment) == "Bo Lovely light" } } }
        // Row 0 is the caption, shown like a comment from the post's author.
        assertEquals("Ann Sunny day", shown[0].text(R.id.tvComment))
        // The two comments follow in either order.
        assertEquals(setOf("Bo Lovely light", "Ann Thanks"), shown.drop(1).map { it.text(R.id.tvComment) }.toSet())
        // Only the comment with 3 likes shows a likes line; the one with 0 likes hides it.
        assertEquals(listOf("3 likes"), shown.filter { it.findViewById<View>(R.id.tvLike).visibility == View.VISIBLE }.map { it.text(R.id.tvLike) })
        assertEquals(2, storedComments(postId).size)

        // The feed's comments link counts the stored comments, so two give View all 2 comments.
        val row = feedPost(main) { it.text(R.id.tvComments) == "View all 2 comments" }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.rlCommentContainer).visibility)
    }

    // real pixels, so the turn can be seen in the saved file
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun mediaPicker_returnsARotatedCroppedImageFileFromAPickedOne() {
        // a gallery on the device, which the picker's chooser offers
        val gallery = ComponentName("org.example.gallery", "org.example.gallery.PickActivity")
        // The gallery activity is registered with a GET_CONTENT filter for images, so the picker's
        // chooser has an activity to resolve to.
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery,
            IntentFilter(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
        // a picked photo, 200 wide and 100 high: its left half red, its right half blue
        val picked = File(app.cacheDir, "picked_photo.jpg")
        // 200 wide and 100 high: red for x below 100, blue from 100 on.
        val source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(source).apply {
            drawRect(0f, 0f, 100f, 100f, Paint().apply { color = Color.RED })
            drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.BLUE })
        }
        FileOutputStream(picked).use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Ann is stored so the add-post screen can pick her as author.
        addContact("Ann")
        val addPost = openAddPost(start(), "Ann")
        val pickIntent = openPicker(addPost)
        // The picker is built from the intent the add-post screen started.
        val picker = build(MediaPickerActivity::class.java, pickIntent)
        val chooser = shadowOf(picker).nextStartedActivityForResult
        assertEquals(6003, chooser.requestCode)
        // The chooser is answered with the file uri of the two-coloured picture.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = picker.findViewById<View>(com.tellavio.instafake.funsta.R.id.cropImageView) as ImageView
        // The picked image loads asynchronously, so the wait lasts until the crop view has a
        // drawable.
        eventually("the picked image") { crop.drawable }
        // One right turn is a clockwise quarter turn: a point (x, y) of the 200 by 100 picture
        // goes to (99 - y, x) of a 100 by 200 one.
        picker.findViewById<View>(R.id.ibRotateRight).performClick()
        picker.findViewById<View>(R.id.tvSave).performClick()
        // The picker finishes once the rotated crop is saved.
        eventually("the saved image") { picker.isFinishing.takeIf { it } }

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        // The saved file is found in the POST folder by the name the result carries.
        val file = File(MediaFiles.getImagePath(result.getStringExtra("IMAGE_NAME"), null, ImageType.POST, false)!!)
        val saved = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertNotNull(saved)
        // The turn swaps the sides, so 200 by 100 becomes 100 wide and 200 high.
        assertEquals(100 to 200, saved.width to saved.height)
        // turned right: what was on the left is now on top
        assertTrue(Color.red(saved.getPixel(50, 50)) > 200 && Color.blue(saved.getPixel(50, 50)) < 60)
        // (50, 150) lies in the lower half, where the blue right half now is; for example, source
        // (150, 50) goes to (49, 150).
        assertTrue(Color.blue(saved.getPixel(50, 150)) > 200 && Color.red(saved.getPixel(50, 150)) < 60)

        // back on the add-post screen the picked image is the post's: 100 wide, 200 high
        shadowOf(addPost).receiveResult(pickIntent, shadowOf(picker).resultCode, result)
        // Saving stores the post with the picked file as its image.
        addPost.findViewById<View>(R.id.tvSave).performClick()
        val post = storedPosts().single().entity!!
        assertEquals(file.name, post.image)
        // 200 high over 100 wide gives a height ratio of 2.
        assertEquals(2f, post.imageHeightRatio)
    }
}

package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.content.ComponentName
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
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.dialogs.ContactListDialog
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.MediaFiles.MediaCache.ImageType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.io.FileOutputStream
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PostsJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // what the app's start does before any screen
        GeneralPreferences.getInstance().initPreferences(app)
        AppSettings.getInstance().initialize(app)
        AnalyticsTracker.getInstance().initialize(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the device's shared storage, where MediaFiles keeps pictures
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() = resetRepository()

    private fun addContact(name: String): ContactEntity {
        DbOperations.insertContact(app, ContactEntity(name = name, username = name.lowercase()))
        drainDb()
        return DbOperations.observeContacts(app).await { it?.any { c -> c.name == name } == true }!!.first { it.name == name }
    }

    private fun storedPosts() = run { drainDb(); DbOperations.PostOps.observePosts(app).await()!! }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idleMain()
            Thread.sleep(5)
        }
    }

    /** Taps the author row and then the named contact in ContactListDialog. */
    private fun pickContact(activity: FragmentActivity, name: String) {
        activity.findViewById<View>(R.id.rlSelectContact).performClick()
        idleMain()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ContactListDialog::class.java.simpleName) as ContactListDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rvContact)
        waitFor("contact rows") { list.adapter!!.itemCount > 1 && list.childCount == list.adapter!!.itemCount }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == name }.performClick()
        idleMain()
    }

    /** A picture file in the app's post folder, as the media picker leaves it. */
    private fun savedPostImage(name: String, width: Int, height: Int): String {
        val path = MediaFiles.getImagePath(name, null, ImageType.POST, true)!!
        FileOutputStream(path).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return name
    }

    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /** Adds a post through AddPostActivity: author, picked image, caption and likes; returns it as stored. */
    private fun addPostThroughScreen(author: String, caption: String, likes: String): PostEntity {
        val contact = addContact(author)
        val screen = Robolectric.buildActivity(AddPostActivity::class.java, Intent(app, AddPostActivity::class.java)).setup().get()
        pickContact(screen, author)
        assertEquals(author, screen.findViewById<TextView>(R.id.tvContactName).text.toString())

        screen.findViewById<View>(R.id.ivImage).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(6003, pick.requestCode)
        assertEquals(ImageType.POST, pick.intent.getSerializableExtra("IMAGE_TYPE"))
        val image = savedPostImage("picked.jpg", 400, 500)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putExtra("IMAGE_NAME", image).putExtra("IMAGE_WIDTH", 400).putExtra("IMAGE_HEIGHT", 500))

        text(screen, R.id.tvCaption, caption)
        text(screen, R.id.etLikesCount, likes)
        screen.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(screen.isFinishing)
        return storedPosts().single { it.entity!!.refContactId == contact.contactId }.entity!!
    }

    @Test
    fun addPost_byContactWithPickedImageCaptionAndLikes_isStoredWithItsCounts() {
        addPostThroughScreen("Ann", "Sunny day", "120")

        val post = storedPosts().single()
        assertEquals("Ann", post.title)
        assertEquals("Sunny day", post.entity!!.description)
        assertEquals(120L, post.entity!!.likes)
        assertEquals("picked.jpg", post.entity!!.image)
        assertEquals(1.25f, post.entity!!.imageHeightRatio)
        assertEquals(PostEntity.PostType.IMAGE, post.entity!!.postType)
        assertFalse(post.entity!!.isYouLiked)
    }

    @Test
    fun editPost_changesItsCaptionAndKeepsTheRest() {
        val stored = addPostThroughScreen("Ann", "Sunny day", "120")

        val intent = Intent(app, AddPostActivity::class.java).putExtra("POST", stored)
        val screen = Robolectric.buildActivity(AddPostActivity::class.java, intent).setup().get()
        idleMain()
        assertEquals("Sunny day", screen.findViewById<EditText>(R.id.tvCaption).text.toString())
        assertEquals("120", screen.findViewById<EditText>(R.id.etLikesCount).text.toString())
        text(screen, R.id.tvCaption, "Rainy day")
        screen.findViewById<View>(R.id.tvSave).performClick()

        val post = storedPosts().single().entity!!
        assertEquals("Rainy day", post.description)
        assertEquals(120L, post.likes)
        assertEquals(stored.postId, post.postId)
    }

    @Test
    fun deletePost_afterConfirming_removesItAndItsImage() {
        val stored = addPostThroughScreen("Ann", "Sunny day", "120")
        val imageFile = File(MediaFiles.getImagePath(stored.image, null, ImageType.POST, false)!!)
        assertTrue(imageFile.exists())

        val intent = Intent(app, AddPostActivity::class.java).putExtra("POST", stored)
        val screen = Robolectric.buildActivity(AddPostActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.ivDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()

        assertTrue(screen.isFinishing)
        assertTrue(storedPosts().isEmpty())
        assertFalse(imageFile.exists())
    }

    @Test
    fun savingWithoutAnImageOrACommentWithoutContactOrText_showsTheMessageAndStoresNothing() {
        addContact("Ann")
        val postScreen = Robolectric.buildActivity(AddPostActivity::class.java, Intent(app, AddPostActivity::class.java)).setup().get()
        pickContact(postScreen, "Ann")
        text(postScreen, R.id.tvCaption, "No picture")
        postScreen.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(app.getString(R.string.select_an_image), ShadowToast.getTextOfLatestToast())
        assertFalse(postScreen.isFinishing)
        assertTrue(storedPosts().isEmpty())

        val postId = addPostThroughScreen("Bo", "Hello", "1").postId
        val commentScreen = Robolectric.buildActivity(AddCommentsActivity::class.java,
            Intent(app, AddCommentsActivity::class.java).putExtra("POST_ID", postId)).setup().get()
        waitFor("the post") { commentScreen.findViewById<View>(R.id.tvSave).isEnabled }
        text(commentScreen, R.id.etComment, "Nice")
        commentScreen.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(app.getString(R.string.select_a_contact), ShadowToast.getTextOfLatestToast())

        pickContact(commentScreen, "Ann")
        text(commentScreen, R.id.etComment, "")
        commentScreen.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(app.getString(R.string.add_a_comment), ShadowToast.getTextOfLatestToast())
        assertFalse(commentScreen.isFinishing)
        drainDb()
        assertTrue(DbOperations.PostCommentOps.observePostComments(app, postId).await()!!.isEmpty())
    }

    @Test
    fun twoCommentsAddedAndOneEdited_areListedUnderTheCaption_andThePostCountFollows() {
        val postId = addPostThroughScreen("Ann", "Sunny day", "120").postId
        addContact("Bo")

        fun addComment(author: String, comment: String, likes: String) {
            val screen = Robolectric.buildActivity(AddCommentsActivity::class.java,
                Intent(app, AddCommentsActivity::class.java).putExtra("POST_ID", postId)).setup().get()
            waitFor("the post") { screen.findViewById<View>(R.id.tvSave).isEnabled }
            pickContact(screen, author)
            text(screen, R.id.etComment, comment)
            text(screen, R.id.etLikesCount, likes)
            screen.findViewById<View>(R.id.tvSave).performClick()
            assertEquals(app.getString(R.string.comment_added), ShadowToast.getTextOfLatestToast())
            assertTrue(screen.isFinishing)
            drainDb()
        }
        addComment("Bo", "Lovely", "3")
        addComment("Ann", "Thanks", "0")

        val stored = DbOperations.PostCommentOps.observePostComments(app, postId).await { it?.size == 2 }!!
        val lovely = stored.single { it.entity!!.comment == "Lovely" }.entity!!
        val edit = Robolectric.buildActivity(AddCommentsActivity::class.java, Intent(app, AddCommentsActivity::class.java)
            .putExtra("POST_ID", postId).putExtra("COMMENT", lovely)).setup().get()
        idleMain()
        assertEquals("Lovely", edit.findViewById<EditText>(R.id.etComment).text.toString())
        text(edit, R.id.etComment, "Lovely light")
        edit.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(edit.isFinishing)
        drainDb()
        DbOperations.PostCommentOps.observePostComments(app, postId).await { it?.any { c -> c.entity!!.comment == "Lovely light" } == true }

        val comments = Robolectric.buildActivity(PostCommentsActivity::class.java,
            Intent(app, PostCommentsActivity::class.java).putExtra("POST_ID", postId)).setup().get()
        val list = comments.findViewById<RecyclerView>(R.id.rvComments)
        waitFor("caption and comments") { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        val rows = (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.tvComment).text.toString() }
        assertEquals("Ann Sunny day", rows[0])
        assertEquals(setOf("Bo Lovely light", "Ann Thanks"), rows.drop(1).toSet())
        val likes = (1..2).map { list.getChildAt(it).findViewById<TextView>(R.id.tvLike) }
        assertEquals(1, likes.count { it.visibility == View.VISIBLE })

        val post = DbOperations.PostOps.observePost(app, postId).await { it?.comments?.size == 2 }!!
        assertEquals(2, post.countItems())
    }

    // real pixels, so the turn can be seen in the saved file
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun mediaPicker_returnsARotatedCroppedImageFileFromAPickedOne() {
        // a gallery on the device, which the picker's chooser offers
        val gallery = ComponentName("org.example.gallery", "org.example.gallery.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery,
            IntentFilter(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })

        // a picked photo, 200 wide and 100 high: its left half red, its right half blue
        val picked = File(app.cacheDir, "picked_photo.jpg")
        val source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(source).apply {
            drawRect(0f, 0f, 100f, 100f, Paint().apply { color = Color.RED })
            drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.BLUE })
        }
        FileOutputStream(picked).use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // the extras AddPostActivity hands to IntentNavigator.openMediaPicker
        val intent = Intent(app, MediaPickerActivity::class.java)
            .putExtra("INTENT_TYPE", 1003).putExtra("IMAGE_TYPE", ImageType.POST)
        val controller = Robolectric.buildActivity(MediaPickerActivity::class.java, intent).setup()
        val picker = controller.get()
        val chooser = shadowOf(picker).nextStartedActivityForResult
        assertEquals(6003, chooser.requestCode)
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = picker.findViewById<View>(com.tellavio.instafake.funsta.R.id.cropImageView) as android.widget.ImageView
        waitFor("the picked image") { crop.drawable != null }

        picker.findViewById<View>(R.id.ibRotateRight).performClick()
        picker.findViewById<View>(R.id.tvSave).performClick()
        waitFor("the saved image") { picker.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(100, result.getIntExtra("IMAGE_WIDTH", 0))
        assertEquals(200, result.getIntExtra("IMAGE_HEIGHT", 0))
        val file = File(MediaFiles.getImagePath(result.getStringExtra("IMAGE_NAME"), null, ImageType.POST, false)!!)
        val saved = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertNotNull(saved)
        assertEquals(100, saved.width)
        assertEquals(200, saved.height)
        // turned right: what was on the left is now on top
        assertTrue(Color.red(saved.getPixel(50, 50)) > 200 && Color.blue(saved.getPixel(50, 50)) < 60)
        assertTrue(Color.blue(saved.getPixel(50, 150)) > 200 && Color.red(saved.getPixel(50, 150)) < 60)
    }
}

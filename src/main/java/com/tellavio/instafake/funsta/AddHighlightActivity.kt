/*
 * Builds a highlight for the current user from the status entries passed as "STATUS_ENTRIES", and
 * finishes at once if the list is missing or empty. The first entry's image is previewed as the
 * cover and becomes the highlight's cover. The user arrives asynchronously through onUserLoaded.
 * Done saves only after that, copying each status image to a new highlight file and inserting the
 * highlight with one entry per status.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.HighlightEntity
import com.tellavio.instafake.funsta.room.entities.HighlightEntryEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.room.entities.UserEntity
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.MediaFiles.MediaCache.ImageType
import kotlinx.android.synthetic.main.activity_highlight_add.*
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

class AddHighlightActivity : BaseAdActivity(), View.OnClickListener {
    private var user: UserEntity? = null
    /**
     * Non-empty after onCreate's guard, since an empty or missing list finishes the activity.
     */
    private var statusEntries: ArrayList<StatusEntryEntity>? = null
    /**
     * The first status, used for the cover preview and to choose coverUrl.
     */
    private var firstStatus: StatusEntryEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_highlight_add)
        if (intent.hasExtra("STATUS_ENTRIES")) {
            statusEntries = intent.getParcelableArrayListExtra("STATUS_ENTRIES")
        }
        if (statusEntries == null || statusEntries!!.isEmpty()) {
            finish()
            return
        }
        if (statusEntries != null) firstStatus = statusEntries!![0]
        setupClickListeners()
        loadCoverImage()
        observeUser()
    }

    /**
     * Does nothing if the user has not loaded yet. Otherwise it builds one image entry per status,
     * sharing one creation date, and then copies files before inserting.
     */
    private fun saveHighlight() {
        if (user != null) {
            val calendar = Calendar.getInstance()
            val date = calendar.time
            val highlightEntity = HighlightEntity()
            // The highlight is linked to the current user's id.
            highlightEntity.coverStoryId = user!!.userId
            if (!TextUtils.isEmpty(etHighlight!!.text)) {
                highlightEntity.title = etHighlight!!.text.toString()
            }
            highlightEntity.createdAt = date
            val entries = ArrayList<HighlightEntryEntity>()
            // Status image path -> new highlight image path
            val copyData = HashMap<String, String>()
            if (statusEntries != null) {
                val iterator: Iterator<*> = statusEntries!!.iterator()
                while (iterator.hasNext()) {
                    val statusEntry = iterator.next() as StatusEntryEntity
                    val entry = HighlightEntryEntity()
                    val oldPath = statusEntry.imageUrl
                    val oldFilePath = MediaFiles.getImagePath(oldPath, statusEntry.refStatusId.toString(), ImageType.STATUS, false)
                    // A fresh UUID name per entry keeps copies from colliding, even when two
                    // statuses share a file.
                    val newName = UUID.randomUUID().toString() + ".jpg"
                    val newFilePath = MediaFiles.getImagePath(newName, user!!.userId.toString(), ImageType.HIGHLIGHT, true)
                    // The cover is matched by image path. If several entries share the first
                    // entry's path, each sets coverUrl again, so the last match wins.
                    if (oldPath == firstStatus?.imageUrl) {
                        highlightEntity.coverUrl = newName
                    }
                    // An entry whose paths cannot be resolved is still added, but no file is
                    // copied for it.
                    if (oldFilePath != null && newFilePath != null) copyData[oldFilePath] = newFilePath
                    entry.imageUrl = newName
                    entry.type = HighlightEntryEntity.HighlightType.IMAGE
                    entry.time = date
                    entries.add(entry)
                }
            }
            MediaFiles.copyFiles(copyData)
            val highlight = Highlight()
            highlight.entity = highlightEntity
            highlight.entries = entries
            DbOperations.HighlightOps.insertHighlight(applicationContext, highlight)
        }
    }

    private fun setupClickListeners() {
        tvDone!!.setOnClickListener(this)
        civCoverImage!!.setOnClickListener(this)
        tvEditCover!!.setOnClickListener(this)
    }

    private fun loadCoverImage() {
        // With no first status or an empty path, the placeholder drawable is shown instead.
        val firstStatusPath = if (firstStatus == null) null else firstStatus!!.imageUrl
        if (!TextUtils.isEmpty(firstStatusPath)) {
            MediaFiles.loadImage(firstStatusPath, firstStatus?.refStatusId.toString(), ImageType.STATUS, R.drawable.conversation_placeholder, civCoverImage, true)
        } else {
            civCoverImage!!.setImageResource(R.drawable.conversation_placeholder)
        }
    }

    override fun onClick(view: View?) {

        val id = view?.id
        if (id == R.id.tvDone) {
            saveHighlight()
            // The result is OK even when saveHighlight skipped saving because no user had loaded.
            setResult(Activity.RESULT_OK)
            finish()
        } else if (id == R.id.tvEditCover) {
            // The cover cannot be edited yet; both cover controls only show a toast.
            Logger.showToast(applicationContext, getString(R.string.coming_soon))
        } else if (id == R.id.civCoverImage) {
            Logger.showToast(applicationContext, getString(R.string.coming_soon))
        }
    }

    /**
     * Keeps the first user delivered, then stops observing so later changes do not replace it.
     */
    override fun onUserLoaded(user: UserEntity) {
        super.onUserLoaded(user)
        this.user = user
        removeUserObserver()
    }
}

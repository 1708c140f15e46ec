package com.tellavio.instafake.funsta

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.getbase.floatingactionbutton.FloatingActionButton
import com.tellavio.instafake.funsta.adapters.TitledFragmentPagerAdapter
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.dialogs.ContactPickerDialog
import com.tellavio.instafake.funsta.status.StatusEntryFragment
import com.tellavio.instafake.funsta.status.StatusListFragment
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.ActivityAccessChecker
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.views.fam.FloatingActionsMenu
import com.tellavio.instafake.funsta.views.fam.MenuListener
import java.util.Date

/**
 * Hosts two pager pages, 0 for the status list and 1 for the entries of one status, and switches
 * the shared support button, the tab colours and the one-time showcases between them.
 */
class EditStatusActivity : BaseAdActivity(),
    View.OnLongClickListener,
    View.OnClickListener,
    ContactPickerDialog.ContactSelectionListener,
    StatusListFragment.StatusClickListener,
    TapTargetHelper.Listener {

    //region Fields: Private
    private var showStatusListShowcase: Boolean = false
    private var showStatusEntriesShowcase: Boolean = false
    /**
     * Set once in onCreate and true only when both showcases had already been seen, so a first
     * visit never triggers the exit check.
     */
    private var exitAdEligible: Boolean = false
    /**
     * Makes the exit check on back press happen at most once per activity instance.
     */
    private var exitAdShown: Boolean = false
    //endregion

    //region Dialogs
    private fun showContactPicker() {
        // Tagged with the dialog class name; the chosen contact comes back through
        // onContactSelected.
        val dialog = ContactPickerDialog.newInstance(1, this)
        dialog.show(supportFragmentManager, ContactPickerDialog::class.java.simpleName)
    }

    private fun confirmClearStatuses() {
        //region Show dialog
        AlertDialog.Builder(this)
            .setCancelable(true)
            .setMessage(R.string.are_you_sure_remove_all_status)
            .setPositiveButton(R.string.clear_all) { _, _ -> deleteAllStatuses() }
            .setNegativeButton(R.string.cancel, CancelStatusClearListener)
            .show()
        //endregion
    }

    /**
     * Confirming does not delete here; saveStatusEntries on the entries fragment removes the
     * entries of the status it shows.
     */
    private fun confirmClearStatusEntries() {
        //region Show dialog
        AlertDialog.Builder(this)
            .setCancelable(true)
            .setMessage(R.string.are_you_sure_remove_all_status_entries)
            .setPositiveButton(R.string.clear_all) { _, _ -> refreshEntriesFragment() }
            .setNegativeButton(R.string.cancel, CancelEntryClearListener)
            .show()
        //endregion
    }
    //endregion

    //region Operations
    private fun deleteAllStatuses() {
        //region Clear stored statuses and their images
        try {
            // Each step has its own try, so a database failure does not stop the image directory
            // from being deleted.
            DbOperations.StatusOps.clearStatusEntries(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Deletes images of type STATUS with a null sub directory, not only those of the
            // status now open.
            MediaFiles.deleteImageDirectory(null, MediaFiles.MediaCache.ImageType.STATUS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //endregion
    }

    private fun refreshEntriesFragment() {
        try {
            val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
            val adapter = viewPager.adapter as TitledFragmentPagerAdapter
            // Index 1 must stay the StatusEntryFragment built in buildPageFragments; otherwise
            // the cast throws and the catch skips the save.
            val fragment = adapter.getItem(1) as StatusEntryFragment
            fragment.saveStatusEntries()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region Setup
    private fun setupPager() {
        //region Create pager
        val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
        //region Initialize
        val fragments = buildPageFragments()
        // Titles are matched to fragments by index, so both lists must keep the same order.
        val titles = buildPageTitles()
        //endregion

        //region Assign adapter
        viewPager.adapter = TitledFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        //endregion

        //region Set listener for page change
        findViewById<ViewPager>(R.id.vpStatusViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Not called for the page shown first; onCreate applies page 0 itself.
            override fun onPageSelected(position: Int) {
                //position = the fragment displayed
                updateFabForPage(position)
                updateTabBackground(position)
                updateShowcaseForPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        //endregion
        //endregion
    }

    private fun bindClickListener(targetResId: Int) {
        //region Initialize
        val view = findViewById<View>(targetResId)
        //endregion

        //region Set click listener
        view?.let {
            // onLongClick returns false, so long presses fall through to the default handling.
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
        }
        //endregion
    }

    /**
     * Acts only while the menu is expanded: it records the tapped button id and then collapses the
     * menu.
     */
    private fun selectFloatingMenuItem(resId: Int) {
        //region Check to see if the menu is expanded
        if (findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu) != null) {
            val floatingActionsMenu = findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu)
            if (floatingActionsMenu.isExpanded) {
                //region Set button and collapse the menu
                findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu).clickedButtonId = resId

                findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu).collapse()
                //endregion
            }
        }
        //endregion
    }

    /**
     * Both pages hide the menu and show the support button; only its icon differs, a person-add
     * icon on page 0 and a camera icon on page 1.
     */
    private fun updateFabForPage(position: Int) {
        //region Show support button
        val fabSupport = findViewById<FloatingActionButton>(R.id.fabSupport)
        fabSupport.visibility = View.VISIBLE
        //endregion

        when (position) {
            0 -> {
                //region Hide menu
                val floatingActionsMenu = findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu)
                floatingActionsMenu.visibility = View.GONE
                //endregion

                //region Show button
                val fabSupport = findViewById<FloatingActionButton>(R.id.fabSupport)
                fabSupport.isClickable = true
                findViewById<FloatingActionButton>(R.id.fabSupport).setIcon(R.drawable.ic_person_add_white_24dp)
                //endregion
            }
            1 -> {
                //region Hide menu
                val floatingActionsMenu = findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu)
                floatingActionsMenu.visibility = View.GONE
                //endregion

                //region Show button
                val fabSupport = findViewById<FloatingActionButton>(R.id.fabSupport)
                fabSupport.isClickable = true
                findViewById<FloatingActionButton>(R.id.fabSupport).setIcon(R.drawable.ic_camera_alt_white_24dp)
                //endregion
            }
        }
    }

    /**
     * Shows a page's showcase only until it has been shown once; the flag is cleared inside the
     * delayed show.
     */
    private fun updateShowcaseForPage(position: Int) {
        //region Update showcase
        when (position) {
            0 -> {
                if (showStatusListShowcase)
                    // The 100 ms delay posts to the button, so the showcase runs after the current
                    // layout pass.
                    showAddFriendShowcase(100)
            }
            1 -> {
                if (showStatusEntriesShowcase)
                    showAddStatusShowcase(100)
            }
        }
        //endregion
    }

    /**
     * On page 0 rlMyFriendsStatus gets the light shade and rlMyStatus the normal one; page 1 swaps
     * them. Null checks let a layout leave out either tab.
     */
    private fun updateTabBackground(position: Int) {
        //region Set the background for the active tab
        when (position) {
            0 -> {
                var contentView: View? = findViewById<RelativeLayout>(R.id.rlMyFriendsStatus)
                if (contentView != null)
                    findViewById<RelativeLayout>(R.id.rlMyFriendsStatus).setBackgroundColor(ContextCompat.getColor(applicationContext,
                            R.color.insta_gradient4_light))

                contentView = findViewById<RelativeLayout>(R.id.rlMyStatus)
                if (contentView != null)
                    findViewById<RelativeLayout>(R.id.rlMyStatus).setBackgroundColor(ContextCompat.getColor(applicationContext,
                            R.color.insta_gradient4))
            }
            1 -> {
                var contentView: View? = findViewById<RelativeLayout>(R.id.rlMyFriendsStatus)
                if (contentView != null)
                    findViewById<RelativeLayout>(R.id.rlMyFriendsStatus).setBackgroundColor(ContextCompat.getColor(applicationContext,
                            R.color.insta_gradient4))

                contentView = findViewById<RelativeLayout>(R.id.rlMyStatus)
                if (contentView != null)
                    findViewById<RelativeLayout>(R.id.rlMyStatus).setBackgroundColor(ContextCompat.getColor(applicationContext,
                            R.color.insta_gradient4_light))
            }
        }
        //endregion
    }

    /**
     * Reads the status id from the entries fragment at page 1; returns 0 if the pager, adapter or
     * fragment lookup throws.
     */
    private fun getCurrentStatusId(): Long? {
        try {
            val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
            val adapter = viewPager.adapter as TitledFragmentPagerAdapter
            val fragment = adapter.getItem(1) as StatusEntryFragment
            return fragment.statusId
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0L
    }
    //endregion

    //region Page Adapter
    private fun buildPageTitles(): List<String> {
        //region Initialize
        val titles = ArrayList<String>()
        //endregion

        //region Set titles
        titles.add("STATUS_LIST")
        // Index 0 is the status list and index 1 the entries page; every position check in this
        // class relies on this order.
        titles.add("STATUS_ENTRIES")
        //endregion

        //region Return result
        return titles
        //endregion
    }

    private fun buildPageFragments(): List<Fragment> {
        //region Initialize
        val fragments = ArrayList<Fragment>()
        //endregion

        //region Create fragments
        fragments.add(StatusListFragment.newInstance("STATUS_LIST"))
        // Starts with no status; a status is bound later through onStatusClick or onStatusDelete.
        fragments.add(StatusEntryFragment.newInstance("STATUS_ENTRIES", null))
        //endregion

        //region Return results
        return fragments
        //endregion
    }
    //endregion

    //region Media
    private fun buildMediaBundle(): Bundle {
        //region Initialize
        val bundle = Bundle()
        //endregion

        //region Set sub directory and image type: status
        bundle.putString("SUB_DIR", getCurrentStatusId().toString())
        // Picker images go into a sub directory named after the current status id, for example
        // "42" for status 42.
        bundle.putSerializable("IMAGE_TYPE", MediaFiles.MediaCache.ImageType.STATUS)
        //endregion

        //region Return result
        return bundle
        //endregion
    }

    private fun buildMediaRequest(): MediaData {
        //region Initialize
        val mediaData = MediaData(subDir = getCurrentStatusId().toString())
        //endregion

        //region Set media type: images
        mediaData.mediaType = MediaPickerActivity.MediaType.IMAGE
        //endregion

        //region Set image type: status
        mediaData.imageType = MediaFiles.MediaCache.ImageType.STATUS
        //endregion

        //region Return result
        return mediaData
        //endregion
    }
    //endregion

    //region Listeners
    private fun setupListeners() {
        //region Set update listener
        findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu).setOnFloatingActionsMenuUpdateListener(object : com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            // The overlay is made non-clickable while the menu is expanded and clickable again
            // after it collapses.
            override fun onMenuExpanded() {
                //region Disable overlay
                findViewById<RelativeLayout>(R.id.rlTouchOverlay).isClickable = false
                //endregion
            }

            override fun onMenuCollapsed() {
                //region Enable overlay
                findViewById<RelativeLayout>(R.id.rlTouchOverlay).isClickable = true
                //endregion
            }
        })
        //endregion

        //region Set menu listener
        findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu).setFloatingMenuListener(object : MenuListener {
            override fun onItemSelected(clickedItemId: Int) {
                when (clickedItemId) {
                    // Only the image button acts here; a tap on the text status button selects
                    // nothing.
                    R.id.fabCreateImageStatus -> launchMediaPicker(true)
                }
            }
        })
        //endregion

        //region Set listener for support fab
        findViewById<FloatingActionButton>(R.id.fabSupport).setOnClickListener(this)
        //endregion

        //region Set listeners for menu buttons
        bindClickListener(R.id.fabCreateTextStatus)
        bindClickListener(R.id.fabCreateImageStatus)
        //endregion

        //region Add click listener for overlay
        findViewById<RelativeLayout>(R.id.rlTouchOverlay).setOnClickListener(this)
        // Starts non-clickable, matching a menu that has not been expanded yet.
        findViewById<RelativeLayout>(R.id.rlTouchOverlay).isClickable = false
        //endregion
    }
    //endregion

    //region Activity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Results with request code 6003 that come back OK with data are saved as image
            // entries on the current status.
            6003 -> {
                //region Check result
                if (resultCode == Activity.RESULT_OK) {
                    //region Save image entry
                    if (data != null)
                        try {
                            handleImageResult(data)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    //endregion
                }
                //endregion
            }
        }
    }

    override fun onBackPressed() {
        //region Check to see which fragment is active
        val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
        // On the entries page, back returns to the list instead of leaving.
        if (viewPager.currentItem == 1) {
            //region Load fragment status list
            findViewById<ViewPager>(R.id.vpStatusViewPager).currentItem = 0
            //endregion
        } else if (this.exitAdEligible && !this.exitAdShown) {
            exitAdShown = true
            // If the check lets the activity proceed, this back press is consumed; the next one
            // leaves, since exitAdShown is now true.
            if (ActivityAccessChecker.canActivityProceed(this, false))
                return
            else
                super.onBackPressed()
        } else {
            super.onBackPressed()
        }
        //endregion
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //region Set content view
        setContentView(R.layout.activity_edit_status)
        //endregion

        //region Check showcase status
        this.showStatusListShowcase = !GeneralPreferences.getInstance().getFlag(applicationContext, StatusListFragment::class.java.simpleName)
        // A preference flag keyed by each fragment's simple class name records that its showcase
        // has been shown.
        this.showStatusEntriesShowcase = !GeneralPreferences.getInstance().getFlag(applicationContext, StatusEntryFragment::class.java.simpleName)
        this.exitAdEligible = !showStatusListShowcase && !showStatusEntriesShowcase
        //endregion

        //region Set click listeners
        findViewById<RelativeLayout>(R.id.rlMyStatus).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlMyFriendsStatus).setOnClickListener(this)
        findViewById<View>(R.id.ibDelete).setOnClickListener(this)
        //endregion

        //region Set up pager
        // The entries page starts on the user's own status, so it is made here if it is missing.
        DbOperations.StatusOps.ensureDefaultStatus(applicationContext)
        setupPager()
        //endregion

        //region Add listeners
        setupListeners()
        //endregion

        //region Update fab, tab backgrounds & showcase
        updateFabForPage(0)
        updateTabBackground(0)
        // The pager does not report its first page, so page 0 state is applied here after the
        // pager and listeners exist.
        updateShowcaseForPage(0)
        //endregion
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            5009 -> {
                // Retries without prompting, so a refused permission ends here and no request loop
                // starts.
                launchMediaPicker(false)
            }
        }
    }

    override fun onTargetClick(view: View) {
        try {
            //region Simulate a click on the target
            val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
            // A tap on the showcase target does what the target would do: on page 0 it clicks the
            // support button, on page 1 it expands the menu.
            if (viewPager.currentItem == 0) {
                //region Click support fab
                findViewById<FloatingActionButton>(R.id.fabSupport).performClick()
                //endregion
            } else {
                //region Expand the create new fam
                findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu).expand()
                //endregion
            }
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun launchMediaPicker(shouldPrompt: Boolean) {
        try {
            // If AppSettings.hasFlag() is true, the picker inside this activity is used with
            // camera and gallery; otherwise MediaPickerActivity is opened with a bundle.
            if (PermissionHelper.getInstance().hasPermissions(applicationContext, true)) {
                if (AppSettings.getInstance().hasFlag()) {
                    val mediaData = buildMediaRequest()
                    mediaData.pickerType = MediaData.PickerType.CAMERA_GALLERY
                    launchMediaPicker(mediaData)
                } else {
                    //region Open media picker
                    val mediaBundle = buildMediaBundle()
                    IntentNavigator.openMediaPicker(this, mediaBundle)
                    //endregion
                }
            } else if (shouldPrompt) {
                // Request code 5009 brings the answer back to onRequestPermissionsResult.
                PermissionHelper.getInstance().requestCameraPermissions(this, "Permission Required", 5009)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTargetCancel(view: View) {
    }

    override fun onTargetLongClick(view: View) {
    }

    override fun onLongClick(v: View): Boolean {
        // No handling
        return false
    }

    override fun onOuterCircleClick(view: View) {
    }

    private fun showAddFriendShowcase(delayMillis: Long) {
        try {
            //region Show showcase on the support fab
            findViewById<FloatingActionButton>(R.id.fabSupport).postDelayed({
                try {
                    TapTargetHelper.getInstance().showTarget(this@EditStatusActivity,
                            findViewById<FloatingActionButton>(R.id.fabSupport), getString(R.string.showcase_status_add_friend), "", true,
                            false, false, this@EditStatusActivity)
                    // The flag is stored only after showTarget returns; if it throws, the showcase
                    // is tried again on a later visit.
                    GeneralPreferences.getInstance().setFlag(applicationContext,
                            StatusListFragment::class.java.simpleName, true)
                    showStatusListShowcase = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, delayMillis)
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showAddStatusShowcase(delayMillis: Long) {
        try {
            //region Show showcase on the support fab
            findViewById<FloatingActionButton>(R.id.fabSupport).postDelayed({
                try {
                    TapTargetHelper.getInstance().showTarget(this@EditStatusActivity,
                            findViewById<FloatingActionButton>(R.id.fabSupport), getString(R.string.showcase_status_add_status), "", true,
                            false, false, this@EditStatusActivity)
                    GeneralPreferences.getInstance().setFlag(applicationContext,
                            StatusEntryFragment::class.java.simpleName, true)
                    showStatusEntriesShowcase = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, delayMillis)
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region Contacts
    override fun onContactSelected(contact: ContactEntity) {
        //region Initialize
        val status = StatusEntity()
        //region Configure
        status.refContactId = contact.contactId
        // The new status is stamped with the current time of selection.
        status.time = Date()
        //endregion
        //endregion

        //region Save status
        DbOperations.StatusOps.insertStatus(applicationContext, status)
        //endregion
    }
    //endregion

    //region Status
    override fun onStatusClick(status: Status) {
        // Binds the status to the entries fragment and then moves to page 1; any failure leaves
        // the pager where it was.
        try {
            //region Notify fragment of view change
            val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
            val adapter = viewPager.adapter as TitledFragmentPagerAdapter
            val fragment = adapter.getItem(1) as StatusEntryFragment
            fragment.bindStatus(status)
            //endregion

            //region Load fragment status entries
            findViewById<ViewPager>(R.id.vpStatusViewPager).currentItem = 1
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only updates the entries fragment; the page does not change.
     */
    override fun onStatusDelete(status: Status) {
        try {
            val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
            val adapter = viewPager.adapter as TitledFragmentPagerAdapter
            //region Notify fragment of view change
            val fragment = adapter.getItem(1) as StatusEntryFragment
            fragment.onStatusChanged(status)
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region Media results
    private fun handleMediaResult(mediaData: MediaData?) {
        // A null result or one with no image name saves nothing; the caption may be null.
        val data = mediaData ?: return

        val fileName = data.imageName
        val caption = data.imageCaption

        if (fileName != null)
            saveImageEntry(fileName, caption)
    }

    /**
     * Reads the extras "IMAGE_NAME" and "IMAGE_CAPTION"; no entry is saved when the name is
     * missing.
     */
    private fun handleImageResult(data: Intent) {
        val fileName = data.getStringExtra("IMAGE_NAME")
        val caption = data.getStringExtra("IMAGE_CAPTION")

        if (fileName != null)
            saveImageEntry(fileName, caption)
    }

    override fun onMediaCleared(mediaData: MediaData?) {
        handleMediaResult(mediaData)
        // The entry is saved before the base class handles the cleared media.
        super.onMediaCleared(mediaData)
    }

    /**
     * Stores an IMAGE entry stamped now, linked to getCurrentStatusId(), which is 0 if the lookup
     * failed.
     */
    private fun saveImageEntry(fileName: String, caption: String?) {
        //region Initialize
        val entity = StatusEntryEntity()
        //region Configure
        //region Set caption
        entity.data = caption
        //endregion

        //region Set file name
        entity.imageUrl = fileName
        //endregion

        //region Set entry type
        entity.type = StatusEntryEntity.EntryType.IMAGE
        //endregion

        //region Set date
        entity.time = Date()
        //endregion

        //region Set status id
        entity.refStatusId = getCurrentStatusId()
        //endregion
        //endregion
        //endregion

        //region Save entry
        DbOperations.StatusOps.insertStatusEntry(applicationContext, entity)
        //endregion
    }
    //endregion

    //region Clicks
    override fun onClick(v: View?) {
        when (v?.id) {
            // v is non-null in this branch because its id matched.
            R.id.fabCreateTextStatus,
            R.id.fabCreateImageStatus -> selectFloatingMenuItem(v!!.id)

            // The support button picks a contact on the list page and picks media on the entries
            // page.
            R.id.fabSupport -> {
                //region Pick a contact on the status list, otherwise pick media
                val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
                if (viewPager.currentItem == 0) {
                    showContactPicker()
                } else {
                    launchMediaPicker(true)
                }
                //endregion
            }

            R.id.rlMyStatus -> {
                //region Set current tab
                val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
                if (viewPager.currentItem != 0)
                    findViewById<ViewPager>(R.id.vpStatusViewPager).currentItem = 0
                //endregion
            }

            R.id.rlMyFriendsStatus -> {
                //region Set current tab
                val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
                if (viewPager.currentItem != 1)
                    findViewById<ViewPager>(R.id.vpStatusViewPager).currentItem = 1
                //endregion
            }

            R.id.ibDelete -> {
                //region Check to see which fragment is active
                val viewPager = findViewById<ViewPager>(R.id.vpStatusViewPager)
                // Page 1 confirms clearing entries and page 0 confirms clearing statuses; any
                // other position does nothing.
                if (viewPager.currentItem == 1)
                    confirmClearStatusEntries()
                else if (findViewById<ViewPager>(R.id.vpStatusViewPager).currentItem == 0)
                    confirmClearStatuses()
                //endregion
            }

            R.id.rlTouchOverlay -> {
                //region Collapse menu
                findViewById<FloatingActionsMenu>(R.id.floatingActionsMenu).collapse()
                //endregion
            }
        }
    }
    //endregion
}

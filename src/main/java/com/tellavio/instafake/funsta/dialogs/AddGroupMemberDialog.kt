/*
 * Collects a group member's display name and profile image and hands the filled entity to a
 * listener. A factory sets the dialog up either for a new member or for editing one. In edit mode,
 * onViewCreated binds the clicks and pre-fills the name and avatar. Tapping the avatar checks
 * storage permission, then opens the image picker with request 6004. The picker result loads the
 * chosen image into the avatar and keeps its path, and permission request 5001 retries the pick
 * without prompting again. OK checks that a name was entered, writes the fields into the entity,
 * notifies the listener and only then closes the dialog.
 */
package com.tellavio.instafake.funsta.dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.MediaFiles.MediaCache
import de.hdodenhof.circleimageview.CircleImageView

class AddGroupMemberDialog : BaseDialog(), View.OnClickListener {
    private var listener: OnGroupMemberSaveListener? = null
    private var member: GroupMemberEntity? = null
    /**
     * This is true only when setupEdit received a non-null member. It is passed to the listener so
     * the caller can tell an update from a new member.
     */
    private var isEditMode = false
    /**
     * Because this is a val, every save writes red into the entity's role field and replaces
     * whatever value it held before.
     */
    private val accentColor = Color.RED
    /**
     * This is the avatar path. It is seeded from member.nickname in edit mode, replaced by each
     * successful pick and written back into nickname on save.
     */
    private var imagePath: String? = null

    private fun populateFields() {
        // In edit mode the confirm button is relabelled with the update string.
        val tvMode = requireView().findViewById<TextView>(R.id.tvOk)
        tvMode.text = tvMode.context.getString(R.string.update)

        if (!TextUtils.isEmpty(member?.displayName)) {
            // append adds the stored name after any text already in the field and leaves the
            // cursor at its end.
            requireView().findViewById<TextInputEditText>(R.id.etMemberName).append(member?.displayName)
        }
        // The entity's nickname field carries the image path; saveMember writes it back the same
        // way.
        imagePath = member?.nickname
        (MediaFiles.loadImage(
            imagePath,
            null,
            MediaCache.ImageType.PROFILE,
            R.drawable.default_user,
            requireView().findViewById<CircleImageView>(R.id.civImage),
            true
        ))
    }

    /**
     * Returns false and shows a toast when the name field is empty, so the dialog stays open. In
     * edit mode it then mutates the entity passed to setupEdit in place and notifies the listener.
     */
    private fun saveMember(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.etMemberName).text)) {
            Logger.showToast(activity, context?.getString(R.string.enter_member_name))
            return false
        }
        // The local copy means a newly created entity is never stored in the field, so each save
        // in new mode builds a fresh entity.
        var member = member
        if (member == null)
            member = GroupMemberEntity()

        member?.let {
            it.displayName = requireView().findViewById<TextInputEditText>(R.id.etMemberName).text.toString()
            it.role = accentColor
            it.nickname = imagePath
            listener?.onGroupMemberSaved(mode, it, isEditMode)
        }

        return true
    }

    /**
     * showAlert is false after a permission result, so a refusal does not trigger another
     * permission prompt.
     */
    private fun pickImage(showAlert: Boolean) {
        activity?.let { act ->
            if (PermissionHelper.getInstance().hasStoragePermissions(context)) {
                // Request code 6004 must match the check in onActivityResult.
                IntentNavigator.openProfileImagePickerForFragment(act, this@AddGroupMemberDialog, 6004)
            } else {
                if (showAlert)
                    // Request code 5001 must match the check in onRequestPermissionsResult.
                    PermissionHelper.getInstance()
                        .requestStoragePermissions(act, "Permission Required", 5001)
            }
        }
    }

    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlImageContainer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSelectFromContact).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSelectFromContact -> {
                IntentNavigator.openContactsChooser(activity)
                // The dialog closes right away, so it does not wait for anything the contacts
                // chooser returns.
                dismiss()
            }
            R.id.rlImageContainer -> pickImage(true)
            R.id.tvOk ->
                if (saveMember()) {
                    FormatUtils.hideKeyboard(activity, requireView().findViewById<TextInputEditText>(R.id.etMemberName))
                    dismiss()
                }
        }
    }

    /**
     * Leaves member null and isEditMode false, so onViewCreated skips pre-filling and saveMember
     * creates a new entity.
     */
    private fun setupNew(mode: Int, listener: OnGroupMemberSaveListener) {
        this.mode = mode
        this.listener = listener
        setFullscreen(false)
    }

    private fun setupEdit(mode: Int, member: GroupMemberEntity?, listener: OnGroupMemberSaveListener) {
        this.mode = mode
        this.listener = listener
        setFullscreen(false)
        if (member != null)
            isEditMode = true
        this.member = member
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_add_group_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        if (member != null)
            // Fields are pre-filled only for an existing member, after the click listeners are
            // bound.
            populateFields()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6004) {
            if (resultCode == Activity.RESULT_OK) {
                var path: String? = null
                // A missing extra leaves path null. That null is both loaded into the avatar and
                // stored, clearing any earlier pick.
                if (data != null && data.hasExtra(ProfileImagePickerActivity.imageNameKey))
                    path = data.getStringExtra(ProfileImagePickerActivity.imageNameKey)

                (MediaFiles.loadImage(
                    path,
                    null,
                    MediaCache.ImageType.PROFILE,
                    R.drawable.default_user,
                    requireView().findViewById<CircleImageView>(R.id.civImage),
                    true
                ))

                imagePath = path
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5001)
            // Retries the pick silently. If permission is still missing, nothing further happens.
            pickImage(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnGroupMemberSaveListener {
        fun onGroupMemberSaved(mode: Int, member: GroupMemberEntity, isEditMode: Boolean)
    }

    companion object Factory {
        fun newInstance(mode: Int, fromListener: OnGroupMemberSaveListener): AddGroupMemberDialog {
            val dlg = AddGroupMemberDialog()
            dlg.setupNew(mode, fromListener)
            return dlg
        }

        /**
         * This is the edit-mode factory: the supplied entity is the one that saveMember will
         * update.
         */
        fun newInstance(mode: Int,
                        memberEntity: GroupMemberEntity,
                        fromListener: OnGroupMemberSaveListener): AddGroupMemberDialog {
            val dlg = AddGroupMemberDialog()
            dlg.setupEdit(mode, memberEntity, fromListener)
            return dlg
        }
    }
}

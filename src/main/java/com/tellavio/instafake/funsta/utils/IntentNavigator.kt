/*
 * Opens the app's screens for any caller holding an Activity, packing the extras each screen
 * expects under fixed keys. Every method does nothing when the activity is null. Screens that
 * return data use startActivityForResult with hard-coded request codes (6003, 6007, 6014, 6016,
 * 6018, 5013, 5014) or one supplied by the caller; the rest use startActivity. Most methods print
 * and swallow launch exceptions. openProfileImagePicker, openMediaPicker,
 * openProfileImagePickerForFragment, openEditStatus, openAddContact, openAddGroup and openCall let
 * them propagate.
 */
package com.tellavio.instafake.funsta.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.tellavio.instafake.funsta.AddAutoConversationActivity
import com.tellavio.instafake.funsta.AddCommentsActivity
import com.tellavio.instafake.funsta.AddContactActivity
import com.tellavio.instafake.funsta.AddGroupActivity
import com.tellavio.instafake.funsta.AddHighlightActivity
import com.tellavio.instafake.funsta.AddPostActivity
import com.tellavio.instafake.funsta.AdvancedAutoConversationActivity
import com.tellavio.instafake.funsta.CallActivity
import com.tellavio.instafake.funsta.ContactsChooserActivity
import com.tellavio.instafake.funsta.ConversationActivity
import com.tellavio.instafake.funsta.EditProfileActivity
import com.tellavio.instafake.funsta.EditStatusActivity
import com.tellavio.instafake.funsta.HighlightPickerActivity
import com.tellavio.instafake.funsta.InfoActivity
import com.tellavio.instafake.funsta.PostCommentsActivity
import com.tellavio.instafake.funsta.ProfileActivity
import com.tellavio.instafake.funsta.SettingsActivity
import com.tellavio.instafake.funsta.VideoCallLibraryActivity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.core.AnalyticsTracker

object IntentNavigator {

    /**
     * The request code comes from the caller; on success the picker returns the saved name under
     * ProfileImagePickerActivity.imageNameKey. Analytics fire only after a launch, never for a
     * null activity.
     */
    fun openProfileImagePicker(activity: Activity?, requestCode: Int) {
        activity?.let {
            it.startActivityForResult(Intent(it, ProfileImagePickerActivity::class.java), requestCode)

            AnalyticsTracker.getInstance().sendMediaPickerAnalytics(false)
        }
    }

    /**
     * The contact travels under "CONTACT"; the result comes back with request code 6014.
     */
    fun openAutoConversation(activity: Activity?, contactEntity: ContactEntity) {
        activity?.let {
            try {
                it.startActivityForResult(Intent(it, AddAutoConversationActivity::class.java).apply {
                    putExtra("CONTACT", contactEntity)
                }, 6014)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The caller's bundle is merged as top-level extras, so the picker reads each key directly
     * rather than from a nested bundle. The result returns with request code 6003.
     */
    fun openMediaPicker(activity: Activity?, metadata: Bundle?) {
        activity?.let {
            val intent = Intent(it, MediaPickerActivity::class.java)
            // Inside this let, it is the bundle; after the block, it refers to the activity again.
            metadata?.let {
                intent.putExtras(it)
            }

            it.startActivityForResult(intent, 6003)

            AnalyticsTracker.getInstance().sendMediaPickerAnalytics(false)
        }
    }

    fun openEditProfile(activity: Activity?) {
        activity?.let {
            try {
                it.startActivity(Intent(it, EditProfileActivity::class.java))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun openHighlightPicker(activity: Activity?) {
        activity?.let {
            try {
                it.startActivity(Intent(it, HighlightPickerActivity::class.java))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun openInfo(activity: Activity?) {
        activity?.let {
            try {
                it.startActivity(Intent(it, InfoActivity::class.java))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun openProfile(activity: Activity?) {
        activity?.let {
            try {
                it.startActivity(Intent(it, ProfileActivity::class.java))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Settings opens for a result with request code 6007, so the caller's onActivityResult sees
     * that code when it closes.
     */
    fun openSettings(activity: Activity?) {
        activity?.let {
            try {
                it.startActivityForResult(Intent(it, SettingsActivity::class.java), 6007)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The launch goes through the fragment, so the fragment's own onActivityResult receives
     * requestCode. The activity only supplies the Intent's context and gates the call.
     */
    fun openProfileImagePickerForFragment(activity: Activity?, dialogFragment: DialogFragment, requestCode: Int) {
        activity?.let {
            dialogFragment.startActivityForResult(Intent(it, ProfileImagePickerActivity::class.java), requestCode)

            AnalyticsTracker.getInstance().sendMediaPickerAnalytics(false)
        }
    }

    /**
     * Both activity and contact must be non-null; a null contact does nothing. Inside the inner
     * let, it is the contact, which is why activity is named explicitly. The result code is 6016.
     */
    fun openVideoCall(activity: Activity?, contactEntity: ContactEntity?) {
        activity?.let {
            contactEntity?.let {
                try {
                    activity.startActivityForResult(Intent(activity, VideoCallLibraryActivity::class.java).apply {
                        putExtra("CONTACT", contactEntity)
                    }, 6016)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * The bundle's keys are copied flat into the intent. A launch failure is not caught here.
     */
    fun openEditStatus(activity: Activity?, statusEntryEntity: Bundle?) {
        activity?.let {
            val intent = Intent(activity, EditStatusActivity::class.java)
            statusEntryEntity?.let {
                intent.putExtras(it)
            }
            activity.startActivity(intent)
        }
    }

    fun openConversation(activity: Activity?, contactEntity: ContactEntity) {
        activity?.let {
            try {
                it.startActivity(Intent(it, ConversationActivity::class.java).apply {
                    putExtra("CONTACT", contactEntity)
                })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Unlike openVideoCall, a null contact still launches, with a null "CONTACT" extra. The result
     * code is 5014.
     */
    fun openAdvancedAutoConversation(activity: Activity?, contactEntity: ContactEntity?) {
        activity?.let {
            try {
                activity.startActivityForResult(Intent(it, AdvancedAutoConversationActivity::class.java)
                        .apply {
                            putExtra("CONTACT", contactEntity)
                        }, 5014)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun openAddContact(activity: Activity?) {
        activity?.let {
            it.startActivity(Intent(it, AddContactActivity::class.java))
        }
    }

    fun openAddGroup(activity: Activity?) {
        activity?.let {
            it.startActivity(Intent(it, AddGroupActivity::class.java))
        }
    }

    /**
     * The "POST" extra is written only for a non-null postEntity, so the screen sees no such key
     * at all when none is given.
     */
    fun openAddPost(activity: Activity?, postEntity: PostEntity?) {
        activity?.let {
            try {
                val intent = Intent(it, AddPostActivity::class.java)

                postEntity?.let {
                    intent.putExtra("POST", postEntity)
                }

                it.startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * POST_ID is written only when postId is non-null; a reader asking with a default value then
     * gets that default.
     */
    fun openPostComments(activity: Activity?, postId: Long?) {
        activity?.let {
            try {
                val intent = Intent(it, PostCommentsActivity::class.java)

                postId?.let {
                    intent.putExtra("POST_ID", postId)
                }

                it.startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * COMMENT and POST_ID are each added only when non-null, so either, both or neither may be
     * present.
     */
    fun openAddComment(activity: Activity?, postComment: PostCommentsEntity?, postId: Long?) {
        activity?.let {
            try {
                val intent = Intent(it, AddCommentsActivity::class.java)

                postComment?.let {
                    intent.putExtra("COMMENT", postComment)
                }

                postId?.let {
                    intent.putExtra("POST_ID", postId)
                }

                it.startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The call bundle is merged flat into the intent, and exceptions propagate to the caller.
     */
    fun openCall(activity: Activity?, callEntryEntity: Bundle?) {
        activity?.let {
            val intent = Intent(it, CallActivity::class.java)
            callEntryEntity?.let {
                intent.putExtras(it)
            }
            it.startActivity(intent)
        }
    }

    fun openContactsChooser(activity: Activity?) {
        activity?.let {
            try {
                // The chosen contacts come back through onActivityResult with request code 5013.
                it.startActivityForResult(Intent(it, ContactsChooserActivity::class.java), 5013)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun openAddHighlight(activity: Activity?, selectedStories: ArrayList<StatusEntryEntity>) {
        activity?.let {
            try {
                val intent = Intent(it, AddHighlightActivity::class.java)
                // Parcelable, as AddHighlightActivity reads it back.
                intent.putParcelableArrayListExtra("STATUS_ENTRIES", selectedStories)
                // The result comes back with request code 6018.
                it.startActivityForResult(intent, 6018)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}

/*
 * Edits a conversation's like state in a non-fullscreen dialog and writes the result back to the
 * entity, the listener and the database. friendMode chooses between a numeric like count and a
 * checkbox. Each value lands in an existing ConversationEntity field: the count in messageCount,
 * the checkbox in isBlocked, and the always-shown "you liked" box in isHidden. OK copies the
 * controls into the entity, reports it with its list position, sends it to
 * updateConversationsInService, and closes the dialog. create() has to run setup() before the
 * dialog is shown, because every control is filled from the stored conversation.
 */
package com.tellavio.instafake.funsta.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ConversationEntity

class LikedByDialog : BaseDialog(), View.OnClickListener {
  private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
  private var listener: LikedByListener? = null
  private var conversation: ConversationEntity? = null
  private var friendMode = false
  /**
   * Only passed back unchanged in onLikesChanged.
   */
  private var position = 0

  override fun getLifecycle(): LifecycleRegistry {
    return lifecycleRegistry
  }

  private fun setup(
    mode: Int,
    entity: ConversationEntity,
    position: Int,
    friendMode: Boolean,
    listener: LikedByListener
  ) {
    this.mode = mode
    conversation = entity
    this.position = position
    this.friendMode = friendMode
    this.listener = listener
    setFullscreen(false)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_liked_by, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindLikes()
  }

  private fun bindLikes() {
    // Nothing is filled or wired while detached from an activity, so OK would then have no click
    // listener.
    if (activity != null) {
      if (friendMode) {
        requireView().findViewById<CheckBox>(R.id.cbYourFriendLiked).visibility = View.GONE
        requireView().findViewById<TextInputEditText>(R.id.etLikeCount).visibility = View.VISIBLE
        // Appended to the field's existing text; a null conversation prefills "0".
        requireView().findViewById<TextInputEditText>(R.id.etLikeCount)
          .append((if (conversation?.messageCount != null) conversation!!.messageCount.toString() else "0"))
      } else {
        requireView().findViewById<CheckBox>(R.id.cbYourFriendLiked).visibility = View.VISIBLE
        requireView().findViewById<TextInputEditText>(R.id.etLikeCount).visibility = View.GONE
        requireView().findViewById<CheckBox>(R.id.cbYourFriendLiked).isChecked = conversation?.isBlocked == true
      }
      requireView().findViewById<CheckBox>(R.id.cbYouLiked).isChecked = conversation?.isHidden == true
      requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener(this)
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.tvOk -> {
        // Both checkboxes are read whatever the mode, including the one hidden in friend mode.
        if (conversation != null) conversation!!.isBlocked = requireView().findViewById<CheckBox>(R.id.cbYourFriendLiked).isChecked
        if (conversation != null) conversation!!.isHidden = requireView().findViewById<CheckBox>(R.id.cbYouLiked).isChecked
        if (friendMode) {
          var likes = 0
          // Invalid input is swallowed and stores 0. Example: "12" gives 12, while "", "1x" or a
          // value beyond Int range gives 0.
          try {
            likes = Integer.valueOf(requireView().findViewById<TextInputEditText>(R.id.etLikeCount)
              .text.toString())
          } catch (e: Exception) {
          }
          if (conversation != null) conversation!!.messageCount = likes
        }
        // The listener hears the change before the database update is sent, and it is called even
        // when the conversation is null.
        listener?.onLikesChanged(mode, conversation, position)
        val context: Context? = context
        // The entity goes to the service as a one-element list; without a context or a
        // conversation only the listener sees the change.
        if (context != null && conversation != null) {
          val list = ArrayList<ConversationEntity>()
          list.add(conversation!!)
          DbOperations.updateConversationsInService(context, list)
        }
        dismiss()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  interface LikedByListener {
    fun onLikesChanged(mode: Int, conversation: ConversationEntity?,
      position: Int)
  }

  companion object {
    fun create(mode: Int, conversationEntity: ConversationEntity, position: Int,
      friendMode: Boolean, likedByListener: LikedByListener): LikedByDialog {
      val dialog = LikedByDialog()
      dialog.setup(mode, conversationEntity, position, friendMode, likedByListener)
      return dialog
    }
  }
}

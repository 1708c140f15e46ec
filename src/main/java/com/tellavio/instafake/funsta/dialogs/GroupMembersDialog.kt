/*
 * Lists the members of one conversation's group from a database observation, optionally led by a
 * synthetic "Me" entry, and lets the user pick one or add a new member. Picking a row ends in
 * onMemberSelected on the GroupMemberListener, followed by dismiss. Adding a member goes through
 * AddGroupMemberDialog: onGroupMemberSaved inserts the member and sets changed, and the next
 * non-empty emission then selects the last member of the list instead of redrawing it. create()
 * has to run setup() first, since the query key, self mode and listener all come from the fields
 * it sets.
 */
package com.tellavio.instafake.funsta.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.GroupMemberAdapter
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager

class GroupMembersDialog : BaseDialog(), View.OnClickListener, AddGroupMemberDialog.OnGroupMemberSaveListener {
  /**
   * Returned by getLifecycle; the member observation is bound to viewLifecycleOwner instead, so it
   * does not follow this registry.
   */
  private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
  private var listener: GroupMemberListener? = null
  private var conversation: ConversationEntity? = null
  private var adapter: GroupMemberAdapter? = null
  /**
   * When true, a "Me" entry leads the list, and the empty-state text stays hidden even when no
   * members are stored.
   */
  private var selfMode = false
  /**
   * Set once a new member is inserted; after that, the next non-empty emission selects a member
   * and closes the dialog rather than redrawing the list.
   */
  private var changed = false

  override fun getLifecycle(): LifecycleRegistry {
    return lifecycleRegistry
  }

  private fun setup(
    mode: Int,
    listener: GroupMemberListener,
    self: Boolean,
    entity: ConversationEntity
  ) {
    this.mode = mode
    conversation = entity
    selfMode = self
    this.listener = listener
    setFullscreen(false)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_group_members_list, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupRecycler()
    observeMembers()
  }

  private fun setupRecycler() {
    val activity: Activity? = activity
    // Without an attached activity nothing is wired, leaving the list without a layout manager and
    // both add texts without click handlers.
    if (activity != null) {
      val recycler = requireView().findViewById(R.id.rvGroupMembers) as RecyclerView
      recycler.layoutManager = WrapContentLinearLayoutManager(activity.applicationContext)
      requireView().findViewById<TextView>(R.id.tvNoMembers).setOnClickListener(this)
      requireView().findViewById<TextView>(R.id.tvAddNewMember).setOnClickListener(this)
    }
  }

  private fun observeMembers() {
    try {
      val activity = activity
      if (activity != null) {
        // The query key is the conversation's lastActivityTime, or -1 when that value is missing.
        DbOperations.GroupMemberOps.observeGroupMembers(activity,
          if (conversation?.lastActivityTime != null) conversation!!.lastActivityTime else -1)
          .observe(viewLifecycleOwner, Observer<List<GroupMemberEntity>> { groupMemberEntities ->
          if (changed && groupMemberEntities != null && !groupMemberEntities.isEmpty()) {
            listener?.onMemberSelected(mode,
              groupMemberEntities[groupMemberEntities.size - 1], conversation)
            dismiss()
          } else {
            refreshMembers(groupMemberEntities)
          }
        })
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun refreshMembers(groupMemberEntities: List<GroupMemberEntity>?) {
    // The adapter is created on the first emission with this dialog passed in; later emissions
    // only replace its data.
    activity?.runOnUiThread {
        if (adapter == null) {
          adapter = GroupMemberAdapter(false, this)
          val rv = requireView().findViewById<RecyclerView>(R.id.rvGroupMembers)
          rv.adapter = adapter
        }
        adapter?.replaceMembers(createSelfMember(), groupMemberEntities)
        adapter?.notifyDataSetChanged()
        // Example: no stored members with selfMode false shows the empty text. A non-empty list or
        // selfMode hides that text and shows the add button.
        if ((groupMemberEntities != null && !groupMemberEntities.isEmpty()) || selfMode) {
          requireView().findViewById<TextView>(R.id.tvNoMembers).visibility = View.GONE
          requireView().findViewById<TextView>(R.id.tvAddNewMember).visibility = View.VISIBLE
        } else {
          requireView().findViewById<TextView>(R.id.tvNoMembers).visibility = View.VISIBLE
        }
      }
  }

  /**
   * Rebuilt on every refresh and never stored; it carries groupId -1 and role Color.BLACK, and
   * null is returned outside self mode.
   */
  private fun createSelfMember(): GroupMemberEntity? {
    return if (selfMode) {
      val selfMember = GroupMemberEntity()
      selfMember.displayName = "Me"
      selfMember.role = Color.BLACK
      selfMember.groupId = -1
      selfMember
    } else {
      null
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.rlRoot->{
        // Views with id rlRoot must carry their GroupMemberEntity in the view tag; any other tag
        // type throws ClassCastException here.
        val groupMember = v.tag as GroupMemberEntity
        listener?.onMemberSelected(mode, groupMember, conversation)
        dismiss()
      }
      R.id.tvAddNewMember, R.id.tvNoMembers->{
        // Opens the add dialog with mode 1 and this as its save listener, so the result arrives in
        // onGroupMemberSaved; nothing opens while detached from a fragment manager.
        val manager = fragmentManager
        if (manager != null) {
          val dialog = AddGroupMemberDialog.newInstance(1, this)
          dialog.show(manager, AddGroupMemberDialog::class.java.simpleName)
        }

      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onGroupMemberSaved(mode: Int, groupMember: GroupMemberEntity,
    refreshProMode: Boolean) {
    val context: Context? = context
    if (context != null) {
      // The member is linked to the conversation through its lastActivityTime, with 0 as the
      // fallback. When context is null the member is not inserted and changed stays false.
      groupMember.userId = if (conversation?.lastActivityTime != null) conversation!!.lastActivityTime else 0
      DbOperations.GroupMemberOps.insertGroupMember(context, groupMember)
      changed = true
    }
  }

  interface GroupMemberListener {
    fun onMemberSelected(mode: Int, groupMember: GroupMemberEntity?,
      conversation: ConversationEntity?)
  }

  companion object {
    fun create(mode: Int, conversationEntity: ConversationEntity, selfMode: Boolean,
      fromListener: GroupMemberListener): GroupMembersDialog {
      val dialog = GroupMembersDialog()
      dialog.setup(mode, fromListener, selfMode, conversationEntity)
      return dialog
    }
  }
}

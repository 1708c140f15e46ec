/*
 * Shows group members in a RecyclerView, each row with an avatar, a coloured name and, in editable
 * mode, edit and delete buttons. The list comes either from replaceMembers, which rebuilds an
 * owned list with an optional recipient first, or from setMembers, which adopts the caller's list.
 * One click listener serves the row and both buttons, and each of those views carries the bound
 * member as its tag so the listener can tell which member was hit.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utils.MediaFiles

class GroupMemberAdapter(private val editable: Boolean, private val clickListener: View.OnClickListener) : RecyclerView.Adapter<GroupMemberAdapter.GroupMemberViewHolder>() {
    private var members: MutableList<GroupMemberEntity>? = null

    /**
     * Reuses one list object: it is created once, then cleared and refilled on every call. With
     * recipient A and members [B, C] the rows become A, B, C; with both null the list ends empty.
     */
    fun replaceMembers(recipient: GroupMemberEntity?, members: List<GroupMemberEntity>?) {
        if (this.members == null) {
            this.members = ArrayList()
        }

        this.members?.clear()

        if (recipient != null) {
            this.members?.add(recipient)
        }

        if (members != null) {
            this.members?.addAll(members)
        }
    }

    /**
     * Keeps the caller's list itself, so a later replaceMembers clears and refills that same list.
     */
    fun setMembers(members: MutableList<GroupMemberEntity>?) {
        this.members = members
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder {
        return GroupMemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_group_member_list_item, parent, false).apply { setOnClickListener(clickListener) }, clickListener)
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        members?.let { members ->
            if (position < members.size) {
                val entity = members[position]

                // Resets the avatar first so a recycled row starts from the placeholder before the
                // nickname-based load.
                holder.avatar.setImageResource(R.drawable.default_user)

                val nickname = entity.nickname

                if (!TextUtils.isEmpty(nickname))
                    MediaFiles.loadImage(nickname, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, holder.avatar, true)
                else
                    holder.avatar.setImageResource(R.drawable.default_user)

                holder.nameView.text = entity.displayName
                // role is applied directly as the text colour value.
                holder.nameView.setTextColor(entity.role)
                holder.itemView.tag = entity

                // Tags on both buttons let the shared listener know which member to edit or
                // delete.
                if (editable) {
                    holder.editContainer.visibility = View.VISIBLE
                    holder.editButton.tag = entity
                    holder.deleteButton.tag = entity
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return members?.size ?: 0
    }

    inner class GroupMemberViewHolder internal constructor(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.ivMemberColor)
        val nameView: TextView = itemView.findViewById(R.id.tvMemberName)
        val editContainer: ViewGroup = itemView.findViewById(R.id.llEditButtonContainer)
        val editButton: ImageButton = itemView.findViewById(R.id.ibEditMember)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ibDeleteMember)

        init {
            editButton.setOnClickListener(onClickListener)
            deleteButton.setOnClickListener(onClickListener)
        }
    }
}

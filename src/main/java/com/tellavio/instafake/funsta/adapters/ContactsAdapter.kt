/*
 * Binds a nullable, caller-owned mutable list of ContactEntity rows to RecyclerView items. Rows
 * use the shared contacts list-item layout, with its camera and unread views hidden.
 * onCreateViewHolder attaches the shared click listener and the optional long-click listener to
 * every inflated row. onBindViewHolder fills in the name, a lowercase group or mobile label, the
 * profile picture and a background that marks blocked contacts, and tags the row with its contact
 * and position for those listeners. replaceContacts refills the list in place and does not notify
 * the adapter.
 */
package com.tellavio.instafake.funsta.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

/**
 * When contacts is null, getItemCount returns 0, onBindViewHolder binds nothing and
 * replaceContacts has no effect.
 */
class ContactsAdapter(
    private val context: Context,
    private val contacts: MutableList<ContactEntity>?,
    private val clickListener: View.OnClickListener,
    private val longClickListener: View.OnLongClickListener?
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    /**
     * Both colours are resolved once from the constructor context and reused on every bind; the
     * selected shade marks blocked contacts.
     */
    private val defaultBgColor: Int = ContextCompat.getColor(context, R.color.white)
    private val selectedBgColor: Int = ContextCompat.getColor(context, R.color.item_selected_white)

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        try {
            // get throws for a position outside the list; the catch below only logs it, so the
            // recycled holder keeps whatever it showed before.
            val contact = contacts?.get(position)
            if (contact != null) {
                holder.nameView.text = contact.name
                // The label starts as a single space and is then appended to, so it reads as a
                // space followed by the lowercased group or mobile string in the default locale.
                holder.lastMessageView.text = " "
                if (contact.isVerified) {
                    holder.lastMessageView.append(holder.lastMessageView.context.getString(R.string.group).lowercase(Locale.getDefault()))
                } else {
                    holder.lastMessageView.append(holder.lastMessageView.context.getString(R.string.mobile).lowercase(Locale.getDefault()))
                }
                // Border and image are reset before any load because holders are recycled and
                // could still show the previous contact's picture.
                holder.profileImageView.setBorderWidth(0)
                holder.profileImageView.setImageResource(R.drawable.default_user)

                // statusText is the image source for the profile picture; TextUtils.isEmpty treats
                // null and "" alike, so either keeps the default avatar.
                if (!TextUtils.isEmpty(contact.statusText)) {
                    MediaFiles.loadImage(
                        contact.statusText,
                        null,
                        MediaFiles.MediaCache.ImageType.PROFILE,
                        R.drawable.default_user,
                        holder.profileImageView,
                        true
                    )
                    holder.profileImageView.setBorderWidth(0)
                } else {
                    holder.profileImageView.setImageResource(R.drawable.default_user)
                }
                // Both branches set a colour, so a recycled row never keeps the previous contact's
                // background.
                if (contact.isBlocked) {
                    holder.itemView.setBackgroundColor(selectedBgColor)
                } else {
                    holder.itemView.setBackgroundColor(defaultBgColor)
                }
                // The listeners receive the row View, so they can read the contact from its tag
                // and the bound position from R.id.position.
                holder.itemView.tag = contact
                holder.itemView.setTag(R.id.position, position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        // Inflating with a null parent means the root layout params in the XML are not applied to
        // the row.
        val convertView: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_contacts_list_item, null)
        convertView.setOnClickListener(clickListener)
        // longClickListener may be null, which leaves long clicks unhandled.
        convertView.setOnLongClickListener(longClickListener)
        return ContactViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return contacts?.size ?: 0
    }

    /**
     * A null argument keeps the current contents. Otherwise the same list object is cleared and
     * refilled, so the caller's list changes too, and the caller has to notify the adapter.
     */
    fun replaceContacts(contacts: List<ContactEntity>?) {
        if (contacts != null) {
            this.contacts?.clear()
            this.contacts?.addAll(contacts)
        }
    }

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val lastMessageView: TextView = itemView.findViewById(R.id.tvLastMessage)
        val profileImageView: CircleImageView = itemView.findViewById(R.id.civProfilePic)

        /**
         * The shared layout contains a camera icon and an unread badge, and contact rows never
         * show either.
         */
        init {
            itemView.findViewById<View>(R.id.ivCamera).visibility = View.GONE
            itemView.findViewById<View>(R.id.rlUnreadIndicator).visibility = View.GONE
        }
    }
}

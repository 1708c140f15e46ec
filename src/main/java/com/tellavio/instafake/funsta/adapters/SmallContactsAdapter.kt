/*
 * Binds a nullable, caller-owned list of ContactEntity rows to compact RecyclerView items inflated
 * from the small contacts layout, each showing a name and a profile picture. onCreateViewHolder
 * attaches the single click listener to each row. onBindViewHolder stores the contact as the row
 * tag so that listener can tell which contact was tapped. replaceContacts refills the list in
 * place and leaves notifying the adapter to the caller.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView

class SmallContactsAdapter(
    private val contacts: MutableList<ContactEntity>?,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<SmallContactsAdapter.SmallContactViewHolder>() {

    override fun onBindViewHolder(holder: SmallContactViewHolder, position: Int) {
        try {
            // A position outside the list throws, and the catch below only logs it; when contacts
            // is null nothing is bound.
            val contact = contacts?.get(position)
            if (contact != null) {
                holder.nameView.text = contact.name
                // A width of 2 goes with the default avatar. It is cleared to 0 once a picture
                // from statusText is requested, so a contact without one keeps the bordered
                // default.
                holder.profileImageView.setBorderWidth(2)
                holder.profileImageView.setImageResource(R.drawable.default_user)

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
                // Only the contact is tagged, and this adapter sets no position tag and no
                // long-click listener.
                holder.itemView.tag = contact
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallContactViewHolder {
        // Inflating with a null parent means the root layout params in the XML are not applied to
        // the row.
        val convertView: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_contacts_list_item_small, null)
        convertView.setOnClickListener(clickListener)
        return SmallContactViewHolder(convertView)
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

    inner class SmallContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val profileImageView: CircleImageView = itemView.findViewById(R.id.civProfilePic)
    }
}

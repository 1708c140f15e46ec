/*
 * Shows status entries as a thumbnail grid for choosing which go into a highlight, marking
 * selected ones with an icon and an overlay. Selection lives in each entity's isSelected flag and
 * is only read here; the row's tags give the shared click listener the entity and its adapter
 * position.
 */
package com.tellavio.instafake.funsta.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utils.MediaFiles

class HighlightPickerAdapter(private val statuses: List<StatusEntryEntity>?, private val clickListener: View.OnClickListener) : RecyclerView.Adapter<HighlightPickerAdapter.HighlightPickerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightPickerViewHolder {
        return HighlightPickerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_highlight_picker_list_item, null).apply {
            setOnClickListener(clickListener)
        }, clickListener)
    }

    override fun onBindViewHolder(holder: HighlightPickerViewHolder, position: Int) {
        try {

            if (statuses != null) {
                val entity = statuses[position]

                // refStatusId is passed as a string alongside the image URL, with STATUS as the
                // cache type.
                MediaFiles.loadThumbnail(entity.imageUrl, entity.refStatusId.toString(), MediaFiles.MediaCache.ImageType.STATUS, R.drawable.conversation_placeholder, holder.image, true, true)

                // Both views are set in every bind so a recycled row never keeps another entry's
                // selection.
                if (entity.isSelected) {
                    holder.selectedIcon.visibility = View.VISIBLE
                    holder.overlay.visibility = View.VISIBLE

                } else {
                    holder.selectedIcon.visibility = View.GONE
                    holder.overlay.visibility = View.GONE
                }

                holder.itemView.tag = entity
                // Position is stored under R.id.position as a second tag, separate from the entity
                // tag.
                holder.itemView.setTag(R.id.position, position)
            }
        } catch (e: Exception) {
            // A failing bind is printed and the row is skipped.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return statuses?.size ?: 0
    }

    inner class HighlightPickerViewHolder internal constructor(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.ivImage)
        val selectedIcon: ImageView = itemView.findViewById(R.id.ivSelected)
        val overlay: View = itemView.findViewById(R.id.selectedOverlay)
    }
}

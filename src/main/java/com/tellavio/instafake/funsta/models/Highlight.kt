/*
 * Wraps a highlight entity and its entries together with display fields so the bundle can travel
 * in a Parcel. writeToParcel and CREATOR.createFromParcel must mirror each other field for field:
 * a 1/0 presence flag before the entity, a flag and a count before the entries, then title, label,
 * selected as an int and count.
 */
package com.tellavio.instafake.funsta.models

import android.os.Parcel
import android.os.Parcelable
import com.tellavio.instafake.funsta.room.entities.HighlightEntity
import com.tellavio.instafake.funsta.room.entities.HighlightEntryEntity

class Highlight(
    var entity: HighlightEntity? = null,
    var entries: List<HighlightEntryEntity>? = null,
    var title: String? = null,
    var label: String? = null,
    var selected: Boolean = true,
    var count: Int = 0
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Each nullable part gets a leading int flag so the reader knows whether to parse it; for
     * example two entries write 1, then 2, then both entries, while null entries write a single 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            entity?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
            
            entries?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { entry ->
                    entry.writeToParcel(dest, 0)
                }
            } ?: writeInt(0)
            
            writeString(title)
            writeString(label)
            writeInt(if (selected) 1 else 0)
            writeInt(count)
        }
    }

    companion object CREATOR : Parcelable.Creator<Highlight> {
        override fun createFromParcel(`in`: Parcel): Highlight {
            // Reads must follow the exact write order; reordering any step shifts every later
            // field and corrupts the result.
            val entity = if (`in`.readInt() != 0) HighlightEntity.CREATOR.createFromParcel(`in`) as HighlightEntity else null
            val entries = if (`in`.readInt() != 0) {
                val size = `in`.readInt()
                ArrayList<HighlightEntryEntity>(size).apply {
                    repeat(size) {
                        add(HighlightEntryEntity.CREATOR.createFromParcel(`in`) as HighlightEntryEntity)
                    }
                }
            } else null
            // Kotlin evaluates the arguments left to right, so title, label, selected and count
            // are read in the same order they were written.
            return Highlight(
                entity,
                entries,
                `in`.readString(),
                `in`.readString(),
                `in`.readInt() != 0,
                `in`.readInt()
            )
        }

        override fun newArray(size: Int): Array<Highlight?> = arrayOfNulls(size)
    }
}

/*
 * Combines a status entity, its entries and display data, including a contact presence value, into
 * one Parcelable. writeToParcel emits fields in a fixed order, with a 1/0 flag ahead of each
 * nullable object, list or enum; CREATOR reads them back in the same order, so any new field must
 * sit at the same position in both.
 */
package com.tellavio.instafake.funsta.models

import android.os.Parcel
import android.os.Parcelable
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity

class Status(
    var entity: StatusEntity? = null,
    var entries: List<StatusEntryEntity>? = null,
    var title: String? = null,
    var caption: String? = null,
    var presence: ContactEntity.PresenceStatus? = ContactEntity.PresenceStatus.NONE,
    var seen: Boolean = true,
    var position: Int = 0
) : Parcelable {

    override fun describeContents() = 0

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
            writeString(caption)
            
            // Presence is stored by enum name rather than ordinal, so reordering the
            // PresenceStatus constants does not change what is read back; a null presence writes
            // only a 0 flag.
            presence?.let {
                writeInt(1)
                writeString(it.name)
            } ?: writeInt(0)
            
            writeInt(if (seen) 1 else 0)
            writeInt(position)
        }
    }

    companion object CREATOR : Parcelable.Creator<Status> {
        override fun createFromParcel(`in`: Parcel): Status {
            val entity = if (`in`.readInt() != 0) StatusEntity.CREATOR.createFromParcel(`in`) as StatusEntity else null
            val entries = if (`in`.readInt() != 0) {
                val size = `in`.readInt()
                ArrayList<StatusEntryEntity>(size).apply {
                    repeat(size) {
                        add(StatusEntryEntity.CREATOR.createFromParcel(`in`) as StatusEntryEntity)
                    }
                }
            } else null
            // Title and caption are read into locals first so they are consumed before the
            // presence flag, matching the write order.
            val title = `in`.readString()
            val caption = `in`.readString()
            // valueOf throws if the stored name is not a PresenceStatus constant, and a 0 flag
            // yields null rather than the NONE default.
            val presence = if (`in`.readInt() != 0) ContactEntity.PresenceStatus.valueOf(`in`.readString()!!) else null
            return Status(
                entity,
                entries,
                title,
                caption,
                presence,
                `in`.readInt() != 0,
                `in`.readInt()
            )
        }

        override fun newArray(size: Int): Array<Status?> = arrayOfNulls(size)
    }
}

package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

// ===== STATUS ENTRY ENTITY =====
// Table status_entry: one image or text card of a story. isSelected is screen state only (no column).
class StatusEntryEntity() : Parcelable {
    var statusEntryId: Long? = null
    var refStatusId: Long? = null
    var data: String? = null
    var imageUrl: String? = null
    var fontPath: String? = null
    var type: EntryType? = null
    var viewCount: Int = 0
    var bgColor: Int = 0
    var isSeen: Boolean = false
    var time: Date? = null
    var isSelected: Boolean = false

    enum class EntryType {
        IMAGE, TEXT;

        companion object {
            // An unknown ordinal falls back to IMAGE.
            fun fromOrdinal(ordinal: Int?): EntryType = values().firstOrNull { it.ordinal == ordinal } ?: IMAGE
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statusEntryId)
        dest.writeValue(refStatusId)
        dest.writeString(data)
        dest.writeString(imageUrl)
        dest.writeString(fontPath)
        dest.writeValue(type?.ordinal)
        dest.writeInt(viewCount)
        dest.writeInt(bgColor)
        dest.writeInt(if (isSeen) 1 else 0)
        dest.writeSerializable(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusEntryEntity?> = object : Parcelable.Creator<StatusEntryEntity?> {
            override fun createFromParcel(source: Parcel): StatusEntryEntity = StatusEntryEntity().apply {
                statusEntryId = source.readValue(Long::class.java.classLoader) as Long?
                refStatusId = source.readValue(Long::class.java.classLoader) as Long?
                data = source.readString()
                imageUrl = source.readString()
                fontPath = source.readString()
                type = (source.readValue(Int::class.java.classLoader) as Int?)?.let { EntryType.fromOrdinal(it) }
                viewCount = source.readInt()
                bgColor = source.readInt()
                isSeen = source.readInt() != 0
                time = source.readSerializable() as Date?
            }

            override fun newArray(size: Int): Array<StatusEntryEntity?> = arrayOfNulls(size)
        }
    }
}

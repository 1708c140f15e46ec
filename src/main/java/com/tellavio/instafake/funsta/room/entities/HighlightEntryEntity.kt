package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

// ===== HIGHLIGHT ENTRY ENTITY =====
// Table highlight_entry: a copy of a story entry kept in a highlight; the columns of status_entry,
// keyed by refHighlightId.
class HighlightEntryEntity(
    var highlightEntryId: Long?,
    var refHighlightId: Long?,
    var data: String?,
    var imageUrl: String?,
    var fontPath: String?,
    var type: HighlightType?,
    var viewCount: Int,
    var bgColor: Int,
    var isSeen: Boolean,
    var time: Date?
) : Parcelable {
    constructor() : this(null, null, null, null, null, null, 0, 0, false, null)

    enum class HighlightType {
        IMAGE, TEXT;

        companion object {
            // An unknown ordinal falls back to IMAGE.
            fun fromOrdinal(ordinal: Int?): HighlightType = values().firstOrNull { it.ordinal == ordinal } ?: IMAGE
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(highlightEntryId)
        dest.writeValue(refHighlightId)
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
        val CREATOR: Parcelable.Creator<HighlightEntryEntity?> = object : Parcelable.Creator<HighlightEntryEntity?> {
            override fun createFromParcel(source: Parcel): HighlightEntryEntity = HighlightEntryEntity(
                source.readValue(Long::class.java.classLoader) as Long?,
                source.readValue(Long::class.java.classLoader) as Long?,
                source.readString(),
                source.readString(),
                source.readString(),
                (source.readValue(Int::class.java.classLoader) as Int?)?.let { HighlightType.fromOrdinal(it) },
                source.readInt(),
                source.readInt(),
                source.readInt() != 0,
                source.readSerializable() as Date?
            )

            override fun newArray(size: Int): Array<HighlightEntryEntity?> = arrayOfNulls(size)
        }
    }
}

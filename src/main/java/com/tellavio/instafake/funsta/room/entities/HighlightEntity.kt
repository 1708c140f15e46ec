/*
 * Describes a story highlight, made up of its id, title, cover URL, creation date and optional
 * cover story id, and makes it Parcelable. The CREATOR reader consumes the fields in the writer's
 * order: createdAt goes through writeSerializable, and coverStoryId is sent as a flag int plus a
 * long only when non-null. highlightId is a val, so it is set only through a constructor.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

// ===== HIGHLIGHT ENTITY =====
class HighlightEntity : Parcelable {
    val highlightId: Long
    var title: String?
    var coverUrl: String?
    var createdAt: Date?
    var coverStoryId: Long?

    constructor(
        highlightId: Long,
        title: String?,
        coverUrl: String?,
        createdAt: Date?,
        coverStoryId: Long?
    ) {
        this.highlightId = highlightId
        this.title = title
        this.coverUrl = coverUrl
        this.createdAt = createdAt
        this.coverStoryId = coverStoryId
    }

    // Secondary constructor
    constructor() : this(0L, null, null, null, null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HighlightEntity?> =
            object : Parcelable.Creator<HighlightEntity?> {
                override fun createFromParcel(`in`: Parcel): HighlightEntity? {
                    val highlightId = `in`.readLong()
                    val title = `in`.readString()
                    val coverUrl = `in`.readString()
                    // readSerializable returns null when a null Date was written, so the cast is
                    // to a nullable Date.
                    val createdAt = `in`.readSerializable() as Date?
                    val coverStoryIdFlag = `in`.readInt()
                    // Flag 0 means no long follows, so coverStoryId stays null and the reader does
                    // not consume a long the writer never wrote.
                    val coverStoryId = if (coverStoryIdFlag != 0) `in`.readLong() else null
                    return HighlightEntity(
                        highlightId, title, coverUrl, createdAt,
                        coverStoryId
                    )
                }

                override fun newArray(size: Int): Array<HighlightEntity?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(highlightId)
        dest.writeString(title)
        dest.writeString(coverUrl)
        dest.writeSerializable(createdAt)
        val coverStoryId = this.coverStoryId
        if (coverStoryId != null) {
            dest.writeInt(1)
            dest.writeLong(coverStoryId)
        } else {
            dest.writeInt(0)
        }
    }
}

package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

// ===== POST ENTITY =====
// Table post; the property names are the column names that PostDaoImpl binds and reads.
class PostEntity() : Parcelable {
    var postId: Long = 0L
    var refContactId: Long? = null
    var description: String? = null
    var image: String? = null
    var imageHeightRatio: Float = 0f
    var postType: PostType = PostType.IMAGE
    var likes: Long = 0L
    var isYouLiked: Boolean = false
    var likedBy: String? = null
    var views: Long = 0L
    var comments: Long = 0L
    var date: Date? = null

    enum class PostType {
        IMAGE, VIDEO, IGTV;

        companion object {
            // An unknown ordinal falls back to IMAGE.
            fun fromOrdinal(ordinal: Int?): PostType = values().firstOrNull { it.ordinal == ordinal } ?: IMAGE
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(postId)
        dest.writeValue(refContactId)
        dest.writeString(description)
        dest.writeString(image)
        dest.writeFloat(imageHeightRatio)
        dest.writeInt(postType.ordinal)
        dest.writeLong(likes)
        dest.writeInt(if (isYouLiked) 1 else 0)
        dest.writeString(likedBy)
        dest.writeLong(views)
        dest.writeLong(comments)
        dest.writeSerializable(date)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostEntity?> = object : Parcelable.Creator<PostEntity?> {
            override fun createFromParcel(source: Parcel): PostEntity = PostEntity().apply {
                postId = source.readLong()
                refContactId = source.readValue(Long::class.java.classLoader) as Long?
                description = source.readString()
                image = source.readString()
                imageHeightRatio = source.readFloat()
                postType = PostType.fromOrdinal(source.readInt())
                likes = source.readLong()
                isYouLiked = source.readInt() != 0
                likedBy = source.readString()
                views = source.readLong()
                comments = source.readLong()
                date = source.readSerializable() as Date?
            }

            override fun newArray(size: Int): Array<PostEntity?> = arrayOfNulls(size)
        }
    }
}

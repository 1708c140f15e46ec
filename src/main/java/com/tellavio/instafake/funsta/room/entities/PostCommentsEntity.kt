package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

// ===== POST COMMENT ENTITY =====
// Table post_comment; the property names are the column names that PostCommentDaoImpl binds and reads.
class PostCommentsEntity() : Parcelable {
    var postCommentId: Long = 0L
    var refPostId: Long = 0L
    var refContactId: Long? = null
    var parentCommentId: Long? = null
    var comment: String? = null
    var likes: Long = 0L
    var date: Date? = null
    var isYouLiked: Boolean = false

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(postCommentId)
        dest.writeLong(refPostId)
        dest.writeValue(refContactId)
        dest.writeValue(parentCommentId)
        dest.writeString(comment)
        dest.writeLong(likes)
        dest.writeSerializable(date)
        dest.writeInt(if (isYouLiked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostCommentsEntity?> = object : Parcelable.Creator<PostCommentsEntity?> {
            override fun createFromParcel(source: Parcel): PostCommentsEntity = PostCommentsEntity().apply {
                postCommentId = source.readLong()
                refPostId = source.readLong()
                refContactId = source.readValue(Long::class.java.classLoader) as Long?
                parentCommentId = source.readValue(Long::class.java.classLoader) as Long?
                comment = source.readString()
                likes = source.readLong()
                date = source.readSerializable() as Date?
                isYouLiked = source.readInt() != 0
            }

            override fun newArray(size: Int): Array<PostCommentsEntity?> = arrayOfNulls(size)
        }
    }
}

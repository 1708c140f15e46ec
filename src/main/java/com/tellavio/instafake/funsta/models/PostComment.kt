/*
 * Carries a comment entity with display text and a flagged marker across a Parcel. A 1/0 flag
 * precedes the entity, then the body, author and footer strings and flagged as an int follow;
 * PostCommentCreator reads back in exactly that order.
 */
package com.tellavio.instafake.funsta.models

import android.os.Parcel
import android.os.Parcelable
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity

class PostComment(
    var entity: PostCommentsEntity? = null,
    var body: String? = null,
    var author: String? = null,
    var footer: String? = null,
    var flagged: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity.let {
            if (it != null) {
                dest.writeInt(1)
                it.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }
        }
        dest.writeString(body)
        dest.writeString(author)
        dest.writeString(footer)
        dest.writeInt(if (flagged) 1 else 0)
    }

    class PostCommentCreator : Parcelable.Creator<PostComment> {
        override fun createFromParcel(source: Parcel): PostComment {
            val entity = if (source.readInt() != 0) {
                PostCommentsEntity.CREATOR.createFromParcel(source) as PostCommentsEntity
            } else {
                null
            }
            // The arguments are read left to right, matching the write order of body, author,
            // footer, then flagged.
            return PostComment(entity, source.readString(), source.readString(), source.readString(), source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PostComment?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostComment> = PostCommentCreator()
    }
}

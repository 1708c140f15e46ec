/*
 * Bundles a post entity with its loaded comment entities and display strings, and makes the bundle
 * Parcelable. writeToParcel writes a 1/0 flag before the entity, a flag and a size before the
 * comments, then title, label and extra; PostCreator reads in that same order, so both sides must
 * change together. CREATOR is exposed with @JvmField because Parcelable expects a static field of
 * that name.
 */
package com.tellavio.instafake.funsta.models

import android.os.Parcel
import android.os.Parcelable
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity

class Post(
    var entity: PostEntity? = null,
    var comments: List<PostCommentsEntity>? = null,
    var title: String? = null,
    var label: String? = null,
    var extra: String? = null
) : Parcelable {
    /**
     * Adds the size of the loaded comment list to the entity's comments value converted with
     * toInt, counting either null as 0; for example 3 loaded comments plus a stored 5 gives 8.
     */
    fun countItems(): Int? {
        return (comments?.size ?: 0) + (entity?.comments?.toInt() ?: 0)
    }

    /**
     * Returns the first loaded comment, or null when the list is null or empty; any exception
     * thrown along the way also becomes null.
     */
    fun firstComment(): PostCommentsEntity? {
        return try {
            comments?.takeIf { it.isNotEmpty() }?.get(0)
        } catch (e: Exception) {
            null
        }
    }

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
        comments.let {
            if (it != null) {
                dest.writeInt(1)
                dest.writeInt(it.size)
                for (comment in it) {
                    comment.writeToParcel(dest, 0)
                }
            } else {
                dest.writeInt(0)
            }
        }
        dest.writeString(title)
        dest.writeString(label)
        dest.writeString(extra)
    }

    class PostCreator : Parcelable.Creator<Post> {
        override fun createFromParcel(source: Parcel): Post {
            val entity = if (source.readInt() != 0) {
                PostEntity.CREATOR.createFromParcel(source) as PostEntity
            } else {
                null
            }
            val comments = if (source.readInt() != 0) {
                val size = source.readInt()
                ArrayList<PostCommentsEntity>(size).also {
                    for (i in 0 until size) {
                        it.add(PostCommentsEntity.CREATOR.createFromParcel(source) as PostCommentsEntity)
                    }
                }
            } else {
                null
            }
            return Post(entity, comments, source.readString(), source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Post> = PostCreator()
    }
}

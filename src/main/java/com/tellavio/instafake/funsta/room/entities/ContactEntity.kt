/*
 * Holds one contact's profile and chat-list flags in mutable properties and makes the object
 * Parcelable so Android can pass it inside a Parcel. writeToParcel and CREATOR.createFromParcel
 * work as a pair: the reader must pull every value in exactly the order and primitive type the
 * writer pushed it. Booleans travel as 0/1 ints, and the nullable presence travels as a flag int
 * followed by the enum name only when present. The nested PresenceStatus enum also offers a lookup
 * by ordinal that never returns null.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable

class ContactEntity(
    var contactId: Long = 0L,

    var name: String? = null,
    var username: String? = null,
    var isStarred: Boolean = false,
    var email: String? = null,
    var phoneNumber: String? = null,
    var timestamp: Long = 0L,
    var presence: PresenceStatus? = PresenceStatus.NONE,
    var statusText: String? = null,
    var bio: String? = null,
    var photoUrl: String? = null,
    var statusMessage: String? = null,
    var unreadCount: Int = 0,
    var isVerified: Boolean = false,
    var isBlocked: Boolean = false,
    var updatedAt: Long = -1L,
    var isPinned: Boolean = false
) : Parcelable {

    // --- Parcelable Implementation ---

    companion object CREATOR : Parcelable.Creator<ContactEntity> {
        /**
         * Arguments are positional, so each read must line up with the constructor parameter at
         * the same index; the first readLong fills contactId and the last readInt fills isPinned.
         */
        override fun createFromParcel(parcel: Parcel): ContactEntity {
            return ContactEntity(
                parcel.readLong(),
                parcel.readString(), // name
                parcel.readString(), // username
                parcel.readInt() != 0, // isStarred
                parcel.readString(), // email
                parcel.readString(), // phoneNumber
                parcel.readLong(),   // timestamp
                // Presence flag followed by the enum name
                if (parcel.readInt() != 0) PresenceStatus.valueOf(parcel.readString()!!) else null,
                parcel.readString(), // statusText
                parcel.readString(), // bio
                parcel.readString(), // photoUrl
                parcel.readString(), // statusMessage
                parcel.readInt(),    // unreadCount
                parcel.readInt() != 0, // isVerified
                parcel.readInt() != 0, // isBlocked
                parcel.readLong(),   // updatedAt
                parcel.readInt() != 0 // isPinned
            )
        }

        override fun newArray(size: Int): Array<ContactEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(contactId)
        parcel.writeString(name)
        parcel.writeString(username)
        parcel.writeInt(if (isStarred) 1 else 0)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeLong(timestamp)
        // Presence flag followed by the enum name
        val presence = this.presence
        // A null presence writes only the 0 flag and no string, so the reader checks the flag
        // before reading a name; valueOf then maps the name back to the constant and throws if it
        // matches none.
        if (presence != null) {
            parcel.writeInt(1)
            parcel.writeString(presence.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(statusText)
        parcel.writeString(bio)
        parcel.writeString(photoUrl)
        parcel.writeString(statusMessage)
        parcel.writeInt(unreadCount)
        parcel.writeInt(if (isVerified) 1 else 0)
        parcel.writeInt(if (isBlocked) 1 else 0)
        parcel.writeLong(updatedAt)
        parcel.writeInt(if (isPinned) 1 else 0)
    }

    enum class PresenceStatus(text: String) {
        ACTIVE_NOW("Active now"),
        TYPING("typing..."),
        LAST_SEEN("last seen today at $1"),
        CUSTOM(""),
        NONE(""); // Default state

        companion object {
            /**
             * Linear scan over the constants: fromOrdinal(1) gives TYPING, while an ordinal
             * outside 0..4, such as 7 or -1, leaves the NONE default in place.
             */
            fun fromOrdinal(ordinal: Int): PresenceStatus {
                var presenceStatus = NONE
                for (value in values()) {
                    if (value.ordinal == ordinal) {
                        presenceStatus = value
                        break
                    }
                }
                return presenceStatus
            }
        }
    }
}

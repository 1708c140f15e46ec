/*
 * Holds one user's membership in a group: both ids, a display name, an integer role, a nickname
 * and an optional last-seen time, and makes it Parcelable. writeToParcel and CREATOR must keep the
 * same field order. The nullable lastSeen travels as an int flag, followed by the long only when
 * it is present.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable

// ===== GROUP MEMBER ENTITY =====
class GroupMemberEntity : Parcelable {
    var groupId: Long
    var userId: Long
    var displayName: String?
    var role: Int
    var nickname: String?
    var lastSeen: Long?

    constructor(
        groupId: Long,
        userId: Long,
        displayName: String?,
        role: Int,
        nickname: String?,
        lastSeen: Long?
    ) {
        this.groupId = groupId
        this.userId = userId
        this.displayName = displayName
        this.role = role
        this.nickname = nickname
        this.lastSeen = lastSeen
    }

    // Secondary constructor
    constructor() : this(0L, 0L, null, 0, null, null)

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // machinery looks for it by that name.
        @JvmField
        val CREATOR: Parcelable.Creator<GroupMemberEntity?> =
            object : Parcelable.Creator<GroupMemberEntity?> {
                override fun createFromParcel(`in`: Parcel): GroupMemberEntity? {
                    val groupId = `in`.readLong()
                    val userId = `in`.readLong()
                    val displayName = `in`.readString()
                    val role = `in`.readInt()
                    val nickname = `in`.readString()
                    val lastSeenFlag = `in`.readInt()
                    // Flag 0 means writeToParcel wrote no long, so lastSeen becomes null rather
                    // than 0, and the reader does not consume a long that was never written.
                    val lastSeen = if (lastSeenFlag != 0) `in`.readLong() else null
                    return GroupMemberEntity(
                        groupId, userId, displayName, role, nickname,
                        lastSeen
                    )
                }

                override fun newArray(size: Int): Array<GroupMemberEntity?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(groupId)
        dest.writeLong(userId)
        dest.writeString(displayName)
        dest.writeInt(role)
        dest.writeString(nickname)
        val lastSeen = this.lastSeen
        if (lastSeen != null) {
            dest.writeInt(1)
            dest.writeLong(lastSeen)
        } else {
            dest.writeInt(0)
        }
    }
}

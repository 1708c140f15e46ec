package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

// ===== STATUS ENTITY =====
// Table status: one story per contact (refContactId null for the user's own).
class StatusEntity(var statusId: Long, var time: Date?, var refContactId: Long?) : Parcelable {
    constructor() : this(0L, null, null)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(statusId)
        dest.writeSerializable(time)
        dest.writeValue(refContactId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusEntity?> = object : Parcelable.Creator<StatusEntity?> {
            override fun createFromParcel(source: Parcel): StatusEntity = StatusEntity(
                source.readLong(),
                source.readSerializable() as Date?,
                source.readValue(Long::class.java.classLoader) as Long?
            )

            override fun newArray(size: Int): Array<StatusEntity?> = arrayOfNulls(size)
        }
    }
}

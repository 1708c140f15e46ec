/*
 * Holds a user's profile fields, each with a default, and makes them Parcelable so a UserEntity
 * can be put into Intents and Bundles. writeToParcel and CREATOR.createFromParcel must read and
 * write the same fields in the same order.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable

data class UserEntity(

        var userId : Long=0,

        var name:String?=null,

        var userName:String?=null,

        var verified:Boolean=false,

        var profilePic:String?=null,

        var phoneNumber:String?=null,

        var followers:Long=0,

        var following:Long=0,

        var posts:Long=0,

        var bio: String?=null,


        var currentUser: Boolean=false

) : Parcelable {
        /**
         * Writes eleven values in declaration order. Adding, removing or reordering a property
         * needs the same change in createFromParcel, or every later value is read into the wrong
         * field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeLong(userId)
                dest.writeString(name)
                dest.writeString(userName)
                // Booleans are written as the int 1 or 0, and createFromParcel maps any nonzero
                // int back to true.
                dest.writeInt(if (verified) 1 else 0)
                dest.writeString(profilePic)
                dest.writeString(phoneNumber)
                dest.writeLong(followers)
                dest.writeLong(following)
                dest.writeLong(posts)
                dest.writeString(bio)
                dest.writeInt(if (currentUser) 1 else 0)
        }

        /**
         * Zero means no special contents, such as file descriptors, are flagged.
         */
        override fun describeContents(): Int {
                return 0
        }


        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<UserEntity?> = object : Parcelable.Creator<UserEntity?> {
                        override fun createFromParcel(source: Parcel): UserEntity? {
                                // Fields are read in the same order writeToParcel writes them
                                return UserEntity(source.readLong(), source.readString(), source.readString(),
                                        source.readInt() != 0, source.readString(), source.readString(),
                                        source.readLong(), source.readLong(), source.readLong(),
                                        source.readString(), source.readInt() != 0)
                        }

                        override fun newArray(size: Int): Array<UserEntity?> {
                                // Returns a null-filled array of the requested size, which the
                                // framework fills in.
                                return arrayOfNulls(size)
                        }
                }
        }
}

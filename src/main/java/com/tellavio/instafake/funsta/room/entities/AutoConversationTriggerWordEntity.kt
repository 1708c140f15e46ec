/*
 * Stores one trigger phrase with its id, position and match type, and can travel in a Parcel. Its
 * string form is the phrase alone, which is what the trigger-word join in
 * AdvancedAutoConversationEntity prints.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable

class AutoConversationTriggerWordEntity(var wordId: Long = 0,
                                        var position: Long = 0,
                                        var phrase: String? = null,
                                        var wordType: MatchType = MatchType.PHRASE_EXACT_MATCH)
    : Parcelable {

    // Creates AutoConversationTriggerWordEntity objects from a Parcel
    class ParcelCreator : Parcelable.Creator<AutoConversationTriggerWordEntity> {
        override fun createFromParcel(source: Parcel): AutoConversationTriggerWordEntity {
            // Fields are read in the order writeToParcel writes them; a missing or unknown
            // match-type name makes this throw.
            return AutoConversationTriggerWordEntity(
                source.readLong(),
                source.readLong(),
                source.readString(),
                MatchType.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<AutoConversationTriggerWordEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return phrase ?: ""
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeLong(wordId)
        parcel.writeLong(position)
        parcel.writeString(phrase)
        parcel.writeString(wordType.name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AutoConversationTriggerWordEntity> = ParcelCreator()
    }
}

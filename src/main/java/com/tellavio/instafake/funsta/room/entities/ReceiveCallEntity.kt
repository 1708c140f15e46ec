package com.tellavio.instafake.funsta.room.entities

// ===== RECEIVE CALL ENTITY =====
// Table receive_call: a call scheduled for a contact, found again by its scheduleCode.
class ReceiveCallEntity {
    var receiveCallId: Long = 0L
    var callDate: Long = 0L
    var refContactId: Long = 0L
    var scheduleCode: Int = 0
    var callType: CallType? = null

    enum class CallType {
        VIDEO, AUDIO;

        companion object {
            // An unknown ordinal falls back to VIDEO.
            fun fromOrdinal(ordinal: Int?): CallType = values().firstOrNull { it.ordinal == ordinal } ?: VIDEO
        }
    }
}

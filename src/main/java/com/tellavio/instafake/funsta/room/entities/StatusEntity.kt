package com.tellavio.instafake.funsta.room.entities

import java.util.Date

// ===== STATUS ENTITY =====
// Table status: one story per contact (refContactId null for the user's own).
class StatusEntity(var statusId: Long, var time: Date?, var refContactId: Long?) {
    constructor() : this(0L, null, null)
}

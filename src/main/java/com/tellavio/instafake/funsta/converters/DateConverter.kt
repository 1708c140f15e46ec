/*
 * Room type converters store a Date as its epoch milliseconds Long and rebuild it, with null
 * staying null.
 */
package com.tellavio.instafake.funsta.converters

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun dateToLong(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun longToDate(value: Long?): Date? {
        return if (value != null) Date(value) else null
    }
}

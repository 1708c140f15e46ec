/*
 * Date picker for conversations that turns a chosen date into a date-divider conversation entry
 * and passes it to the listener. The picker opens on the year, month and day of the supplied
 * calendar. If an entity is supplied, that same object is mutated; otherwise a new one is created.
 * The entry's lastMessage holds the date formatted as an uppercase relative-day label.
 */
package com.tellavio.instafake.funsta.dialogs

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageDirection
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.utils.FormatUtils
import java.util.Calendar
import java.util.Locale

class ConversationDatePickerDialog(context: Context,
                                   calendar: Calendar,
                                   entity: ConversationEntity?,
                                   listener: DateSelectionListener?) : SafeDatePickerDialog(context,
        DatePickerDialog.OnDateSetListener { picker: DatePicker, year: Int, month: Int, day: Int ->
            val dayEntity = entity ?: ConversationEntity()
            /**
             * Nothing is built or sent unless the picker is on screen and a listener exists.
             */
            if (picker.isShown && listener != null) {
                val c = Calendar.getInstance()
                // This sets the year, zero-based month and day of the month, as Calendar expects.
                // The hour, minute and second keep the current time.
                c[year, month] = day
                dayEntity.timestamp = c.time
                dayEntity.direction = MessageDirection.DIVIDER
                dayEntity.type = MessageType.DATE

                try {
                    // If formatting throws, lastMessage keeps its previous value and the listener
                    // is still called.
                    dayEntity.lastMessage = FormatUtils.formatRelativeDay(context, c.time, true).uppercase(Locale.getDefault())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                listener.onDateSelected(dayEntity)
            }
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]) {
    interface DateSelectionListener {
        fun onDateSelected(entity: ConversationEntity)
    }

}

package com.tellavio.instafake.funsta.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import com.tellavio.instafake.funsta.pro.R
import java.util.Calendar

/**
 * Dialog for editing hour, minute and second. The title mirrors the picker as HH:mm:ss, and only
 * the positive button reports the picker's values through TimeSetListener.
 */
class CustomTimePickerDialog : AlertDialog, DialogInterface.OnClickListener,
    TimePicker.OnTimeChangedListener {
    private val callback: TimeSetListener?
    private val timePicker: TimePicker
    private var hour: Int
    private var minute: Int
    private var second: Int
    private var is24HourView: Boolean

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (e.g. they clicked on the 'OK' button).
     */
    interface TimeSetListener {
        /**
         * @param view The view associated with this listener.
         * @param hour The hour last selected [0-23]
         * @param minute The minute last selected [0-59]
         * @param second The second last selected [0-59]
         */
        fun onTimeSet(view: TimePicker?, hour: Int, minute: Int, second: Int)
    }

    /**
     * @param context Parent.
     * @param callBack How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute The initial minute.
     * @param second The initial second.
     * @param is24HourView Whether last digit of spinner displays 24 hour time.
     */
    constructor(
        context: Context,
        callBack: TimeSetListener,
        hourOfDay: Int,
        minute: Int,
        second: Int,
        is24HourView: Boolean
    ) : this(context, 0, callBack, hourOfDay, minute, second, is24HourView)

    /**
     * @param context Parent.
     * @param theme the theme to apply to this dialog
     * @param callBack How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute The initial minute.
     * @param second The initial second.
     * @param is24HourView Whether last digit of spinner displays 24 hour time.
     */
    constructor(
        context: Context, theme: Int, callBack: TimeSetListener?,
        hourOfDay: Int, minute: Int, second: Int, is24HourView: Boolean
    ) : super(context, theme) {
        this.callback = callBack
        hour = hourOfDay
        this.minute = minute
        this.second = second
        this.is24HourView = is24HourView

        // Requested in the constructor, before the dialog builds its content, because window
        // features cannot be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val timeFormat = DateFormat.getTimeFormat(context)
        val c = Calendar.getInstance()
        // Shows the initial values at once. For example, 9, 5, 0 shows "09:05:00".
        updateTitle(hour, this.minute, this.second)
        setButton(
            BUTTON_POSITIVE, context.getText(R.string.update),
            this as DialogInterface.OnClickListener
        )
        // With a null listener this button only dismisses the dialog, so onClick runs for the
        // positive button alone.
        setButton(
            BUTTON_NEGATIVE, context.getText(R.string.cancel),
            null as DialogInterface.OnClickListener?
        )
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent root; setView supplies the container.
        val view = inflater.inflate(R.layout.time_picker_dialog, null)
        setView(view)
        timePicker = view.findViewById<View>(R.id.timePicker) as TimePicker

        // Initialize state
        timePicker.currentHour = hour
        timePicker.currentMinute = this.minute
        timePicker.setCurrentSecond(this.second)
        timePicker.setIs24HourView(this.is24HourView)
        // Attached after the initial values are set, so those setters never reach onTimeChanged.
        timePicker.setOnTimeChangedListener(this)
    }

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int, second: Int) {
        updateTitle(hourOfDay, minute, second)
    }

    /**
     * The which argument is ignored, since the positive button is the only one wired to this
     * listener.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (callback != null) {
            // Focus is cleared first, so a field still being edited gives it up before the values
            // are read.
            timePicker.clearFocus()
            // Null picker values are reported as 0.
            callback.onTimeSet(
                timePicker, timePicker.currentHour ?: 0,
                timePicker.currentMinute ?: 0, timePicker.getCurrentSeconds() ?: 0
            )
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState. A missing key reads as 0 or false, following
     * Bundle defaults.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val hour = savedInstanceState.getInt(HOUR_KEY)
        val minute = savedInstanceState.getInt(MINUTE_KEY)
        val second = savedInstanceState.getInt(SECONDS_KEY)
        timePicker.currentHour = hour
        timePicker.currentMinute = minute
        timePicker.setCurrentSecond(second)
        timePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR_KEY))
        // Set again so that later changes keep updating the title.
        timePicker.setOnTimeChangedListener(this)
        // The title is refreshed from the restored values, not from the hour, minute and second
        // fields.
        updateTitle(hour, minute, second)
    }

    /**
     * Saves the picker's current values, because the hour, minute and second fields only hold the
     * initial ones.
     */
    public override fun onSaveInstanceState(): Bundle {
        val state = super.onSaveInstanceState()
        state.putInt(HOUR_KEY, timePicker.currentHour ?: 0)
        state.putInt(MINUTE_KEY, timePicker.currentMinute ?: 0)
        state.putInt(SECONDS_KEY, timePicker.getCurrentSeconds() ?: 0)
        state.putBoolean(IS_24_HOUR_KEY, timePicker.is24HourView())
        return state
    }

    /**
     * Pads each part to at least two digits, so 7, 3, 45 becomes "07:03:45". Values above 99 are
     * not cut.
     */
    private fun updateTitle(hour: Int, minute: Int, second: Int) {
        val hours = String.format("%02d",hour);
        val minutes = String.format("%02d",minute);
        val seconds = String.format("%02d",second);
        setTitle("$hours:$minutes:$seconds")
    }

    companion object {
        /**
         * Saved-state keys. Renaming one means state saved under the old key is no longer
         * restored.
         */
        private val HOUR_KEY = "hour"
        private val MINUTE_KEY = "minute"
        private val SECONDS_KEY = "seconds"
        private val IS_24_HOUR_KEY = "is24hour"
    }
}

/*
 * Builds a time-entry view from hour, minute and second NumberPickers plus an AM/PM button, all
 * inflated from one layout. The hour is always kept as 0–23, and in 12-hour mode it is shown as
 * 1–12. Each setter stores its value, pushes it to its picker and notifies the listener. Each
 * picker change writes its field back and also notifies. The init block sets the ranges, installs
 * a no-op listener, and then loads the current clock time.
 */
package com.tellavio.instafake.funsta.dialogs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.tellavio.instafake.funsta.pro.R
import java.text.DateFormatSymbols
import java.util.Calendar

class TimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Init installs noOpListener; setOnTimeChangedListener replaces it.
     */
    private var onTimeChangedListener: OnTimeChangedListener? = null
    private val amString: String
    private val pmString: String
    /**
     * Always 0–23, whatever the display mode.
     */
    private var hour = 0
    private var minute = 0
    private var second = 0
    private var is24Hour: Boolean? = false
    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker
    private val secondPicker: NumberPicker
    private val amPmButton: Button
    /**
     * True exactly when hour is below 12, and the button then shows amString.
     */
    private var isPm = false
    /**
     * Uses the hour picker's baseline, so the view lines up with neighbouring text in
     * baseline-aligned layouts.
     */
    override fun getBaseline(): Int {
        return hourPicker.baseline
    }

    /**
     * Takes 0–23; null is stored as 0, and every set notifies the listener through
     * updateHourPicker.
     */
    var currentHour: Int?
        get() = hour
        set(currentHour) {
            hour = currentHour ?: 0
            updateHourPicker()
        }
    var currentMinute: Int?
        get() = minute
        set(currentMinute) {
            minute = currentMinute ?: 0
            updateMinutePicker()
        }

    fun getCurrentSeconds(): Int? {
        return second
    }

    /**
     * States of another type go straight to super; otherwise hour and minute go through the
     * setters, which also notify the listener.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        currentHour = state.hour
        currentMinute = state.minute
    }

    fun setCurrentSecond(currentSecond: Int) {
        second = currentSecond
        updateSecondPicker()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        minutePicker.isEnabled = enabled
        hourPicker.isEnabled = enabled
        amPmButton.isEnabled = enabled
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it switches the hour range before
     * redisplaying the hour.
     */
    fun setIs24HourView(is24Hour: Boolean?) {
        if (this@TimePicker.is24Hour == is24Hour) {
            return
        }
        this@TimePicker.is24Hour = is24Hour
        updateFormat()
        updateHourPicker()
    }

    fun setOnTimeChangedListener(onTimeChangedListener: OnTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener
    }

    fun is24HourView(): Boolean {
        return is24Hour ?: false
    }

    /**
     * In 12-hour mode, 15 is shown as 3, 0 as 12, and 12 stays 12; in 24-hour mode the stored
     * value is shown as is.
     */
    private fun updateHourPicker() {
        var hour = hour
        if (is24Hour == false) {
            if (hour > 12) {
                hour -= 12
            } else if (hour == 0) {
                hour = 12
            }
        }
        hourPicker.setValue(hour)
        isPm = this.hour < 12
        amPmButton.setText(if (isPm) amString else pmString)
        if (null != onTimeChangedListener) {
            onTimeChangedListener!!.onTimeChanged(this, this.hour, minute, second)
        }
    }

    private fun updateMinutePicker() {
        minutePicker.setValue(minute)
        if (null != onTimeChangedListener) {
            onTimeChangedListener!!.onTimeChanged(this, hour, minute, second)
        }
    }

    private fun updateSecondPicker() {
        secondPicker.setValue(second)
        if (null != onTimeChangedListener) {
            onTimeChangedListener!!.onTimeChanged(this, hour, minute, second)
        }
    }

    /**
     * 24-hour mode uses 0–23 with two digits and hides the button; otherwise the range is 1–12
     * without padding.
     */
    private fun updateFormat() {
        if (is24Hour == true) {
            hourPicker.setMinValue(0)
            hourPicker.setMaxValue(23)
            hourPicker.setFormatter(TWO_DIGIT_FORMATTER)
            amPmButton.setVisibility(View.GONE)
        } else {
            hourPicker.setMinValue(1)
            hourPicker.setMaxValue(12)
            hourPicker.setFormatter(null)
            amPmButton.setVisibility(View.VISIBLE)
        }
    }

    private fun notifyTimeChanged() {
        if (null != onTimeChangedListener) {
            onTimeChangedListener!!.onTimeChanged(this, hour, minute, second)
        }
    }

    interface OnTimeChangedListener {
        /**
         * Receives the hour in 0–23 form.
         */
        fun onTimeChanged(view: TimePicker, hour: Int, minute: Int, second: Int)
    }

    /**
     * Only hour and minute are written to the parcel.
     */
    private class SavedState protected constructor() : BaseSavedState(null as Parcel?) {
        var hour: Int = 0
            private set
        var minute: Int = 0
            private set

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(hour)
            dest.writeInt(minute)
        }
    }

    companion object {
        private val noOpListener: OnTimeChangedListener = object : OnTimeChangedListener {
            override fun onTimeChanged(view: TimePicker, hour: Int, minute: Int, second: Int) {}
        }
        /**
         * Pads to two digits; for example, 7 becomes "07".
         */
        private val TWO_DIGIT_FORMATTER = NumberPicker.Formatter { value -> String.format("%02d", value) }
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.time_picker_widget, this, true)
        hourPicker = findViewById<NumberPicker>(R.id.hour)
        hourPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                // Maps the 12-hour display back to 0–23: a shown 12 first becomes 0, then 12 is
                // added when isPm is false, so 3 gives 15 and 12 gives 12; with isPm true, 12
                // gives 0.
                hour = newVal
                if (is24Hour == false) {
                    if (hour == 12) {
                        hour = 0
                    }
                    if (!isPm) {
                        hour += 12
                    }
                }
                notifyTimeChanged()
            }
        })
        minutePicker = findViewById<NumberPicker>(R.id.minute)
        minutePicker.setMinValue(0)
        minutePicker.setMaxValue(59)
        minutePicker.setFormatter(TWO_DIGIT_FORMATTER)
        minutePicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                minute = newVal
                notifyTimeChanged()
            }
        })
        secondPicker = findViewById<NumberPicker>(R.id.seconds)
        secondPicker.setMinValue(0)
        secondPicker.setMaxValue(59)
        secondPicker.setFormatter(TWO_DIGIT_FORMATTER)
        secondPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                second = newVal
                notifyTimeChanged()
            }
        })
        amPmButton = findViewById<Button>(R.id.amPm)
        updateFormat()
        // The initial values come from the device's current time.
        val c = Calendar.getInstance()
        setOnTimeChangedListener(noOpListener)
        currentHour = c[Calendar.HOUR_OF_DAY]
        currentMinute = c[Calendar.MINUTE]
        setCurrentSecond(c[Calendar.SECOND])
        isPm = hour < 12
        // The labels come from the default locale's DateFormatSymbols, where index 0 is AM and
        // index 1 is PM.
        val dfs = DateFormatSymbols()
        val amPm = dfs.amPmStrings
        amString = amPm[0]
        pmString = amPm[1]
        amPmButton.setText(if (isPm) amString else pmString)
        amPmButton.setOnClickListener(object : OnClickListener {
            // When isPm is true, hour 9 becomes 21, the flag turns false and the label shows
            // pmString; when it is false, hour 21 becomes 9 and the flag turns true.
            override fun onClick(button: View) {
                requestFocus()
                if (isPm) {
                    if (hour < 12) {
                        hour += 12
                    }
                } else {
                    if (hour >= 12) {
                        hour -= 12
                    }
                }
                isPm = !isPm
                amPmButton.setText(if (isPm) amString else pmString)
                notifyTimeChanged()
            }
        })
        // Passes a disabled state to the child controls through the overridden setEnabled.
        if (!isEnabled()) {
            setEnabled(false)
        }
    }
}

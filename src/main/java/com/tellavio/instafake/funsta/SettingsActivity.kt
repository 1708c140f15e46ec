package com.tellavio.instafake.funsta

import android.app.Activity
import android.os.Bundle
import android.widget.CheckBox
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.pro.R

/**
 * The settings the app reads that nothing else lets the user change: the in-app image picker
 * (AppSettings.hasFlag) and the 24-hour clock (AppSettings.lockedFlag). Started for result 6007;
 * a change returns RESULT_OK so the caller refreshes what it shows.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val settings = AppSettings.getInstance()

        val cbMediaPicker = findViewById<CheckBox>(R.id.cbAdvancedMediaPicker)
        cbMediaPicker.isChecked = settings.hasFlag()
        cbMediaPicker.setOnCheckedChangeListener { _, isChecked ->
            settings.setToggle(isChecked)
            setResult(Activity.RESULT_OK)
        }

        val cbTwentyFourHourTime = findViewById<CheckBox>(R.id.cbTwentyFourHourTime)
        cbTwentyFourHourTime.isChecked = settings.getLockedFlag()
        cbTwentyFourHourTime.setOnCheckedChangeListener { _, isChecked ->
            settings.setEnabledFlag(isChecked)
            setResult(Activity.RESULT_OK)
        }
    }
}

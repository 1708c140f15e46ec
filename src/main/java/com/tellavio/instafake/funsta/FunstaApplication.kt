package com.tellavio.instafake.funsta

import android.app.Application
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.UserProfileManager

/**
 * Every screen reads the preferences and settings singletons, so they are set up before any
 * activity, whichever one the system starts.
 */
class FunstaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        GeneralPreferences.getInstance().initPreferences(this)
        AppSettings.getInstance().initialize(this)
        AnalyticsTracker.getInstance().initialize(this)
        // The profile's first load sets LiveData, which only the main thread may do (see loadProfile).
        UserProfileManager.getInstance().getUserId()
    }
}

package com.tellavio.instafake.funsta.utils

import android.app.Activity

// Every check here is disabled and always reports false.
object ActivityAccessChecker {

    fun isActivityAllowed(activity: Activity): Boolean {
        return false
    }

    /**
     * The pro argument is ignored; callers receive false whatever they pass.
     */
    fun canActivityProceed(activity: Activity, pro: Boolean = false): Boolean {
        return false
    }

    fun isActivityAllowedFlagged(activity: Activity, pro: Boolean = false): Boolean {
        return false
    }

}

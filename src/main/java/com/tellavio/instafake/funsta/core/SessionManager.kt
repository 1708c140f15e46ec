/*
 * Provides a single lazily created SessionManager through getInstance, which uses double-checked
 * locking; the private constructor leaves getInstance as the only way to obtain it.
 */
package com.tellavio.instafake.funsta.core

import android.app.Activity
import android.content.Context

class SessionManager private constructor() {

    companion object {
        @Volatile
        private var instance : SessionManager? = null

        private fun newInstance() : SessionManager {
            return SessionManager()
        }

        fun getInstance() : SessionManager {
            return instance ?: synchronized(this) {
                instance ?: newInstance().also { instance = it }
            }
        }
    }

    fun attachActivity(activity: Activity) {
    }

    fun attachContext(context: Context) {
    }

}

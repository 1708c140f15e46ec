/*
 * Extends the platform date picker so that exceptions thrown by show or dismiss are printed
 * instead of propagated. On Samsung devices running API 21 or 22, it is also built on a context
 * wrapped with the Holo light dialog theme. The wrapping lives in the companion because the
 * context must be chosen before the superclass constructor receives it.
 */
package com.tellavio.instafake.funsta.dialogs

import android.app.DatePickerDialog
import android.content.Context
import android.os.Build
import androidx.appcompat.view.ContextThemeWrapper

open class SafeDatePickerDialog(context: Context, listener: DatePickerDialog.OnDateSetListener?, year: Int, month: Int, dayOfMonth: Int) : DatePickerDialog(
    wrapWithTheme(context), listener, year, month, dayOfMonth
) {

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private fun needsThemeWorkaround(): Boolean {
            return Build.MANUFACTURER.equals(
                "samsung", ignoreCase = true
            ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
        }

        /**
         * Falls back to the given context if the check or the wrapping throws.
         */
        private fun wrapWithTheme(context: Context): Context {
            try {
                if (needsThemeWorkaround()) {
                    return ContextThemeWrapper(
                        context, android.R.style.Theme_Holo_Light_Dialog
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return context
        }
    }
}

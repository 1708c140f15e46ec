/*
 * Sends debug and error messages to logcat, tagged with a fixed prefix plus the calling class's
 * name, and can also append them to a text file at the root of external storage. All members live
 * in the companion object, so callers use them as static calls and share one set of flags. By
 * default info and error logging are on and file output is off. log, logError and showToast return
 * their message so a call can wrap a value inline.
 */
package com.tellavio.instafake.funsta.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.Toast
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

class Logger {

    companion object {

        @Synchronized
        private fun appendToFile(msg: String) {

            try {

                val fw = FileWriter(Environment.getExternalStorageDirectory().toString() + File.separator + logFileName, true)


                val bw = BufferedWriter(fw)

                bw.write("\n\n$msg")
                bw.newLine()

                bw.close()

            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }

        /**
         * When true, the caller's class name is appended to the tag. When false, every message
         * uses the bare prefix.
         */
        private var classTagEnabled = true
        /**
         * Stays false unless changed, so appendToFile runs only after file logging is switched on.
         */
        private var fileLogEnabled = false
        private var logFileName = "Logger.txt"

        private var infoLogEnabled = true
        private var errorLogEnabled = true

        @Synchronized
        private fun appendIfFileLogEnabled(msg: String) {
            if (!Logger.fileLogEnabled)
                return
            appendToFile(msg)
        }

        /**
         * The message goes to logcat at debug level. It is returned unchanged even when
         * infoLogEnabled is false and nothing is logged.
         */
        fun log(msg: String): String {

            if (Logger.infoLogEnabled) {
                Log.d(Logger.getCallerTag(), msg)
                appendIfFileLogEnabled("${Logger.getCallerTag()} : $msg")
            }
            return msg
        }

        /**
         * Same flow as log, but at error level and gated by errorLogEnabled.
         */
        fun logError(msg: String): String {
            if (Logger.errorLogEnabled) {
                Log.e(Logger.getCallerTag(), msg)
                appendIfFileLogEnabled("${Logger.getCallerTag()} : $msg")
            }
            return msg
        }


        fun getCallerTag(): String {
            var tag = "CCUNIQUE"
            if (classTagEnabled) {
                // Index 0 is this method and 1 is log or logError, so 2 is their caller. For
                // example, a call from ShareHelper yields
                // "CCUNIQUEcom.tellavio.instafake.funsta.utils.ShareHelper".
                val ste = Exception().stackTrace[2]
                tag += ste.className
            }
            return tag
        }

        /**
         * A null msg returns null at once, and a null context skips the toast but still returns
         * msg. A failure to show the toast is printed, not rethrown.
         */
        fun showToast(context: Context?, msg: String?): String? {

            var msg: String? = msg ?: return msg
            if (context == null)
                return msg
            try {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return msg
        }

        fun echoText(context: Context, text: String): String {
            return text
        }


    }


}

/*
 * Wraps one private SharedPreferences file and offers typed reads and writes under fixed string
 * keys, plus flag and counter accessors whose key the caller supplies. initPreferences must run
 * before any other call, because every accessor goes through the lateinit generalSP. Writes pass
 * through the private put helpers, which commit synchronously and print and swallow exceptions.
 * Reads return the SharedPreferences default (0, null or false) for missing keys. A single
 * instance is shared through getInstance.
 */
package com.tellavio.instafake.funsta.core

import android.content.Context
import android.content.SharedPreferences

class GeneralPreferences {
    private val prefName: String
    /**
     * Assigned only by initPreferences. Reading it earlier throws
     * UninitializedPropertyAccessException: the try-wrapped getters and the put helpers catch it,
     * while bare getters such as getVersion and getSettings let it through.
     */
    private lateinit var generalSP: SharedPreferences

    init {
        this.prefName = "general_preference"
    }

    /**
     * These getters throw ClassCastException if the key holds another type, for example getInt on
     * a key written with putBoolean.
     */
    private fun getIntValue(key: String): Int {
        return generalSP.getInt(key, 0)
    }

    private fun getLongValue(key: String): Long {
        return generalSP.getLong(key, 0)
    }

    private fun getStringValue(key: String): String? {
        return generalSP.getString(key, null)
    }

    private fun getBooleanValue(key: String): Boolean {
        return generalSP.getBoolean(key, false)
    }

    private fun getBooleanValueOrDefault(key: String, defaultValue: Boolean): Boolean {
        return generalSP.getBoolean(key, defaultValue)
    }

    fun initPreferences(context: Context) {
        generalSP = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    /**
     * The put helpers take the value first and the key second, the reverse of
     * SharedPreferences.Editor.
     */
    fun setSettings(s: String) {
        putStringValue(s, "SETTINGS")
    }

    fun getVersion(): Int {
        return getIntValue("VERSION")
    }

    fun isIntroComplete(context: Context): Boolean {
        return getBooleanValue("INTRO_COMPLETE")
    }

    fun setMyProfile(s: String) {
        putStringValue(s, "MY_PROFILE")
    }

    fun getSettings(): String? {
        return getStringValue("SETTINGS")
    }

    fun isLicenceVerified(): Boolean {
        return try {
            getBooleanValue("LICENCE_VERIFIED")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun isShowWatermark(): Boolean {
        return try {
            // Defaults to true, so this reports true until false is stored; a failed read also
            // gives true.
            getBooleanValueOrDefault("SHOW_WM", true)
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    fun isShowWatermarkDialog(): Boolean {
        return try {
            getBooleanValueOrDefault("SHOW_WM_DIALOG", true)
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * False until the rate dialog records a rating, and when the read fails.
     */
    fun isAppRated(): Boolean {
        return try {
            getBooleanValue("APP_RATED")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun setAppRated(value: Boolean) {
        putBooleanValue(value, "APP_RATED")
    }

    fun setIntroComplete(context: Context, value: Boolean) {
        putBooleanValue(value, "INTRO_COMPLETE")
    }

    fun getMyProfile(): String? {
        return getStringValue("MY_PROFILE")
    }

    fun setShowWatermark(value: Boolean) {
        try {
            putBooleanValue(value, "SHOW_WM")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setShowWatermarkDialog(value: Boolean) {
        try {
            putBooleanValue(value, "SHOW_WM_DIALOG")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * className is used as the key exactly as given, so it shares one key space with fixed keys
     * such as VERSION and SETTINGS; setBooleanFlag works the same way.
     */
    fun setFlag(context: Context, className: String, b: Boolean) {
        putBooleanValue(b, className)
    }

    fun getFlag(context: Context, className: String): Boolean {
        return getBooleanValue(className)
    }

    /**
     * A counter that was never set reads as 0.
     */
    fun getCounter(context: Context, counterName: String): Int {
        return getIntValue(counterName)
    }

    fun setNoAdsUnlocked(value: Boolean) {
        try {
            // Writes directly instead of going through putBooleanValue, with the same synchronous
            // commit and printed errors.
            generalSP.edit().putBoolean("NO_ADS_UNLOCKED", value).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCounter(context: Context, counterName: String, count: Int) {
        putIntValue(count, counterName)
    }

    fun setVersion(version: Int) {
        putIntValue(version, "VERSION")
    }

    fun setConsentTimestamp(consentTimestamp: Long) {
        putLongValue(consentTimestamp, "CONSENT_TIMESTAMP")
    }

    fun setLastLicenseCheck(time: Long) {
        try {
            putLongValue(time, "LAST_LICENSE_CHECK")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun putStringValue(value: String, key: String) {
        try {
            // commit writes synchronously and returns whether it succeeded. That result is
            // ignored, so a failed write goes unnoticed unless it throws.
            generalSP.edit().putString(key, value).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun putBooleanValue(value: Boolean, key: String) {
        try {
            generalSP.edit().putBoolean(key, value).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun putIntValue(value: Int, key: String) {
        try {
            generalSP.edit().putInt(key, value).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun putLongValue(value: Long, key: String) {
        try {
            generalSP.edit().putLong(key, value).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setBooleanFlag(alert: String, b: Boolean) {
        putBooleanValue(b, alert)
    }

    fun getBooleanFlag(alert: String): Boolean {
        return getBooleanValue(alert)
    }

    fun setLicenceVerified(b: Boolean) {
        try {
            putBooleanValue(b, "LICENCE_VERIFIED")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getLastLicenseCheck(): Long {
        // Returns 0 when no check was ever stored or the read fails.
        return try {
            getLongValue("LAST_LICENSE_CHECK")
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }

    }

    companion object {

        @Volatile
        private var instance: GeneralPreferences? = null

        fun getInstance(): GeneralPreferences {
            return instance ?: synchronized(this) {
                instance ?: createInstance().also { instance = it }
            }
        }

        private fun createInstance(): GeneralPreferences {
            return GeneralPreferences()
        }
    }
}

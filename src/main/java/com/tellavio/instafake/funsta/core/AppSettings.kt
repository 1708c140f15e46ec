/*
 * Keeps one shared MessageState, parsed lazily from the JSON string that GeneralPreferences stores
 * under SETTINGS, and offers typed getters and setters over its fields. Each setter changes the
 * cached object and then rewrites the whole object as JSON. Version tracking compares the
 * installed version code with the integer kept under VERSION. GeneralPreferences.initPreferences
 * must have run first, because every method here reads or writes its preferences.
 */
package com.tellavio.instafake.funsta.core

import android.content.Context
import android.content.pm.PackageManager
import android.text.format.DateFormat
import androidx.core.content.pm.PackageInfoCompat

import com.squareup.moshi.Moshi

import com.tellavio.instafake.funsta.models.MessageState
import com.tellavio.instafake.funsta.room.entities.ConversationEntity

class AppSettings private constructor() {

    /**
     * Null until loadSettings or initialize fills it. Once it is set, the stored JSON is never
     * read again, so later changes to SETTINGS made elsewhere are not seen here.
     */
    private var settings: MessageState? = null

    // Returns the cached settings, reading them from the stored JSON on first use
    private fun loadSettings(): MessageState? {
        if (settings != null) {
            return settings
        }

        // A missing SETTINGS string and one that fails to parse both fall back to createDefault().
        // A stored JSON null parses to null, which keeps the result null and turns the setters
        // into no-ops.
        val `object` = GeneralPreferences.getInstance().getSettings()
        if (`object` == null) {
            settings = MessageState.createDefault()
        } else {
            try {
                settings = Moshi.Builder().build()
                    .adapter(MessageState::class.java).fromJson(`object`)
            } catch (e: Throwable) {
                e.printStackTrace()
                settings = MessageState.createDefault()
            }

        }

        return settings
    }

    private fun saveSettings() {
        try {
            // Serializes the full cached object, so one setter call rewrites every field. On
            // failure the error is printed and the cache keeps the new value that storage lacks.
            val json = Moshi.Builder().build()
                .adapter(MessageState::class.java).toJson(loadSettings())
            GeneralPreferences.getInstance()
                .setSettings(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * true sets the state to SEEN and isPinned to true; false only clears isPinned and leaves the
     * state as it was.
     */
    fun setSeen(seen: Boolean) {
        if (seen) {
            loadSettings()?.state = ConversationEntity.DeliveryStatus.SEEN
        }
        loadSettings()?.isPinned = seen
        saveSettings()
    }

    fun setEnabledFlag(b: Boolean) {
        loadSettings()?.isRead = b
        saveSettings()
    }

    fun hasFlag(): Boolean {
        return loadSettings()?.isBlocked ?: false
    }

    fun getSavedFlag(): Boolean? {
        return loadSettings()?.isPinned
    }

    fun getPinnedFlag(): Boolean? {
        return loadSettings()?.isArchived
    }

    fun getLockedFlag(): Boolean {
        return loadSettings()?.isRead ?: false
    }

    fun hasVersionChanged(context: Context): Boolean {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val currentVersion = PackageInfoCompat.getLongVersionCode(pInfo).toInt()
            val savedVersion =
                GeneralPreferences.getInstance().getVersion()

            // A saved value of 0 is the getInt default, meaning nothing was stored, so a first
            // install gives false; saved 11 with current 12 gives true. checkUpgrade overwrites
            // the saved value, so calling it first makes this return false.
            return savedVersion != 0 && currentVersion != savedVersion
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Seeds the settings only when none are stored: defaults with isRead set from the device's
     * 24-hour clock setting, then saved. When settings already exist, the cache is left to load
     * lazily.
     */
    @Synchronized
    fun initialize(context: Context) {
        if (GeneralPreferences.getInstance()
                .getSettings() == null
        ) {
            settings = MessageState.createDefault()
            try {
                settings?.isRead = DateFormat.is24HourFormat(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            saveSettings()
        }
    }

    fun getConversationStatus(): ConversationEntity.DeliveryStatus? {
        return loadSettings()?.state
    }

    // Stores the current version code; reports an upgrade from a version below 12
    fun checkUpgrade(context: Context): Boolean {
        // Only NameNotFoundException is caught, so other failures reach the caller.
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val currentVersion = PackageInfoCompat.getLongVersionCode(pInfo).toInt()

            val savedVersion =
                GeneralPreferences.getInstance().getVersion()
            // Saved 0 with current 15 stores 15 and returns true. Saved 12 with current 15 stores
            // 15 and returns false. A repeat call returns false because the two values now match.
            if (currentVersion != savedVersion) {
                GeneralPreferences.getInstance()
                    .setVersion(currentVersion)
                if (savedVersion < 12) {
                    return true
                }
            }
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        return false
    }

    fun getVersionCode() : Int? {
        return loadSettings()?.unreadCount
    }

    fun setBooleanSetting(context: Context, b: Boolean) {
        loadSettings()?.isArchived = b
        saveSettings()
    }

    fun setToggle(b: Boolean) {
        loadSettings()?.isBlocked = b
        saveSettings()
    }

    fun setVersionCode(version: Int) {
        loadSettings()?.unreadCount = version
        saveSettings()
    }

    fun getAppName() : String{
        return loadSettings()?.sender ?: "Funsta"
    }

    fun setAppName(appName: String) {
        loadSettings()?.sender = appName
        saveSettings()
    }

    companion object {

        @Volatile
        private var instance: AppSettings? = null

        fun getInstance(): AppSettings {
            return instance ?: synchronized(this) {
                instance ?: createInstance().also { instance = it }
            }
        }

        private fun createInstance(): AppSettings {
            return AppSettings()
        }
    }

}

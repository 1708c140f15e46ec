/*
 * Keeps the user's profile in a LiveData that acts as an in-memory cache. The first accessor call
 * reads JSON from GeneralPreferences and parses it with Moshi, falling back to
 * UserProfile.createDefault when nothing is stored or parsing fails. Setters change the cached
 * object in place, and saveProfile then writes it back as JSON and re-posts it so observers
 * update.
 */
package com.tellavio.instafake.funsta.core

import androidx.lifecycle.MutableLiveData
import com.tellavio.instafake.funsta.models.UserProfile
import com.squareup.moshi.Moshi
import java.io.IOException

class UserProfileManager private constructor() {

    companion object {
        @Volatile
        private var instance : UserProfileManager? = null

        private fun newInstance() : UserProfileManager {
            return UserProfileManager()
        }

        fun getInstance() : UserProfileManager {
            return instance ?: synchronized(this) {
                instance ?: newInstance().also { instance = it }
            }
        }
    }

    val profileLiveData = MutableLiveData<UserProfile>()

    /**
     * Returns the cached value when present, so preferences are read only until the first non-null
     * profile is cached; setValue here must run on the main thread.
     */
    private fun loadProfile() : UserProfile? {
        if (profileLiveData.value != null) {
            return profileLiveData.value
        } else {
            val myProfile = GeneralPreferences.getInstance().getMyProfile()

            if (myProfile == null) {
                profileLiveData.value = UserProfile.createDefault()
            } else {
                try {
                    // fromJson can return null for a JSON null, leaving the cache empty; the
                    // getters then fall back to their defaults and the next call reads preferences
                    // again.
                    profileLiveData.value = Moshi.Builder().build().adapter(UserProfile::class.java).fromJson(myProfile)
                } catch (e : IOException) {
                    e.printStackTrace()

                    profileLiveData.value = UserProfile.createDefault()
                }
            }

            return profileLiveData.value
        }
    }

    private fun saveProfile() {
        try {
            val profileJson = Moshi.Builder().build().adapter(UserProfile::class.java).toJson(loadProfile())

            GeneralPreferences.getInstance().setMyProfile(profileJson)
            // Posts the same object again because the setters mutate it in place and the reference
            // does not change; without this, observers would not hear of the edit.
            profileLiveData.postValue(profileLiveData.value)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    fun getUserName(): String {
        // Returns "You" when there is no profile or its name is null.
        return loadProfile()?.name?.toString() ?: "You"
    }

    fun setUserName(name: String) {
        loadProfile()?.name = name
        saveProfile()
    }

    fun getUserId(): String? {
        return loadProfile()?.username
    }

    fun setUserId(userId: String?) {
        loadProfile()?.username = userId
        saveProfile()
    }

    fun getUserEmail(): String {
        // Returns "You@Funsta" when there is no profile or its email is null.
        return loadProfile()?.email?.toString() ?: "You@Funsta"
    }
}

/*
 * Holds the user's name, email and username; createDefault fills in name and email and leaves
 * username null.
 */
package com.tellavio.instafake.funsta.models

class UserProfile {
    var name: String? = null
    var email: String? = null
    var username: String? = null


    companion object Factory {
        // Creates the default profile
        fun createDefault(): UserProfile {
            val profile = UserProfile()
            profile.name = "You"
            profile.email = "You@Funsta"
            return profile
        }
    }

}

/*
 * Sends app events to Firebase Analytics through one shared tracker obtained from getInstance.
 * initialize must be given a Context before anything is recorded; until then every send method
 * returns without logging. Each send method builds a Bundle of string parameters from the private
 * param-name fields, filling values from an enum key, a flag or a caller string. It logs the
 * Bundle under a fixed event name, writes a debug line through Logger, and prints rather than
 * rethrows any exception, so callers never see a failure.
 */
package com.tellavio.instafake.funsta.core

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics

@Suppress("PropertyName")
class AnalyticsTracker {

    /**
     * Assigned only by initialize; every send method checks isInitialized first, so reading it
     * never throws UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    //<editor-fold desc="Action">
    enum class AnalyticsAction(val key: String) {
        /**
         * The key, not the enum name, is what reaches Firebase under the action param, e.g.
         * PURCHASED is sent as "purchased".
         */
        CLICK("click"), VIEW("view"), PURCHASED("purchased"), INSTALLED("installed")
    }
    //</editor-fold>

    //<editor-fold desc="Platform">
    enum class SharePlatform(val key: String) {
        /**
         * Keys are sent under the platform param by the share methods, e.g. SHARE_INTENT becomes
         * "share_intent".
         */
        WHATSAPP("whatsapp"), GMAIL("gmail"), HANGOUTS("hangouts"), FACEBOOK("facebook"), SHARE_INTENT("share_intent")
    }
    //</editor-fold>

    //<editor-fold desc="Source">
    enum class FeatureSource(val key: String) {
        CONTACTS("contacts"), CONVERSATION("conversation"), CALL_LOG("call_log"), STATUS("status")
    }
    //</editor-fold>

    //<editor-fold desc="Platform">
    enum class SocialMediaPlatform(val key: String) {
        /**
         * Shares the platform param with SharePlatform, and both enums have the key "facebook", so
         * only the event name tells a follow apart from a share.
         */
        TWITTER("twitter"), FACEBOOK("facebook"), INSTAGRAM("instagram")
    }
    //</editor-fold>

    //<editor-fold desc="Event Keys">
    private val shareAppEvent = "event_share_app"
    /**
     * Event names passed as the first argument of logEvent; each send method uses exactly one of
     * them.
     */
    private val shareScreenEvent = "event_share_screen"
    private val mediaPickerEvent = "event_feature_media_picker"
    private val sponsoredInstallsEvent = "sponsored_installs"
    private val rateEvent = "event_rate"
    private val firstContactEvent = "event_first_contact"
    private val noAdsUpgradeEvent = "event_no_ads_upgrade"
    private val proUpgradeEvent = "event_pro_upgrade"
    private val followEvent = "event_follow"
    //</editor-fold>

    //<editor-fold desc="Param Keys">
    private val platformParam = "platform"
    private val screenParam = "screen"
    /**
     * Used by both the upgrade events and the sponsored-installs event, always holding an
     * AnalyticsAction key.
     */
    private val actionParam = "action"
    private val appNameParam = "app_name"
    private val contactParam = "contact"
    private val featureTypeParam = "feature_type"
    //</editor-fold>

    companion object {
        /**
         * Makes the assignment in getInstance visible to threads that read instance outside the
         * lock.
         */
        @Volatile
        private var instance: AnalyticsTracker? = null

        private fun newInstance(): AnalyticsTracker {
            return AnalyticsTracker()
        }

        /**
         * Double-checked locking: the unlocked check returns quickly once created, and the second
         * check inside synchronized(this) stops two racing first callers from building two
         * trackers.
         */
        fun getInstance(): AnalyticsTracker {
            return instance ?: synchronized(this) {
                instance ?: newInstance().also { instance = it }
            }
        }
    }

    //<editor-fold desc="Initialization">
    @Synchronized
    fun initialize(context: Context) {
        // Can be called more than once; each call only reassigns the field, and @Synchronized
        // serialises concurrent calls on this tracker.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    private fun isInitialized(): Boolean {
        // Checks the lateinit field through its property reference, which does not throw when the
        // field is still unset.
        return ::firebaseAnalytics.isInitialized
    }
    //</editor-fold>

    //<editor-fold desc="Methods">

    fun sendProUpgradeAnalytics(action: AnalyticsAction) {
        // The try covers the Bundle, logEvent and Logger calls, so a failure in any of them is
        // printed and the method returns normally.
        try {
            // An event sent before initialize is dropped, not queued for later.
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // The event carries one parameter, e.g. action CLICK gives action = "click".
            bundle.putString(actionParam, action.key)

            firebaseAnalytics.logEvent(proUpgradeEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendNoAdsUpgradeAnalytics() called with: action = [$action]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    fun sendNoAdsUpgradeAnalytics(action: AnalyticsAction) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // Same single action parameter as the pro upgrade event, but logged under the no-ads
            // event name.
            bundle.putString(actionParam, action.key)

            firebaseAnalytics.logEvent(noAdsUpgradeEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendNoAdsUpgradeAnalytics() called with: action = [$action]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }


    // Share analytics (App)
    fun sendAppShareAnalytics(platform: SharePlatform) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // Only the platform is recorded; there is no screen parameter, unlike
            // sendScreenShareAnalytics.
            bundle.putString(platformParam, platform.key)

            firebaseAnalytics.logEvent(shareAppEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendAppShareAnalytics() called with: platform = [$platform]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    // Media Picker analytics
    fun sendMediaPickerAnalytics(isAdvanced: Boolean) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // The flag is turned into a string value: true sends feature_type = "advanced", false
            // sends "basic".
            bundle.putString(featureTypeParam, if (isAdvanced) "advanced" else "basic")

            firebaseAnalytics.logEvent(mediaPickerEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendMediaPickerAnalytics() called with: isAdvanced = [$isAdvanced]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    // Share analytics (Screen/Page).
    fun sendScreenShareAnalytics(screen: String, platform: SharePlatform) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            bundle.putString(platformParam, platform.key)
            // An empty screen name is replaced by "N/A", so passing "" with WHATSAPP sends screen
            // = "N/A", platform = "whatsapp".
            bundle.putString(screenParam, if (TextUtils.isEmpty(screen)) "N/A" else screen)

            firebaseAnalytics.logEvent(shareScreenEvent, bundle)

            // Applies the same "N/A" substitution so the log line matches what was sent.
            com.tellavio.instafake.funsta.utils.Logger.log("sendScreenShareAnalytics() called with: screen = [" + (if (TextUtils.isEmpty(screen)) "N/A" else screen) + "], platform = [" + platform + "]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    // Review/Rate analytics
    fun sendRateAnalytics(screen: String) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // Unlike the share event, the screen is passed through as given, so an empty string is
            // sent as empty.
            bundle.putString(screenParam, screen)

            firebaseAnalytics.logEvent(rateEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendRateAnalytics() called with: screen = [$screen]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }



    // First Contact/Sender
    fun sendFirstContactAnalytics(isGroup: Boolean) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // true sends contact = "group", false sends contact = "contact".
            bundle.putString(contactParam, if (isGroup) "group" else "contact")

            firebaseAnalytics.logEvent(firstContactEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendCreateFirstContactAnalytics() called with: isGroup = [$isGroup]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    // Sponsored Installs
    fun sendSponsoredInstallsAnalytics(appName: String, action: AnalyticsAction) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // The app name goes in unchanged next to the action key, so one event records both
            // which app and what happened to it.
            bundle.putString(appNameParam, appName)
            bundle.putString(actionParam, action.key)

            firebaseAnalytics.logEvent(sponsoredInstallsEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendSponsoredInstallsAnalytics() called with: app name = [$appName]" + ", action = [" + action + "]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    // Follow On Social Media analytics
    fun sendFollowAnalytics(socialMediaPlatform: SocialMediaPlatform) {
        try {
            if (!isInitialized()) {

                return
            }

            val bundle = Bundle()
            // Reuses the platform param, e.g. INSTAGRAM is sent as platform = "instagram" under
            // the follow event.
            bundle.putString(platformParam, socialMediaPlatform.key)

            firebaseAnalytics.logEvent(followEvent, bundle)

            com.tellavio.instafake.funsta.utils.Logger.log("sendFollowOnSocialMediaAnalytics() called with: socialMediaPlatform = [$socialMediaPlatform]")
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }
    //</editor-fold>

}

/*
 * Puts a ContactsFeedState behind an AndroidViewModel and forwards contact and status updates to
 * it. contactsLive is the same LiveData object the state writes to, so observers see each
 * recomputed pin flag.
 */
package com.tellavio.instafake.funsta.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.tellavio.instafake.funsta.models.ConversationInfo
import com.tellavio.instafake.funsta.models.Status

class FeedViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val state = ContactsFeedState()

    var contactsLive: MutableLiveData<List<ConversationInfo>> = state.contactsLive
        private set

    init {
        state.statusLive
        state.postsLive
    }

    fun setContacts(contacts: List<ConversationInfo>?) {
        state.setContacts(contacts)
    }
    
    fun setStatuses(statuses: List<Status>?) {
        state.setStatuses(statuses)
    }
}

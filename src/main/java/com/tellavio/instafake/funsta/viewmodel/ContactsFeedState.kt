/*
 * Keeps contact, status and post lists in LiveData and sets isPinned on contacts whose ids appear
 * among the status owners. setStatuses rebuilds the id list and reapplies it to the current
 * contacts, while setContacts applies the current list to new contacts, so either call order ends
 * with the same flags.
 */
package com.tellavio.instafake.funsta.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tellavio.instafake.funsta.models.ConversationInfo
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.models.Status

class ContactsFeedState {
    private var seenStatusIds = ArrayList<Long>()
    
    var contactsLive = MutableLiveData<List<ConversationInfo>>()
        private set
    var statusLive = MutableLiveData<List<Status>>()
        private set
    var postsLive = MutableLiveData<List<Post>>()
        private set
    
    private fun applyContactFlags(contacts: List<ConversationInfo>?) {
        if (contacts == null) return
        
        for (info in contacts) {
            // Verified contacts are skipped, so their isPinned is never changed here; any other
            // contact gets true only if some status references its contactId.
            if (info.contact?.isVerified != true) {
                info.contact?.let { it.isPinned = seenStatusIds.contains(it.contactId) }
            }
        }
        contactsLive.value = contacts
    }
    
    private fun collectStatusIds(statuses: List<Status>) {
        for (status in statuses) {
            status.entity?.refContactId?.let {
                seenStatusIds.add(it)
            }
        }
    }
    
    fun setContacts(contacts: List<ConversationInfo>?) {
        applyContactFlags(contacts)
    }
    
    fun setStatuses(statuses: List<Status>?) {
        seenStatusIds.clear()
        statuses?.let { collectStatusIds(it) }
        
        contactsLive.value?.let { applyContactFlags(contactsLive.value) }
    }
}

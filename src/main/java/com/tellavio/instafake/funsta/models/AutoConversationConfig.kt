/*
 * Pairs an optional advanced auto-conversation entity with its optional trigger words; both start
 * null and are assigned afterward.
 */
package com.tellavio.instafake.funsta.models

import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity

class AutoConversationConfig {
    var advancedEntity: AdvancedAutoConversationEntity? = null
    var triggerWords: List<AutoConversationTriggerWordEntity>? = null
}

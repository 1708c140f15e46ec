/*
 * Declares batch insert, delete and update of trigger word entities, each taking a list.
 */
package com.tellavio.instafake.funsta.dao;

import com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity;

import java.util.List;

public interface AutoConversationTriggerWordDao {

    void insertAll(List<AutoConversationTriggerWordEntity> triggers);

    void deleteAll(List<AutoConversationTriggerWordEntity> ids);

    void updateAll(List<AutoConversationTriggerWordEntity> triggers);

}

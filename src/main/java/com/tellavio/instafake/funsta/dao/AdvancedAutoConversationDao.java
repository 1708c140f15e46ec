/*
 * Declares storage operations for advanced auto-conversation entries: single and batch inserts and
 * deletes, an update, a delete by id, and LiveData reads by id, by contact as
 * AutoConversationConfig summaries, or filtered by trigger type.
 */
package com.tellavio.instafake.funsta.dao;

import androidx.lifecycle.LiveData;

import com.tellavio.instafake.funsta.models.AutoConversationConfig;
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity;

import java.util.List;

public interface AdvancedAutoConversationDao {

    long insert(AdvancedAutoConversationEntity chat);

    void insertAll(List<AdvancedAutoConversationEntity> chats);

    void deleteAll(List<AdvancedAutoConversationEntity> chats);

    void delete(AdvancedAutoConversationEntity chat);

    void update(AdvancedAutoConversationEntity chat);

    LiveData<AdvancedAutoConversationEntity> getById(long id);

    void deleteById(long id);

    LiveData<List<AutoConversationConfig>> getSummariesByContact(long id);

    /**
     * The three overloads filter by trigger type together with an id alone, an id and a group id,
     * or an id and a direction string.
     */
    LiveData<List<AdvancedAutoConversationEntity>> getEntitiesByFilter(long id, AdvancedAutoConversationEntity.TriggerType type);

    LiveData<List<AdvancedAutoConversationEntity>> getEntitiesByFilter(long id, long groupId, AdvancedAutoConversationEntity.TriggerType type);

    LiveData<List<AdvancedAutoConversationEntity>> getEntitiesByFilter(long id, String direction, AdvancedAutoConversationEntity.TriggerType type);

}

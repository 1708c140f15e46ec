/*
 * Maps each ConversationEntity.MessageType ordinal to a case number, and the table is built once
 * when the class initialises.
 */
package com.tellavio.instafake.funsta;

import com.tellavio.instafake.funsta.room.entities.ConversationEntity;

// Ordinal lookup table for switches over the message type, including favourites.
public final class ConversationFavouriteMap {
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType = new int[ConversationEntity.MessageType.values().length];

    static {
        // TEXT 1, IMAGE 2 and VIDEO 3 match the numbering in ConversationDirectionMap; FAVOURITE
        // adds 4, and unlisted types stay 0.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.TEXT.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.IMAGE.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.VIDEO.ordinal()] = 3;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.FAVOURITE.ordinal()] = 4;
    }
}

/*
 * Two static tables turn an enum constant's ordinal into a small case number, one keyed by
 * ConversationEntity.MessageType and one by ConversationEntity.MessageDirection. Both are filled
 * once when the class initialises, so they always match the enums' current ordinals.
 */
package com.tellavio.instafake.funsta;

import com.tellavio.instafake.funsta.room.entities.ConversationEntity;

// Ordinal lookup tables for switches over the message type and direction.
public final class ConversationDirectionMap {
    /**
     * Only TEXT, IMAGE and VIDEO get the numbers 1 to 3; every other message type keeps the int
     * default 0, which matches no numbered case.
     */
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType = new int[ConversationEntity.MessageType.values().length];
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$Direction;

    static {
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.TEXT.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.IMAGE.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.VIDEO.ordinal()] = 3;
        // Sized by MessageDirection, so INCOMING reads 1, OUTGOING reads 2, and any further
        // direction reads 0.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$Direction = new int[ConversationEntity.MessageDirection.values().length];
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$Direction[ConversationEntity.MessageDirection.INCOMING.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$Direction[ConversationEntity.MessageDirection.OUTGOING.ordinal()] = 2;
    }
}

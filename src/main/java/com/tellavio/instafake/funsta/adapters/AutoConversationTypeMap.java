/*
 * Maps each AdvancedAutoConversationEntity.TriggerType ordinal to a case number. The array is
 * sized from values(), so every ordinal falls in range, and it is filled once when the class
 * initialises.
 */
package com.tellavio.instafake.funsta.adapters;

import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity;

// Ordinal lookup table for switches over the auto conversation trigger type.
public final class AutoConversationTypeMap {
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$AdvancedAutoConversationEntity$TriggerType = new int[AdvancedAutoConversationEntity.TriggerType.values().length];

    static {
        // TIME and WORD take 1 and 2, then the media triggers IMAGE, VIDEO, MUSIC and AUDIO take 3
        // to 6 in that order; a trigger type not listed here reads 0.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$AdvancedAutoConversationEntity$TriggerType[AdvancedAutoConversationEntity.TriggerType.TIME.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$AdvancedAutoConversationEntity$TriggerType[AdvancedAutoConversationEntity.TriggerType.WORD.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$AdvancedAutoConversationEntity$TriggerType[AdvancedAutoConversationEntity.TriggerType.IMAGE.ordinal()] = 3;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$AdvancedAutoConversationEntity$TriggerType[AdvancedAutoConversationEntity.TriggerType.VIDEO.ordinal()] = 4;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$AdvancedAutoConversationEntity$TriggerType[AdvancedAutoConversationEntity.TriggerType.MUSIC.ordinal()] = 5;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$AdvancedAutoConversationEntity$TriggerType[AdvancedAutoConversationEntity.TriggerType.AUDIO.ordinal()] = 6;
    }
}
